package jp.draralor.kikaku.jorudanstyle.common.wifi.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

/**
 * 選択されたWi-Fiへの接続
 */
public class JDSWiFiConnectManager
{
    private static final JDSWiFiConnectManager ourInstance = new JDSWiFiConnectManager();
    public static JDSWiFiConnectManager getInstance()
    {
        return ourInstance;
    }
    private JDSWiFiConnectManager() {
    }
    
    
    /**
     * Asks the system to connect to the network of the given SSID, adding it as an open network
     * when the device has no configuration for it, and reports the request to the GPS log
     * (WIFI_CONNECT). The connection itself completes asynchronously
     * (JDSWiFiStateChangeBroadcastReceiveManager reports it).
     *
     * @return 接続要求できたか
     */
    public boolean connect(JDSWiFiData data)
    {
        if( data == null ) return false;
        
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if( wm == null ) return false;
        
        int network_id;
        // An existing configuration is reused as it is; only an SSID the device doesn't know is
        // added, and then as an open network.
        WifiConfiguration configuration = JDSWiFiConfigurationUtil.configured(wm, data.mSSID);
        if( configuration != null ) {
            network_id = configuration.networkId;
        } else {
            network_id = JDSWiFiConfigurationUtil.add(wm, data.mSSID);
        }
        // add() gives -1 when the system refuses the network; nothing is enabled then.
        if( network_id < 0 ) {
            LogManager.e("no network. " + data.toString());
            return false;
        }
        
        // enableNetwork(id, true) disables the other configured networks so the system picks this
        // one; reconnect() runs only when enabling succeeded.
        boolean result = wm.enableNetwork(network_id, true) && wm.reconnect();
        LogManager.i(String.format("CONNECT[%s] ID[%d] %s", Boolean.toString(result), network_id, data.toString()));
        
        // The report means the request was accepted, not that the connection came up.
        if( result ) {
            JDSGPSLogManager.getInstance().RequestAddWiFiConnect(data.mSSID);
        }
        return result;
    }
}
