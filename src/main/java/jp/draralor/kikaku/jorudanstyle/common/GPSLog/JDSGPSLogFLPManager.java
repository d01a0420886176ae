/*
 * Singleton that registers and cancels periodic fused-location updates, which are delivered as
 * broadcasts to JDSGPSLogFLPBroadcastReceiver. start first calls stop, so repeated starts replace
 * the previous registration instead of stacking a second one. mFLP and mPendingIntent are assigned
 * together by a start that passes the fine-location permission check, and stop removes the updates
 * and clears both. All contexts come from the application context, so the registration is not tied
 * to any screen.
 */
package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * GPS Fused Location Provider 管理クラス
 */
public class JDSGPSLogFLPManager
{
    private static final JDSGPSLogFLPManager ourInstance = new JDSGPSLogFLPManager();

    // 位置情報取得間隔(ミリ秒)　デフォルトは15分
    static int INTERVAL = 15 * 60 * 1000;

    private FusedLocationProviderClient mFLP;
    private PendingIntent mPendingIntent;

    public static JDSGPSLogFLPManager getInstance()
    {
        return ourInstance;
    }

    private JDSGPSLogFLPManager()
    {
    }

    /**
     * 位置情報取得開始
     */
    public void start()
    {
        stop();

        LogManager.i("");

        // 権限チェック
        if (ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // Without fine location permission nothing is registered and the fields stay as stop
            // left them, so a later start call can retry.
            return;
        }

        mFLP = new FusedLocationProviderClient(JDSApplicationManager.getInstance().getApplicationContext());

        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN)
        {
            // KTPだけは特別処理
            INTERVAL = 1 * 60 * 1000;
        }
        request.setInterval(INTERVAL);
        // Setting the fastest interval equal to the interval keeps deliveries from arriving more
        // often than INTERVAL, even when other apps ask for location more frequently.
        request.setFastestInterval(INTERVAL);

        Intent intent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(),
                JDSGPSLogFLPBroadcastReceiver.class);
        intent.setAction(JDSGPSLogFLPBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity on every
        // start, so the one passed to removeLocationUpdates matches the registered one.
        mPendingIntent = PendingIntent.getBroadcast(JDSApplicationManager.getInstance().getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mFLP.requestLocationUpdates(request, mPendingIntent);
    }

    /**
     * 位置情報取得停止
     */
    public void stop()
    {
        LogManager.i("");

        // Until a start succeeds there is nothing to remove, so stop is a no-op.
        if (mFLP == null)
        {
            return;
        }

        if (mPendingIntent == null)
        {
            return;
        }

        mFLP.removeLocationUpdates(mPendingIntent);
        mFLP = null;
        mPendingIntent = null;
    }
}
