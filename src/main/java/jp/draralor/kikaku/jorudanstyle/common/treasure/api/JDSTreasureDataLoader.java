/*
 * Talks to the treasure-hunt server with GET requests whose URLs come from string resources plus
 * this device's UUID. load fetches a JSON array and turns each entry that has a valid position
 * into a JDSTreasureData, including the beacon identifiers and the RSSI settings that
 * JDSTreasureUtil later reads. clear and set send their requests and ignore the responses, so
 * callers get no success signal. Every method does network I/O on the calling thread.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSTreasureDataLoader {
    /**
     * Selects the value sent as the "type" query parameter: hant, get or all.
     */
    public enum  Type {
        Hant,
        Get,
        All,
    }

    /**
     * データの読み込みを行う
     * @param context
     * @param type
     * @param ItemID
     * @return
     */
    public ArrayList<JDSTreasureData> load(
            Context context,
            Type type,
            String ItemID
    ){
        String URL;
        String JSON;

        URL = context.getString(R.string.url_treasure_list);
        // An empty resource returns null, the same as a network failure, rather than an empty
        // list.
        if (StringUtil.isEmpty(URL)){
            LogManager.e("URL is empty.");
            return null;
        }

        // URLの構築
        if (type == Type.Hant){
            // If type is null, no type parameter is added and the URL continues directly with "&".
            URL = URL + "type=hant";
        }else if (type == Type.Get){
            URL = URL + "type=get";
        }else if (type == Type.All){
            URL = URL + "type=all";
        }

        // The item filter is optional; with no ID, the server's list is not narrowed to one item.
        if (!StringUtil.isEmpty(ItemID)){
            URL = URL + "&item_id=" + ItemID;
        }

        URL = URL + "&uuid=" + (new AppSetting(context).UUID());

        LogManager.d("load URL[" + URL + "]");

        // Get Data
        JSON = JDSNetworkUtil.getStringFromURL(URL);

        LogManager.d("load end.");
        // Returning null on a failed fetch lets callers tell failure apart from an empty list.
        if ( JSON == null ){
            return null;
        }

        ArrayList<JDSTreasureData> Result = new ArrayList<>();
        try {
            // Any JSONException while parsing aborts the whole load and discards the entries
            // already built.
            JSONArray jsonArray = new JSONArray(JSON);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject;
                jsonObject = jsonArray.getJSONObject(i);

                JDSTreasureData data = new JDSTreasureData();
                data.mItemID = JSONUtil.getString(jsonObject, "item_id");
                data.mName = JSONUtil.getString(jsonObject, "item_name");
                data.mYomi = JSONUtil.getString(jsonObject, "yomi");
                data.mHoliday = JSONUtil.getString(jsonObject, "holiday_other");
                data.mBusinessHours = JSONUtil.getString(jsonObject, "businesshours");
                data.mExplanation = JSONUtil.getString(jsonObject, "explanation");
                data.mURL = JSONUtil.getString(jsonObject, "url");
                data.mTel = JSONUtil.getString(jsonObject, "tel");
                data.mZipCode = JSONUtil.getString(jsonObject, "zip_code");
                data.mAddress = JSONUtil.getString(jsonObject, "address");

                String strLatLon = JSONUtil.getString(jsonObject, "spot_position");
                if (!StringUtil.isEmpty(strLatLon)) {
                    data.mLatLon = new WGSLatLon(strLatLon);
                }
                // Entries with an absent or unparsable spot_position are skipped, so the result
                // can be shorter than the server's array.
                if (!WGSLatLon.isValid(data.mLatLon)){
                    // 位置情報の無いトレジャーはデータに含めない。
                    continue;
                }
                // The image URLs are read from a re-parsed copy of the entry, wrapped as
                // JDSJSONObject.
                data.setImageURLFromHashJSON(
                        context,
                        new JDSJSONObject(jsonObject.toString())
                );
                data.mBLEProximityUUID = JSONUtil.getString(jsonObject, "ble_uuid");
                data.mBLEMajor = JSONUtil.getString(jsonObject, "ble_major");
                data.mBLEMinor = JSONUtil.getString(jsonObject, "ble_minor");
                data.mBLERSSICanGet = JSONUtil.getInt(jsonObject, "ble_rssi_canget");
                data.mBLERSSIMin = JSONUtil.getInt(jsonObject, "ble_rssi_min");
                data.mBLERSSIMax = JSONUtil.getInt(jsonObject, "ble_rssi_max");
                // Element 0 is the Middle threshold and element 1 the High threshold used by
                // RSSI2Level. An array with fewer than two numbers throws JSONException, which
                // fails the entire load.
                JSONArray RSSILevels = JSONUtil.getArray(jsonObject, "ble_rssi_levels");
                data.mBLERSSILevelMap = new HashMap<>();
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, RSSILevels.getInt(0));
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, RSSILevels.getInt(1));
                data.mBLEScanTimeout = JSONUtil.getInt(jsonObject, "ble_scan_timeout_msec");
                data.mBLERSSIAVGNum = JSONUtil.getInt(jsonObject, "ble_rssi_avg_num_android");
                // 配列に格納する
                Result.add(data);
            }
            LogManager.d("num[" + Result.size() + "]");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return Result;
    }

    /**
     * トレジャーハントデータの消去を行う
     * @param context
     */
    public void clear(
            Context context
    ){
        String URL;

        URL = context.getString(R.string.url_treasure_clear);
        if (StringUtil.isEmpty(URL)){
            LogManager.e("URL is empty.");
            return;
        }

        // Deletes this device's hunt data; because the response is ignored, a failed request is
        // not reported.
        URL = URL + "uuid=" + (new AppSetting(context).UUID());

        LogManager.d("load URL[" + URL + "]");
        JDSNetworkUtil.getStringFromURL(URL);
        LogManager.d("load end.");
    }

    /**
     * トレジャーハントデータの登録を行う
     * @param context
     * @param ItemId
     */
    public void set(
            Context context,
            String ItemId
    ){
        String URL;

        URL = context.getString(R.string.url_treasure_set);
        if (StringUtil.isEmpty(URL)){
            LogManager.e("URL is empty.");
            return;
        }
        // Registering needs an item ID; without one, no request is sent.
        if (StringUtil.isEmpty(ItemId)){
            LogManager.e("itemID is empty.");
            return;
        }

        // URLの構築
        URL = URL + "item_id=" + ItemId;
        // The item ID is appended without URL encoding.
        URL = URL + "&uuid=" + (new AppSetting(context).UUID());

        LogManager.d("load URL[" + URL + "]");
        JDSNetworkUtil.getStringFromURL(URL);
        LogManager.d("load end.");
    }

}
