/*
 * Eagerly created singleton that supplies landmark lists and Japanese landmark names. loadMap
 * reads from the suggest service manager when that service is enabled and no base name is given.
 * Otherwise it reads from a LandmarkDataLoader set up with the base name and category filter.
 * nameJP substitutes a name from the suggest service's Japanese map, but only for non-Japanese
 * requests with both related build flags on.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSLandmarkDataManager {
    static private JDSLandmarkDataManager ourInstance = new JDSLandmarkDataManager();

    static public JDSLandmarkDataManager getInstance() {
        return ourInstance;
    }

    private JDSLandmarkDataManager() {

    }

    public ArrayList<LandmarkData> loadMap(Context context, String baseName, String categoryFilter) {
        LogManager.d("");

        ArrayList<LandmarkData> res = new ArrayList<>();

        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            // A non-empty baseName skips the suggest service even when it is enabled.
            if (StringUtil.isEmpty(baseName)) {
                return JDSSuggestAPIDataManager.getInstance().LandmarkLoad(context, categoryFilter);
            }
        }

        // LandmarkDataLoaderからランドマークを取得する
        LandmarkDataLoader landmarkDataLoader = new LandmarkDataLoader();
        // The limit is set to -1 before loading. With neither a category filter nor a base name
        // the Transport API is used; otherwise Default is used with the category filter.
        landmarkDataLoader.setLimit(-1);
        if(StringUtil.isEmpty(categoryFilter) && StringUtil.isEmpty(baseName)) {
            landmarkDataLoader.setApiType(LandmarkDataLoader.APIType.Transport);
        }else {
            landmarkDataLoader.setApiType(LandmarkDataLoader.APIType.Default);
            landmarkDataLoader.setCategoryFilter(categoryFilter);
        }
        landmarkDataLoader.setItemId(baseName);
        res = (ArrayList<LandmarkData>)landmarkDataLoader.doLoadLandmark(context);
        // A null result is only logged and still returned, so callers must handle null.
        if (res == null) {
            LogManager.e("res is null.");
        }
        landmarkDataLoader.setLimit(100);

        return res;
    }

    /**
     * 日本語の名前に変換する
     */
    public String nameJP(String key, String name) {
        // 日本語の場合はそのままリターンする
        if (CommonUtil.isRequestLanguageIDJP()) {
            return name;
        }

        // 日本語のサブ表示が無効の場合はそのままリターンする
        if (! JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
            return name;
        }

        // 自動補完のサービスが無効の場合はそのままリターンする
        if (! JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return name;
        }

        // This path looks up by key alone and ignores name.
        return JDSSuggestAPIDataManager.getInstance().LandmarkMapJP().get(key);
    }
}
