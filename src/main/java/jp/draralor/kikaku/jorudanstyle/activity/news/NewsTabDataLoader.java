/*
 * Fetches the news tab definitions as JSON from the URL in the url_news_tab string resource and
 * turns each element of the "tabs" array into a NewsTabData, keeping the array's order. It returns
 * null when the download yields null or when parsing throws a JSONException, and the built list
 * otherwise.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTabDataLoader {

    public List<NewsTabData> load(Context context) {

        String json = JDSNetworkUtil.getStringFromURL(context.getString(R.string.url_news_tab));

        if (json == null) {
            return null;
        }

        try {
            // オブジェクト -> 配列
            List<NewsTabData> tabList = new ArrayList<>();
            JSONObject obj = new JSONObject(json);
            JSONArray array = JSONUtil.getArray(obj, "tabs");

            // An empty "tabs" array gives an empty list rather than null.
            for (int i = 0; i < array.length(); i++) {
                JSONObject element = JSONUtil.getArrayElement(array, i);
                NewsTabData data = new NewsTabData(
                        context,
                        JSONUtil.getString(element, "title"),
                        JSONUtil.getString(element, "type"),
                        JSONUtil.getString(element, "color"),
                        JSONUtil.getString(element, "text_color"),
                        JSONUtil.getString(element, "focus_color"),
                        JSONUtil.getString(element, "category_code"),
                        JSONUtil.getString(element, "url")
                );
                tabList.add(data);
            }

            return tabList;
        } catch (JSONException e) {
            // On a parse failure, any tabs already built are dropped and null is returned, the
            // same result as a failed download.
            e.printStackTrace();
        }

        return null;
    }
}
