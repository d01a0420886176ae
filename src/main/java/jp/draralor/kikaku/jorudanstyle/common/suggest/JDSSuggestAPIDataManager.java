/*
 * Singleton that keeps landmark, translation and node data in memory and fetches the full data
 * again only when the service's hash string or the request language differs from the pair stored
 * with the cache. Each cached load first fetches the hash through JDSSuggestAPIDataLoader,
 * compares it, then returns the stored object or does a full fetch; an empty fetch clears the
 * stored hash so the next call retries. Suggest calls go straight to the loader with no caching.
 * The translation lookups read the table filled by TranslateLoad and return their input unchanged
 * until a table exists. NodeLoadAsync runs NodeLoad on a thread pool and records progress in a
 * state field.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

/**
 * サジェストAPIのデータ取得「属性管理」
 * ハッシュに変更があった場合のみ、実際のデータをリクエストする
 */

public class JDSSuggestAPIDataManager {

    /**
     * Created eagerly when the class is loaded, so getInstance never returns null.
     */
    private static JDSSuggestAPIDataManager ourInstance = new JDSSuggestAPIDataManager();

    /**
     * シングルトンオブジェクトの取得
     *
     * @return JDSSuggestAPIDataManagerのインスタンス
     */
    public static JDSSuggestAPIDataManager getInstance() {
        return ourInstance;
    }

    private JDSSuggestAPIDataManager() {
    }

