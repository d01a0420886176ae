/*
 * Fetches the company link JSON from the configured URL and converts its links array into
 * CompanyLinkData records. Each record carries a URL for every language ID from
 * CommonUtil.LangIDs. The method returns null when the download returns null or the JSON cannot be
 * parsed, which lets the manager keep its earlier data.
 */
package jp.draralor.kikaku.jorudanstyle.common.company_link;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyLinkDataLoader {
    private static final String KEY_LINENAME = "line_name";
    private static final String KEY_LINKS = "links";
    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "url";

    public List<CompanyLinkData> load(Context context) {
        String url = context.getString(R.string.url_route_company_link);

        LogManager.d("URL:" + url);
        String json = JDSNetworkUtil.getStringFromURL(url);
        if (json == null) {
            return null;
        }

        List<String> langIds = CommonUtil.LangIDs();

        try {
            JSONObject json2 = new JSONObject(json);
            List<CompanyLinkData> list = new ArrayList<>();
            // getJSONArray throws when links is missing; the catch below then makes the whole load
            // return null.
            JSONArray jsonArray = json2.getJSONArray(KEY_LINKS);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);

                CompanyLinkData data = new CompanyLinkData();
                // The name key holds the station name, while line_name holds the line name.
                data.mStationName = JSONUtil.getString(jsonObject, KEY_NAME);
                data.mLineName = JSONUtil.getString(jsonObject, KEY_LINENAME);
                {
                    String url2 = JSONUtil.getString(jsonObject, KEY_URL);
                    data.mURLMap = new HashMap<>();
                    for (String langID : langIds) {
                        // Per-language keys take the form url_<langID>. An empty one falls back to
                        // the plain url value, so every language ID gets a map entry.
                        String urlWk = JSONUtil.getString(jsonObject, KEY_URL + "_" + langID);
                        if (StringUtil.isEmpty(urlWk)) {
                            urlWk = url2;
                        }
                        data.mURLMap.put(langID, urlWk);
                    }
                }

                list.add(data);
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
