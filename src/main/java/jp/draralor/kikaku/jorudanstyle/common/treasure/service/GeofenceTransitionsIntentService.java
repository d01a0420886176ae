/*
 * Keeps a background service that turns server-listed spots into geofences and reports the nearest
 * spot once the device is within that spot's radius. onCreate connects a Play services location
 * client. onConnected then downloads the spot list on a worker thread and registers one circular
 * fence per spot, with a PendingIntent that restarts this same service. Each later start checks
 * the last known location against every spot. It picks the closest spot in range, marks it on the
 * server, notifies the user and reloads the list. The fields dataArray, geofences, the target item
 * fields and the static JSONreloading flag carry state between these steps.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends Service
        implements GoogleApiClient.ConnectionCallbacks {


    /**
     * Filled only by setupGeofence. Once it is non-empty, setupGeofence returns early, so later
     * reloads refresh dataArray but register no new fences.
     */
    private List<Geofence> geofences = new LinkedList<>();
    /**
     * Written by background load tasks and read on the main thread in onStartCommand. It stays
     * null until the first load finishes, and it becomes null whenever a load fails.
     */
    ArrayList<JDSTreasureData> dataArray;
    /**
     * True from just before a reload starts until it finishes. While it is true, onStartCommand
     * skips all work. It is static, so the value is shared by every instance of the service.
     */
    static boolean JSONreloading;
    /**
     * Last-location reads and geofence registration both need this client to be connected, which
     * happens only after onCreate's connect call completes.
     */
    private GoogleApiClient client;
    /**
     * Set by onStartCommand just before SetHantItem runs. The background task and notice() read it
     * afterwards, so a new match overwrites the item they act on.
     */
    private String targetItemID;
    private String targetItemName;

    @Override
    public void onCreate(){
        super.onCreate();
        // connect() returns at once; onConnected fires later, and the first spot load starts
        // there.
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        client.connect();
        Log.d("Sample", "onCreate");
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        client.disconnect();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {


        // On Android 10 and later the background location permission is required, and below that
        // fine location. If the permission is missing or a reload is running, the start does
        // nothing but return the default result.
        if(!JSONreloading && ActivityCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // Channel id "id" is the foreground-status channel. It is created below only on API
            // 26+, where a channel is required before posting.
            NotificationCompat.Builder notification =  new NotificationCompat.Builder(this,"id")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("スポット検索中")
                    .setContentText("位置情報を取得しています")
                    .setContentIntent(pendingIntent);


            // On API 26+ the service is promoted with startForeground under notification id 1.
            // Older versions only post the same notification with low priority, without entering
            // the foreground state.
            if (Build.VERSION.SDK_INT >= 26) {
                // Create a notification channel for notifications. It can be created
                // multiple times and will be ignored on subsequent runs.
                NotificationChannel channel2 =
                    new NotificationChannel("id", "nama", NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel2);

                Notification notify = notification.build();
                startForeground(1,notify);


            }else {
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                Notification notify = notification.setPriority(NotificationCompat.PRIORITY_LOW).build();
                manager.notify(1, notify);
            }

            // This reads the fused provider's cached fix, not the location that triggered the
            // geofence. It may be null right after the client connects, and is taken as null
            // until then, since the first start comes before the connection.
            Location lastLocation = client.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(client) : null;
            if (lastLocation == null) {
                Log.d("Sample", "lastLocation is null");
            } else {
                // The event is only checked for null. The transition type and the triggering
                // fences are not read; the match below comes from lastLocation instead.
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                if (event == null) {
                    Log.d("Sample", "GeofencingEvent#getTriggeringLocation is null");
                    return super.onStartCommand(intent, flags, startId);
                }

                // A start that arrives before the first load completes, or after a failed load,
                // finds no spots and does nothing more.
                if (dataArray != null) {

                    // Location.distanceBetween writes the distance in metres into fResults[0], and
                    // the bearings into the later slots.
                    float[] fResults = new float[3];
                    String itemID = "";
                    String itemName = "";
                    float temp;
                    //最初は一番近い距離
                    temp = Float.MAX_VALUE;
                    for(int i = 0; i < dataArray.size(); i++) {
                        JDSTreasureData jsonData = dataArray.get(i);

                        Location.distanceBetween( jsonData.mLatLon.Lat,   jsonData.mLatLon.Lon,
                                 lastLocation.getLatitude(),  lastLocation.getLongitude(), fResults );
                        // mBLERSSIMin serves as the spot's radius in metres, the same value used
                        // as the fence radius. Take spot A at 120 m and spot B at 300 m, each with
                        // radius 500. Both pass, and temp keeps A because 120 < 300. A spot at 600
                        // m with radius 500 is skipped.
                        if(fResults[0] <= jsonData.mBLERSSIMin){

                            if(temp > fResults[0] ){
                                temp = fResults[0];
                                itemID = jsonData.mItemID;
                                itemName = jsonData.mName;
                            }

                            //まだgetしていないかどうかはAPIでデータ取ってくるときに判定
                        }
                    }
                    // itemID still holds the initial literal only when no spot lay within its
                    // radius, so SetHantItem runs only for a real match.
                    if(itemID != ""){
                        targetItemID = itemID;
                        targetItemName = itemName;
                        SetHantItem();
                    }
                }
            }


        }

            return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        {
            // The spot request is network I/O, so it runs in doInBackground. Geofence registration
            // waits for onPostExecute on the main thread, after dataArray is set.
            new AsyncTask<Void, Void, Boolean >() {
                ArrayList<Bitmap> imageArray;

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Void... obj) {

                    dataArray = load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);


                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // If the load returned null, setupGeofence returns without registering
                    // anything.
                    setupGeofence();

                }
            }.execute();
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Reloads the spot list after an item is obtained. The flag is set on the main thread before
     * the request and cleared after setupGeofence, so geofence starts in between are ignored.
     */
    public void reloadJSONArray(){

        new AsyncTask<Void, Void, Boolean >() {


            @Override
            protected void onPreExecute() {
                JSONreloading = true;

            }

            @Override
            protected Boolean doInBackground(Void... obj) {
                dataArray = load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                setupGeofence();
                JSONreloading = false;
            }
        }.execute();
    }

    /**
     * Blocking network call; it must run off the main thread. The query string is appended
     * directly to the resource URL. For example, Type.Hant with no itemID gives resource +
     * "type=hant&uuid=" + uuid. It returns null on an empty URL, on a failed fetch or on any
     * JSONException.
     */
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type type, String itemID) {
        String url = context.getString(R.string.url_treasure_list);
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            return null;
        }
        if (type == JDSTreasureDataLoader.Type.Hant) {
            url += "type=hant";
        } else if (type == JDSTreasureDataLoader.Type.Get) {
            url += "type=get";
        } else if (type == JDSTreasureDataLoader.Type.All) {
            url += "type=all";
        }
        if (!StringUtil.isEmpty(itemID)) {
            url += "&item_id=" + itemID;
        }

        /*
         * uuidをサーバーに送る
         */
        AppSetting setting = new AppSetting(context);
        String uuid = setting.UUID();
        url += "&uuid=" + uuid;

        LogManager.d("load URL[" + url + "]");
        String result = JDSNetworkUtil.getStringFromURL(url);
        LogManager.d("load end.");
        if (result == null) {
            return null;
        }

        ArrayList<JDSTreasureData> dataArray = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject data = array.getJSONObject(i);
                JDSTreasureData record  = new JDSTreasureData();

                record.mItemID = JSONUtil.getString(data, "item_id");
                record.mName = JSONUtil.getString(data, "item_name");
                record.mYomi = JSONUtil.getString(data, "yomi");
                record.mHoliday = JSONUtil.getString(data, "holiday_other");
                record.mBusinessHours = JSONUtil.getString(data, "businesshours");
                record.mExplanation = JSONUtil.getString(data, "explanation");
                record.mURL = JSONUtil.getString(data, "url");
                record.mTel = JSONUtil.getString(data, "tel");
                record.mZipCode = JSONUtil.getString(data, "zip_code");
                record.mAddress = JSONUtil.getString(data, "address");
                String latlon = JSONUtil.getString(data, "spot_position");
                if (!StringUtil.isEmpty(latlon)) {
                    record.mLatLon = new WGSLatLon(latlon);
                }
                // Only spots with a valid position are kept, because distance checks and fence
                // centres both read mLatLon.
                if (WGSLatLon.isValid(record.mLatLon)) { // 無効の場合は追加しない
                    record.setImageURLFromHashJSON(context, new JDSJSONObject(data.toString()));
                    record.mBLEProximityUUID = JSONUtil.getString(data, "ble_uuid");
                    record.mBLEMajor = JSONUtil.getString(data, "ble_major");
                    record.mBLEMinor = JSONUtil.getString(data, "ble_minor");
                    record.mBLERSSICanGet = JSONUtil.getInt(data, "ble_rssi_canget");
                    record.mBLERSSIMin = JSONUtil.getInt(data, "ble_rssi_min");
                    // A missing or zero value becomes 500. That makes a 500 m fence radius and a
                    // 500 m match distance in onStartCommand.
                    if (record.mBLERSSIMin < 1) { // 未設定の場合は500メートルにする
                        record.mBLERSSIMin = 500;
                    }
                    record.mBLERSSIMax = JSONUtil.getInt(data, "ble_rssi_max");
                    JSONArray levels = JSONUtil.getArray(data, "ble_rssi_levels");
                    record.mBLERSSILevelMap = new HashMap<JDSTreasureRadarLevel,Integer>();
                    // Index 0 maps to Middle and index 1 to High. An array with fewer than two
                    // entries throws JSONException, which discards the whole list.
                    record.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levels.getInt(0));
                    record.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levels.getInt(1));
                    record.mBLEScanTimeout = JSONUtil.getInt(data, "ble_scan_timeout_msec");
                    record.mBLERSSIAVGNum = JSONUtil.getInt(data, "ble_rssi_avg_num_android");

                    dataArray.add(record);
                }
            }
            LogManager.d("num[" + dataArray.size() + "]");
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse error returns null rather than a partial list, so callers see the same
            // result as a failed fetch.
            dataArray = null;
        }

        return dataArray;
    }


    /**
     * Registers one fence per loaded spot, but only on the first successful call: an existing
     * fence list or a null dataArray stops it. The permission is checked again here because the
     * load finishes asynchronously.
     */
    private void setupGeofence() {
        if (!geofences.isEmpty() || dataArray == null) {
            return;
        }

        if(ActivityCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        Log.d("Sample", "setupGeofence");

        for(int i = 0; i < dataArray.size(); i++)
        {

            JDSTreasureData jsonData = dataArray.get(i);

            // Each fence uses the item ID as its request ID and mBLERSSIMin metres as its radius.
            // An expiration of -1 means it never expires.
            geofences.add(new Geofence.Builder().
                    setRequestId(jsonData.mItemID).
                    setCircularRegion(jsonData.mLatLon.Lat, jsonData.mLatLon.Lon, (float) jsonData.mBLERSSIMin).
                    setExpirationDuration(-1L).
                    setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT).
                    build());
        }



        // The initial triggers make Play services fire for fences the device is already inside at
        // registration, so the user need not leave and re-enter.
        GeofencingRequest request = new GeofencingRequest.Builder().
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER |
                        GeofencingRequest.INITIAL_TRIGGER_DWELL |
                        GeofencingRequest.INITIAL_TRIGGER_EXIT).
                addGeofences(geofences).
                build();


        // The service start is built from the same service class each time with request code 0.
        // FLAG_UPDATE_CURRENT therefore reuses one PendingIntent for every registration.
        PendingIntent intent = PendingIntent.getService(
                this,
                0,
                new Intent(this, GeofenceTransitionsIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The result of the registration is not observed, so a rejected request leaves the service
        // with no fences and with a non-empty geofences list.
        LocationServices.GeofencingApi.addGeofences(client, request, intent);

    }

/*
 * 取得済み状態にする
 */

    private void SetHantItem(){
        // Runs the server calls off the main thread. It returns true only when the follow-up Get
        // query for targetItemID returns at least one record.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                loader.set(GeofenceTransitionsIntentService.this, targetItemID);

                ArrayList<JDSTreasureData> dataArray = loader.load(GeofenceTransitionsIntentService.this, JDSTreasureDataLoader.Type.Get, targetItemID);
                if (CommonUtil.isListEmpty(dataArray)) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                SetHantItemComplete(result);
            }
        }.execute();

    }
    /**
     * Runs on the main thread from onPostExecute. On failure only a toast is shown. On success the
     * user gets a notification and a toast, and the spot list is reloaded.
     */
    private void SetHantItemComplete(boolean result){

        if (result == false) {
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
        }else{
            notice();
            Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.treasure_notif_info), Toast.LENGTH_LONG).show();
            reloadJSONArray();
        }
    }
    /**
     * 取得したアイテムの通知を表示する
     */

    private void notice() {
        NotificationCompat.Builder builder;

        String id = getString(R.string.treasure_notif_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, targetItemName, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, id);
        } else {

            builder = new NotificationCompat.Builder(this);
        }

        Intent pendingIntent = new Intent(getApplicationContext(), JDSTreasureListActivity.class);
        // Tapping opens the treasure list. FLAG_UPDATE_CURRENT with request code 0 reuses one
        // PendingIntent for every item notification.
        PendingIntent pending = PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.  setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(getString(R.string.treasure_notif_info))
                .setContentText(targetItemName)
                // アラート設定
                .setDefaults(16)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis() )
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{100, 0, 100, 0, 100, 0}).setContentIntent(pending);



        // Notification id 0 differs from the status notification's id 1, so the item alert does
        // not replace it. Each new item replaces the previous alert.
        NotificationManagerCompat
                .from(this)
                .notify(0, builder.build());
    }
    /**
     * Nothing reconnects here, so location reads and geofence registration wait until Play
     * services restores the connection.
     */
    public void onConnectionSuspended (int cause) {

    }
}
