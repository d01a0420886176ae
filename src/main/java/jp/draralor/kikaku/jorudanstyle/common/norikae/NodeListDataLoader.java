package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataLoader;

/**
 * 路線図ノード一覧 (url_railmap_nodelist)
 *
 * Used by JDSNodeDataManager when the suggest-service API is off. The answer has the form of the
 * suggest-service node list (JDSSuggestAPIDataLoader.NodeParse reads both). The list is kept for
 * the whole process once loaded.
 */
public class NodeListDataLoader {

    private static List<RMNode> sNodeList = null;
    private static CommonUtil.State sState = CommonUtil.State.None;

    public static synchronized void init() {
        sNodeList = null;
        sState = CommonUtil.State.None;
    }

    public static synchronized CommonUtil.State getState() {
        return sState;
    }

    private static synchronized void setState(CommonUtil.State state) {
        sState = state;
    }

    /**
     * Blocks on the network the first time. Returns null when the list could not be loaded.
     */
    public static List<RMNode> load(Context context) {
        synchronized (NodeListDataLoader.class) {
            if (sNodeList != null) {
                return sNodeList;
            }
        }

        String url = context.getString(R.string.url_railmap_nodelist);
        if (StringUtil.isEmpty(url)) {
            LogManager.i("URL length is zero");
            return null;
        }
        LogManager.d("URL[" + url + "]");
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonString)) {
            LogManager.e("response is empty.");
            return null;
        }

        List<RMNode> nodes = JDSSuggestAPIDataLoader.NodeParse(jsonString);
        if (nodes.isEmpty()) {
            return null;
        }
        LogManager.d("num[" + nodes.size() + "]");

        synchronized (NodeListDataLoader.class) {
            sNodeList = nodes;
        }
        return nodes;
    }

    /**
     * Starts load() on a background thread; getState() is Processing until it ends, then None
     * again.
     */
    public static void loadAsync(final Context context) {
        synchronized (NodeListDataLoader.class) {
            if (sState == CommonUtil.State.Processing) {
                LogManager.w("state already Processing ");
                return;
            }
            sState = CommonUtil.State.Processing;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<RMNode> nodes = load(context);
                LogManager.d("res:" + (nodes != null));
                // Callers wait for None, as with the suggest-service node loading.
                setState(CommonUtil.State.None);
            }
        }).start();
    }
}
