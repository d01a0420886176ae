/*
 * Builds a disaster information request URL from public filter fields, fetches it synchronously
 * and parses the JSON reply into DisasterInfoData items. Callers set itemID, area, isStar, keyword
 * and Limit before calling doLoad, which must run off the main thread. doLoad returns null when
 * the base URL resource is empty, the fetch returns nothing or the JSON cannot be parsed. It
 * returns an empty list when the result array is empty.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisasterInfoDataLoader {
    public static final int defaultLimit = 100;

    public String itemID;

    //エリア
    public  String area;

    //星付き
    public boolean isStar;

    //キーワード
    public String keyword;

    /**
     * Appended only when greater than zero, so 0 or a negative value sends no limit.
     */
    public int Limit = defaultLimit;


    public List<DisasterInfoData> doLoad(Context context) {
        if(URL(context) == null){
            return null;
        }
        String url = context.getString(R.string.url_disasterinfo);
        // A null field adds no parameter; only the keyword is URL-encoded, and an empty keyword is
        // still sent as an empty value.
        if(itemID != null){
            url += "&item_id=" + itemID;
        }

        if (area != null) {
            url += "&area_id=" + area;
        }

        if (keyword != null) {
            url += "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
        }

        if(isStar){
            url += "&level=" + "LEVEL001";
        }

        {
            String languageId = CommonUtil.getRequestLanguageId();
            // The language parameter is added only when the request language differs from
            // CommonUtil.LANGID_JP.
            if (!CommonUtil.LANGID_JP.equals(languageId)) {
                url += "&" + "language_id=" + languageId;
            }
        }

        if(Limit > 0){
            url += "&"  + "Limit=" + Limit;
        }

        //同期通信の為、Main ThreadでAPI通信しないよう注意してください
        String content = JDSNetworkUtil.getStringFromURL(url);
        if(content == null){
            return null;
        }

        try{
            List<DisasterInfoData> arr = new ArrayList<DisasterInfoData>();

            JSONObject json = new JSONObject(content);
            JSONArray rootArr = json.getJSONArray("DisasterInfoItemDataJSONResult");
            for (int i = 0; i < rootArr.length(); i++) {
                JSONObject jobj = rootArr.getJSONObject(i);
                DisasterInfoData data = new DisasterInfoData();

                // getString throws on a missing key, so one incomplete item makes the whole call
                // return null rather than a partial list.
                data.ItemId = jobj.getString("item_id");
                // The item is re-parsed from its JSON text into a JDSJSONObject for the image
                // lookup.
                data.setImageURLFromHashJSON(context, new JDSJSONObject(jobj.toString()));
                data.itemName = jobj.getString("item_name");
                data.explanation = jobj.getString("explanation");
                data.AreaIds = JSONUtil.getStringArray(jobj, "area_id");
                data.LandmarkIds = JSONUtil.getStringArray(jobj, "landmarks");
                data.level = DisasterInfoData.levelString2Enum(jobj.getString("level"));
                // The adapter shows an empty date when this is null.
                data.updateDate = CalendarUtil.string2CalendarYMDHMS(jobj.getString("upd_date"));

                arr.add(data);
            }
            return arr;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same URL as DisasterInfoData.hash2Url, and gives null for a null or empty hash.
     */
    String hash2Url(Context context, String hash) {
        if (hash == null || hash.isEmpty()) {
            return null;
        }
        return context.getString(R.string.url_disasterinfo_image) + "hash=" + hash;
    }

    /**
     * Returns the base URL resource, or null when it is empty; doLoad uses it only as a guard and
     * reads the resource again itself.
     */
    public String URL(Context context){
        String url = context.getString(R.string.url_disasterinfo);
        if(url == null || url.length() <= 0){
            return null;
        }
        return url;
    }
}
