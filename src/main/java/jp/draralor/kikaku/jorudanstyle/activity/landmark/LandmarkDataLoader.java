/*
 * Builds a landmark query URL from this loader's filter, sort, limit and API-type settings,
 * fetches it with a blocking network call, and parses the returned JSON array into LandmarkData
 * objects. Callers set the public fields or call the setters first, then call doLoadLandmark; the
 * detail screen calls it from a background task. The static landmarkDetailMultiImagesFlg is shared
 * by every loader instance. Each load resets it, and parsing sets it when a Default-API item has a
 * second image URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//　施設情報の読み込み
public class LandmarkDataLoader {
    /**
     * Transport switches both the endpoint resource and the JSON key holding the item array. If
     * the transport URL resource is empty, the loader falls back to the Default endpoint and key.
     */
    public enum APIType {
        Default,
        Transport
    }

    public String keyword;

    public String mAreaFilter;
    public String mCategoryFilter;
    public WGSLatLon mWgsSort;
    public String mItemId;           // 固定アイテムの ID
    /**
     * Static, so it reflects only the most recent doLoadLandmark call from any instance.
     */
    public static boolean landmarkDetailMultiImagesFlg = false; // 施設詳細画像に複数枚存在するフラグ

    public enum SORTTYPE {
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT
    }

    /**
     * UPDATE_DATE_SORT adds no sort parameter, so the server's default order applies.
     */
    private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;
    public static final int defaultLimit = 100;
    /**
     * A zero or negative limit leaves the Limit parameter out of the URL.
     */
    public int Limit = defaultLimit;
    public APIType apiType = APIType.Default;

    public LandmarkDataLoader() {
    }

    public void setAreaFilter(String areaId) {
        this.mAreaFilter = areaId;
    }

    public void setCategoryFilter(String categoryId) {
        this.mCategoryFilter = categoryId;
    }

    /**
     * Also switches the sort mode, so a later setSortType call overrides the coordinate sort.
     */
    public void setWgsSort(WGSLatLon wgs) {
        SortType = SORTTYPE.WGS_SORT;
        mWgsSort = wgs;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setSortType(SORTTYPE sort) {
        SortType = sort;
    }

    public void setLimit(int limit) {
        Limit = limit;
    }

    public void setApiType(APIType apiType) {
        this.apiType = apiType;
    }

    /**
     * Returns null when the fetch yields no text or the JSON cannot be parsed. Otherwise it
     * returns a list, possibly empty, holding only the items whose coordinates are valid.
     */
    public List<LandmarkData> doLoadLandmark(Context context) {
        boolean isEmptyUrl = true;
        List<LandmarkData> items = null;

        landmarkDetailMultiImagesFlg = false; // 施設詳細画像に複数枚存在するフラグ

        String keyName = "";

        String url = "";
        if (apiType == APIType.Transport) {
            url = context.getString(R.string.url_landmark_transport);
            keyName = "TransportItemDataJSONResult";
        }

        // An empty transport URL resource counts the same as a missing one, and the Default
        // endpoint is used in its place.
        if ((url == null) || (url.length() == 0)) {
            isEmptyUrl = true;
        } else {
            isEmptyUrl = false;
        }

        if ((apiType == APIType.Default) || isEmptyUrl) {
            url = context.getString(R.string.url_landmark);
            keyName = "LandmarkItemDataJSONResult";
        }

        // 実際に使うフィルタ
        String usingAreaFilter = mAreaFilter;
        String usingCategoryFilter = mCategoryFilter;
        // A keyword clears the area and category filters, but an item id set with setItemId still
        // narrows the query. Only the keyword is URL-encoded; the ids are appended as given.
        if (StringUtil.isEmpty(keyword) == false) {
            url += "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
            // keyword指定の場合、他のフィルタの下記絞込みは無視
            usingAreaFilter = null;
            usingCategoryFilter = null;
        }
        if (StringUtil.isEmpty(usingAreaFilter) == false) {
            url += "&area_id=" + usingAreaFilter;
        }
        if (StringUtil.isEmpty(usingCategoryFilter) == false) {
            url += "&category_id=" + usingCategoryFilter;
        }
        if (StringUtil.isEmpty(mItemId) == false) {
            url += "&item_id=" + mItemId;
        }

        switch (SortType) {
        case WGS_SORT:
            if (mWgsSort != null) {
                // For example, Lat 35.6 and Lon 139.7 add "&sort=35.6,139.7". Without coordinates,
                // WGS_SORT adds nothing.
                url += "&sort=" + mWgsSort.Lat + "," + mWgsSort.Lon;
            }
            break;
        case JP_SORT: //  50音のときはこちら
            url += "&sort=JPSort";
            break;
        case UPDATE_DATE_SORT: // 更新日順(Default)
        default:
            break;
        }

        // 言語IDを追加(「日本語」は省略可能）
        String requestLangId = CommonUtil.getRequestLanguageId();
        // Japanese is the server default, so language_id is sent only for other languages.
        if (CommonUtil.LANGID_JP.equals(requestLangId) == false) {
            url += ("&language_id=" + requestLangId);
        }

        if (Limit > 0) {
            url += "&Limit=" + Limit;
        }

        // The UUID comes from the application-wide context, not from the context passed in.
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        url += "&uuid=" + setting.UUID();

        LogManager.d("load URL[" + url + "]");
        String results = JDSNetworkUtil.getStringFromURL(url);
        LogManager.d("load end.");
        // A null return here is separate from an empty list: it means the request produced no
        // body.
        if (results == null) {
            LogManager.e("results is null.");
            return items;
        }

        try {
            JSONObject jsonobj = new JSONObject(results);

            // getJSONArray throws when the expected key is absent, for example on a
            // transport/default mismatch. That throw lands in the catch below and returns null.
            JSONArray jsonArray = jsonobj.getJSONArray(keyName);
            int count = jsonArray.length();
            items = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                LandmarkData litem = new LandmarkData();

                litem.ItemId = JSONUtil.getString(json, "item_id");
                litem.Title = JSONUtil.getString(json, "item_name");
                litem.Yomi = JSONUtil.getString(json, "yomi");
                litem.CategoryIds = JSONUtil.getStringArray(json, "category_id");

                String pos = JSONUtil.getString(json, "spot_position");
                if (StringUtil.isEmpty(pos) == false) {
                    litem.LatLon = new WGSLatLon(pos);
                }
                // Items failing WGSLatLon.isValid are dropped entirely, including those whose
                // spot_position was empty and left LatLon unset.
                if (WGSLatLon.isValid(litem.LatLon)) {
                    // Transport items carry only id, name, reading, categories and position. The
                    // detail fields are filled only for the Default API.
                    if (apiType == APIType.Default) {
                        litem.setImageURLFromHashJSON(context, new JDSJSONObject(json.toString()));
                        // A non-null second entry in ImageURLs means this item has more than one
                        // detail image.
                        if (litem.ImageURLs[1] != null) {
                            LandmarkDataLoader.landmarkDetailMultiImagesFlg = true;
                        }
                        litem.MainText = JSONUtil.getString(json, "explanation");
                        litem.AreaIds = JSONUtil.getStringArray(json, "area_id");
                        litem.Businesshours = JSONUtil.getString(json, "businesshours");
                        litem.Tel = JSONUtil.getString(json, "tel");
                        litem.Address = JSONUtil.getString(json, "address");
                        litem.Url = JSONUtil.getString(json, "url");
                        litem.Holiday = JSONUtil.getString(json, "holiday_other");
                        litem.ZipCode = JSONUtil.getString(json, "zip_code");
                    }

                    items.add(litem);
                }
            }

            LogManager.d("num[" + items.size() + "]");
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