    // 駅/施設/空港に利用
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword) {
        // Suggest results are not cached; a new loader is made for each call and its map, or null,
        // is returned directly.
        LogManager.d("");
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> data = load.SuggestLoad(context, keys, keyword);
        return data;
    }

    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, WGSLatLon latLng) {
        LogManager.d("");
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> data = load.SuggestLoad(context, keys, latLng);
        return data;
    }
    // rmjrdを渡す
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, boolean rmjrd) {
        LogManager.d("");
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> data = load.SuggestLoad(context, keys, keyword, rmjrd);
        return data;
    }

    // ランドマークのデータの取得
    // フィルタが未指定の場合はすべてのデータを取得する
    public ArrayList<LandmarkData> LandmarkLoad(Context context, String strFilter) {
        LogManager.d("");

        // フィルタ指定がある場合は毎回サーバーからデータを取得すること
        if (!StringUtil.isEmpty(strFilter)) {
            LogManager.d("category is no empty.");
            return LandmarkLoadImmediate(context, strFilter);
        }

        // 個別処理 ハッシュ値を取得
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        // The hash is requested on every call, so even a cache hit costs one network round trip.
        String hashLocal = load.LandmarkLoadHash(context);
        String languageLocal = CommonUtil.getRequestLanguageId();

        LogManager.d("hash local[" + mLandmarkHash + "] network[" + hashLocal + "]");
        LogManager.d("lang local[" + mLandmarkLang + "] request[" + languageLocal + "]");
        // A cache hit needs both the same hash and the same language. A language switch therefore
        // refetches even when the hash is unchanged.
        if (StringUtil.isEqual(hashLocal, mLandmarkHash) &&
                StringUtil.isEqual(mLandmarkLang, languageLocal)) {
            LogManager.d("use cached data.");
            return mLandmark;
        }

        // ハッシュに変更があった場合、同期的にデータを取得する
        LogManager.d("use network data.");

        // Hash and language are stored before the data is fetched; an empty data fetch clears the
        // hash so the next call fetches again.
        mLandmarkHash = hashLocal;
        mLandmarkLang = languageLocal;

        // strFilter is null or empty here, because a non-empty filter returned earlier, so this
        // loads all landmarks.
        mLandmark = LandmarkLoadImmediate(context, strFilter);
        if (mLandmark == null || mLandmark.isEmpty()) {
            mLandmarkHash = null;
        }
        // The Japanese id-to-title map is refreshed together with the landmarks, even when the
        // landmark fetch came back empty.
        mLandmarkMapJP = LandmarkLoadMapJPImmediate();

        return mLandmark;
    }

    /**
     * Returns the map from the latest unfiltered network refresh. It is null until LandmarkLoad
     * has done one.
     */
    public HashMap<String, String> LandmarkMapJP() {
        return mLandmarkMapJP;
    }

    /**
     * ランドマークの取得する
     * @param c URLを取得するのに使用
     * @param strFilter フィルタ用文字
     * @return データ
     */
    private ArrayList<LandmarkData> LandmarkLoadImmediate(Context c, String strFilter) {
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        ArrayList<LandmarkData> data = load.LandmarkLoad(c, strFilter);
        return data;
    }

    /**
     * ランドマークの多言語対応用日本語データの取得
     * 日本語の場合なにもしない
     *
     * @return データ
     */
    private HashMap<String, String> LandmarkLoadMapJPImmediate() {
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        HashMap<String, String> data = load.LandmarkLoadMapJP();
        return data;
    }

    //
    // 多言語
    //

    /**
     * 多言語対応データの取得
     *
     * @param context URLを取得するのに使用
     * @return データ
     */
    public HashMap<String, String> TranslateLoad(Context context) {
        LogManager.d("");
        // Returns a new empty map and leaves mTranslate as it is, so a table loaded earlier for
        // another language stays in place.
        if (CommonUtil.isRequestLanguageIDJP()) {
            // 日本語の場合は多言語対応を行わない
            LogManager.d("no load on JP.");
            return new HashMap<>();
        }

        // 個別処理 ハッシュ値を取得
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        String hashLocal = load.TranslateLoadHash(context);
        String languageLocal = CommonUtil.getRequestLanguageId();

        LogManager.d("hash local[" + mTranslateHash + "] network[" + hashLocal + "]");
        LogManager.d("lang local[" + mTranslateLang + "] request[" + languageLocal + "]");
        if (StringUtil.isEqual(hashLocal, mTranslateHash) &&
                StringUtil.isEqual(mTranslateLang, languageLocal)) {
            LogManager.d("use cached data.");
            return mTranslate;
        }

        // ハッシュに変更があった場合、同期的にデータを取得する
        LogManager.d("use network data.");

        // Stored before the fetch; an empty result clears the hash so the next call fetches again.
        mTranslateHash = hashLocal;
        mTranslateLang = languageLocal;

        // The loader never returns null here, so on failure mTranslate becomes an empty map and
        // the hash is cleared below.
        mTranslate = load.TranslateLoad(context);
        if (CommonUtil.isMapEmpty(mTranslate)) {
            mTranslateHash = null;
        }

        return mTranslate;
    }

    /**
     * 多言語対応データ又はnull
     * 取得したテーブルにあればそれを返却する
     *
     * @param key api結果文字列 ( & 言語設定の文字列)
     * @return 翻訳データ(キーがない場合はnullを返却する)
     */
    public String TranslateLocalizedStringNullable(String key)
    {
        // Empty keys, a missing table and Japanese all return the key itself. Otherwise a missing
        // key gives null: with table {"駅":"Station"}, "駅" gives "Station" and "バス" gives null.
        if (StringUtil.isEmpty(key)) {
            return key;
        }

        if (CommonUtil.isMapEmpty(mTranslate)) {
            return key;
        }

        if (CommonUtil.isRequestLanguageIDJP()) {
            return key;
        }

        return mTranslate.get(key);
    }


    /**
     * 多言語対応データの取得
     * 取得したテーブルにあればそれを返却する
     *
     * @param _key api結果文字列 ( & 言語設定の文字列)
     * @return 翻訳データ
     */
    public String TranslateLocalizedString(String _key) {
        String key = _key;
        String dst = TranslateLocalizedStringNullable(key);
        // A null or empty translation falls back to the original key, so this method returns null
        // only if the key is null.
        if (StringUtil.isEmpty(dst)) {
            return key;
        }
        return dst;
    }

    public String TranslateLocalizedString(String _key, String _default) {
        // Ignores both arguments and always returns an empty string after a warning log.
        LogManager.w("invalid method call.");
        return "";
    }


    /**
     * 多言語対応行データの取得
     * 取得したテーブルにあればそれを返却する
     * (末尾の括弧の中も一文として処理する)
     *
     * @param _key 行の文字列
     * @param _default 代替の文字列
     * @return 翻訳データ
     */
    public String TranslateLocalizedLine(String _key, String _default) {
        String key = _key;

        // The table check comes first, so without a table even an empty key returns itself, and
        // _default is used only once a table exists.
        if (CommonUtil.isMapEmpty(mTranslate)) {
            return key;
        }

        if (StringUtil.isEmpty(key)) {
            return _default;
        }

        int index_a = -1;
        int index_b = -1;

        // 末尾から走査し、最初の')'に対応する'('の位置を探す (-1 は未開始)
        int count = -1;
        for (int i = (key.length() - 1); i >= 0; --i) {
            switch (key.charAt(i)) {
            case '(':
                count -= 1;
                break;
            case ')':
                if (count < 0) {
                    count = 1;
                    index_b = i;
                } else {
                    count += 1;
                }
                break;
            }

            if (count == 0) {
                index_a = i;
                break;
            }
        }

        // Without a balanced bracket pair at the end, the whole line is returned untranslated.
        if (index_a < 0) {
            return key;
        }

        String key_line = key.substring(0, index_a);
        // This takes the text between the matched brackets.
        String key_word = key.substring(index_a + 1, index_b);

        // The text before the bracket is translated with the default as fallback, the bracket
        // content alone is translated, and text after ')' is kept. For "東京駅(JR)" this gives
        // translate("東京駅") + "(" + translate("JR") + ")".
        return TranslateLocalizedLine2(key_line, _default) + "(" + TranslateLocalizedString(key_word) + ")" + key.substring(index_b + 1);
    }

    /**
     * 多言語対応行データの取得
     * 取得したテーブルにあればそれを返却する
     *
     * @param _key api結果文字列 ( & 言語設定の文字列)
     * @param _default 代替の文字列
     * @return 翻訳データ
     */
    public String TranslateLocalizedLine2(String _key, String _default) {
        String key = _key;

        String d;
        if (CommonUtil.isMapEmpty(mTranslate)) {
            return key;
        }
        if (StringUtil.isEmpty(key)) {
            return _default;
        }

        // Tries the key first, then the translation of _default. If neither exists the key is
        // returned unchanged, and _default itself is never returned untranslated.
        d = TranslateLocalizedStringNullable(key);

        if (StringUtil.isEmpty(d)) {

            d = TranslateLocalizedStringNullable(_default);
            if (StringUtil.isEmpty(d) == false) {
                key = d;
            }

        } else {
            key = d;
        }

        return key;
    }

    //
    // 公共乗り物ノード
    //

    /**
     * 公共乗り物ノード同期データの取得
     *
     * @param context URLを取得するのに使用
     * @return データ
     */
    public ArrayList<RMNode> NodeLoad(Context context) {
        LogManager.d("");

        // 個別処理 ハッシュ値を取得
        JDSSuggestAPIDataLoader load = new JDSSuggestAPIDataLoader();
        // Language is compared even though the node URL sends none, so a language switch still
        // forces a fresh node fetch.
        String hashLocal = load.NodeLoadHash(context);
        // 言語判定のみ(指定はなし)
        String languageLocal = CommonUtil.getRequestLanguageId();

        LogManager.d("hash local[" + mNodeHash + "] network[" + hashLocal + "]");
        LogManager.d("lang local[" + mNodeLang + "] request[" + languageLocal + "]");
        if (StringUtil.isEqual(hashLocal, mNodeHash) &&
                StringUtil.isEqual(mNodeLang, languageLocal)) {
            LogManager.d("use cached data.");
            return mNode;
        }

        // ハッシュに変更があった場合、同期的にデータを取得する
        LogManager.d("use network data.");

        mNodeHash = hashLocal;
        mNodeLang = languageLocal;

        // On failure the loader gives an empty list, which clears the hash so the next call
        // fetches again.
        mNode = load.NodeLoad(context);
        if (mNode == null || mNode.isEmpty()) {
            mNodeHash = null;
        }

        return mNode;
    }

    /**
     * 公共乗り物ノード非同期データの取得
     *
     * @param context URLを取得するのに使用
     */
    public void NodeLoadAsync(final Context context) {
        LogManager.d("");
        // Skips the call while a previous task has not yet reached onPostExecute.
        if (mNodeState == CommonUtil.State.Processing) {
            LogManager.w("state already Processing ");
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                LogManager.i("");
                mNodeState = CommonUtil.State.Processing;
            }


            @Override
            protected Boolean doInBackground(Void... v) {
                // The result only records whether NodeLoad returned a list; the data itself is
                // left in mNode by NodeLoad.
                return NodeLoad(context) != null;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                LogManager.d("res:" + res);
                // Reset whether or not the load succeeded, so a failed load can be retried with
                // another call.
                mNodeState = CommonUtil.State.None;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    // 並列実行を行う
    }

    public CommonUtil.State NodeState() {
        return mNodeState;
    }

    /**
     * Gives the last cached node list without any network access. It is null before the first
     * NodeLoad.
     */
    public ArrayList<RMNode> NodeCache() {
        return mNode;
    }

    //
    // 属性値だけ保持するメンバー
    //
    // ランドマーク
    private String mLandmarkHash;
    /**
     * Language used for the cached landmarks. Together with mLandmarkHash it decides a cache hit,
     * and a null hash always forces a fetch.
     */
    private String mLandmarkLang;

    private ArrayList<LandmarkData> mLandmark;
    private HashMap<String, String> mLandmarkMapJP;

    // 多言語
    private String mTranslateHash;
    /**
     * Language used for the cached translation table, compared with the request language in
     * TranslateLoad.
     */
    private String mTranslateLang;

    private HashMap<String, String> mTranslate;

    // 公共乗り物ノード
    private String mNodeHash;
    /**
     * Stored although the node request sends no language, so that a language change invalidates
     * the node cache.
     */
    private String mNodeLang;

    private ArrayList<RMNode> mNode;
    /**
     * Processing while NodeLoadAsync's task runs, None before and after.
     */
    private CommonUtil.State mNodeState = CommonUtil.State.None;

}
