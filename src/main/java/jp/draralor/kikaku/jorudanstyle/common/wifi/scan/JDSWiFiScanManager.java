/*
 * Requests a Wi-Fi scan through the system WifiManager, wraps each returned ScanResult in a
 * JDSWiFiData and hands the list to the caller's JDSWiFiScanManagerInterface within the same call.
 * One shared instance is used, and it keeps no state between calls.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.scan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

public class JDSWiFiScanManager
{
    /**
     * Eagerly created singleton; the private constructor below keeps other code from making a
     * second instance.
     */
    private static final JDSWiFiScanManager ourInstance = new JDSWiFiScanManager();
    public static JDSWiFiScanManager getInstance()
    {
        return ourInstance;
    }
    private JDSWiFiScanManager() {
    }
    
    
    public void start(JDSWiFiScanManagerInterface observer)
    {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wm.startScan();
        List<ScanResult> wifiList = wm.getScanResults();
        
        ArrayList<JDSWiFiData> scanned_array = new ArrayList<JDSWiFiData>();
        for( int i = 0; i < CommonUtil.getListSize(wifiList); i++ )
        {
            ScanResult wifi = wifiList.get(i);
            JDSWiFiData data = new JDSWiFiData(wifi);

            scanned_array.add(data);
        }
        
        // With a null observer the scan is still requested and the list still built; only the
        // callback is skipped.
        if( observer == null ) return;
        // The callback runs synchronously on the caller's thread, before start returns.
        observer.onScan(scanned_array);
    }
}
