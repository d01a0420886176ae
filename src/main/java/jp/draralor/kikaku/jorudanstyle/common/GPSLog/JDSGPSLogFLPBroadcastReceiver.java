/*
 * Receives the broadcasts that the fused location provider sends through the PendingIntent built
 * in JDSGPSLogFLPManager.start, takes the newest fix from the intent and passes it to
 * JDSGPSLogManager.RequestAddGPS. Intents with another action, with no location result or with a
 * null last location are dropped silently.
 */
package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * Fused Location Provider ブロードキャストレシーバー
 */
public class JDSGPSLogFLPBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION_PROCESS_UPDATES = "jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPBroadcastReceiver.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!StringUtil.isEqual(intent.getAction(), ACTION_PROCESS_UPDATES))
        {
            return;
        }

        // 現在地保存
        if (!LocationResult.hasResult(intent))
        {
            return;
        }

        LocationResult locationResult = LocationResult.extractResult(intent);

        // A result can carry several batched locations; only the most recent one is kept, and the
        // earlier ones are discarded.
        Location location = locationResult.getLastLocation();
        if (location == null)
        {
            return;
        }

        JDSGPSLogManager.getInstance().RequestAddGPS(location);
    }
}
