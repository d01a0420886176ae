/*
 * Small helpers for the free Wi-Fi feature: whether the device's Wi-Fi is on, whether the build
 * enables the feature, the Wi-Fi-off alert and the signal icons. The icon list is indexed by a
 * signal level from 0 to SIGNAL_LEVEL_COUNT-1, so the list length and that constant must move
 * together.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Wi-Fi共通ユーティリティ
 */
public class JDSWiFiCommonUtil
{
    /**
     * 電波強度の段階数 (JDSWiFiData.mSignalLevel は 0 .. SIGNAL_LEVEL_COUNT-1、SignalLevelImages の添字)
     */
    public static final int SIGNAL_LEVEL_COUNT = 4;
    
    
    /**
     * 端末のWi-Fiがオンか (接続中かは問わない)
     */
    public static boolean WiFiStateIsEnable()
    {
        // Uses the application context rather than any activity, so it can be called from anywhere
        // once the application manager is set up.
        return JDSNetworkUtil.isWiFiEnable(JDSApplicationManager.getInstance().getApplicationContext());
    }
    
    
    /**
     * フリーWi-Fi機能が有効か
     *
     * The build's Wi-Fi access point link switch (JDSBuildConfig.isEnableWiFi).
     */
    public static boolean FreeWiFiIsEnabled()
    {
        return JDSBuildConfig.isEnableWiFi();
    }
    
    
    /**
     * Wi-Fiオフの警告表示 (is_finish: OKで画面を閉じる)
     */
    public static void AlertWiFiDisabledShow(final FragmentActivity activity, final boolean is_finish)
    {
        // A null activity quietly shows nothing, since the builder and the finish callback both
        // need it.
        if( activity == null ) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the back key cannot dismiss the alert and the OK button is the one
        // path out, which is where is_finish takes effect.
        builder.setCancelable(false);
        builder.setMessage(R.string.msg_wifi_disabled);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // With is_finish false, OK only closes the dialog and the screen stays open.
                if( is_finish ) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }
    
    
    /**
     * 電波強度アイコン (弱い順、SIGNAL_LEVEL_COUNT 個)
     */
    public static ArrayList<Integer> SignalLevelImages()
    {
        // A new list is built on each call, in the order weakest to strongest: the level 0 icon is
        // at index 0 and the level 3 icon at index 3. A fifth level would need a fifth image here
        // as well as a larger SIGNAL_LEVEL_COUNT.
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.ico_wifi_level0);
        images.add(R.drawable.ico_wifi_level1);
        images.add(R.drawable.ico_wifi_level2);
        images.add(R.drawable.ico_wifi_level3);
        return images;
    }
}
