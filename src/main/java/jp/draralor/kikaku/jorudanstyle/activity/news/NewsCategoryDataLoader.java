/*
 * Fetches the news category list from a URL in string resources and turns each element of its
 * "category" array into a NewsCategoryData with that element's title and code. Returns null when
 * nothing was fetched or the JSON fails to parse, so callers must tell null apart from an empty
 * list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryDataLoader {

    public ArrayList<NewsCategoryData> load(Context context) {
        String url = context.getString(R.string.url_news_category);
        String json = JDSNetworkUtil.getStringFromURL(url);
        if ( json == null ) {
            return null;
        }
        try {
            ArrayList<NewsCategoryData> arr = new ArrayList<>();
            JSONObject root = new JSONObject(json);

            JSONArray category = JSONUtil.getArray(root, "category");
            // An empty array yields an empty list, not null.
            for( int i=0; i<category.length(); i++ ) {
                JSONObject elm = JSONUtil.getArrayElement(category, i);
                NewsCategoryData data = new NewsCategoryData(JSONUtil.getString(elm, "title"), JSONUtil.getString(elm, "code"));
                arr.add(data);
            }
            return arr;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
