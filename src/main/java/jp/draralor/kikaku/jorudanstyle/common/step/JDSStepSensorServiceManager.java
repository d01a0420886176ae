/*
 * Singleton front end that starts and stops JDSStepSensorService through the application context.
 * start() first calls stop(), then checks isStartedService() and launches the service only when it
 * is not reported as running. It uses startForegroundService on API 26 and later and startService
 * below that. SecurityException and IllegalStateException are caught and printed, so callers of
 * start() or stop() get no failure signal.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSStepSensorServiceManager {

    private static JDSStepSensorServiceManager ourInstance = new JDSStepSensorServiceManager();

    public static JDSStepSensorServiceManager getInstance() {
        return ourInstance;
    }

    private JDSStepSensorServiceManager() {
    }

    public void start() {
        // Any running instance is stopped first, before the running check below, so a start
        // request also ends a service that was already up.
        stop();

        if(isStartedService() == true) {
            LogManager.i("already started.");
            return;
        }

        LogManager.i("");
        final Intent intent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class);
        try {
            // On API 26 and later the started service must call startForeground soon afterwards,
            // and JDSStepSensorService.onStartCommand does this.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API26
                startGraterThanAPI26(intent);
            } else {
                startLessThanAPI26(intent);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startGraterThanAPI26(final Intent intent) {
        LogManager.i("");
        try {
            JDSApplicationManager.getInstance().getApplicationContext().startForegroundService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void startLessThanAPI26(final Intent intent) {
        LogManager.i("");
        try {
            JDSApplicationManager.getInstance().getApplicationContext().startService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // Does nothing when the service is not reported as running.
        if(isStartedService() == false) {
            LogManager.i("not started.");
            return;
        }

        final Intent intent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class);
        try {
            JDSApplicationManager.getInstance().getApplicationContext().stopService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isStartedService() {

        // Finds the service by its fully qualified class name.
        return CommonUtil.isStartedService(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class.getName());
    }
}
