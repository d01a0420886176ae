/*
 * Builds a shop-search request URL from optional filters, a sort mode, the request language and a
 * result limit, fetches it and parses the JSON reply into ShopData objects. Callers set the fields
 * through the setters (keyword is assigned directly) and then call doLoadShop; the shown caller
 * runs it inside a background task. Settings stay on the instance between calls, so a reused
 * loader repeats the same query. landmarkList turns a loaded list into LandmarkData references.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDataLoader {
    /**
     * UPDATE_DATE_SORT adds no sort parameter to the request; only the other two modes append one.
     */
    public enum SORTTYPE {
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT,
    }

    /**
     * Each filter that is left null is omitted from the query, so a fresh loader has no filters at
     * all.
     */
    public String mCategoryFilter;
    public String mAreaFilter;
    public String mItemId;
    /**
     * Unlike the other filters, keyword is URL-encoded when it is appended.
     */
    public String keyword;
    public WGSLatLon mWgsSort;

    private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;
    public static final int defaultLimit = 100;        // ロード件数
    public int Limit = defaultLimit;        // ロード件数

    public void setAreaFilter(String areaID) {
        mAreaFilter = areaID;
    }

    public void setCategoryFilter(String categoryid) {
        mCategoryFilter = categoryid;
    }

    /**
     * Setting a position also switches the mode to WGS_SORT; a later setSortType call can switch
     * away while the position is kept.
     */
    public void setWgsSort(WGSLatLon wgsSort) {
        SortType = SORTTYPE.WGS_SORT;
        mWgsSort = wgsSort;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setSortType(SORTTYPE sortType) {
        SortType = sortType;
    }

    public void setLimit(int limit) {
        Limit = limit;
    }

    /**
     * Returns null when the fetch yields no string or any JSON error occurs, otherwise a list that
     * may be empty.
     */
    public List<ShopData> doLoadShop(Context context) {
        String url = context.getString(R.string.url_shop);

        if (mAreaFilter != null) {
            url += "&area_id=" + mAreaFilter;
        }
        if (mCategoryFilter != null) {
            url += "&category_id=" + mCategoryFilter;
        }
        if (mItemId != null) {
            url += "&item_id=" + mItemId;
        }
        if (keyword != null) {
            url += "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
        }
        // WGS_SORT with a null position adds nothing; Lat 35.68 and Lon 139.76 append
        // "&sort=35.68,139.76".
        switch( SortType ) {
            case WGS_SORT:
                if (mWgsSort != null) {
                    url += "&sort=" + mWgsSort.Lat + "," + mWgsSort.Lon;
                }
                break;
            case JP_SORT:
                url += "&sort=JPSort";
                break;
        }

        //日本語以外の場合は言語IDを付ける
        final String languageId = CommonUtil.getRequestLanguageId();
        if (!CommonUtil.LANGID_JP.equals(languageId)) {
            url += "&language_id=" + languageId;
        }

        // Zero or a negative limit leaves the parameter out; the default of 100 appends
        // "&Limit=100".
        if (Limit > 0) {
            url += "&Limit=" + Limit;
        }

        final String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if( jsonString == null ) {
            return null;
        }
        try {
            List<ShopData> shopList = new ArrayList<ShopData>();
            JSONObject jsonResult = new JSONObject(jsonString);
            // getJSONArray and getString throw JSONException when a key is missing, which ends the
            // whole load.
            JSONArray jsonArray =  jsonResult.getJSONArray("ShopItemDataJSONResult");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCell = jsonArray.getJSONObject(i);
                ShopData shopData = new ShopData();
                shopData.ItemId = jsonCell.getString("item_id");
                // The cell is copied into a JDSJSONObject because the image-URL helper takes that
                // type.
                JDSJSONObject jdsCell = new JDSJSONObject(jsonCell.toString());
                shopData.setImageURLFromHashJSON(context,jdsCell);
                shopData.Title = jsonCell.getString("item_name");
                shopData.MainText = jsonCell.getString("explanation");
                shopData.AreaIds = JSONUtil.getStringArray(jsonCell, "area_id");
                shopData.CategoryIds = JSONUtil.getStringArray(jsonCell, "category_id");
                String latlon = jsonCell.getString("spot_position");
                // An empty position string leaves LatLon unset, so the validity check below
                // decides whether the shop is kept.
                if (latlon != null && latlon.isEmpty() == false) {
                    shopData.LatLon = new WGSLatLon(latlon);
                }
                // Only shops whose LatLon passes WGSLatLon.isValid are returned, and only those
                // get their detail fields read.
                if (WGSLatLon.isValid(shopData.LatLon)) {
                    shopData.Businesshours = jsonCell.getString("businesshours");
                    shopData.Tel = jsonCell.getString("tel");
                    shopData.Address = jsonCell.getString("address");
                    shopData.Url = jsonCell.getString("url");
                    shopData.Holiday = jsonCell.getString("holiday_other");
                    shopData.ZipCode = jsonCell.getString("zip_code");

                    shopList.add(shopData);
                }
            }
            return shopList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //コピー
    public static List<LandmarkData> landmarkList(List<ShopData> list) {
        // Never returns null; a null input gives an empty list, and each element is the same
        // object viewed as LandmarkData.
        List<LandmarkData> result_list = new ArrayList<LandmarkData>();
        if( list == null ) {
            return result_list;
        }

        for( ShopData data : list ) {
            result_list.add((LandmarkData)data);
        }
        return result_list;
    }
}
