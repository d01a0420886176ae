/*
 * Shows treasure spots on a map, one marker per spot built from its downloaded logo, plus a marker
 * for the user's position that is rotated to the compass heading. The map loads asynchronously:
 * onMapReady sets up the listeners, the info window and the first camera position. Separately, the
 * location-settings check started from onConnected clears the markers and runs a background load
 * when it succeeds. mMarkerMap links each marker to its data and is shared by the info window
 * adapter, both info window buttons and the BLE scan callback, which opens a radar screen for a
 * matching, strong enough beacon. Showing a marker's info window records it as mSelectedMarker,
 * and the two buttons read that selection to open the direction screen or the route search.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;

/**
 * Besides the map and marker listeners, it overrides the parent's location hooks
 * (onLocationChangedWGS, onConnected, setCameraFirstPos) and uses its inherited
 * locationTrackEnabled flag and getLatestWGS().
 */
public class JDSTreasureMapActivity extends JDSBLEScanActivity implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
    JDSBLEManager.OnScanCallback {

    /**
     * Request code handed to startResolutionForResult; onActivityResult matches it to know the
     * location-settings dialog has returned.
     */
    private static final int REQUEST_LOCATION = 9004;
    /**
     * Height in dp, converted to pixels, given to the wrapper layout as the info window offset
     * above a marker.
     */
    private static final int MARKER_ICON_HEIGHT = 48;
    /**
     * Animation time in milliseconds for the camera move that follows a marker tap.
     */
    private static final int _CAMERA_DURATION_LONG = 500;
    /**
     * Offset in dp added to the marker's screen y before the camera is centred there, so the
     * camera aims above the marker.
     */
    private static final int _MOVE_CAM_Y_PLUS = -50;

    private GoogleMap mMap;
    private MySupportMapFragment mMapFragment;
    private ViewGroup mInfoWindow;
    private JDSProgressDialog mProgressDialog;
    /**
     * Null until MarkerInit first runs; afterwards it holds only the treasure markers, never the
     * position marker.
     */
    private HashMap<Marker, JDSTreasureData> mMarkerMap;
    private CustomSensor mSensor;

    /**
     * -1 means no heading has arrived yet; SensorUpdate applies a rotation only when the value is
     * zero or more.
     */
    private float mCurrentDirection = -1;
    private Marker mSelectedMarker;
    private Marker mGpsMarker;
    /**
     * Set by DataLoadComplete whatever the load outcome, so every later onResume clears the
     * markers and reloads.
     */
    private boolean mYetLoadData;
    /**
     * Stops a second settings check from starting while one is pending; cleared on SUCCESS or when
     * the REQUEST_LOCATION result comes back.
     */
    private boolean mLocationServiceCheckOSProcessing;

    /**
     * Combined with a null mCurLocation and the parent's locationTrackEnabled to decide the
     * one-time camera move.
     */
    private boolean mMoveFirstCamera = true;
    /**
     * Last fix from onLocationChangedWGS; it stays null until the first fix, and that null state
     * is what marks a fix as the first.
     */
    private WGSLatLon mCurLocation = null;

    /**
     * Calls the parent's overload that takes a layout id and a flag, not super.onCreate(Bundle),
     * so lint's missing-super check is silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("service", "onCreateTreasureService");
        super.onCreate(savedInstanceState, R.layout.activity_treasure_map, false);

        // UI初期化
        SensorInit();
        // Needs the layout set by the parent call above, since it looks up the map fragment by id.
        MapInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // センサーOnResume
        SensorOnResume();

        // False on the first resume, so the first load comes from the settings check and not from
        // here.
        if (mYetLoadData) {
            MarkerInit();
            DataLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // センサーOnPause
        SensorOnPause();
    }


    //=====================================================================
    // 親クラスOverride

    @Override
    public void onLocationChangedWGS(final WGSLatLon location) {

        // Null fixes are dropped, so once mCurLocation is set it never goes back to null.
        if (location == null) return;

        // 初回の位置取得時のみカメラを移動する
        boolean isFirst = mCurLocation == null
                && mMoveFirstCamera
                && locationTrackEnabled;

        // Assigned only after isFirst is computed, so only the first non-null fix can move the
        // camera.
        mCurLocation = location;

        // Moves or creates the position marker; the camera follows only when isFirst is true.
        SensorUpdate(isFirst);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_LOCATION:
                // Cleared before acting on the result, so a later onConnected can start a new
                // check.
                mLocationServiceCheckOSProcessing = false;

                // 位置情報設定ダイアログの結果
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // 位置情報を有効化したらメインの機能にうつる
                        initLocationService();
                        break;
                    case Activity.RESULT_CANCELED:
                        // 位置情報が無いとこの画面では何もできないため、この画面を終了させる
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The parent's handling runs first; the settings check then decides whether data gets
        // loaded.
        super.onConnected(bundle);
        // 位置情報オンチェック
        LocationServiceCheckOSSetting();
    }


    //=====================================================================
    // データ読み込み

    private void DataLoad() {

        // dataArray and imageArray are filled on the worker thread and read on the UI thread in
        // onPostExecute.
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            ArrayList<JDSTreasureData> dataArray;
            ArrayList<Bitmap> imageArray;

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {

                // Blocking progress dialog, dismissed in onPostExecute whether or not the load
                // succeeded.
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureMapActivity.this, JDSTreasureMapActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Hant宝探し情報一覧を取得
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                // A null result is later reported as a network error, while an empty list is
                // reported as no items.
                dataArray = loader.load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);

                // Kept index-aligned with dataArray, one entry per item and null where there is no
                // logo URL or no image, so MarkerSet can pair them by index.
                imageArray = new ArrayList<>();
                // 画像の同期取得
                if (dataArray != null) {
                    for (JDSTreasureData data : dataArray) {

                        Bitmap logo = null;
                        if (!StringUtil.isEmpty(data.LogoImageUrl)) {
                            // Adds a size parameter of 96 to the logo URL before the image is
                            // loaded synchronously on this worker thread.
                            String url = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 48 * 2);
                            logo = JDSImageManager.getInstance().LoadSync(url);
                        }
                        imageArray.add(logo);
                    }
                }

                // The screen-view log is sent from the worker thread on every load; the task
                // always returns true, so the result is not used.
                JDSTreasureMapActivity.this.GPSLogSend();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                // Runs even when dataArray is null; DataLoadComplete tells the failure cases
                // apart.
                JDSTreasureMapActivity.this.DataLoadComplete(dataArray, imageArray);
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    private void DataLoadComplete(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {

        // Set before the checks, so failed or empty loads are also retried on the next resume.
        mYetLoadData = true;

        if (dataArray == null) {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only with a non-null list, so this toast means the server returned no items
        // rather than that the request failed.
        if (CommonUtil.isListEmpty(dataArray)) {
            Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
            return;
        }

        MarkerSet(dataArray, imageArray);
    }

    /**
     * Builds the screen-view GPS log entry and attaches the latest fix when there is one.
     */
    private void GPSLogSend() {

        // GPSログ送信
        Location position = null;
        // With no fix, position stays null and doAPI is called without coordinates.
        if (getLatestWGS() != null) {
            // The Location is only used to carry latitude and longitude; its provider name is left
            // empty.
            position = new Location("");
            WGSLatLon posWgs = getLatestWGS();
            position.setLatitude(posWgs.Lat);
            position.setLongitude(posWgs.Lon);
        }

        JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = JDSGPSLogManager.TYPE.SCREEN;
        param.mScreenName = "スタンプをさがす";
        param.mScreenItemID = "";
        param.mScreenItemName = "";
        JDSGPSLogManager.doAPI(position, param);
    }


    //=====================================================================
    // マップ

    private void MapInit() {

        // Mapローディングプログレス
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureMapActivity.this, JDSTreasureMapActivity.this.ID(), false);
        // Stays visible until onMapReady dismisses it.
        mProgressDialog.show();

        // Mapセット
        mMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
        // onMapReady is called once the map is available, and all map-dependent setup waits for
        // it.
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap goomap) {

        // Mapローディングプログレス
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        MapInitOnReady(goomap);
    }

    /**
     * The order matters: InfoWindowInit and setCameraFirstPos need mMap assigned, and the
     * permission alert comes last so it shows over the ready map.
     */
    private void MapInitOnReady(GoogleMap goomap) {

        mMap = goomap;

        mMap.getUiSettings().setMapToolbarEnabled(false); //マップツールバー無効

        // リスナー設定
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);

        mMap.getUiSettings().setMapToolbarEnabled(false);

        initLocationService();
        UIInit();

        // 吹き出し初期化
        InfoWindowInit();

        // 中心位置設定
        setCameraFirstPos(mMap);

        // 位置情報の権限がない場合、警告を出す
        if(ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Without fine location permission the screen cannot work, so a non-cancelable alert
            // is shown whose only button finishes the activity.
            LocationServiceCheckShowAlertAppSetting();
        }
    }

    /**
     * Sets up the my-location button, which turns tracking back on and animates to the user's
     * position.
     */
    private void UIInit() {

        // マイロケボタン
        findViewById(R.id.imagebutton_mapfunc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WGSLatLon target_position = null;
                // Turns the parent's tracking flag back on before the camera moves.
                locationTrackEnabled = true;

                // The target is clipped through clipLimitedArea unless the real-location build
                // flag replaces it with the raw fix.
                target_position = clipLimitedArea(getLatestWGS());
                if(JDSBuildConfig.isEnableNorikaeUserLocationReal()) target_position = getLatestWGS();

                // A null target, meaning no fix is available, only shows a toast and the camera
                // stays where it is.
                if(target_position != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(target_position.Lat, target_position.Lon)));
                }
                else {
                    Toast.makeText(JDSTreasureMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //=====================================================================
    // センサー

    private void SensorInit() {

        // Each heading reading is stored and the position marker is redrawn without moving the
        // camera.
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float degree) {
                mCurrentDirection = degree;
                SensorUpdate(false);
            }
        });
    }

    private void SensorOnResume() {
        if (mSensor == null) return;
        mSensor.Resume();
    }

    private void SensorOnPause() {
        if (mSensor == null) return;
        mSensor.Pause();
    }

    /**
     * Draws the user's position marker and, on the first fix only, moves the camera. It is reached
     * from both location and heading updates, and does nothing until a location has arrived.
     */
    private void SensorUpdate(boolean isFirst) {

        if (mCurLocation == null) return;
        LatLng pos = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

        // マーカー
        if (mGpsMarker == null) {
            // The marker is created on the first update and then reused, so only one position
            // marker exists.
            MarkerOptions option = new MarkerOptions();
            option.position(pos);
            if (mCurrentDirection >= 0) {
                option.rotation(mCurrentDirection);
            }
            option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
            // The centre anchor makes the heading rotation pivot around the middle of the icon.
            option.anchor(0.5f, 0.5f);
            mGpsMarker = mMap.addMarker(option);
        } else {
            mGpsMarker.setPosition(pos);
            if (mCurrentDirection >= 0) {
                mGpsMarker.setRotation(mCurrentDirection);
            }
        }

        if (isFirst) {
            // Unless the real-location build flag is on, the camera target is clipped through
            // clipLimitedArea rather than taken as is.
            WGSLatLon target_position = clipLimitedArea(mCurLocation);
            if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) target_position = mCurLocation;
            moveCamera(mMap, true, target_position);
        }
    }


    //=====================================================================
    // Marker

    private void MarkerInit() {
        // Old markers are removed from the map before the map object is replaced; otherwise a
        // reload would leave stale markers that no longer map to data.
        if (mMarkerMap != null) {
            for (Marker marker : mMarkerMap.keySet()) {
                marker.remove();
            }
        }
        mMarkerMap = new HashMap<>();
    }

    /**
     * Adds one marker per data item and records it in mMarkerMap. It relies on imageArray having
     * the same length as dataArray, as DataLoad builds it.
     */
    private void MarkerSet(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {

        //Default icon
        Bitmap bitmap_default = ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);

        Bitmap iconImage;
        for (int idx = 0; idx < dataArray.size(); idx++) {

            final JDSTreasureData data = dataArray.get(idx);

            // アイコン画像作成
            Bitmap image = imageArray.get(idx);
            // Items with no downloaded logo fall back to the app icon scaled to 96x96.
            iconImage = (image != null) ? image : bitmap_default;
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(MarkerBitmap2Icon(iconImage));

            // マーカー作成
            MarkerOptions option = new MarkerOptions();
            // The marker title is set here too, but the custom adapter draws its own title from
            // the data.
            option.position(data.mLatLon.toLatLng());
            option.title(data.mName);
            option.icon(icon);
            option.draggable(false);

            // マーカー追加
            Marker marker = mMap.addMarker(option);

            // ID対応するハッシュ参照
            mMarkerMap.put(marker, data);
        }
    }

    /**
     * Renders the marker layout off screen into a bitmap that can be used as a marker icon.
     */
    private Bitmap MarkerBitmap2Icon(Bitmap base) {

        // アイコンレイアウト取得
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // サムネ画像
        final View layout = inflater.inflate(R.layout.view_treasure_marker, null);

        ImageView imageview = (ImageView) layout.findViewById(R.id.imageview);
        imageview.setImageBitmap(base);

        // Bitmap変換
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(
                layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN); //背景色を設定
        Drawable bgDrawble = layout.getBackground();
        if (bgDrawble != null)
            bgDrawble.draw(canvas); //背景を描画
        layout.draw(canvas);

        return bitmap;
    }


    //=====================================================================
    // Selectedマーカー

    private void MarkerSelectedMarkerSet(Marker marker) {
        // The previous marker's window is hidden before the selection is replaced; a null marker
        // clears the selection.
        if (mSelectedMarker != null) {
            mSelectedMarker.hideInfoWindow();
        }

        mSelectedMarker = marker;
    }


    //=====================================================================
    // InfoWindow

    private void InfoWindowInit() {
        // Must run after mMap is assigned; the wrapper layout uses it to place the info window and
        // route touches to it.
        mMapFragment.mMapWrapperLayout.init(mMap, 96);

        // レイアウト生成
        mInfoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.view_treasure_infowindow, null);

        // 宝探し画面へ
        final View button_treasure = mInfoWindow.findViewById(R.id.button_treasure);
        // The map shows an info window as a static image, so a button inside it cannot take taps
        // itself; this listener together with ClickableViewAdd lets the wrapper layout forward
        // touches to it.
        button_treasure.setOnTouchListener(new OnInfoWindowElemTouchListener(button_treasure, mMapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionTreasure();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button_treasure);

        // ルート検索を行う
        final View button_routesearch = mInfoWindow.findViewById(R.id.button_routesearch);
        button_routesearch.setOnTouchListener(new OnInfoWindowElemTouchListener(button_routesearch, mMapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionRouteSearch();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button_routesearch);

        //InfoWindowAdapter
        GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // Never used while getInfoWindow returns a view; when both return null the map
                // falls back to its default window.
                return null;
            }

            @Override
            public ViewGroup getInfoWindow(final Marker marker) {

                //情報を取得できなかったら終了
                final JDSTreasureData data = mMarkerMap.get(marker);
                if (data == null) return null;

                //Title
                ((TextView) mInfoWindow.findViewById(R.id.textview_title)).setText(data.mName);

                //Button
                mInfoWindow.findViewById(R.id.button_treasure).setPressed(false);
                mInfoWindow.findViewById(R.id.button_routesearch).setPressed(false);

                //InfoWindow
                mMapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow, CommonUtil.DPToPX(JDSTreasureMapActivity.this, MARKER_ICON_HEIGHT));

                //選択されたマーカーセット
                MarkerSelectedMarkerSet(marker);

                return mInfoWindow;
            }
        };

        //InfoWindowAdaoterセット
        mMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    /**
     * Nothing happens for a null marker or for one whose window is already open.
     */
    private void InfoWindowShow(Marker marker) {
        if (marker == null) return;
        if (marker.isInfoWindowShown()) return;
        marker.showInfoWindow();
    }

    /**
     * Opens the direction screen for the selected spot, starting from the current fix and heading.
     */
    private void InfoWindowActionTreasure() {
        LogManager.d("");

        JDSTreasureData data = mMarkerMap.get(mSelectedMarker);
        // This needs a fix received by this screen, not the parent's latest fix; without one only
        // a toast is shown.
        if (mCurLocation == null) {

            Toast.makeText(this, getString(R.string.treasure_use_location_service_message) , Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, JDSTreasureDirectionActivity.class);
        intent.putExtra("FROM_LATLON", mCurLocation.toString());
        // The heading is passed as is, -1 if no heading has been read yet.
        intent.putExtra("DIRECTION", mCurrentDirection);
        intent.putExtra("DATA", data);
        startIntent(intent, true, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * Opens the route search from the user's clipped latest position to the selected spot.
     */
    private void InfoWindowActionRouteSearch() {
        LogManager.d("");

        // The destination comes from the marker last recorded by the info window adapter.
        JDSTreasureData data = mMarkerMap.get(mSelectedMarker);

        //経路検索画面へ
        {
            Intent intent = new Intent(this, NorikaeTouchActivity.class);
            intent.putExtra("FROM_NAME", getString(R.string.common_mypos));                //NAME
            // If clipLimitedArea returns null for a missing location, toString throws here;
            // unlike the treasure button, this path has no location check.
            intent.putExtra("FROM_LATLON", clipLimitedArea(getLatestWGS()).toString());//LATLON
            intent.putExtra("TO_NAME", data.mName);
            intent.putExtra("TO_LATLON", data.mLatLon.toString());
            JDSIntentUtil.setTimeTypeInteger(intent, TimeType.DEPARTING); //TimeType   出発日時
            // Departure time is set to now.
            JDSIntentUtil.setCalendarInteger(intent, Calendar.getInstance());
            intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);
        }
    }


    //=====================================================================
    // 親クラスOverride

    @Override
    public void setCameraFirstPos(GoogleMap goomap) {

        // Under the real-location flag, tracking is switched off and the camera goes straight to
        // the raw latest fix; otherwise the parent picks the start position.
        if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
            locationTrackEnabled = false;
            moveCamera(goomap, false, getLatestWGS());

        } else {
            super.setCameraFirstPos(goomap);
        }
    }


    //=====================================================================
    // CameraMove

    private void CameraMove2Marker(final Marker marker, int duration) {
        if (marker == null) {
            LogManager.e("marker is null.");
            return;
        }

        Point target = mMap.getProjection().toScreenLocation(marker.getPosition());
        target.y += CommonUtil.DPToPX(JDSTreasureMapActivity.this, _MOVE_CAM_Y_PLUS);
        LatLng targetLatlng = mMap.getProjection().fromScreenLocation(target);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(targetLatlng), duration, new GoogleMap.CancelableCallback(){

            @Override
            public void onCancel(){
            }

            @Override
            public void onFinish(){

                // Opened only on finish; if the animation is cancelled, the window stays closed.
                InfoWindowShow(marker);
            }

        });
    }


    //====================================================================
    // GoogleMap.OnMapClickListener

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map drops the selection and hides any open window.
        MarkerSelectedMarkerSet(null);
    }


    //====================================================================
    // GoogleMap.OnMarkerClickListener

    @Override
    public boolean onMarkerClick(final Marker marker) {

        CameraMove2Marker(marker, _CAMERA_DURATION_LONG);

        // Returning true stops the map's default centring and window opening, so the window
        // appears only after the offset animation.
        return true;
    }


    //====================================================================
    // JDSBLEManager.OnScanCallback

    @Override
    public void onScan(JDSBLEPeripheral peripheral) {

        LogManager.d(peripheral.toString());

        // Scans that arrive before the first MarkerInit are ignored.
        if (mMarkerMap == null) return;

        JDSTreasureData data = null;
        Collection<JDSTreasureData> dataCollection = mMarkerMap.values();
        // A linear search for the first spot whose BLE major and minor both match the beacon.
        for (JDSTreasureData tselem : dataCollection) {
            if (!StringUtil.isEqual(tselem.mBLEMajor, peripheral.mMajor)) continue;
            if (!StringUtil.isEqual(tselem.mBLEMinor, peripheral.mMinor)) continue;
            data = tselem;
            break;
        }
        if (data == null) return;

        // A beacon weaker than the spot's minimum is ignored. For example, with a minimum of -70,
        // a reading of -80 returns here and -60 goes on.
        if (peripheral.mRSSI < data.mBLERSSIMin) return;

        //検知したらスキャンマネージャを終了させる
        ScanStop();

        // レーダー起動
        Intent intent = new Intent(this, JDSTreasureRadarActivity.class);
        intent.putExtra("DATA", data);
        startIntent(intent, true, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    //位置情報の利用を促すダイアログを表示し、OKで画面を終了する
    private void LocationServiceCheckShowAlertAppSetting() {

        // Not cancelable, so the OK button, which finishes the activity, is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setMessage(getString(R.string.treasure_use_location_service_message));

        builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JDSTreasureMapActivity.this.finish();

            }
        });
        builder.show();
    }

    /**
     * Asks the location settings API whether high-accuracy updates at one-second intervals are
     * possible. If they are, it loads data; if the user must change settings, it opens the system
     * dialog.
     */
    private void LocationServiceCheckOSSetting() {

        // Repeated onConnected calls are ignored while a check or its dialog is still pending.
        if (mLocationServiceCheckOSProcessing) return;
        mLocationServiceCheckOSProcessing = true;

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();     // 位置情報設定を促すダイアログを表示するためのBuilderをビルドする

        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(GoogleAPIClient(), builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult)
            {
                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode())
                {
                    // Markers are cleared before loading, so a repeated check cannot leave
                    // duplicates.
                    case LocationSettingsStatusCodes.SUCCESS:// SUCCESSの場合はマーカーを初期化してデータを読み込む
                        JDSTreasureMapActivity.this.MarkerInit();
                        JDSTreasureMapActivity.this.DataLoad();
                        mLocationServiceCheckOSProcessing = false;
                        break;
                    // The flag stays set until onActivityResult receives REQUEST_LOCATION; other
                    // status codes get no action here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // RESOLUTION_REQUIREDの場合は位置情報を有効にするダイアログを表示する
                        try
                        {
                            // 結果はonActivityResultで受け取る
                            status.startResolutionForResult(JDSTreasureMapActivity.this, JDSTreasureMapActivity.REQUEST_LOCATION);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                            // If the dialog cannot be started, the error is only logged.
                            e.printStackTrace();
                        }
                }
            }
        });
    }
}
