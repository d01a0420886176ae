/*
 * Handles the step sensor service's notification action broadcast. On the Google Fit action it
 * saves a persistent setting to always use Google Fit, then stops the step sensor service.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStepSensorServiceNotificationActionBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_GOOGLEFIT = "jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceNotificationActionBroadcastReceiver.action.ACTION_GOOGLEFIT";

    public void onReceive(Context context, Intent intent) {
        // Any other action returns at once, so neither the setting nor the service changes.
        if (StringUtil.isEqual(intent.getAction(), ACTION_GOOGLEFIT) == false) {
            return;
        }

        // GoogleFitをいつも使うと設定する
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        appSetting.GoogleFitAlwaysSet(true);

        // ステップセンサーサービスを停止する
        JDSStepSensorServiceManager.getInstance().stop();
    }
}
