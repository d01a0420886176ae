/*
 * Downloads the link feed JSON from the url_link_special string resource and turns it into a
 * JDSLinkData. The top-level name and progress flags become the header, and each entry of "items"
 * becomes a list of JDSLinkDataElement keyed by its item_id. Each language-dependent field is read
 * for the language ids from CommonUtil.LangIDs. It blocks on the network, and JDSLinkDataManager
 * calls it from a background task.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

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

public class JDSLinkDataLoader {
    private static final String KEY_NAME = "name";
    private static final String KEY_PROGRESS_BAR = "progress_bar";
    private static final String KEY_PROGRESS_DIALOG = "progress_dialog";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_ITEMID = "item_id";
    private static final String KEY_LINKS = "links";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_URL = "url";

    public JDSLinkData load(Context context){
        String url = context.getString(R.string.url_link_special);
        LogManager.d("URL:" + url);
        String body = JDSNetworkUtil.getStringFromURL(url);
        // A null body ends the load with null before any parsing.
        if(null == body){
            return null;
        }
        List<String> langList = CommonUtil.LangIDs();

        try {
            JDSLinkData linkData = new JDSLinkData();

            // ヘッダーを取得する。
            linkData.mHeader = new JDSLinkDataHeader();
            linkData.mElementMap = new HashMap<>();
            {
                // Any JSONException from here on, including a missing "items" or "links" array,
                // discards the whole result, and load returns null.
                JSONObject json = new JSONObject(body);

                linkData.mHeader.mNameMap = JSONUtil.langMap(json, KEY_NAME, langList);
                linkData.mHeader.mIsProgressBar = JSONUtil.getBool(json, KEY_PROGRESS_BAR);
                linkData.mHeader.mIsProgressDialog = JSONUtil.getBool(json, KEY_PROGRESS_DIALOG);

                // 構築する
                JSONArray _element = json.getJSONArray(KEY_ITEMS);
                for(int i = 0; i < _element.length(); i++){
                    JSONObject _elementChild = JSONUtil.getArrayElement(_element, i);
                    String itemId = JSONUtil.getString(_elementChild, KEY_ITEMID);
                    // Items with an empty item_id are skipped along with their links.
                    if(!StringUtil.isEmpty(itemId) ){
                        // A repeated item_id replaces the earlier list with a new empty one, so
                        // only the last occurrence's links are kept.
                        linkData.mElementMap.put(itemId, new ArrayList<JDSLinkDataElement>());
                        JSONArray _link = _elementChild.getJSONArray(KEY_LINKS);
                        for (int idx = 0; idx < _link.length(); idx++) {
                            JSONObject _linkChild = JSONUtil.getArrayElement(_link, idx);
                            JDSLinkDataElement data = new JDSLinkDataElement();
                            data.mImageURL = JSONUtil.getString(_linkChild, KEY_IMAGE);
                            data.mTitleMap = JSONUtil.langMap(_linkChild, KEY_TITLE, langList);
                            data.mDescMap = JSONUtil.langMap(_linkChild, KEY_DESC, langList);
                            data.mURLMap = JSONUtil.langMap(_linkChild, KEY_URL, langList);
                            // Example: items [{item_id "a", links [L1, L2]}] yields mElementMap
                            // {"a" -> [L1, L2]}, in feed order.
                            linkData.mElementMap.get(itemId).add(data);

                        }
                    }

                }

            }

            return linkData;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
