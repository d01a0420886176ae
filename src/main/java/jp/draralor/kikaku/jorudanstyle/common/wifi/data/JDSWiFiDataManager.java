package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * 登録済み(フリー)Wi-Fi一覧マネージャー
 *
 * Holds the list of registered free Wi-Fi access points that scans are matched against.
 * update() replaces the list, so a list taken from array() before update() stays the previous
 * one (JDSWiFiConfigurationUtil.update compares the two); the entries themselves are shared.
 *
 * No source of the registered list (URL resource, setting or file) is named anywhere in the
 * code, so update() finds none and the list stays empty.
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
    
    
    private final Object mLockForArray = new Object();
    private ArrayList<JDSWiFiData> mArray = new ArrayList<JDSWiFiData>();
    
    
    /**
     * 登録済み一覧 (コピー)
     */
    public ArrayList<JDSWiFiData> array()
    {
        synchronized (mLockForArray) {
            return new ArrayList<JDSWiFiData>(mArray);
        }
    }
    
    
    /**
     * 登録済み一覧の更新 (同期処理、UIスレッド以外から呼ぶ)
     */
    public void update()
    {
        ArrayList<JDSWiFiData> array = load();
        
        synchronized (mLockForArray) {
            mArray = array;
        }
        LogManager.i(String.format("SIZE[%d]", array.size()));
    }
    
    
    /**
     * 登録済み一覧の読み込み (読み込み元なし: 空)
     */
    private ArrayList<JDSWiFiData> load()
    {
        return new ArrayList<JDSWiFiData>();
    }
}
