/*
 * Fetches the banner list from the url_menu_banner resource URL and turns its JSON into
 * MenuBannerData entries, each holding a banner's name and url.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メニューバナーローダー
 */
public class MenuBannerLoader {
    /**
     * メニューバナーのロード
     * @param context コンテキスト
     * @return メニューバナー情報
     */
    public List<MenuBannerData> load(Context context) {
        String url = context.getString(R.string.url_menu_banner);
        LogManager.d("URL["+url+"]");
        // A null response ends the load with null, so callers can tell a failed fetch (null) from
        // a feed with no banners (an empty list).
        String json = JDSNetworkUtil.getStringFromURL(url);
        if (json == null)
            return null;
        try {
            List<MenuBannerData> datas = new ArrayList<MenuBannerData>();
            JSONObject object = new JSONObject(json);
            // A body that is not a JSON object, or that has no banners array, throws JSONException
            // and the method returns null. Entries already parsed are dropped rather than
            // returned.
            JSONArray array = object.getJSONArray("banners");
            for (int i=0;i<array.length();i++) {
                JSONObject banner = array.getJSONObject(i);
                MenuBannerData data = new MenuBannerData();
                data.mName = JSONUtil.getString(banner, "name");
                data.mURL = JSONUtil.getString(banner, "url");
                datas.add(data);
            }
            return datas;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
