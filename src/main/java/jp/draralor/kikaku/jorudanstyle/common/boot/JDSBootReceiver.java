/*
 * Runs when a broadcast arrives and sets up background work. It first reinitializes JDSBuildConfig
 * from the context's build target. It then conditionally starts GPS logging and the step sensor
 * service. The order matters because both helpers decide whether to run by reading JDSBuildConfig
 * flags, which are only meaningful after init.
 */
package jp.draralor.kikaku.jorudanstyle.common.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;

public class JDSBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.i("");

        // Must stay ahead of GPSLogInit and StepSensorInit, whose isEnable checks depend on this
        // configuration.
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(context)); // 必要

        GPSLogInit(context);
        StepSensorInit(context);
    }

    private void GPSLogInit(Context context) {
        if(!JDSBuildConfig.isEnableGPSLog()) {
            LogManager.i("JDSBuildConfig.isEnableGPSLog() is false");
            return;
        }
        // The manager is initialized whenever the build allows GPS logging, even if the stored
        // setting below then prevents tracking from starting.
        JDSGPSLogManager.getInstance().init();
        final AppSetting settings = new AppSetting(context);
        // Only state value 1 starts tracking; any other stored value leaves the manager
        // initialized but idle.
        if(settings.sendGPSState() != 1) {
            LogManager.i("settings.sendGPSState() != AppSetting.SENDGPS_STATE_ENABLE");
            return;
        }
        LogManager.i("start");
        JDSGPSLogFLPManager.getInstance().start();
    }

    private void StepSensorInit(Context context) {
        if(!JDSBuildConfig.isEnableStepSensor()) {
            return;
        }

        // Settings are read through the application context from JDSApplicationManager, not the
        // context passed to this receiver.
        AppSetting settings = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // Google Fitを常に使う場合は歩数センサーサービスを開始しない
        if(!settings.GoogleFitAlways()) {
            JDSStepSensorServiceManager.getInstance().start();
        }
    }
}
