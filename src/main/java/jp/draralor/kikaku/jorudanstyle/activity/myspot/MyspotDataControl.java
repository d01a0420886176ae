/*
 * Keeps two in-memory favourite lists, landmarks and shops, and mirrors each one into the default
 * SharedPreferences as a JSON string. The constructor calls load, which gives each type an empty
 * list first and then replaces it with the entries parsed from that type's preference key and root
 * array key. addLandmark and addShop build a new list in which an entry with the same ItemId is
 * replaced in place, or a new one is appended. Both then hand that list to writeLandmark, which
 * installs it in memory and rewrites the whole stored JSON for the type. Both types are written
 * with the same set of JSON keys.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyspotDataControl {

    /**
     * In-memory landmark favourites; load, setDatas and writeLandmark swap in a new list object
     * rather than editing this one.
     */
    List<LandmarkData> mLandmarks;
    List<ShopData> mShops;

    public MyspotDataControl(Context context) {
        load( context );
    }

    /**
     * Maps a type to the SharedPreferences key holding its JSON; any other type gives an empty
     * string.
     */
    public String           getDataName(MYSPOT_TYPE type){
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
            return "MYPOST_DATA_JSON";
        }
        else
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
            return "MYPOST_DATA_JSON_SHOP";
        }
        return "";
    }

    /**
     * Name of the array inside the stored JSON object; load and writeLandmark both go through
     * here, so stored data is only found while both use the same key.
     */
    public String           getJSONRootKey(MYSPOT_TYPE type){
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
            return "MyspotLandmarkItems";
        }
        else
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
            return "MyspotShopItems";
        }
        return "";
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes show in this object; types other
     * than the two give null.
     */
    public List<?>     getDatas(MYSPOT_TYPE type){
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
            return mLandmarks;
        }
        else
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
            return mShops;
        }
        return null;
    }

    /**
     * Unchecked casts: the caller must pass a list whose elements match the type, or the wrong
     * element type surfaces later on use; other types leave both fields unchanged.
     */
    protected void              setDatas(MYSPOT_TYPE type, List<?>   lands)   {
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
            mLandmarks = (List<LandmarkData>)lands;
        }
        if( type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
            mShops = (List<ShopData>)lands;
        }
    }


    //全てのタイプのお気に入りをロード
    public void load( Context context ){

        MYSPOT_TYPE types[] = {
                MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,
                MYSPOT_TYPE.MYSPOT_TYPE_SHOP
        };

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        for( int i = 0; i < types.length; i++ ) {

            //空リストを構築
            if( types[i] == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
                // The empty list is installed before parsing, so a missing key or a parse failure
                // still leaves a non-null list for this type.
                setDatas(types[i], new ArrayList<LandmarkData>());
            } else
            if( types[i] == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
                setDatas(types[i], new ArrayList<ShopData>());
            }

            // A missing key yields null here.
            String str = settings.getString(getDataName(types[i]), null);
            if (StringUtil.isEmpty(str)) {
                LogManager.i("no data:" + types[i].toString() );
            } else {

                // Any exception, such as a missing root array key, is printed and the empty list
                // set above stays in place.
                try {
                    JSONObject root = new JSONObject(str);
                    JSONArray items = root.getJSONArray(getJSONRootKey(types[i]));
                    if( types[i] == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
                        mLandmarks = (List<LandmarkData>)JSONArray2Landmarks(items, false);
                    } else
                    if( types[i] == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
                        mShops = (List<ShopData>)JSONArray2Landmarks(items, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parses each array element into a LandmarkData, wrapping it in a ShopData when isShop is
     * true, and returns only the matching list; the caller casts it. Null elements are skipped,
     * and an element whose image part throws JSONException is dropped entirely.
     */
    private List<?> JSONArray2Landmarks(JSONArray arr, boolean isShop){

        List<LandmarkData> landmarks = new ArrayList<LandmarkData>();
        List<ShopData> shops = new ArrayList<ShopData>();
        for (int i = 0; i < JSONUtil.getArrayLength(arr); i++) {
            JSONObject json = JSONUtil.getArrayElement(arr, i);
            if (json == null) {
                continue;
            }

            // These key names match the ones writeLandmark writes, and they are set before
            // setImageURLFromURLJSON is given the same element.
            LandmarkData landmark = new LandmarkData();
            landmark.setLogoImageUrlKey("LogoImageUrl");
            landmark.setImageURLKeys(0, "ImageUrl1");
            landmark.setImageURLKeys(1, "ImageUrl2");
            landmark.setImageURLKeys(2, "ImageUrl3");

            landmark.ItemId = JSONUtil.getString(json, "ItemId");

            try {
                // The element is re-parsed into a JDSJSONObject from its string form; on
                // JSONException this entry is skipped and the remaining fields are not read.
                landmark.setImageURLFromURLJSON(new JDSJSONObject(json.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            landmark.Title = JSONUtil.getString(json, "Title");
            landmark.MainText = JSONUtil.getString(json, "MainText");
            landmark.AreaIds = JSONUtil.getStringArray(json, "AreaIds");
            landmark.CategoryIds = JSONUtil.getStringArray(json, "CategoryIds");
            // The string that writeLandmark produced with LatLon.toString is what this constructor
            // receives on the next load.
            landmark.LatLon = new WGSLatLon(JSONUtil.getString(json, "LatLon"));
            landmark.Businesshours = JSONUtil.getString(json, "Businesshours");
            landmark.Tel = JSONUtil.getString(json, "Tel");
            landmark.Address = JSONUtil.getString(json, "Address");
            landmark.Url = JSONUtil.getString(json, "Url");
            landmark.Holiday = JSONUtil.getString(json, "Holiday");
            landmark.ZipCode = JSONUtil.getString(json, "ZipCode");

            if( isShop ){
                shops.add( new ShopData( landmark ) );
            }
            else {
                landmarks.add(landmark);
            }
        }

        if( isShop){
            return shops;
        }
        return landmarks;
    }

    /**
     * A null list only resets the in-memory list for the type to empty; the stored JSON is left as
     * it was. Otherwise every entry is serialised and the whole stored string for the type is
     * replaced, so the list passed in becomes the full saved set.
     */
    public void writeLandmark(Context context, MYSPOT_TYPE type, List<?> landmarks) {

        if (landmarks == null) {
            //空リスト構築
            if( type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
                setDatas(type, new ArrayList<LandmarkData>());
            } else
            if( type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
                setDatas(type,  new ArrayList<ShopData>());
            }
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Installed before serialising because the loop below reads back through getDatas; the
        // in-memory list therefore changes even if saving fails later.
        setDatas(type,landmarks);

        try {

            JSONObject root = new JSONObject();
            JSONArray items = new JSONArray();

            // Entries of both types are read through the LandmarkData fields here.
            List<LandmarkData> datas = (List<LandmarkData>)getDatas(type);
            for ( LandmarkData landmark: datas) {

                JSONObject info = new JSONObject();
                info.put("ItemId", landmark.ItemId);
                info.put("LogoImageUrl", landmark.LogoImageUrl);
                info.put("ImageUrl1", landmark.ImageURLs[0]);
                info.put("ImageUrl2", landmark.ImageURLs[1]);
                info.put("ImageUrl3", landmark.ImageURLs[2]);
                info.put("Title", landmark.Title);
                info.put("MainText", landmark.MainText);

                // A null id list is put as null, and org.json's put with a null value leaves the
                // key out, so the next load finds no AreaIds key at all.
                JSONArray areaIds = null;
                if (landmark.AreaIds != null) {
                    areaIds = new JSONArray();
                    for (String areaId : landmark.AreaIds) {
                        areaIds.put(areaId);
                    }
                }
                info.put("AreaIds", areaIds);

                JSONArray categoryIds = null;
                if (landmark.CategoryIds != null) {
                    categoryIds = new JSONArray();
                    for (String categoryId : landmark.CategoryIds){
                        categoryIds.put(categoryId);
                    }
                }
                info.put("CategoryIds", categoryIds);

                // Each entry needs a non-null LatLon; otherwise the exception is caught below and
                // nothing is saved for this type.
                info.put("LatLon", landmark.LatLon.toString());
                info.put("Businesshours", landmark.Businesshours);
                info.put("Tel", landmark.Tel);
                info.put("Address", landmark.Address);
                info.put("Url", landmark.Url);
                info.put("Holiday", landmark.Holiday);
                info.put("ZipCode", landmark.ZipCode);

                items.put(info);
            }

            root.put(getJSONRootKey(type), items);

            // データ保存
            String str = root.toString();
            // commit writes synchronously; its boolean result is ignored.
            settings.edit().putString(getDataName(type), str).commit();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Copies the list for the type, putting data in place of any entry with the same ItemId, else
     * appending it, and returns data's index. Example: stored ids a, b, c; adding b gives a, b', c
     * and returns 1, while adding d returns 3. If several entries share the id, each is replaced
     * and the last index is returned. Existing entries need a non-null ItemId, and getDatas must
     * return a list for the type.
     */
    public int addLandmark(Context context, MYSPOT_TYPE type, LandmarkData data) {

        boolean isUpdate = false;
        int num = -1;
        List<LandmarkData> newLandmarks = new ArrayList<LandmarkData>();
        List<LandmarkData> datas = (List<LandmarkData>)getDatas(type);
        for (LandmarkData landmark: datas) {
            if (landmark.ItemId.equals(data.ItemId)) {
                newLandmarks.add(data);
                num = newLandmarks.size()-1;
                isUpdate = true;
            } else {
                newLandmarks.add(landmark);
            }
        }

        if (!isUpdate) {
            newLandmarks.add(data);
            num = newLandmarks.size()-1;
        }

        writeLandmark(context, type, newLandmarks);

        return num;
    }

    /**
     * Same merge as addLandmark for ShopData; which list is read and written depends on the type
     * argument, not on this method's name.
     */
    public int addShop( Context context, MYSPOT_TYPE type, ShopData data) {

        boolean isUpdate = false;
        int num = -1;
        List<ShopData> newLandmarks = new ArrayList<ShopData>();
        List<ShopData> datas = (List<ShopData>)getDatas(type);
        for (ShopData landmark: datas) {
            if (landmark.ItemId.equals(data.ItemId)) {
                newLandmarks.add(data);
                num = newLandmarks.size()-1;
                isUpdate = true;
            } else {
                newLandmarks.add(landmark);
            }
        }

        if (!isUpdate) {
            newLandmarks.add(data);
            num = newLandmarks.size()-1;
        }

        writeLandmark(context, type, newLandmarks);

        return num;
    }


}
