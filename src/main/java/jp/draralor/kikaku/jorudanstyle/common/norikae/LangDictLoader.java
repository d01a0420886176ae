package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager;

/**
 * 多言語辞書
 *
 * Used by JDSTranslateDataManager when the suggest-service API is off. The words come
 * from the translation table of JDSSuggestAPIDataManager (url_suggest_service_translate, in the
 * request language), and are also kept in sLocalizeMap as Japanese word → language ID → text.
 */
public class LangDictLoader {

    /**
     * Shared by every instance; null until a doLoad has run.
     */
    public static Map<String, Map<String, String>> sLocalizeMap;

    public void doLoad(Context context) {
        LogManager.i("start");

        HashMap<String, String> translate = JDSSuggestAPIDataManager.getInstance().TranslateLoad(context);
        String languageId = CommonUtil.getRequestLanguageId();

        Map<String, Map<String, String>> localizeMap = new HashMap<String, Map<String, String>>();
        if (translate != null) {
            for (String jp : translate.keySet()) {
                Map<String, String> words = new HashMap<String, String>();
                words.put(CommonUtil.LANGID_JP, jp);
                words.put(languageId, translate.get(jp));
                localizeMap.put(jp, words);
            }
        }
        sLocalizeMap = localizeMap;

        LogManager.i("map.size() == " + localizeMap.size());
    }

    /**
     * The word in the request language, or jp itself when there is no translation.
     */
    public String getLocalizeStr(String jp) {
        return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedString(jp);
    }

    /**
     * The word in the language option (a language ID such as "en-US"), or jp itself when the
     * dictionary has none. Never null for a non-null jp.
     */
    public String getLocalizeStr(String jp, String option) {
        if (StringUtil.isEmpty(jp)) {
            return StringUtil.StringNoNull(jp);
        }
        if (sLocalizeMap == null || !sLocalizeMap.containsKey(jp)) {
            return jp;
        }
        String word = sLocalizeMap.get(jp).get(option);
        return StringUtil.isEmpty(word) ? jp : word;
    }

    /**
     * 路線名 "Line(Word)" の翻訳 (from は代替の文字列)
     */
    public String getLocalizeStrForLine(String line, String from) {
        return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine(line, from);
    }

    public String getLocalizeStrForLine2(String line, String to) {
        return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine2(line, to);
    }
}
