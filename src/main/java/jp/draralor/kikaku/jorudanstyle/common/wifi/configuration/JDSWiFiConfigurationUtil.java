/*
 * Syncs the device's saved Wi-Fi networks with the app's registered free Wi-Fi list, and provides
 * the lookup and add steps that the connect code reuses. update first removes saved networks whose
 * SSIDs left the list, then adds open networks for new SSIDs. Matching is by quoted SSID against
 * each WifiConfiguration. The list is re-read from WifiManager on every lookup, so a network added
 * earlier in the same pass is found.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.configuration;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

/**
 * 端末のWi-Fi設定(WifiConfiguration)への登録済みWi-Fiの反映
 */
public class JDSWiFiConfigurationUtil
{
    /**
     * Removes the networks of entries dropped from the registered list and adds those new to it
     * as open networks (free Wi-Fi). Networks already configured on the device are left as they
     * are. Adding any network is reported to the GPS log (WIFI_REGIST).
     *
     * @param before 更新前の登録済み一覧
     * @param after  更新後の登録済み一覧
     */
    public static void update(ArrayList<JDSWiFiData> before, ArrayList<JDSWiFiData> after)
    {
        // The application context is used because this can run without any screen open.
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager neither removal nor addition can happen, so the whole sync is
        // skipped and no log request is sent.
        if( wm == null ) return;
        
        // 削除
        for( int i = 0; i < CommonUtil.getListSize(before); i++ )
        {
            JDSWiFiData data = before.get(i);
            // contains relies on JDSWiFiData.equals, which compares SSIDs only. An entry whose
            // signal level differs but whose SSID is still registered therefore counts as kept and
            // is not removed.
            if( after != null && after.contains(data) ) continue;
            
            WifiConfiguration configuration = configured(wm, data.mSSID);
            // An SSID that was registered but never saved on the device has nothing to remove.
            if( configuration == null ) continue;
            
            // A refused removal is only logged; the loop carries on with the next entry.
            boolean removed = wm.removeNetwork(configuration.networkId);
            LogManager.i(String.format("REMOVE[%s] %s", Boolean.toString(removed), data.toString()));
        }
        
        // 追加
        boolean added = false;
        for( int i = 0; i < CommonUtil.getListSize(after); i++ )
        {
            JDSWiFiData data = after.get(i);
            // Any saved network with that SSID, including one the user set up with a password, is
            // left untouched rather than replaced by an open one.
            if( configured(wm, data.mSSID) != null ) continue;
            
            // add returns -1 when the system refuses; that case is logged but does not set added.
            int network_id = add(wm, data.mSSID);
            LogManager.i(String.format("ADD[%d] %s", network_id, data.toString()));
            if( network_id >= 0 ) {
                added = true;
            }
        }
        
        // Only one WIFI_REGIST request is sent per update, however many networks were added, and
        // none if every add failed.
        if( added ) {
            JDSGPSLogManager.getInstance().RequestAddWiFiRegist();
        }
    }
    
    
    /**
     * 端末に設定済みのネットワーク (なければ null)
     */
    public static WifiConfiguration configured(WifiManager wm, String ssid)
    {
        // Quoted once per call, so the comparison below matches the quoted form WifiConfiguration
        // stores, e.g. ssid abc compares against "abc" with its quotes.
        String quoted = quote(ssid);
        List<WifiConfiguration> configurations = wm.getConfiguredNetworks();
        for( int i = 0; i < CommonUtil.getListSize(configurations); i++ )
        {
            WifiConfiguration configuration = configurations.get(i);
            // The first saved network with that SSID wins if there are several.
            if( quoted.equals(configuration.SSID) ) {
                return configuration;
            }
        }
        return null;
    }
    
    
    /**
     * オープンネットワークとして追加
     *
     * @return ネットワークID (失敗時 -1)
     */
    public static int add(WifiManager wm, String ssid)
    {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = quote(ssid);
        // KeyMgmt.NONE makes it an open network with no key, matching free Wi-Fi.
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wm.addNetwork(configuration);
    }
    
    
    // WifiConfiguration.SSID は "SSID" 形式
    private static String quote(String ssid)
    {
        // A null SSID becomes two quote characters, so lookups and adds never throw on a missing
        // SSID.
        return "\"" + (ssid == null ? "" : ssid) + "\"";
    }
}
