/*
 * Collects app events (a location fix, a screen view, a Wi-Fi registration or a Wi-Fi connection)
 * and reports each one to a log endpoint as a GET URL built from position, app, device and locale
 * values. Screen and Wi-Fi registration events go into a bounded FIFO queue that a background
 * thread drains every three seconds. Each drained request moves the state from READY to SENDING
 * and is sent once the Google API client is connected, either directly or from a connection
 * callback through a one-shot background task; the client is then disconnected and the state
 * returns to READY. GPS and Wi-Fi connection events skip the queue and call doAPI at once on a
 * thread pool. init must run once before anything is queued, since the queue and client are
 * created there.
 */
package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayDeque;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSGoogleLocationServiceUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSGPSLogManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Event kinds; doAPI turns SCREEN, WIFI_REGIST and WIFI_CONNECT into a cd4 value and adds no
     * cd4 for GPS.
     */
    public enum TYPE {
        GPS,
        SCREEN,
        WIFI_REGIST,
        WIFI_CONNECT,
    }

    /**
     * UNINITIALIZE lasts until init runs; READY lets the poller take the next request; SENDING
     * blocks polling until RequestSend sets READY again, so at most one queued request is in
     * flight.
     */
    public enum STATE {
        UNINITIALIZE,
        READY,
        SENDING,
    }

    /**
     * Pause in milliseconds between poll passes; each pass starts at most one queued send.
     */
    private final static int _POLLING_DURATION = 3 * 1000;
    /**
     * Once the queue holds this many requests, pushing a new one drops the oldest.
     */
    private static final int _QUEUE_MAX = 64;
    private static final int _QUEUE_ID_MAX = 512;

    // 送信対象とする緯度経度の範囲
    private static final double LRBB_MAX_LON = 142.53662109375;
    /**
     * Bounds are exclusive: a coordinate exactly equal to a bound counts as outside.
     */
    private static final double LRBB_MIN_LON = 129.2431640625;
    private static final double LRBB_MAX_LAT = 41.983994270935625;
    private static final double LRBB_MIN_LAT = 30.770159115784214;

    /**
     * Non-null while a BackgroundTaskSend is pending; its onPostExecute clears it so a later
     * callback can start another.
     */
    private volatile BackgroundTaskSend mBackgroundTask = null;
    /**
     * Created eagerly at class load; the constructor only sets UNINITIALIZE, and init does the
     * real setup.
     */
    private static JDSGPSLogManager ourInstance = new JDSGPSLogManager();
    private GoogleApiClient mGoogleApiClient;
    private ArrayDeque<JDSGPSRequestParam> mQueue;
    private int mQueueID;
    private STATE mState;
    /**
     * Hands the popped request from PollingMethod to the task started by a connection callback,
     * since the callbacks receive no request.
     */
    private JDSGPSRequestParam mCurrentRequest;
    /**
     * Copy of the last fix that RequestSend got, used to give Wi-Fi connection events a position;
     * null until a queued send has obtained a location.
     */
    private Location mLatestLocation;

    /**
     * Separate locks guard the state transitions, the queue and mLatestLocation, so queue pushes
     * never wait on a send.
     */
    private Object mLockForState = new Object();
    private Object mLockForQueue = new Object();
    private Object mLockForLocation = new Object();


    public static JDSGPSLogManager getInstance() {
        return ourInstance;
    }

    private JDSGPSLogManager() {
        setState(STATE.UNINITIALIZE);
    }

    /**
     * 初期化。
     */
    public void init() {
        // A repeat call is a no-op, so the queue, client and polling thread are created only once.
        if (state() != STATE.UNINITIALIZE) {
            return;
        }
        LogManager.d("");
        mQueue = new ArrayDeque<JDSGPSRequestParam>();
        // This object is both connection and failure listener, so the callbacks below can resume a
        // send that is waiting for a connection.
        mGoogleApiClient = JDSGoogleLocationServiceUtil.build(this, this);
        setState(STATE.READY);
        // The state is already READY here, so the first poll pass can take a request.
        PollingInit();
    }

    /**
     * ステートセット。
     *
     * @param state ステート
     */
    private void setState(STATE state) {
        mState = state;
    }

    /**
     * ステート取得。
     *
     * @return ステート
     */
    public STATE state() {
        return mState;
    }

    /**
     * リクエストキューに追加。
     *
     * @param requestParam リクエストパラメータ
     */
    private void RequestQueuePush(JDSGPSRequestParam requestParam) {
        synchronized (mLockForQueue) {
            // mQueue is null until init; pushes made earlier are logged and discarded.
            if (mQueue == null) {
                LogManager.e("queue is null.");
                return;
            }
            // Dropping from the head keeps the newest events, so the size never passes _QUEUE_MAX.
            if (mQueue.size() >= _QUEUE_MAX) {
                mQueue.removeFirst();
                LogManager.i("mQueue.size() >= _QUEUE_MAX");
            }
            // IDs wrap: with mQueueID at 512 the request gets 512, the next push sees 513, resets
            // and gets 0, so IDs run from 0 to 512.
            if (mQueueID > _QUEUE_ID_MAX) {
                mQueueID = 0;
            }
            requestParam.mID = mQueueID++;
            mQueue.addLast(requestParam);
            LogManager.i("[ID]" + requestParam.mID + " [SIZE]" + mQueue.size() + "/" + _QUEUE_MAX);
            LogManager.d("[PUSH]" + requestParam.description());
        }
    }

    /**
     * リクエストキューから取得。
     *
     * @return リクエストパラメータ
     */
    private JDSGPSRequestParam RequestQueuePop() {
        synchronized (mLockForQueue) {
            if (mQueue == null) {
                return null;
            }
            // Returns null both before init and when empty; the poller treats either as nothing to
            // send.
            if (mQueue.size() == 0) {
                return null;
            }
            // Takes from the head, so requests go out in the order they were pushed.
            JDSGPSRequestParam requestParam = mQueue.getFirst();
            mQueue.removeFirst();
            return requestParam;
        }
    }

    /**
     * ポーリング初期化。
     */
    private void PollingInit() {
        // The thread has no exit condition; an interrupt during the sleep is only logged and the
        // loop carries on.
        Thread bg = new Thread(new Runnable() {
            public void run() {
                while (true) try {
                    PollingMethod();
                    Thread.sleep(_POLLING_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        bg.start();
    }

    /**
     * ポーリングメソッド。
     */
    private void PollingMethod() {
        JDSGPSRequestParam requestParam = null;
        // The checks, the pop and the move to SENDING run under one lock, so a second pass cannot
        // start another send until RequestSend resets the state.
        synchronized (mLockForState) {
            if (state() != STATE.READY) {
                return;
            }
            if (mGoogleApiClient == null) {
                return;
            }
            requestParam = RequestQueuePop();
            if (requestParam == null) {
                return;
            }
            Context context = JDSApplicationManager.getInstance().getApplicationContext();
            if (context == null) {
                LogManager.e("ApplicationContext() is null.");
                return;
            }
            if (JDSNetworkUtil.status(context) == JDSNetworkUtil.ReachabilityStatus.Not) {
                // 通信できないなら終了。
                return;
            }
            setState(STATE.SENDING);
        }
        mCurrentRequest = requestParam;
        // When already connected the send runs on the polling thread; otherwise connect is
        // requested and onConnected or onConnectionFailed later sends mCurrentRequest.
        if (mGoogleApiClient.isConnected()) {
            RequestSend(mCurrentRequest);
        } else {
            JDSGoogleLocationServiceUtil.connect(mGoogleApiClient);
        }
    }

    /**
     * GPS送信リクエスト追加。
     *
     * @param location ロケーション情報
     */
    public void RequestAddGPS(final Location location) {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if (context == null) {
            LogManager.e("context is null.");
            return;
        }
        AppSetting appSetting = new AppSetting(context);
        // Each Add method returns early unless this setting equals 1.
        if (appSetting.sendGPSState() != 1) {
            // GPS送信がオフ
            return;
        }
        // GPS events bypass the queue and state machine: doAPI runs on the thread pool with the
        // caller's location, and mID stays 0.
        final JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = TYPE.GPS;
        param.mID = 0;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                LogManager.i("start");
                doAPI(location, param);
                return true;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(final Boolean result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * スクリーンの送信リクエスト追加。
     *
     * @param screenName     スクリーン名
     * @param screenItemID   スクリーンのアイテムID
     * @param screenItemName スクリーンのアイテム名
     */
    public void RequestAddScreen(String screenName, String screenItemID, String screenItemName) {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if (context == null) {
            LogManager.e("context is null.");
            return;
        }
        AppSetting appSetting = new AppSetting(context);
        if (appSetting.sendGPSState() != 1) {
            // GPS送信がオフ
            return;
        }
        // Screen events are queued and sent later by the poller, with whatever position
        // RequestSend obtains then.
        final JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = TYPE.SCREEN;
        param.mScreenName = screenName;
        param.mScreenItemID = screenItemID;
        param.mScreenItemName = screenItemName;
        RequestQueuePush(param);
    }

    /**
     * WiFi登録の送信リクエスト追加。
     */
    public void RequestAddWiFiRegist() {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if (context == null) {
            LogManager.e("context is null.");
            return;
        }
        AppSetting appSetting = new AppSetting(context);
        if (appSetting.sendGPSState() != 1) {
            // GPS送信がオフ
            return;
        }
        // Queued with no extra fields; the poller fills in the position at send time.
        JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = TYPE.WIFI_REGIST;
        RequestQueuePush(param);
    }

    /**
     * WiFi接続の送信リクエスト追加。
     */
    public void RequestAddWiFiConnect(String wiFiSSID) {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if (context == null) {
            LogManager.e("context is null.");
            return;
        }
        AppSetting appSetting = new AppSetting(context);
        if (appSetting.sendGPSState() != 1) {
            // GPS送信がオフ
            return;
        }
        // A copy is taken under the lock so the background thread works on a snapshot that
        // RequestSend cannot replace mid-use.
        Location requestLocation = null;
        synchronized (mLockForLocation) {
            if (mLatestLocation != null) {
                requestLocation = new Location(mLatestLocation);
            }
        }
        final JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = TYPE.WIFI_CONNECT;
        // An empty SSID leaves mWiFiSSID null, so doAPI adds no cd5.
        if (!StringUtil.isEmpty(wiFiSSID)) {
            param.mWiFiSSID = wiFiSSID;
        }
        param.mID = 0;
        final Location finalRequestLocation = requestLocation;
        // Sent directly without the queue; with no cached location the position goes out as "0,0".
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                LogManager.i("start");
                doAPI(finalRequestLocation, param);
                return true;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(final Boolean result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * リクエストキューのリクエストを実行。
     *
     * @param requestParam リクエストパラメータ
     */
    synchronized private void RequestSend(JDSGPSRequestParam requestParam) {
        // The method is synchronized on the manager, so a send from the polling thread and one
        // from a BackgroundTaskSend never overlap.
        boolean bResult = true;
        if (requestParam == null) {
            LogManager.e("requestParam == null");
            bResult = false;
        }
        Location location = null;
        // Without fine location permission or a connected client, location stays null. Then a GPS request is not sent,
        // while other types are sent as "0,0".
        if (ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mGoogleApiClient.isConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        if (location == null && requestParam.mType == TYPE.GPS) {
            LogManager.w("location is null.");
            bResult = false;
        }
        // Reached with true only for a non-null request that either has a location or is not a GPS
        // request.
        if (bResult) {
            if (location != null) {
                synchronized (mLockForLocation) {
                    // Caches a copy for later Wi-Fi connection events.
                    mLatestLocation = new Location(location);
                }
            }

            doAPI(location, requestParam);

            LogManager.i("[ID]" + requestParam.mID);
        }
        // Disconnecting and returning to READY happen whether or not anything was sent, so the
        // poller takes the next request on a later pass and reconnects for it.
        JDSGoogleLocationServiceUtil.disconnect(mGoogleApiClient);
        synchronized (mLockForState) {
            setState(STATE.READY);
        }
        mCurrentRequest = null;
    }

    /**
     * ログ送信APIを呼び出す。
     *
     * @param location ロケーション情報
     * @param param    リクエストパラメータ
     */
    public static void doAPI(Location location, JDSGPSRequestParam param) {
        // Static and callable from any thread; it returns silently when the context, request, URL
        // or UUID is missing.
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if (context == null) {
            LogManager.e("context == null.");
            return;
        }
        if (param == null) {
            LogManager.e("requestParam == null.");
            return;
        }
        // The query is appended directly after this resource value, starting with "pos=".
        String url = context.getString(R.string.url_gps_log);
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is Empty.");
            return;
        }
        // Missing or out-of-range positions go out as "0,0"; for example lat 35.0, lon 139.0
        // passes every check and becomes "35.0,139.0".
        String request_pos = "0,0";
        if (location != null) {
            // 緯度経度の確認。範囲外の座標は送らない。
            if (LRBB_MAX_LON <= location.getLongitude()) {
                request_pos = "0,0";
            } else if (location.getLongitude() <= LRBB_MIN_LON) {
                request_pos = "0,0";
            } else if (LRBB_MAX_LAT <= location.getLatitude()) {
                request_pos = "0,0";
            } else if (location.getLatitude() <= LRBB_MIN_LAT) {
                request_pos = "0,0";
            } else {
                // 範囲内
                request_pos = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
            }
        } else {
            request_pos = "0,0";
        }
        String aid = JDSBuildConfig.getBuildTargetName(context);
        String uid = (new AppSetting(context)).UUID();
        if (StringUtil.isEmpty(uid)) {
            LogManager.e("UUID is empty.");
            return;
        }
        // Locale.toString gives language and country joined by an underscore, such as "en_US".
        String lan = Locale.getDefault().toString();
        String ver = CommonUtil.getVersionName(context);
        // Only cd5 and cd7 values pass through encodeURL; the others, including cd6, are appended
        // as they are.
        url = url + "pos=" + request_pos + "&aid=" + aid + "&uid=" + uid + "&cd1=Android" + "&cd2=" + lan + "&cd3=" + ver;
        if (param.mType == TYPE.SCREEN) {
            url += "&cd4=SCREEN";
            url += "&cd5=" + JDSNetworkUtil.encodeURL(param.mScreenName);
            if (!StringUtil.isEmpty(param.mScreenItemID)) {
                url += "&cd6=" + param.mScreenItemID;
            }
            if (!StringUtil.isEmpty(param.mScreenItemName)) {
                url += "&cd7=" + JDSNetworkUtil.encodeURL(param.mScreenItemName);
            }
        } else if (param.mType == TYPE.WIFI_REGIST) {
            url += "&cd4=WIFI_REGIST";
        } else if (param.mType == TYPE.WIFI_CONNECT) {
            url += "&cd4=WIFI_CONNECT";
            if (!StringUtil.isEmpty(param.mWiFiSSID)) {
                url += "&cd5=" + JDSNetworkUtil.encodeURL(param.mWiFiSSID);
            }
        }

        // Accuracy is added only for the KTP builds, with a location and fine-location permission;
        // it is in meters and rounded, so 12.6 becomes 13.
        if ((JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN) && location != null && ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            url += "&cd10=" + String.valueOf(Math.round(location.getAccuracy()));
        }

        // The response string is discarded, and nothing is retried.
        JDSNetworkUtil.getStringFromURL(url);
    }

    /**
     * バックグランド開始。
     */
    private void BackgroundTaskSendStart() {
        // Only one send task exists at a time; a callback arriving while one is pending starts
        // nothing.
        if (mBackgroundTask == null) {
            mBackgroundTask = new BackgroundTaskSend();
            mBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //<editor-fold desc="implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener">
    @Override
    public void onConnected(Bundle bundle) {
        // Connection callbacks do nothing unless a polled request is waiting in SENDING.
        synchronized (mLockForState) {
            if (state() != STATE.SENDING) {
                return;
            }
        }
        BackgroundTaskSendStart();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; this callback neither starts a send nor changes the state.
        LogManager.w("GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogManager.e("GoogleApiClient connection has failed");
        // A failed connection still runs the send: RequestSend then finds no connected client,
        // skips a GPS request, sends other types with "0,0" and returns the state to READY.
        synchronized (mLockForState) {
            if (state() != STATE.SENDING) {
                return;
            }
        }
        BackgroundTaskSendStart();
    }
    //</editor-fold>

    /**
     * 送信用Backgroundタスク。
     */
    class BackgroundTaskSend extends AsyncTask<Void, Void, Boolean> {

        public BackgroundTaskSend() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads mCurrentRequest when it runs, as set by PollingMethod before it asked for the
            // connection.
            RequestSend(mCurrentRequest);
            return true;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Runs on the main thread after the send, allowing BackgroundTaskSendStart to create a
            // new task.
            mBackgroundTask = null;
        }
    }
}
