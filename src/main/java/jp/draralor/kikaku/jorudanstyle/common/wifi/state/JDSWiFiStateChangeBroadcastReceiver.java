/*
 * BroadcastReceiver that only forwards each received intent, with its context, to the shared
 * JDSWiFiStateChangeBroadcastReceiveManager, where the filtering and observer notification happen.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JDSWiFiStateChangeBroadcastReceiver extends BroadcastReceiver
{
    public JDSWiFiStateChangeBroadcastReceiver() {
        // No Impl.
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().onReceive(context, intent);
    }
}
