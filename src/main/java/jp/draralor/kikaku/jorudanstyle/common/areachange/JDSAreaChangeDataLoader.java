/*
 * Reads area-change data from bundled asset JSON files. loadGroup reads a "groups" array, and
 * loadArea reads an "areas" array from each group's file. Both return null when the asset cannot
 * be opened or its text is empty. A JSONException stops parsing and returns the items read so far.
 * Names are collected for every language ID in CommonUtil.LangIDs, using the key built by
 * CommonUtil.nameKey.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSAreaChangeDataLoader {

    public List<JDSAreaChangeGroupData> loadGroup(Context context, String groupFilename) {
        InputStream is = null;
        try {
            is = context.getAssets().open(groupFilename);
        } catch( IOException e ) {
            e.printStackTrace();
            return null;
        }

        String jsonString = CommonUtil.readStringInputStream(is);
        if( StringUtil.isEmpty(jsonString) ) {
            LogManager.e("json is empty.");
            return null;
        }

        List<JDSAreaChangeGroupData> dataList = new ArrayList<>();

        // A malformed entry ends the loop. For example, if the third of five groups fails, the
        // returned list holds the first two.
        try {
            JSONObject groupJsonObject = new JSONObject(jsonString);
            JSONArray jsonArray =   groupJsonObject.getJSONArray("groups");

            for( int i = 0; i < jsonArray.length(); i ++ ) {
                JSONObject  jsonObject =  jsonArray.getJSONObject(i);
                JDSAreaChangeGroupData data = new JDSAreaChangeGroupData();
                data.mAreaCode = JSONUtil.getString(jsonObject, "area_code");
                // The group's area code is also used by the manager as the file name of that
                // group's area asset.
                data.mNameMap = json2NameMap(jsonObject);
                dataList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }

    public List<JDSAreaChangeData> loadArea(Context context, String filename, String groupAreaCode) {

        LogManager.d("fileName[" + filename + "]");

        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
        } catch( IOException e ) {
            e.printStackTrace();
            return null;
        }

        String jsonString = CommonUtil.readStringInputStream(is);
        if( StringUtil.isEmpty(jsonString) ) {
            LogManager.e("json is empty.");
            return null;
        }

        List<JDSAreaChangeData> dataList = new ArrayList<>();

        // As in loadGroup, a JSON error partway through returns a partial list rather than null.
        try {
            JSONObject areaJsonObject = new JSONObject(jsonString);
            JSONArray jsonArray =   areaJsonObject.getJSONArray("areas");

            for( int i = 0; i < jsonArray.length(); i ++ ) {
                JSONObject  jsonObject =  jsonArray.getJSONObject(i);
                JDSAreaChangeData data = new JDSAreaChangeData();
                // The position is parsed from a single "latlng" string, and the zoom is always set
                // to 14, whatever the file contains.
                data.mLatLng = new WGSLatLon(JSONUtil.getString(jsonObject, "latlng"));
                data.mLatLng.zoom = 14;
                data.mStationName = JSONUtil.getString(jsonObject, "station_name");
                data.mNameMap = json2NameMap(jsonObject);
                // The group code comes from the argument, not from the file, so each area records
                // which group file it was loaded from.
                data.mGroupAreaCode = groupAreaCode;

                dataList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }

    /**
     * Puts one entry in the map for each listed language ID, holding whatever JSONUtil.getString
     * returned for that ID's name key.
     */
    private HashMap<String, String> json2NameMap(JSONObject jsonObject)
    {
        List<String> langIDs = CommonUtil.LangIDs();
        HashMap<String, String> nameMap = new HashMap<>();
        for (String langID : langIDs) {
            String name = JSONUtil.getString(jsonObject, CommonUtil.nameKey(langID));
            nameMap.put(langID, name);
        }
        return nameMap;
    }
}
