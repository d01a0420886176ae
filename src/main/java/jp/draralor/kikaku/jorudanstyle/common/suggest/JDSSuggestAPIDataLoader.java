/*
 * Builds query URLs for the suggest service from string resources, fetches each reply with
 * JDSNetworkUtil and turns the JSON into app objects. The keyword and coordinate suggest calls
 * return a map keyed by each requested array name. Landmark, translation and node calls return
 * lists or maps. The three hash calls return the raw reply body unparsed, so a caller can compare
 * it with an earlier value before asking for the full data. No state is kept between calls: each
 * method builds its own URL and makes its own request. A suggest failure gives null, while the
 * other loads give an empty collection or "".
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サジェストAPIのデータロード処理
 *
 */
public class JDSSuggestAPIDataLoader {

    //
    // 定数
    //

    //駅,駅名サジェスト APIのキー
    public static final String KEY_STATION = "Station";

    //バス停乗降場コード 駅名サジェスト APIのキー
    public static final String KEY_SBA = "SBA";

    //バス 駅名サジェスト APIのキー
    public static final String KEY_BUS = "Bus";

    //空港 駅名サジェスト APIのキー
    public static final String KEY_AIRPORT = "Airport";

    //ランドマーク 駅名サジェスト APIのキー
    public static final String KEY_LANDMARK = "Landmarks";

    //電話番号 駅名サジェスト APIのキー
    public static final String KEY_TEL = "Tel";

    //
    // サジェスト関連のAPI(駅名,バス停乗降場,空港,施設)
    // パラメータ・戻り値は一緒
    //

