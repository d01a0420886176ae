/*
 * A foreground Android service that counts steps from the device step detector sensor and records
 * each one through JDSStepDataManager.increment. onStartCommand first moves the service to the
 * foreground with a notification on API 26 and later, then calls start(), which looks up the
 * sensor and registers this service as its listener; onDestroy calls stop() to unregister. mState
 * goes to Created in onCreate, to Started after a successful registration and to Stopped after
 * unregistering. start() and stop() check it, so repeated calls neither register twice nor
 * unregister a listener that was never registered.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSStepSensorService extends Service implements SensorEventListener {

    /**
     * Both foreground methods create the channel under this id; createNotificationChannel with an
     * id that already exists does not add a second channel.
     */
    private static final String CHANNEL_ID = "JDSStepSensorServiceManagerNotificationChannel";
    private static final String CHANNEL_NAME = "歩数計";
    private static final String NOTIFY_TEXT = "歩数計が動作中";
    private static final String ACTION_TEXT = "タップして常に GoogleFit を利用するようにします。";
    /**
     * Set as the action of the broadcast sent when the notification action is tapped, so
     * JDSStepSensorServiceNotificationActionBroadcastReceiver can recognise it.
     */
    private static final String ACTION_GOOGLEFIT = "jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceNotificationActionBroadcastReceiver.action.ACTION_GOOGLEFIT";

    enum State {
        Created,
        Started,
        Stopped
    }

    /**
     * Null until onCreate runs; only Started means a listener is registered.
     */
    private State mState;

    private SensorManager mSensorManager;
    private Sensor mDetectorSensor;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogManager.i("");

        // startForeground is called before start(), so a service launched with
        // startForegroundService enters the foreground promptly as Android requires, even if
        // start() then fails. Below API 26 no notification is shown. The API 29 branch builds the
        // same channel and notification as the API 26 branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API29
            startForegroundGraterThanAPI29();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API26
            startForegroundGraterThanAPI26();
        }

        // 起動実行
        if(start() == false) {
            LogManager.e("start is failed.");
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.i("");
        StateSet(State.Created);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.i("");
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogManager.i("");
        return null;
    }

    /**
     * Returns true at once if already Started, without registering again. Otherwise it fails and
     * returns false when there is no sensor manager, no TYPE_STEP_DETECTOR sensor, or
     * registerListener returns false; mState is left unchanged in those cases, so a later call
     * tries again.
     */
    public boolean start() {
        if(State() == State.Started) {
            LogManager.i("already started.");
            return true;
        }
        LogManager.i("");

        mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager == null) {
            LogManager.e("not supported, getSystemService is null.");
            return false;
        }

        mDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if(mDetectorSensor == null) {
            LogManager.e("not supported, getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) is null.");
            return false;
        }

        if(mSensorManager.registerListener(this, mDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL) == false) {
            LogManager.e("not supported, registerListener is false.");
            return false;
        }

        StateSet(State.Started);
        LogManager.i("success.");
        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundGraterThanAPI26() {
        LogManager.i("");
        // Tapping the notification body opens the activity class named by the class_launcher
        // string resource, and NEW_TASK with CLEAR_TASK replaces any existing task for it. Request
        // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        final Intent optIntent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
        optIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent optPendingIntent = PendingIntent.getActivity(this, 0, optIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Intent actionIntent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(),
                JDSStepSensorServiceNotificationActionBroadcastReceiver.class);
        actionIntent.setAction(ACTION_GOOGLEFIT);
        final PendingIntent actionPendingIntent = PendingIntent.getBroadcast(JDSApplicationManager.getInstance().getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager notificationManager = (NotificationManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        final Notification.Builder notificationBuilder = new Notification.Builder(JDSApplicationManager.getInstance().getApplicationContext());
        final Notification.Action notificationAction =
                new Notification.Action(R.drawable.ico_appinfo, ACTION_TEXT, actionPendingIntent);

        notificationBuilder.setSmallIcon(R.drawable.ico_notify);
        notificationBuilder.setContentTitle(NOTIFY_TEXT);
        notificationBuilder.setContentText("");

        notificationBuilder.setChannelId(CHANNEL_ID);
        notificationBuilder.setContentIntent(optPendingIntent);
        notificationBuilder.addAction(notificationAction);

        // Notification id 1 identifies this service's ongoing notification.
        startForeground(1, notificationBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private void startForegroundGraterThanAPI29() {
        LogManager.i("");
        final Intent optIntent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
        optIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent optPendingIntent = PendingIntent.getActivity(this, 0, optIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Intent actionIntent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(),
                JDSStepSensorServiceNotificationActionBroadcastReceiver.class);
        actionIntent.setAction(ACTION_GOOGLEFIT);
        final PendingIntent actionPendingIntent = PendingIntent.getBroadcast(JDSApplicationManager.getInstance().getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager notificationManager = (NotificationManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        final Notification.Builder notificationBuilder = new Notification.Builder(JDSApplicationManager.getInstance().getApplicationContext());
        final Notification.Action notificationAction =
                new Notification.Action(R.drawable.ico_appinfo, ACTION_TEXT, actionPendingIntent);

        notificationBuilder.setSmallIcon(R.drawable.ico_notify);
        notificationBuilder.setContentTitle(NOTIFY_TEXT);
        notificationBuilder.setContentText("");

        notificationBuilder.setChannelId(CHANNEL_ID);
        notificationBuilder.setContentIntent(optPendingIntent);
        notificationBuilder.addAction(notificationAction);

        startForeground(1, notificationBuilder.build());
    }

    public void stop() {
        // Acts only in the Started state, so calling it twice, or after a failed start, does
        // nothing.
        if(State() != State.Started) return;
        LogManager.i("");
        mSensorManager.unregisterListener(this, mDetectorSensor);
        StateSet(State.Stopped);
    }

    private void StateSet(final State newState) {
        mState = newState;
    }

    public State State() {
        return mState;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;

        // The step detector delivers one event per detected step, so each accepted event adds
        // exactly one to today's count; only the length of the values array is checked, and the
        // value itself is not read.
        if (sensor.getType() != Sensor.TYPE_STEP_DETECTOR) {
            return;
        }

        if (values.length == 0) {
            LogManager.e("values.length == 0");
            return;
        }
        // add number of steps.
        JDSStepDataManager.getInstance().increment(getApplicationContext());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
