/*
 * Listens for the system Wi-Fi network-state-change broadcast and passes the SSID to subscribed
 * observers each time a connected Wi-Fi network is reported. start registers a
 * JDSWiFiStateChangeBroadcastReceiver on the application context, which forwards every intent to
 * onReceive here; stop unregisters it. onReceive narrows the intent down to a connected Wi-Fi
 * state, reads the SSID from WifiManager, strips the quotes and notifies each observer under a
 * lock shared with add and remove. Registration and the observer list are kept apart, so observers
 * stay subscribed across stop and start.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSWiFiStateChangeBroadcastReceiveManager
{
    private static final int SAME_SSID_SEND_INTERVAL = 1000;
    
    
    private static JDSWiFiStateChangeBroadcastReceiveManager ourInstance = new JDSWiFiStateChangeBroadcastReceiveManager();
    public static JDSWiFiStateChangeBroadcastReceiveManager getInstance()
    {
        return ourInstance;
    }
    
    
    /**
     * Guards mObserverArray so that add, remove and notify cannot interleave across threads.
     */
    private Object mLockForObserver = new Object();
    private ArrayList<JDSWiFiStateChangeBroadcastReceiveManagerInterface> mObserverArray = new ArrayList<>();
    
    /**
     * Non-null exactly while a receiver is registered; isStarted reads this field.
     */
    private JDSWiFiStateChangeBroadcastReceiver mReceiver;
    private Date mLatestSendSSIDDate;
    private String mLatestSendSSID;
    
    private JDSWiFiStateChangeBroadcastReceiveManager() {
        // No Impl.
    }
    
    
    public void start()
    {
        // Calling stop first means a repeated start replaces the receiver instead of registering a
        // second one.
        stop();
        LogManager.i("");
        
        IntentFilter intent = new IntentFilter("android.net.wifi.STATE_CHANGE");
        mReceiver = new JDSWiFiStateChangeBroadcastReceiver();
        JDSApplicationManager.getInstance().getApplicationContext().registerReceiver(mReceiver, intent);
    }
    public void stop()
    {
        // Returns early when nothing is registered, so extra calls to stop do nothing.
        if( mReceiver == null ) return;
        LogManager.i("");
        
        JDSApplicationManager.getInstance().getApplicationContext().unregisterReceiver(mReceiver);
        // Cleared so that isStarted reports false and a second stop does not unregister again,
        // which would throw IllegalArgumentException.
        mReceiver = null;
    }
    public boolean isStarted()
    {
        return mReceiver != null;
    }
    
    
    public void ObserverAdd(JDSWiFiStateChangeBroadcastReceiveManagerInterface observer)
    {
        synchronized (mLockForObserver) {
            mObserverArray.add(observer);
        }
    }
    public void ObserverRemove(JDSWiFiStateChangeBroadcastReceiveManagerInterface observer)
    {
        synchronized (mLockForObserver) {
            mObserverArray.remove(observer);
        }
    }
    private void ObserverNotify(String SSID)
    {
        // Observers are called while the lock is held. An observer that removes itself directly
        // inside onConnected would change the list in the middle of this loop.
        synchronized (mLockForObserver) {
            for (JDSWiFiStateChangeBroadcastReceiveManagerInterface observer : mObserverArray) {
                observer.onConnected(SSID);
            }
        }
    }
    
    
    public void onReceive(Context context, Intent intent)
    {
        if( intent == null ) return;
        if( StringUtil.isEqual(intent.getAction(), "android.net.wifi.STATE_CHANGE") == false ) return;
        
        NetworkInfo network_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if( network_info == null ) return;
        
        // WiFiかどうかのチェック
        if( network_info.getType() != ConnectivityManager.TYPE_WIFI ) return;

        // 接続済みの状態か
        if( network_info.getState() != NetworkInfo.State.CONNECTED ) return;

        // 接続状態
        if( network_info.isConnected() == false ) return;
        
        
        // The SSID is read from the current connection info rather than from the intent.
        WifiManager wm = (WifiManager)JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi_info = wm.getConnectionInfo();
        if( wifi_info == null ) return;
        
        String ssid = wifi_info.getSSID();
        if( StringUtil.isEmpty(ssid) ) return;
        
        // Quotes around the name are removed, so "Office" becomes Office; a name made only of
        // quotes becomes empty and is dropped by the next check.
        ssid = ssid.replace("\"", "");
        if( StringUtil.isEmpty(ssid) ) return;
        // An SSID equal to 0x, in any letter case, is not reported.
        if( StringUtil.isEqualIgnoreCase(ssid, "0x") ) return;
        
        // DEBUG
        LogManager.d(String.format("SSID[%s]", ssid));
        
        // 外部へ通知
        ObserverNotify(ssid);
    }
}
