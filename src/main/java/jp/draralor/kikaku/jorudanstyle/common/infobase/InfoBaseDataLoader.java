package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InfoBase系(お知らせ / 電子チラシ / 求人)の読み込み。
 * The screen sets APIURL and JSONRoot (and InfoBaseData.imageAPIURL) before doLoad.
 */
public class InfoBaseDataLoader {

    public static final int defaultLimit = 100;

    public String APIURL;       // 取得先のURL(末尾は "?" か "&")
    public String JSONRoot;     // 結果配列のキー

    public String mItemId;      // 固定アイテムの ID
    public int Limit = defaultLimit;

    public InfoBaseDataLoader() {
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    /**
     * Builds the request from APIURL and the filters, fetches it synchronously and parses the
     * array under JSONRoot. Returns null when the URL or root is not set, on network failure or
     * malformed JSON; an empty list when the array is empty. Run it off the main thread.
     */
    public List<InfoBaseData> doLoad(Context context) {
        if (StringUtil.isEmpty(APIURL) || StringUtil.isEmpty(JSONRoot)) {
            LogManager.e("APIURL or JSONRoot is empty.");
            return null;
        }

        String url = APIURL;
        if (StringUtil.isEmpty(mItemId) == false) {
            url += "&item_id=" + mItemId;
        }

        // 言語IDを追加(「日本語」は省略可能）
        String requestLangId = CommonUtil.getRequestLanguageId();
        if (CommonUtil.LANGID_JP.equals(requestLangId) == false) {
            url += "&language_id=" + requestLangId;
        }

        // Zero or a negative limit omits the parameter.
        if (Limit > 0) {
            url += "&Limit=" + Limit;
        }

        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        url += "&uuid=" + setting.UUID();

        LogManager.d("load URL[" + url + "]");
        //同期通信の為、Main ThreadでAPI通信しないよう注意してください
        String results = JDSNetworkUtil.getStringFromURL(url);
        if (results == null) {
            LogManager.e("results is null.");
            return null;
        }

        try {
            JSONObject jsonobj = new JSONObject(results);
            JSONArray jsonArray = jsonobj.getJSONArray(JSONRoot);

            List<InfoBaseData> items = new ArrayList<InfoBaseData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                InfoBaseData item = new InfoBaseData();
                // item_id is required: an entry without it fails the whole load.
                item.ItemId = json.getString("item_id");
                item.Title = JSONUtil.getString(json, "item_name");
                item.MainText = JSONUtil.getString(json, "explanation");
                item.ShopId = JSONUtil.getString(json, "shop_id");
                item.LandmarkIds = JSONUtil.getStringArray(json, "landmarks");
                item.CategoryId = JSONUtil.getString(json, "category_id");
                String date = JSONUtil.getString(json, "upd_date");
                if (StringUtil.isEmpty(date) == false) {
                    item.Date = CalendarUtil.string2CalendarYMDHMS(date);
                }
                // Images come as hashes; InfoBaseData.hash2Url turns them into imageAPIURL URLs.
                item.setImageURLFromHashJSON(context, new JDSJSONObject(json.toString()));

                items.add(item);
            }

            LogManager.d("num[" + items.size() + "]");
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
