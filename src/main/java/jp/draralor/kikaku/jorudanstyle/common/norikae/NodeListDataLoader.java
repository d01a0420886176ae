package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路線図ノード一覧 (url_railmap_nodelist)。Used by JDSNodeDataManager when the suggest-service API
 * is off. The answer has the same form as the suggest-service node list:
 * [{"nr":"<route-search name>","p":"<suffix>","la":lat,"ln":lon,"t":"S|B|F"}]. The list is kept
 * for the whole process once loaded.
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

        List<RMNode> nodes = new ArrayList<RMNode>();
        try {
            JSONArray eles = new JSONArray(jsonString);
            for (int i = 0; i < eles.length(); i++) {
                JSONObject obj = eles.getJSONObject(i);

                RMNode node = new RMNode();
                node.name = StringUtil.StringNoNull(JSONUtil.getString(obj, "nr")) + StringUtil.StringNoNull(JSONUtil.getString(obj, "p"));
                node.nameView = "";
                node.coord = new WGSLatLon(JSONUtil.getDouble(obj, "la"), JSONUtil.getDouble(obj, "ln"));
                node.nameForRouteSearch = JSONUtil.getString(obj, "nr");
                node.setTypeName(StringUtil.StringNoNull(JSONUtil.getString(obj, "t")));
                nodes.add(node);
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
