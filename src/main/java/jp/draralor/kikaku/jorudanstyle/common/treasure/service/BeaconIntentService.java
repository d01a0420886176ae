/*
 * Runs as a background service that watches for iBeacons and tells the user when one matches a
 * treasure item. On the first start it downloads the "hant" treasure list on a background task,
 * then binds to the AltBeacon manager. Each time the device enters the catch-all region, the
 * service runs one ranging pass. Every beacon found there is matched by major and minor against
 * the list. A match sends a "get" request for that item, then shows a toast and, on success, a
 * high-priority notification that opens the treasure list screen.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconIntentService extends Service implements BeaconConsumer {

    private BeaconManager beaconManager;

    /**
     * Treasure list used for matching beacons. It stays null until the background load succeeds,
     * and again whenever the load returns null.
     */
    ArrayList<JDSTreasureData> dataArray;

    /**
     * AltBeacon layout for iBeacon frames. It matches the 0x0215 type code at bytes 2-3, reads the
     * proximity UUID from bytes 4-19, major from 20-21 and minor from 22-23 as id1 to id3, and
     * reads the measured power from byte 24.
     */
    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * With every identifier null, AltBeacon treats this region as a wildcard, so it matches any
     * beacon that the iBeacon parser decodes.
     */
    final Region mRegion = new Region("iBeacon",null,null,null);
    
    /**
     * Item that the most recent match or finished claim request refers to. notice() reads
     * targetItemName as both the channel name and the notification text.
     */
    private String targetItemID;
    private String targetItemName;

    @Override
    public void onCreate() {
    	super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While no list is loaded, each start tries the download again. Once the list exists, a
        // start only rebinds the beacon manager.
        if(dataArray == null) {
            initBeaconDataArray();
        }else{
            startBeaconService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initBeaconDataArray(){
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(0) {

            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Context context = JDSApplicationManager.getInstance().getApplicationContext();
                // A null result from load() leaves dataArray null. onPostExecute still starts
                // scanning, and checkBeaconID then ignores every beacon until a later start
                // reloads the list.
                dataArray = load(context,JDSTreasureDataLoader.Type.Hant,null);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Scanning starts only after the load attempt finishes, so range callbacks never
                // run against a list that is half built.
                startBeaconService();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void startBeaconService(){
        // AltBeacon keeps one manager per application, so repeated starts reuse the same manager
        // instance.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
        beaconManager.bind(this);
    }


    protected void onResume() {
        beaconManager.bind(this);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // beaconManager is assigned only after the first load finishes, so the service can be
        // destroyed before it exists.
        if (beaconManager != null) {
            beaconManager.removeAllRangeNotifiers();
            beaconManager.removeAllMonitorNotifiers();
            beaconManager.unbind(this);
        }

    }

    /**
     * AltBeacon calls this once the bind succeeds. Monitoring only detects whether any beacon is
     * in range, and each region entry switches on ranging to read the individual beacons.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.d("iBeacon","Enter Region");
                try {
                    // Ranging uses the same wildcard region as monitoring, so every beacon nearby
                    // is reported.
                    beaconManager.startRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                Log.d("iBeacon","Exit Region");
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
                Log.d("iBeacon","Determine State"+i);
            }
        });
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Each beacon in the batch is checked. Several beacons, or several list entries
                // with the same major and minor, can each start their own claim request.
                for(Beacon data:beacons){
                    Log.d("iBeacon","UUID:" + data.getId1() + ", major:" + data.getId2() + ", minor:" + data.getId3() + ", RSSI:" + data.getRssi()+", TxPower:"+data.getTxPower()+", Distance:"+data.getDistance());
                    checkBeaconID(data.getId2().toString(),data.getId3().toString());
                }
                try {
                    // Ranging stops after the first callback, so each region entry yields one
                    // batch of matches instead of repeated claims while the user stays nearby.
                    beaconManager.stopRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            beaconManager.startMonitoringBeaconsInRegion(mRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the textual form of the beacon's major and minor with the strings from the list.
     * The proximity UUID is not compared, so two beacons with equal major and minor both match.
     */
    private void checkBeaconID(String major,String minor){
        // 読み込みに失敗した場合はリストが無い
        if (dataArray == null) {
            return;
        }
        JDSTreasureData t;
        for(int i=0;i<dataArray.size();i++){
            t = dataArray.get(i);
            if(t.mBLEMajor.equals(major) && t.mBLEMinor.equals(minor)){
                // Every matching entry starts its own task. The task copies these fields when it
                // is created, so a later match does not change an earlier task's item.
                targetItemID = t.mItemID;
                targetItemName = t.mName;
                SetHantItem();
            }
        }
    }

    /**
     * Builds the request URL by adding query parameters to the resource URL, with the device UUID
     * from AppSetting always appended. It fetches a JSON array and turns each element into a
     * JDSTreasureData. It returns null for an empty URL, a failed fetch or any JSON error,
     * including an error in one element.
     */
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type type, String item_id) {
        String url = context.getString(R.string.url_treasure_list);
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            return null;
        }

        // A null type adds no type parameter, so the next parameter begins with "&" straight after
        // the resource URL.
        if (type == JDSTreasureDataLoader.Type.Hant) {
            url += "type=hant";
        } else if (type == JDSTreasureDataLoader.Type.Get) {
            url += "type=get";
        } else if (type == JDSTreasureDataLoader.Type.All) {
            url += "type=all";
        }
        if (!StringUtil.isEmpty(item_id)) {
            url += "&item_id=" + item_id;
        }

        AppSetting appSetting = new AppSetting(context);
        url += "&uuid=" + appSetting.UUID();

        LogManager.d("load URL[" + url + "]");
        String result = JDSNetworkUtil.getStringFromURL(url);
        LogManager.d("load end.");

        if (result == null) {
            return null;
        }

        ArrayList<JDSTreasureData> dataArray = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(result);
            int max = arr.length();
            for (int i = 0; i < max; ++i) {
                JSONObject obj = arr.getJSONObject(i);

                JDSTreasureData data = new JDSTreasureData();
                data.mItemID = JSONUtil.getString(obj, "item_id");
                data.mName = JSONUtil.getString(obj, "item_name");
                data.mYomi = JSONUtil.getString(obj, "yomi");
                data.mHoliday = JSONUtil.getString(obj, "holiday_other");
                data.mBusinessHours = JSONUtil.getString(obj, "businesshours");
                data.mExplanation = JSONUtil.getString(obj, "explanation");
                data.mURL = JSONUtil.getString(obj, "url");
                data.mTel = JSONUtil.getString(obj, "tel");
                data.mZipCode = JSONUtil.getString(obj, "zip_code");
                data.mAddress = JSONUtil.getString(obj, "address");
                String latlon = JSONUtil.getString(obj, "spot_position");
                if (!StringUtil.isEmpty(latlon)) {
                    data.mLatLon = new WGSLatLon(latlon);
                }

                // Entries without a valid position are dropped, so the list can be shorter than
                // the array. For example, if 3 of 5 elements have a position, it holds 3 items.
                if (!WGSLatLon.isValid(data.mLatLon)) {
                    continue;
                }
                data.setImageURLFromHashJSON(context, new JDSJSONObject(obj.toString()));

                // BLE情報
                data.mBLEProximityUUID = JSONUtil.getString(obj, "ble_uuid");
                data.mBLEMajor = JSONUtil.getString(obj, "ble_major");
                data.mBLEMinor = JSONUtil.getString(obj, "ble_minor");
                // BLE-RSSI情報
                data.mBLERSSICanGet = JSONUtil.getInt(obj, "ble_rssi_canget");   // 取得可能なRSSI値
                data.mBLERSSIMin = JSONUtil.getInt(obj, "ble_rssi_min");
                // A missing or zero minimum reads as a value below 1, and 500 replaces it. Any
                // value of 1 or more is kept as it is.
                if (data.mBLERSSIMin < 1) {
                    data.mBLERSSIMin = 500; // 1未満の場合は大きめの数字を入れておく
                }

                data.mBLERSSIMax = JSONUtil.getInt(obj, "ble_rssi_max");
                JSONArray rssiLevelArray = JSONUtil.getArray(obj, "ble_rssi_levels");
                data.mBLERSSILevelMap = new HashMap<>();
                // The levels array must have at least two numbers, with index 0 for Middle and
                // index 1 for High. A shorter array throws JSONException, and the whole load then
                // returns null.
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, rssiLevelArray.getInt(0));
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, rssiLevelArray.getInt(1));

                data.mBLEScanTimeout = JSONUtil.getInt(obj, "ble_scan_timeout_msec");
                data.mBLERSSIAVGNum = JSONUtil.getInt(obj, "ble_rssi_avg_num_android");

                dataArray.add(data);
            }

            LogManager.d("num[" + dataArray.size() + "]");
            return dataArray;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Claims the current target item for this user. It loads type Get for that item ID after
     * calling set() on the loader, and treats a non-empty result as success.
     */
    private void SetHantItem(){
        final String itemID = targetItemID;
        final String itemName = targetItemName;
        // The task copies itemID and itemName, and onPostExecute writes them back to the shared
        // fields. This is needed because a later match may have changed those fields before this
        // task finishes, and notice() must show this task's item name.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(1) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                JDSTreasureDataLoader treasureLoader = new JDSTreasureDataLoader();
                treasureLoader.set(BeaconIntentService.this,itemID);
                ArrayList<JDSTreasureData> chkList = treasureLoader.load(BeaconIntentService.this, JDSTreasureDataLoader.Type.Get,itemID);
                // A null or empty list from the loader counts as failure, and the user then sees
                // the network error toast.
                if(CommonUtil.isListEmpty(chkList)){
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                targetItemID = itemID;
                targetItemName = itemName;
                SetHantItemComplete(isSuccess);
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Runs on the task's completion callback, where the Toast calls are made. A notification
     * follows only on success.
     */
    private void SetHantItemComplete(boolean isSuccess){
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.treasure_notif_info), Toast.LENGTH_LONG).show();
            notice();
        }
    }

	private void notice() {
        // The channel ID is the same resource string as the notification title. Creating a channel
        // whose ID already exists does not make a second channel, so repeated claims share one
        // channel.
        String channelId = getString(R.string.treasure_notif_info);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(channelId, targetItemName,NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mChannel.enableVibration(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        Intent actionIntent = new Intent(getApplicationContext(), JDSTreasureListActivity.class);

        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent, refreshing
        // its extras each time instead of creating a new intent per claim.
        PendingIntent startAppIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.treasure_notif_info))
                .setContentText(targetItemName)
                .setDefaults(16)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 100, 0, 100, 0, 100, 0})
                .setContentIntent(startAppIntent);

        // Every notification uses ID 0, so a newer claim replaces the previous notification
        // instead of adding another one.
        NotificationManagerCompat.from(this).notify(0, builder.build());
	}
}
