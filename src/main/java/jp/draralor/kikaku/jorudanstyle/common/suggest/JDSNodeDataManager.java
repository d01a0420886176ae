/*
 * Eagerly created singleton that hides where node data comes from. Each method checks the
 * suggest-service build flag, then either delegates to JDSSuggestAPIDataManager or falls back to
 * the static NodeListDataLoader. init prepares the fallback loaders, including DataVersionManager,
 * and does nothing when the service is enabled.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.DataVersionManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NodeListDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

public class JDSNodeDataManager {
    static private JDSNodeDataManager ourInstance = new JDSNodeDataManager();

    static public JDSNodeDataManager getInstance() {
        return ourInstance;
    }

    private JDSNodeDataManager() {
    }

    /**
     * アプリごとのイニシャライズ
     */
    public void init(Context context) {
        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            // Returns before the local loaders are initialised, so this class never sets them up
            // in service mode.
            return;
        }

        // NodeListDataLoaderから地点情報を取得する
        NodeListDataLoader.init();
        DataVersionManager.init();
    }

    public ArrayList<RMNode> load(Context context) {
        LogManager.d("");

        ArrayList<RMNode> res = new ArrayList<>();

        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().NodeLoad(context);
        }

        // NodeListDataLoaderから地点情報を取得する
        List<RMNode> nodeList = NodeListDataLoader.load(context);
        // When the loader's list is empty, the fresh empty list is returned; otherwise the nodes
        // are copied into a new ArrayList.
        if (! CommonUtil.isListEmpty(nodeList)) {
            res = new ArrayList<>(nodeList);
        }

        return res;
    }
    /**
     * Triggers an asynchronous load in whichever source is active, and state() reports on that
     * same source.
     */
    public void loadAsync(Context context) {
        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            JDSSuggestAPIDataManager.getInstance().NodeLoadAsync(context);
            return;
        }

        // NodeListDataLoaderから地点情報を取得する
        NodeListDataLoader.loadAsync(context);
    }

    public CommonUtil.State state() {
        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().NodeState();
        }

        // NodeListDataLoaderの状態を返す
        return NodeListDataLoader.getState();
    }

    public ArrayList<RMNode> NodeCache() {
        // 自動補完のサービスにアクセスする
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            return JDSSuggestAPIDataManager.getInstance().NodeCache();
        }
        // Without the suggest service there is no cache here, so each call returns a new empty
        // list.
        return new ArrayList<>();
    }
}
