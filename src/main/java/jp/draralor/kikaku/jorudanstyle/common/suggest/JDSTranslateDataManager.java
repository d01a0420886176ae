/*
 * Translates Japanese words and line names through one of two backends chosen by a build flag: the
 * suggest API data manager when the service flag is set, otherwise a local dictionary loader. load
 * must run before any lookup while the flag is off, because only load creates the dictionary
 * loader that every lookup then uses.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.norikae.LangDictLoader;

public class JDSTranslateDataManager {
    /**
     * Created eagerly when the class loads; the private constructor blocks other instances.
     */
    private static JDSTranslateDataManager ourInstance = new JDSTranslateDataManager();

    private LangDictLoader mLangDictLoader;

    public static JDSTranslateDataManager getInstance() {
        return ourInstance;
    }

    private JDSTranslateDataManager() {
    }

    /**
     * With the flag set, no dictionary loader is created, so the lookups below never touch
     * mLangDictLoader in that case.
     */
    public void load(Context context) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            JDSSuggestAPIDataManager.getInstance().TranslateLoad(context);
        }
        else {
            mLangDictLoader = new LangDictLoader();
            mLangDictLoader.doLoad(context);
        }
    }

    /**
     * Requires load to have run when the flag is off, since mLangDictLoader is null until then.
     */
    public String localizedString(String jpword) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedString(jpword);
        }

        return mLangDictLoader.getLocalizeStr(jpword);
    }

    public String localizedString(String jpword, String option) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedString(jpword, option);
        }

        return mLangDictLoader.getLocalizeStr(jpword, option);
    }


    /////////////////////////////// 以下、路線関連で使用されるもの
    public String localizedLine(String line, String from) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine(line, from);
        }

        return mLangDictLoader.getLocalizeStrForLine(line, from);
    }

    public String localizedLine2(String line, String to) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine2(line, to);
        }

        return mLangDictLoader.getLocalizeStrForLine2(line, to);
    }


}
