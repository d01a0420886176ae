package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * 登録済み(フリー)Wi-Fi一覧マネージャー
 *
 * Holds the list of registered free Wi-Fi access points that scans are matched against.
 * update() replaces the list, so a list taken from array() before update() stays the previous
 * one (JDSWiFiConfigurationUtil.update compares the two); the entries themselves are shared.
 * A failed load keeps the list as it was.
 */
public class JDSWiFiDataManager
{
    private static final JDSWiFiDataManager ourInstance = new JDSWiFiDataManager();
    public static JDSWiFiDataManager getInstance()
    {
        return ourInstance;
    }
    private JDSWiFiDataManager() {
    }
    
    
    /**
     * Guards only the reference to mArray; the entries themselves are not locked.
     */
    private final Object mLockForArray = new Object();
    private ArrayList<JDSWiFiData> mArray = new ArrayList<JDSWiFiData>();
    
    
    /**
     * 登録済み一覧 (コピー)
     */
    public ArrayList<JDSWiFiData> array()
    {
        synchronized (mLockForArray) {
            // A copy, so callers can iterate while update() swaps the list.
            return new ArrayList<JDSWiFiData>(mArray);
        }
    }
    
    
    /**
     * 登録済み一覧の更新 (同期処理、UIスレッド以外から呼ぶ)
     */
    public void update()
    {
        // The network read happens outside the lock, so array() never waits on it.
        ArrayList<JDSWiFiData> array = load();
        // On failure the previous list stays. A valid empty JSON array does replace it, and then
        // every registered network counts as removed.
        if( array == null ) return;
        
        synchronized (mLockForArray) {
            // The reference is replaced rather than the list changed, so copies taken earlier keep
            // the old contents.
            mArray = array;
        }
        LogManager.i(String.format("SIZE[%d]", array.size()));
    }
    
    
    /**
     * 登録済み一覧の読み込み (url_wifi_list、失敗時は null)
     */
    private ArrayList<JDSWiFiData> load()
    {
        String url = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_wifi_list);
        String response = JDSNetworkUtil.getStringFromURL(url);
        // An empty or failed response counts as a failure, not as an empty list.
        if( StringUtil.isEmpty(response) ) return null;
        
        try {
            JSONArray json = new JSONArray(response);
            ArrayList<JDSWiFiData> array = new ArrayList<JDSWiFiData>();
            for( int i = 0; i < JSONUtil.getArrayLength(json); i++ ) {
                array.add(new JDSWiFiData(JSONUtil.getString(JSONUtil.getArrayElement(json, i), "ssid")));
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