    /**
     * サジェストをする
     *
     * @param context    URLを取得するのに使用
     * @param keys       サジェストを取得したいデータキー 指定列は結果キーとして使用できる
     * @param keyword    文字列検索のキーワード
     * @return 配列 nullの場合エラーあり
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword) {
        // Passes null coordinates, so only the language and keyword parameters go on the URL.
        return SuggestLoad(context, keys, keyword, null);
    }

    /**
     * サジェストをする
     *
     * @param context URLを取得するのに使用
     * @param keys   サジェストを取得したいデータキー 指定列は結果キーとして使用できる
     * @param latLng 地点検索時の座標
     * @return 配列 nullの場合エラーあり
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, WGSLatLon latLng) {
        // Passes a null keyword, so the keyword parameter is skipped and only language and latlng
        // are sent.
        return SuggestLoad(context, keys,null,latLng);
    }

    /**
     * サジェストをする
     *
     * @param context    URLを取得するのに使用
     * @param keys       サジェストを取得したいデータキー 指定列は結果キーとして使用できる
     * @param keyword    文字列検索のキーワード
     * @param rmjrd      rmjrdを渡すかどうか
     * @return 配列 nullの場合エラーあり
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, boolean rmjrd) {
        // Goes to the five-argument variant with null coordinates. With rmjrd false it builds the
        // same URL as the keyword-only call.
        return SuggestLoad(context, keys,keyword,null,rmjrd);
    }
    
    
    /**
     * サジェストをする
     *
     * @param context    URLを取得するのに使用
     * @param keys       サジェストを取得したいデータキー 指定列は結果キーとして使用できる
     * @param keyword    文字列検索のキーワード
     * @param latLng     地点検索時の座標
     * @return 配列 nullの場合エラーあり
     */
    private HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, WGSLatLon latLng) {
        // A null context gives the same null as a network or parse failure, so callers cannot tell
        // these cases apart.
        if(context == null) return null;
        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service);
        // 言語設定
        url += "&lang=" + CommonUtil.getRequestLanguageId();
        // 座標
        if (latLng != null) {
            // The coordinate text is whatever WGSLatLon.toString produces and is appended without
            // URL encoding.
            url += "&latlng=" + latLng.toString();
        }

        // キーワード指定がある場合のみ出力
        if (StringUtil.isEmpty(keyword) == false) {
            // A null or empty keyword leaves the parameter out entirely. A present keyword is
            // encoded because it may hold Japanese or reserved characters.
            url += "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
        }

        LogManager.d("URL[" + url + "]");

        // The reply body comes back as a string from this call. A null or empty body ends the
        // method with null before any parsing.
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return null;
        }

        LogManager.d("load end.");

        try {
            // The reply must be a JSON object at top level. Malformed text throws JSONException,
            // which the catch below turns into null.
            JSONObject o = new JSONObject(jsonString);

            HashMap<String, ArrayList<JDSSuggestAPIData>> res = new HashMap<>();

            // 取得したレスポンスから、指定した要素を取り出して返す
            for (int i = 0; i < keys.length; i++) {
                JSONArray arr = JSONUtil.getArray(o, keys[i]);

                // Each requested key gets an entry even when the reply lacks that array. For
                // example, keys {"Station","Bus"} with only a Station array in the reply still map
                // "Bus" to an empty list.
                res.put(keys[i], new ArrayList<JDSSuggestAPIData>());
                if (arr == null || arr.length() == 0) {
                    continue;
                }

                int eleNum = arr.length();
                ArrayList<JDSSuggestAPIData> tmp = new ArrayList<>(eleNum);

                for (int j = 0; j < eleNum; ++j) {
                    // A non-object element throws here and discards the whole result, not just
                    // this key's list, because the catch returns null.
                    JSONObject obj = arr.getJSONObject(j);

                    JDSSuggestAPIData data = new JDSSuggestAPIData();

                    data.mLatLng = new WGSLatLon(JSONUtil.getString(obj, "lat"), JSONUtil.getString(obj, "lng"));
                    data.mType = JSONUtil.getString(obj, "type");

                    // The name object holds one string per language id. The display name is chosen
                    // for the request language, while the route-search name and the reading always
                    // come from the Japanese and yomi entries.
                    HashMap<String, String> dic = JSONUtil.getMap(JSONUtil.getJSONObject(obj, "name"));
                    String requestLangId = CommonUtil.getRequestLanguageId();
                    data.mName = CommonUtil.localizedStringFromMap(dic, requestLangId);

                    // 経路検索用に利用する名称(jpのkey)
                    data.mNameRouteSearch = dic.get(CommonUtil.LANGID_JP);
                    // 日本語のよみがなも使用
                    data.mYomi = dic.get(CommonUtil.LANGID_YOMI);

                    tmp.add(data);
                }
                // Replaces the empty placeholder list put before the element loop.
                res.put(keys[i], tmp);
            }

            LogManager.d("create array end.");

            return res;
        } catch( JSONException ex) {
            // Parse errors are only printed; control falls through to the null return.
            ex.printStackTrace();
        }

        return null;
    }
    
    /**
     * サジェストをする
     *
     * @param context    URLを取得するのに使用
     * @param keys       サジェストを取得したいデータキー 指定列は結果キーとして使用できる
     * @param keyword    文字列検索のキーワード
     * @param latLng     地点検索時の座標
     * @param rmjrd      "&rmjrd=true"を付けるかどうか
     * @return 配列 nullの場合エラーあり
     */
    private HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, WGSLatLon latLng, boolean rmjrd) {
        // Apart from the optional rmjrd flag, this body matches the four-argument variant, so a
        // change to URL building or parsing must be made in both methods.
        if(context == null) return null;
        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service);
        // 言語設定
        url += "&lang=" + CommonUtil.getRequestLanguageId();
        // 座標
        if (latLng != null) {
            url += "&latlng=" + latLng.toString();
        }

        // キーワード指定がある場合のみ出力
        if (StringUtil.isEmpty(keyword) == false) {
            url += "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
        }
        // rmjrdがある場合のみ出力
        if (rmjrd == true) {
        	// Only true adds the flag. False sends nothing rather than rmjrd=false.
        	url += "&rmjrd=true";
        }

        LogManager.d("URL[" + url + "]");

        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return null;
        }

        LogManager.d("load end.");

        try {
            JSONObject o = new JSONObject(jsonString);

            HashMap<String, ArrayList<JDSSuggestAPIData>> res = new HashMap<>();

            // 取得したレスポンスから、指定した要素を取り出して返す
            for (int i = 0; i < keys.length; i++) {
                JSONArray arr = JSONUtil.getArray(o, keys[i]);

                // Same placeholder rule as the other variant: each requested key is present in the
                // result, with an empty list when the reply has no elements for it.
                res.put(keys[i], new ArrayList<JDSSuggestAPIData>());
                if (arr == null || arr.length() == 0) {
                    continue;
                }

                int eleNum = arr.length();
                ArrayList<JDSSuggestAPIData> tmp = new ArrayList<>(eleNum);

                for (int j = 0; j < eleNum; ++j) {
                    JSONObject obj = arr.getJSONObject(j);

                    JDSSuggestAPIData data = new JDSSuggestAPIData();

                    data.mLatLng = new WGSLatLon(JSONUtil.getString(obj, "lat"), JSONUtil.getString(obj, "lng"));
                    data.mType = JSONUtil.getString(obj, "type");

                    HashMap<String, String> dic = JSONUtil.getMap(JSONUtil.getJSONObject(obj, "name"));
                    String requestLangId = CommonUtil.getRequestLanguageId();
                    data.mName = CommonUtil.localizedStringFromMap(dic, requestLangId);

                    // 経路検索用に利用する名称(jpのkey)
                    data.mNameRouteSearch = dic.get(CommonUtil.LANGID_JP);
                    // 日本語のよみがなも使用
                    data.mYomi = dic.get(CommonUtil.LANGID_YOMI);

                    tmp.add(data);
                }
                res.put(keys[i], tmp);
            }

            LogManager.d("create array end.");

            return res;
        } catch( JSONException ex) {
            // Printed only; the method then returns null, as on an empty reply.
            ex.printStackTrace();
        }

        return null;
    }

    //
    // ランドマークサジェストAPI
    //

    /**
     * ランドマークのハッシュを取得する
     *
     * @param context URLを取得するのに使用
     * @return "" の場合エラーあり
     */
    public String LandmarkLoadHash(Context context) {

        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service_landmark_hash);

        // Unlike the suggest calls there is no null check here, so context must not be null.
        LogManager.d("URL[" + url + "]");

        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return "";
        }

        LogManager.d("hash[" + jsonString + "]");
        LogManager.d("load end.");

        // The body is returned as-is and serves as an opaque version token for the landmark data.
        return jsonString;
    }

    /**
     * ランドマークのデータを取得する
     *
     * @param context URLを取得するのに使用
     * @param strFilter フィルタ用文字 null,空の場合はフィルタをしない
     * @return 空 の場合エラーあり
     */
    public ArrayList<LandmarkData> LandmarkLoad(Context context, String strFilter) {

        // Starting with an empty list means the empty-reply path returns an empty list rather than
        // null.
        ArrayList<LandmarkData> res = new ArrayList<>();

        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service_landmark);

        // 言語設定
        url += "&lang=" + CommonUtil.getRequestLanguageId();

        // Only a non-empty filter adds the encoded category parameter; otherwise the server is
        // asked for all landmarks.
        if (StringUtil.isEmpty(strFilter) == false) {

            // カテゴリをエンコード
            String categoryEncode = JDSNetworkUtil.encodeURL(strFilter);
            // カテゴリ指定処理
            url += "&categoryFillter=" + categoryEncode;
        }

        LogManager.d("URL[" + url + "]");
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return res;
        }

        LogManager.d("load end.");

        try {
            // The reply is a JSON array of objects with short keys: i for id, t for title, la and
            // ln for coordinates, and c for category ids.
            JSONArray eles = new JSONArray(jsonString);

            int eleNum = eles.length();
            // Replaced by a presized list. If parsing fails partway, the catch returns the
            // elements already added, not an empty list.
            res = new ArrayList<>(eleNum);

            for (int j = 0; j < eleNum; ++j) {
                JSONObject obj = eles.getJSONObject(j);

                LandmarkData data = new LandmarkData();

                /*
                  施設ID
                 */
                data.ItemId = JSONUtil.getString(obj, "i");

                /*
                 施設名
                 */
                data.Title = JSONUtil.getString(obj, "t");

                /*
                 座標
                 */
                data.LatLon = new WGSLatLon(JSONUtil.getDouble(obj, "la"), JSONUtil.getDouble(obj, "ln"));

                /*
                カテゴリー
                 */
                data.CategoryIds = new String[0];
                // A value such as "12,34" becomes {"12","34"}. A missing or empty value leaves the
                // zero-length array, so CategoryIds is never null.
                String c = JSONUtil.getString(obj, "c");
                if (StringUtil.isEmpty(c) == false) {
                    data.CategoryIds = c.split(",");
                }

                // 必ず座標をもっていること
                if (WGSLatLon.isValid(data.LatLon)) {
                    // Elements whose coordinates fail WGSLatLon.isValid are dropped, so the result
                    // can be shorter than the reply array.
                    res.add(data);
                }
            }
            LogManager.d("num[" + res.size() + "]");

            return res;
        } catch( JSONException ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * 多言語対応ランドマークの日本語のデータを取得する
     *
     * @return 空 の場合エラーあり
     */
    public HashMap<String, String> LandmarkLoadMapJP() {
        // The result maps landmark id to Japanese title. When the request language is already
        // Japanese it returns an empty map with no network call.
        HashMap<String, String> res = new HashMap<>();
        if (CommonUtil.isRequestLanguageIDJP()) {
            // 日本語の場合なにもしない
            return res;
        }

        // コンテキストからURLを取得する
        Context c = JDSApplicationManager.getInstance().getApplicationContext();
        String url = c.getString(R.string.url_suggest_service_landmark);

        // 言語設定
        url += "&lang=" + CommonUtil.LANGID_JP;

        LogManager.d("URL[" + url + "]");
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return res;
        }

        LogManager.d("load end.");

        try {
            JSONArray eles = new JSONArray(jsonString);

            int eleNum = eles.length();
            for (int j = 0; j < eleNum; ++j) {
                JSONObject obj = eles.getJSONObject(j);

                String id = JSONUtil.getString(obj, "i");
                String title = JSONUtil.getString(obj, "t");
                // Entries lacking an id or a title are skipped. A repeated id keeps the title of
                // its last occurrence.
                if (StringUtil.isEmpty(id) == false && StringUtil.isEmpty(title) == false) {
                    res.put(id, title); // 日本語の場合（IDをkeyにしたもの）
                }
            }

            LogManager.d("num[" + res.size() + "]");
            return res;

        } catch( JSONException ex) {
            // On a parse error the entries read so far are returned.
            ex.printStackTrace();
        }

        return res;
    }

    //
    // 多言語対応APIに必要
    //

    /**
     * 多言語対応のハッシュを取得する
     *
     * @param context URLを取得するのに使用
     * @return "" の場合エラーあり
     */
    public String TranslateLoadHash(Context context) {

        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service_translate_hash);

        LogManager.d("URL[" + url + "]");

        // Same pattern as the landmark hash: the raw body is the token, and an empty reply becomes
        // "".
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return "";
        }

        LogManager.d("hash[" + jsonString + "]");
        LogManager.d("load end.");

        return jsonString;
    }

    /**
     * 多言語対応のデータを取得する
     *
     * @param context URLを取得するのに使用
     * @return null,空 の場合エラーあり
     */
    public HashMap<String, String> TranslateLoad(Context context) {

        HashMap<String, String> res = new HashMap<>();

        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service_translate);

        // 言語設定
        url += "&lang=" + CommonUtil.getRequestLanguageId();

        LogManager.d("URL[" + url + "]");
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return res;
        }

        LogManager.d("load end.");

        try {
            // The reply must be one JSON object. JSONUtil.getMap turns its members into a
            // key-to-string table, which replaces the empty map.
            JSONObject o = new JSONObject(jsonString);

            res = JSONUtil.getMap(o);

            LogManager.d("num[" + res.keySet().size() + "]");
            return res;

        } catch( JSONException ex) {
            // On failure the empty map from the start of the method is returned.
            ex.printStackTrace();
        }

        return res;
    }

    //
    // 公共乗り物ノード
    //

    /**
     * 公共乗り物ノードのハッシュを取得する
     *
     * @param context URLを取得するのに使用
     * @return "" の場合エラーあり
     */
    public String NodeLoadHash(Context context) {

        // コンテキストからURLを取得する
        String url = context.getString(R.string.url_suggest_service_node_hash);

        LogManager.d("URL[" + url + "]");

        // Same pattern as the other hash calls, using the node hash URL.
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return "";
        }

        LogManager.d("hash[" + jsonString + "]");
        LogManager.d("load end.");

        return jsonString;
    }

    /**
     * 公共乗り物ノードのデータを取得する
     *
     * @param context URLを取得するのに使用
     * @return 空 の場合エラーあり
     */
    public ArrayList<RMNode> NodeLoad(Context context) {
        ArrayList<RMNode> res = new ArrayList<>();

        // コンテキストからURLを取得する 言語は指定しない
        String url = context.getString(R.string.url_suggest_service_node);

        LogManager.d("URL[" + url + "]");
        // No language parameter is appended, unlike the landmark and translation URLs.
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return res;
        }

        LogManager.d("load end.");

        // NodeParse is static and needs only the string, so node JSON can be parsed without a
        // loader instance.
        return NodeParse(jsonString);
    }

    /**
     * 公共乗り物ノードのJSON ([{"nr","p","la","ln","t"}]) を変換する
     *
     * @param jsonString ノード一覧のJSON
     * @return 空 の場合エラーあり
     */
    public static ArrayList<RMNode> NodeParse(String jsonString) {
        ArrayList<RMNode> res = new ArrayList<>();

        try {
            // Expects an array of objects with keys nr, p, la, ln and t. A non-array reply throws
            // and yields the empty list.
            JSONArray eles = new JSONArray(jsonString);

            int eleNum = eles.length();
            res = new ArrayList<>(eleNum);

            for (int j = 0; j < eleNum; ++j) {
                JSONObject obj = eles.getJSONObject(j);

                RMNode data = new RMNode();

                /*
                 施設名 nr+p
                */
                data.name = JSONUtil.getString(obj, "nr") + JSONUtil.getString(obj, "p");

                /*
                View表示用名 空
                 */
                data.nameView = "";

                /*
                 座標
                 */
                data.coord = new WGSLatLon(JSONUtil.getDouble(obj, "la"), JSONUtil.getDouble(obj, "ln"));

                /*
                 経路検索文字列
                 */
                data.nameForRouteSearch = JSONUtil.getString(obj, "nr");

                /*
                 種別
                 */
                data.setTypeName(JSONUtil.getString(obj, "t"));
                res.add(data);
            }
            LogManager.d("num[" + res.size() + "]");

            return res;
        } catch( JSONException ex) {
            // On a parse error the nodes already added are returned.
            ex.printStackTrace();
        }

        return res;
    }
}
