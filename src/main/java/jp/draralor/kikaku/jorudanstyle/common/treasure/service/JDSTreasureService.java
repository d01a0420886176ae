/*
 * Loads treasure items from a web API in the background, stores them in a map keyed by list
 * position, and scans for BLE beacons until one item's beacon is strong enough, then stops.
 * onCreate sets the order: sensor, map and marker setup, then the data load, then Bluetooth setup.
 * Bluetooth setup either starts scanning at once or asks the user to enable Bluetooth and waits
 * for the adapter's state broadcast. onScan reads the same map the load fills, so beacons seen
 * before the load finishes match nothing. Once a map is handed in, location and compass updates
 * move the own-position marker, and tapping a marker moves the camera and then opens its info
 * window; mState records the scan stage so onDestroy knows what to undo.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service, since onBind returns null; it also acts as the map, API client and
 * BLE scan callback.
 */
public class JDSTreasureService extends Service
        implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener
        , GoogleApiClient.ConnectionCallbacks
        , OnMapReadyCallback
        , JDSBLEManager.OnScanCallback
{

    // BEGIN:マーカー
    private static final int MARKER_ICON_HEIGHT = 48;
    // END:マーカー
    // BEGIN:カメラ
    private static final int _CAMERA_DURATION_LONG = 500;
    /**
     * Offset in dp, turned into pixels in CameraMove2Marker; a negative screen y puts the camera
     * target above the tapped marker.
     */
    private static final int _MOVE_CAM_Y_PLUS = -50;           // 移動させたいカメラのマップ中心位置y
    // END:カメラ

    private static final int BLE_REQUEST = 9003;
    /**
     * Not read anywhere in this class.
     */
    private static final int REQUEST_LOCATION = 9004;

    // データ読み込み完了フラグ
    private boolean mYetLoadData;
    /**
     * Compass heading from the sensor callback; the initial -1 means no heading yet, and
     * SensorUpdate rotates the marker only when it is 0 or more.
     */
    private float mCurrentDirection = -1;

    // BEGIN:マップ系
    private MySupportMapFragment mMapFragment;
    /**
     * Null until onMapReady runs; SensorUpdate and CameraMove2Marker draw on it.
     */
    private GoogleMap mMap;
    private boolean mMoveFirstCamera = true; // 初回時にカメラ移動を行うためのフラグ
    /**
     * Own-position marker, created on the first SensorUpdate that has a location and only moved
     * and rotated afterwards.
     */
    private Marker mGpsMarker;
    /**
     * Marker whose info window was last selected; a map tap clears it to null.
     */
    private Marker mSelectedMarker;
    private ViewGroup mInfoWindow;
    // END:マップ系

    // BEGIN:ローディング系
    private boolean mLocationServiceCheckOSProcessing; // ロケーションサービスのチェック中か
    // END:ローディング系

    // Markerのデータ
    private HashMap<Integer, JDSTreasureData> mMarkerMap; // 宝データ

    /**
     * Last non-null location from onLocationChangedWGS; SensorUpdate draws nothing while this is
     * null.
     */
    private WGSLatLon mCurLocation = null;                      // 現在位置
    private CustomSensor mSensor;

    // BEGIN:メンバー構造体
    protected enum State {
        Init,
        RequestAuth,
        ScanRun,
        ScanStop,
    }

    /**
     * Goes from Init to RequestAuth or ScanRun, from RequestAuth to ScanRun once Bluetooth is on,
     * and from ScanRun to ScanStop when a matching beacon is close enough.
     */
    private State mState;
    // END:メンバー構造体
    // BEGIN:プログレスダイアログ
    private JDSProgressDialog mProgressDialog;
    // END:プログレスダイアログ

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // This runs only when Bluetooth was turned on after the enable request; the manager must
        // be prepared again before starting, matching the path BLEInit takes when Bluetooth is
        // already on.
        if (BLE_REQUEST == requestCode && Activity.RESULT_OK == resultCode){
            JDSBLEManager.getInstance().prepare();
            ScanStart();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate() {

        Log.d("service", "onCreateTreasureService");

        super.onCreate();

        SensorInit();

        // BEGIN:マップ初期化
        MapInit();
        // END:マップ初期化

        MarkerInit();

        DataLoad();
        BLEInit();
    }

    protected void ScanStart(){
        // Registers this service as the scan callback, so each found peripheral arrives in onScan.
        JDSBLEManager.getInstance().start(JDSTreasureService.this);
        StateSet(State.ScanRun);
    }

    protected void ScanStop(){
        JDSBLEManager.getInstance().stop();
        StateSet(State.ScanStop);
    }

    @Override
    public void onDestroy() {
        // Only a running scan needs stopping, and only in RequestAuth is the receiver still
        // registered. In Init or ScanStop nothing is held. The receiver unregisters itself before
        // the state becomes ScanRun, so it is never unregistered twice.
        if (State() == State.ScanRun){
            ScanStop();
        } else if (State() == State.RequestAuth){
            unregisterReceiver(mBluetoothStateReceiver);
        }
        super.onDestroy();
    }

    protected State State(){
        return mState;
    }

    private void StateSet(State state){
        mState = state;
    }

    private void BLEInit(){
        StateSet(State.Init);

        // Both branches reach ScanStart once Bluetooth is on, each calling prepare first.
        if (JDSHardwareUtil.isEnableBluetooth()){
            JDSBLEManager.getInstance().prepare();
            ScanStart();
        }
        else{
            // RequestAuth marks that scanning waits for Bluetooth to be enabled; ScanStart from
            // onActivityResult moves it on to ScanRun. A service gets no activity result, so the
            // request runs as a task of its own and the adapter's state broadcast stands for it.
            StateSet(State.RequestAuth);

            // Registered before the request starts, so the STATE_ON broadcast from the user's
            // answer cannot be missed.
            registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // FLAG_ACTIVITY_NEW_TASK is required because this is a Service context, not an
            // Activity.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter also broadcasts states such as turning on or off; only STATE_ON goes on,
            // and a missing extra reads as ERROR and is ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // Unregistering first means a later off-and-on cycle cannot start a second scan,
                // and onDestroy no longer tries to unregister.
                unregisterReceiver(this);
                // Reuses the activity-result path with BLE_REQUEST and RESULT_OK, so prepare and
                // ScanStart run just as after an enable request.
                onActivityResult(BLE_REQUEST, Activity.RESULT_OK, null);
            }
        }
    };

    private void LocationServiceCheckOSSetting(){

    }

    private void LocationServiceCheckShowAlertAppSetting(){

    }

    private void UIInit(){


    }

    private void InfoWindowInit(){

    }

    private void InfoWindowActionTreasure(){

    }

    private void InfoWindowActionRouteSearch(){

    }

    private void SensorInit(){
        mSensor = new CustomSensor(this);
        // Each heading is stored and pushed to the own-position marker at once, without waiting
        // for a location change.
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                mCurrentDirection = direction;
                SensorUpdate(false);
            }
        });
    }

    public void onLocationChangedWGS(WGSLatLon wgsLatLon) {

        // A null location is dropped, so the last good position stays in use.
        if (wgsLatLon == null){
            return;
        }

        // 変数に保持
        mCurLocation = wgsLatLon;

        SensorUpdate(false);

    }

    private void SensorOnResume(){
        // Does nothing if SensorInit has not created the sensor yet.
        if (mSensor == null){
            return;
        }
        mSensor.Resume();
    }

    private void SensorOnPause(){
        if (mSensor == null){
            return;
        }
        mSensor.Pause();
    }

    /**
     * Both the heading callback and location updates call this, so the marker follows whichever
     * changes. It returns early until the first location arrives.
     */
    private void SensorUpdate(boolean isAnimation){

        if (mCurLocation == null){
            return;
        }

        LatLng currentLatlng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
        // The first call adds the marker with its icon and centred anchor; later calls only update
        // position and, when known, rotation.
        if (mGpsMarker == null) {
            // Mapにマーカーを追加
            MarkerOptions opts = new MarkerOptions();
            opts.position(currentLatlng);
            if (mCurrentDirection >= 0) { // 値が-1のときは方位未取得
                opts.rotation(mCurrentDirection);
            }
            opts.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
            // 画像の中心を地理座標と一致させるため0.5を指定して中心に変更
            opts.anchor(0.5f, 0.5f);
            mGpsMarker = mMap.addMarker(opts);
        } else {
            mGpsMarker.setPosition(currentLatlng);
            if (mCurrentDirection >= 0) {
                mGpsMarker.setRotation(mCurrentDirection);
            }
        }

    }  // end SensorUpdate

    private void MarkerInit(){
        // Created before DataLoad starts, because MarkerSet fills it and onScan reads it.
        mMarkerMap = new HashMap<Integer, JDSTreasureData>();
    }

    /**
     * Stores each loaded item under its list position: a list of three fills keys 0, 1 and 2, and
     * a later call overwrites the same keys.
     */
    private void MarkerSet(
            ArrayList<JDSTreasureData> dataArray
            ,ArrayList<Bitmap> imageArray){

        // マーカーアイコン生成
        ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);

        for (int i = 0 ; i < dataArray.size() ; i++ ){
            JDSTreasureData data = dataArray.get(i);

            mMarkerMap.put(i, data);
        }

    }

    /**
     * Renders the marker layout, holding the given bitmap, into a new ARGB_8888 bitmap of the
     * layout's measured size.
     */
    private Bitmap MarkerBitmap2Icon(Bitmap bitmap){

        View markerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_treasure_marker, null);

        ImageView iv = (ImageView)markerView.findViewById(R.id.imageview);
        iv.setImageBitmap(bitmap);

        // The view is never attached to a window, so it must be measured and laid out by hand.
        // Otherwise its size stays zero, and createBitmap rejects a zero width or height.
        markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.buildDrawingCache();

        Bitmap b = Bitmap.createBitmap(markerView.getMeasuredWidth(),markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = markerView.getBackground();
        if (drawable !=null) drawable.draw(canvas);
        markerView.draw(canvas);

        return b;
    }

    /**
     * Hides the previously selected marker's info window before replacing the selection; passing
     * null only clears it.
     */
    private void MarkerSelectedMarkerSet(Marker marker){
        // あるなら消す
        if (mSelectedMarker != null){
            mSelectedMarker.hideInfoWindow();
        }

        mSelectedMarker = marker;
    }

    private void InfoWindowShow(Marker marker){
        if (marker == null){
            return;
        }

        // すでに表示してたら処理しない
        if (marker.isInfoWindowShown() == true){
            return;
        }

        marker.showInfoWindow();
    }

    /** マーカータップ時にカメラを移動することで、情報ウィンドウが表示される */
    private void CameraMove2Marker(final Marker marker, int duration){

        if (marker == null){
            LogManager.e("marker is null.");
            return;
        }

        // Converts the marker to a screen point, shifts it by DPToPX's result for -50, and
        // converts back to a map position. If that result is -100, a marker at y 600 px gives a
        // target at y 500 px. Centring the camera there leaves the marker 100 px below centre,
        // with room above for its info window.
        Point markerPoint = mMap.getProjection().toScreenLocation(marker.getPosition());
        markerPoint.y += CommonUtil.DPToPX(this, _MOVE_CAM_Y_PLUS);
        LatLng target = mMap.getProjection().fromScreenLocation(markerPoint);

        // The info window opens only in onFinish, once the camera stops; a cancelled animation
        // leaves it closed.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(target), duration, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                InfoWindowShow(marker);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationServiceCheckOSSetting();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private void DataLoad(){
        // The task is added to JDSAsyncTaskManager before exec. Its fields carry results from
        // doInBackground on the worker thread to onPostExecute.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(0) {
            // BEGIN:for doWork
            ArrayList<JDSTreasureData> dataArray;
            JDSProgressDialog dialog;
            ArrayList<Bitmap> imageArray;

            // END:for doWork
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Requests the Hant list with no item ID, using the application context rather
                // than the service.
                dataArray = load(
                        JDSApplicationManager.getInstance().getApplicationContext()
                        ,JDSTreasureDataLoader.Type.Hant
                        ,null
                );

                // 画像
                imageArray = new ArrayList<>();

                // imageArray gets one null per item so its indices line up with dataArray; no
                // image is fetched here.
                if (dataArray != null) {
                    Iterator<JDSTreasureData> it = dataArray.iterator();
                    while (it.hasNext()) {
                        JDSTreasureData data = it.next();
                        imageArray.add(null);
                    }
                }

                // The screen log is sent on the worker thread after the load, whether the load
                // succeeded or not.
                GPSLogSend();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null list, from a missing URL, a network failure or bad JSON, is not passed
                // on; only a list, even an empty one, reaches DataLoadComplete.
                if (dataArray != null) {
                    DataLoadComplete(dataArray, imageArray);
                }
            }
        };

        // タスクに追加しておく
        JDSAsyncTaskManager.getInstance().add(task);

        // タスクを実行
        task.exec();
    }

    /**
     * 宝データをAPIからロードする
     * @param _uuid
     *            取得したいアイテムのID。null または空の場合は指定しない
     */
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type _type, String _uuid) {

        // URLの生成
        String url = context.getString(R.string.url_treasure_list);
        // Without the base URL resource nothing is requested and the caller gets null, just as on
        // a network failure.
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            return null;
        }

        // The first query part is appended with no separator, so the base URL string must already
        // end in one. Type.Get with item ID "A1" yields base + "type=get&item_id=A1&uuid="
        // followed by the AppSetting UUID.
        if (_type == JDSTreasureDataLoader.Type.Hant){
            // 自分のuuidは後で付与されるので、ここでの追加は不要
            url += "type=hant";
        } else if (_type == JDSTreasureDataLoader.Type.Get){
            url += "type=get";
        } else if (_type == JDSTreasureDataLoader.Type.All){
            url += "type=all";
        }

        if (StringUtil.isEmpty(_uuid) == false) {
            url += "&item_id=" + _uuid;
        }

        // The device UUID goes last on every request, whatever the type or item.
        url +=  "&uuid=" + new AppSetting(context).UUID();

        LogManager.d("load URL[" + url + "]");

        // JSON取得
        String stringFromUrl = JDSNetworkUtil.getStringFromURL(url);

        LogManager.d("load end.");

        if (stringFromUrl == null) {
            // ここで nullを返す場合は、ネットワークエラーの場合だけ
            return null;
        }

        // JSON→リスト変換
        ArrayList<JDSTreasureData> list = new ArrayList<JDSTreasureData>();
        JSONArray jsonArray = null;
        try {
            // A JSONException from any single entry drops the whole list and returns null, not
            // just that entry.
            jsonArray = new JSONArray(stringFromUrl);

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JDSTreasureData data = new JDSTreasureData();
                data.mItemID = JSONUtil.getString(jsonObject, "item_id");
                data.mName = JSONUtil.getString(jsonObject, "item_name");
                data.mYomi = JSONUtil.getString(jsonObject, "yomi");
                data.mHoliday = JSONUtil.getString(jsonObject, "holiday_other");
                data.mBusinessHours = JSONUtil.getString(jsonObject, "businesshours");
                data.mExplanation = JSONUtil.getString(jsonObject, "explanation");
                data.mURL = JSONUtil.getString(jsonObject, "url");
                data.mTel = JSONUtil.getString(jsonObject, "tel");
                data.mZipCode = JSONUtil.getString(jsonObject, "zip_code");
                data.mAddress = JSONUtil.getString(jsonObject, "address");

                // 座標取得
                String sPos = JSONUtil.getString(jsonObject, "spot_position");

                if (StringUtil.isEmpty(sPos) == false) {
                    data.mLatLon = new WGSLatLon(sPos);
                }

                // 座標が有効な場合だけデータとして成り立つ
                if (WGSLatLon.isValid(data.mLatLon) == false) {
                    continue;
                }

                // 画像URL
                data.setImageURLFromHashJSON(context, new JDSJSONObject(jsonObject.toString()));

                // BLE
                data.mBLEProximityUUID = JSONUtil.getString(jsonObject, "ble_uuid");
                data.mBLEMajor = JSONUtil.getString(jsonObject, "ble_major");
                data.mBLEMinor = JSONUtil.getString(jsonObject, "ble_minor");

                // mBLERSSIMin is the floor onScan compares readings against; the other values are
                // stored for other users of JDSTreasureData.
                data.mBLERSSICanGet = JSONUtil.getInt(jsonObject, "ble_rssi_canget");
                data.mBLERSSIMin = JSONUtil.getInt(jsonObject, "ble_rssi_min");
                data.mBLERSSIMax = JSONUtil.getInt(jsonObject, "ble_rssi_max");

                // Element 0 becomes the Middle threshold and element 1 the High one. An array with
                // fewer than two numbers throws JSONException, so the whole load fails.
                JSONArray levelJSON =  JSONUtil.getArray(jsonObject, "ble_rssi_levels");
                data.mBLERSSILevelMap = new HashMap<>();
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levelJSON.getInt(0));
                data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levelJSON.getInt(1));

                data.mBLEScanTimeout = JSONUtil.getInt(jsonObject, "ble_scan_timeout_msec");
                data.mBLERSSIAVGNum = JSONUtil.getInt(jsonObject, "ble_rssi_avg_num_android");

                list.add(data);
            }

            LogManager.d("num[" + list.size() + "]");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Null and empty lists each show their own toast; only a list with at least one item reaches
     * MarkerSet.
     */
    private void DataLoadComplete(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {

        // Set before the checks, so it becomes true after any completed load, including an empty
        // one.
        mYetLoadData = true;

        // nullの場合はネットワークエラー
        if (dataArray == null) {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
            return;
        }

        // 0件の場合
        if (CommonUtil.isListEmpty(dataArray) == true) {
            Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
            return;
        }

        // 1件以上取得されているのでマーカーデータを設定
        MarkerSet(dataArray, imageArray);
    }

    /**
     * Sends a screen-type log for this screen through JDSGPSLogManager, using a fixed location
     * built here rather than mCurLocation, with empty item ID and name.
     */
    private void GPSLogSend() {

        Location location = new Location("");
        location.setLatitude(35.6893875651368);
        location.setLongitude(139.707514714489);

        JDSGPSRequestParam param = new JDSGPSRequestParam();

        // 「ログ種別」
        param.mType = JDSGPSLogManager.TYPE.SCREEN;
        // 「画面名」
        param.mScreenName = "スタンプをさがす";
        // 「アイテムID」
        param.mScreenItemID = "";
        // 「アイテム名」
        param.mScreenItemName = "";

        JDSGPSLogManager.doAPI(location, param);

    }

    @Override
    public void onMapClick(LatLng latLng) {

        // アクティブにあるマーカーの情報ウィンドウを非表示にする
        MarkerSelectedMarkerSet(null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning true consumes the tap, so the map's default centring and info window do not
        // run; CameraMove2Marker does both with its own offset.
        CameraMove2Marker(marker,_CAMERA_DURATION_LONG);

        return true;
    }

    /**
     * Looks for the first stored item whose BLE major and minor strings equal the peripheral's, in
     * the HashMap's iteration order.
     */
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        LogManager.d(peripheral.toString());

        // Guards against scan results arriving before MarkerInit has run.
        if (mMarkerMap == null){
            return;
        }

        JDSTreasureData data = null;

        // peripheralデータから、該当データを引っ張ってくる
        Iterator<JDSTreasureData> ite = mMarkerMap.values().iterator();
        while(ite.hasNext()){
            JDSTreasureData tmpData = ite.next();

            if (StringUtil.isEqual(tmpData.mBLEMajor, peripheral.mMajor) &&
                    StringUtil.isEqual(tmpData.mBLEMinor, peripheral.mMinor)){
                data = tmpData;
                break;
            }
        }

        //　あてはまらなかった
        if (data == null){
            return;
        }

        // 取得rssi値が規定値未満は処理しない
        if (peripheral.mRSSI < data.mBLERSSIMin){
            return;
        }

        // スキャンストップ
        ScanStop();
        Toast.makeText(this, "ScanStop", Toast.LENGTH_SHORT).show();

    }

    private void MapInit(){

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Dismisses the progress dialog before wiring the map, since the map is now ready.
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        MapInitOnReady(map);
    }


    private void MapInitOnReady(GoogleMap map){

        mMap = map;

        mMap.getUiSettings().setMapToolbarEnabled(false);

        // リスナー登録
        mMap.setOnMapClickListener(this);
        // This service receives both map taps and marker taps, which drive selection and camera
        // moves.
        mMap.setOnMarkerClickListener(this);

        mMap.getUiSettings().setMapToolbarEnabled(false);

        UIInit();

        // 情報ウィンドウ初期化
        InfoWindowInit();

        setCameraFirstPos(mMap);

        // Checks with the application context; LocationServiceCheckShowAlertAppSetting is called
        // only when fine location has not been granted.
        if (ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ){

            LocationServiceCheckShowAlertAppSetting();
        }
    }

    public void setCameraFirstPos(GoogleMap map){

    }

}
