/*
 * Shows the result of a transit route search on a Google map. It draws start and destination
 * markers, one polyline and set of station markers per route segment, a header with times, fare
 * and transfer count, and a current-position marker that turns with the compass heading. onCreate
 * copies the launching intent's origin and destination into a NorikaeRouteFinder and then asks for
 * the map asynchronously. Markers and the route search start only in onMapReady, because both need
 * mMap. DataLoadRoute runs the search off the UI thread and then hands route 0 to DataLoadPath,
 * which builds that route's result and passes it to HeaderUpdate and MapUpdate. The next/previous
 * buttons and the detail screen's result change mCurRouteNo and call DataLoadPath again, while a
 * time change rewrites the intent's time and reruns the whole search.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UI.MapFuncButton;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSet;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Implements OnMapReadyCallback so the map fragment can hand back its GoogleMap. Every field that
 * touches mMap is used only after onMapReady has stored it.
 */
public class NorikaeMapActivity extends CommonActivity implements OnMapReadyCallback {

    /**
     * Request code for launching the detail screen; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int NORIKAE_MAP_REQ_CODE = 901;
    private JDSProgressDialog mProgressDialog;
    private GoogleMap mMap;
    /**
     * Created on the first location fix and afterwards only moved and rotated, so one
     * current-position marker exists at a time.
     */
    private Marker mGpsMarker = null;

    /**
     * Overlays of the route currently drawn. MapUpdate removes every element before drawing
     * another route, so switching routes does not pile up lines or station markers.
     */
    private List<Polyline> mPolylines;
    private List<Marker> mStationMarkers;

    /**
     * Zero-based index into the finder's results; the title shows it as routeNo + 1.
     */
    private int mCurRouteNo = 0;
    /**
     * -1 means no heading has arrived yet. SensorUpdate treats any negative value as "draw
     * unrotated".
     */
    private float mCurrentDirection = -1;
    /**
     * Stays null until the first location callback; SensorUpdate does nothing while it is null.
     */
    private WGSLatLon mCurLocation = null;
    private CustomSensor mCustomSensor;
    private NorikaeRouteFinder mNorikaeRoute;  //ヘッダ部で利用
    private JDSNorikaeRouteResult mCurRouteResult; //マップ描画に利用
    /**
     * Static hand-off that the detail button sets just before starting the detail screen, so that
     * screen sees the same finder instance with its loaded results.
     */
    public static NorikaeRouteFinder sNorikaeRouteFroDetail; //詳細表示に利用
    private MapFuncButton mMapFuncButton;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_norikae_map);

        //ルートデータ読み込み前はフッタを隠す
        findViewById(R.id.layout_control).setVisibility(View.INVISIBLE);

        // DataInit fails when the extras are missing or lack TO_LATLON or TO_NAME. The activity
        // then closes without setting up header, map or sensor. MapInit only requests the map, so
        // onMapReady runs later, after SensorInit has created mCustomSensor.
        if (!DataInit()){
            finish();
            return;
        }

        HeaderInit();
        MapInit();
        SensorInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the detail screen, so each visit is
        // reported as a screen view.
        JDSTrackingManager.getInstance().sendScreenName("経路マップ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Heading updates are tied to the foreground: sensor listening resumes here and pauses in
        // onPause.
        mCustomSensor.Resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCustomSensor.Pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NORIKAE_MAP_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                // A result without TYPE counts as a route selection. A missing NUM keeps the
                // current route, which is then redrawn.
                int type = data.getIntExtra("TYPE", ParamType.RouteNo.ordinal());
                switch (ParamType.values()[type]) {
                    case RouteNo:
                        mCurRouteNo = data.getIntExtra("NUM", mCurRouteNo);
                        DataLoadPath(mCurRouteNo);
                        break;
                    // NUM is a minute offset applied by TimeChangeSet. For example, 30 with a
                    // stored 10:00 searches from 10:30. The index goes back to 0 because DataInit
                    // builds a new finder whose results replace the old ones, and DataLoadRoute
                    // searches again.
                    case TimeChange:
                        int timetype = data.getIntExtra("NUM", 0);
                        mCurRouteNo = 0;
                        TimeChangeSet(timetype);
                        DataInit();
                        DataLoadRoute();
                        break;
                }
            }
        }
    }


    @Override
    public void onLocationChangedWGS(WGSLatLon latlon) {
        // Null fixes are dropped, keeping the last known position.
        if (latlon == null) return;
        mCurLocation = latlon;

        // false: tracking the position never moves the camera, so the user's pan and zoom are
        // kept.
        SensorUpdate(false);
    }


    //センサーのセットアップ
    private void SensorInit() {
        mCustomSensor = new CustomSensor(this);
        // Each heading callback redraws the marker with the last known location; before the first
        // fix SensorUpdate returns without drawing.
        mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                mCurrentDirection = direction;
                SensorUpdate(false);
            }
        });
    }

    //センサー更新
    private void SensorUpdate(boolean needMoveCamera) {
        if (mCurLocation == null) return;

        LatLng latLng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

        // Without the function button the heading is always usable. With it, the marker is kept
        // unrotated while the button is in ROTATE mode.
        boolean enableDirection = true;
        if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()) {
            //地図機能ボタンを備えているなら、地図の方位に合わせるモードの時以外だけ方位が使用可能
            enableDirection = (mMapFuncButton.getState() != MapFuncButton.STATE.ROTATE);
        }

        if (mGpsMarker == null) {
            //現在地マーカーの生成
            MarkerOptions opt = new MarkerOptions();
            opt.position(latLng);
            // Rotation is applied only when a heading exists and is allowed; otherwise the icon is
            // drawn at rotation 0.
            if (mCurrentDirection >= 0f && enableDirection) {
                opt.rotation(mCurrentDirection);
            } else {
                opt.rotation(0f);
            }
            opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
            // Centre anchor puts the icon's middle on the position, so it rotates around the exact
            // point.
            opt.anchor(0.5f, 0.5f);
            mGpsMarker = mMap.addMarker(opt);


        } else {
            //更新
            mGpsMarker.setPosition(latLng);
            if (mCurrentDirection >= 0f && enableDirection) {
                mGpsMarker.setRotation(mCurrentDirection);
            } else {
                mGpsMarker.setRotation(0f);
            }
        }

        // Moves the camera to the current position only when the caller asks for it.
        if (needMoveCamera){
            moveCamera(mMap, true, new WGSLatLon(latLng.latitude, latLng.longitude));
        }

        if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()) {
            // Keeps the function button in step with the latest position and heading, under the
            // same flag that decided whether mMapFuncButton was set up.
            mMapFuncButton.update(mCurLocation, mCurrentDirection);
        }
    }

    /**
     * マップのセットアップ
     */
    private void MapInit() {
        // The dialog covers the wait for the map and is dismissed in onMapReady.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        mProgressDialog.show();
        //マップセットアップ
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
        // onMapReady is called back once the GoogleMap exists; nothing that uses mMap may run
        // before it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        MapInitOnReady(map);
    }

    private void MapInitOnReady(GoogleMap map) {
        mMap = map;
        // Hides the map toolbar, so tapping a marker shows no extra toolbar buttons.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        //初期センタリング
        WGSLatLon latLonJapanCenter = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));
        // Starts on the default centre from string resources without animation; the route's bounds
        // are animated to later, once a route is drawn.
        moveCamera(mMap, false, latLonJapanCenter);

        //GoogleMap以外の地図を使う場合の初期化
        OriginalOnlineMapTileInit(mMap);
        // The steps that follow need mMap. MarkerInit also needs the finder that DataInit filled,
        // and DataLoadRoute comes last so the route is drawn on a prepared map.
        OSMCopyrightInit((JDSTextView) findViewById(R.id.textview_osm_copyright));

        //現在地の監視開始
        initLocationService();

        //地図操作ボタンの設定
        FuncButtonInit();

        //マーカーのセットアップ
        MarkerInit();

        //経路データの読み込み開始
        DataLoadRoute();
    }

    /**
     * マップの更新
     */
    private void MapUpdate() {

        //古い経路線を削除
        if (mPolylines != null) {
            // Removes the previous route's lines from the map; clearing the list alone would leave
            // them drawn.
            for (Polyline polyline : mPolylines) {
                polyline.remove();
            }
        }

        //古い駅マーカーを削除
        if (mStationMarkers != null) {
            for (Marker marker : mStationMarkers) {
                marker.remove();
            }
        }

        // Fresh lists, filled again by the loop below and read by MapSetBoundingBox.
        mStationMarkers = new ArrayList<>();
        mPolylines = new ArrayList<>();

        //新しい経路線と駅マーカーを表示
        for (GpSetList list : mCurRouteResult.GpSetLists) {

            // Geodesic lines follow the great-circle path between points rather than a straight
            // screen line.
            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);
            BitmapDescriptor stationBmp = null;
            boolean isStationSignAnchorCenter = false;

            // A segment without a type is skipped entirely: no line and no station markers.
            if (list.Type == null) {
                continue;
            }

            // Chooses the station icon, line colour and width per mode. Taxi, walk, car and
            // bicycle set no icon, so they get no station markers. Walk, car and bicycle lines are
            // 15 wide instead of 20. Only rail icons are centred; the others keep the default
            // bottom-centre anchor.
            switch (list.Type) {
                case Bus:
                    stationBmp = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop);
                    polylineOptions.color(-855689904);
                    polylineOptions.width(20.0f);
                    break;
                case Rail:
                    stationBmp = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_station);
                    polylineOptions.color(-855689904);
                    polylineOptions.width(20.0f);
                    isStationSignAnchorCenter = true;
                    break;
                case Ferry:
                    stationBmp = BitmapDescriptorFactory.fromResource(R.drawable.ico_ferry);
                    polylineOptions.color(-855689904);
                    polylineOptions.width(20.0f);
                    break;
                case Taxi:
                    polylineOptions.color(-16364);
                    polylineOptions.width(20.0f);
                    break;
                case Walk:
                case Car:
                case Bicycle:
                    polylineOptions.color(-872387329);
                    polylineOptions.width(15.0f);
                    break;
                default:
                    polylineOptions.color(-855689904);
                    polylineOptions.width(20.0f);
                    break;

            }

            // Position counter used to tell the first and last point of the segment apart.
            int curPointIndex = 0;
            int allPointCount = list.GpSets.size();
            for (GpSet gp : list.GpSets) {
                polylineOptions.add(gp.LatLon.toLatLng());

                // On KTP builds only a segment's two end points can get a station marker. A
                // five-point segment marks indices 0 and 4. Other builds mark every point that
                // carries a station.
                if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN) {
                    if (curPointIndex == 0 || curPointIndex == (allPointCount - 1)) {
                        // A marker needs both a station on the point and an icon for the mode.
                        if (gp.Station != null && stationBmp != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(gp.LatLon.toLatLng());
                            // The station is translated for the marker title shown in its info
                            // window.
                            String localizedName = JDSTranslateDataManager.getInstance().localizedString(gp.Station);
                            markerOptions.title(localizedName);
                            markerOptions.icon(stationBmp);
                            if (isStationSignAnchorCenter) {
                                markerOptions.anchor(0.5f, 0.5f);
                            }
                            mStationMarkers.add(mMap.addMarker(markerOptions));
                        }
                    }
                } else {
                    if (gp.Station != null && stationBmp != null) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(gp.LatLon.toLatLng());
                        String localizedName = JDSTranslateDataManager.getInstance().localizedString(gp.Station);
                        markerOptions.title(localizedName);
                        markerOptions.icon(stationBmp);
                        if (isStationSignAnchorCenter) {
                            markerOptions.anchor(0.5f, 0.5f);
                        }
                        mStationMarkers.add(mMap.addMarker(markerOptions));
                    }

                }

                curPointIndex++;

            }

            // The line is added after all its points are collected. Z-index 100 draws it above map
            // shapes with a lower z-index.
            Polyline polyline = mMap.addPolyline(polylineOptions);
            polyline.setZIndex(100.0f);
            // Each line is kept so the next MapUpdate can remove it; MapSetBoundingBox then frames
            // the new route.
            mPolylines.add(polyline);
        }

        // バウンド生成
        MapSetBoundingBox();
    }

    /**
     * バウンド設定
     */
    private void MapSetBoundingBox() {
        // Bounds cover origin, destination and station markers; polyline vertices themselves are
        // not added.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // A null origin, possible when it came from the current position, is left out of the
        // bounds.
        if (mNorikaeRoute.mParamLatLngFrom != null) {
            builder.include(mNorikaeRoute.mParamLatLngFrom.toLatLng());
        }
        if (mNorikaeRoute.mParamLatLngTo != null) {
            builder.include(mNorikaeRoute.mParamLatLngTo.toLatLng());
        }
        if (mStationMarkers != null) {
            for (Marker marker : mStationMarkers) {
                builder.include(marker.getPosition());
            }
        }

        // 100 pixels of padding keep edge markers off the screen border while the camera animates
        // to the bounds.
        int padding = 100;
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));

    }


    //渡されたデータを元にルートファインダーの各種設定
    private boolean DataInit() {

        // Returns false when required extras are missing, which makes onCreate finish the
        // activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return false;
        if (!bundle.containsKey("TO_LATLON")) return false;
        if (!bundle.containsKey("TO_NAME")) return false;

        //ルート情報の作成
        {
            // Each call builds a new finder, so calling it again from onActivityResult discards
            // earlier results.
            mNorikaeRoute = new NorikaeRouteFinder();

            mNorikaeRoute.mParamNameTo = bundle.getString("TO_NAME");
            mNorikaeRoute.mParamNameToNoLocalize = bundle.getString("TO_NAME_NO_LOCALIZE");
            // The destination arrives as a single string that the WGSLatLon constructor parses.
            mNorikaeRoute.mParamLatLngTo = new WGSLatLon(bundle.getString("TO_LATLON"));

            // Without FROM_LATLON the origin is the current position. It gets a localized display
            // name plus the Japanese-resource name for the non-localized field, and its coordinate
            // is the latest fix passed through clipLimitedArea.
            if (!bundle.containsKey("FROM_LATLON")) {
                mNorikaeRoute.mParamNameFrom = getString(R.string.common_mypos);
                mNorikaeRoute.mParamNameFromNoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_mypos);

                // 出発地が現在地の場合はエリアチェックする
                mNorikaeRoute.mParamLatLngFrom = clipLimitedArea(getLatestWGS());

            } else {
                mNorikaeRoute.mParamNameFrom = bundle.getString("FROM_NAME");
                mNorikaeRoute.mParamNameFromNoLocalize = bundle.getString("FROM_NAME_NO_LOCALIZE");
                mNorikaeRoute.mParamLatLngFrom = new WGSLatLon(bundle.getString("FROM_LATLON"));
            }


            // Station ids are optional; when absent the finder keeps its own values.
            if (bundle.containsKey("FROM_NR")) {
                mNorikaeRoute.mParamEkiFrom = bundle.getString("FROM_NR");
            }

            if (bundle.containsKey("TO_NR")) {
                mNorikaeRoute.mParamEkiTo = bundle.getString("TO_NR");
            }

            // Time and time type come from the intent. TimeChangeSet writes the shifted time back
            // into the same intent, so a later DataInit picks it up.
            mNorikaeRoute.mParamTargetTime = JDSBundleUtil.getCalendarInteger(bundle);
            mNorikaeRoute.mParamTimeType = JDSBundleUtil.getTimeTypeInteger(bundle);
            // The walk flag is only set when present; otherwise the finder's default stays.
            if (bundle.containsKey("WITH_WALK_ROUTE")) {
                mNorikaeRoute.mParamWithWalk = bundle.getBoolean("WITH_WALK_ROUTE");
            }

        }

        return true;
    }

    //データのロード
    @SuppressLint("NewApi")
    private void DataLoadRoute() {

        // Runs on THREAD_POOL_EXECUTOR, so it does not queue behind other tasks on the serial
        // executor.
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // onPostExecute checks this dialog's isShowing() to tell whether the user
                // dismissed it during the search.
                dialog = new JDSProgressDialog(NorikaeMapActivity.this, true);
                dialog.show();
            }


            @Override
            protected Boolean doInBackground(Void... params) {

                // The search runs here, blocking the background thread only.
                Boolean ret = mNorikaeRoute.load(getApplicationContext());

                // With company links enabled, the task also blocks until the company list update
                // ends, so results appear only after both are done.
                if (JDSBuildConfig.isEnableRouteCompanyLink()) {
                    //連携会社リストの更新が終わるまで待つ
                    CompanyLinkDataManager.getInstance().update(NorikaeMapActivity.this);
                    CompanyLinkDataManager.getInstance().waitUpdateProcess();
                }

                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // A dialog no longer showing means the user dismissed it. The activity then
                    // finishes and the result is dropped.
                    if (dialog.isShowing()) {

                        if (result) {
                            //正常に経路データを取得
                            //地図下部のコントロールの表示
                            findViewById(R.id.layout_control).setVisibility(View.VISIBLE);
                            // Shows the footer hidden in onCreate and draws the first route.
                            DataLoadPath(0);
                        } else {
                            //経路データの取得に失敗
                            Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        //ユーザーがプログレスダイアログを解除した場合はActivityごと終了
                        finish();
                    }

                    // Any exception in this step, for example from a closing activity, is caught
                    // and ignored.
                    dialog.dismiss();
                } catch (Exception ignored) {

                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //経路データの最終確定しマップに描画
    @SuppressLint("NewApi")
    private void DataLoadPath(final int routeNo) {

        new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NorikaeMapActivity.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Builds the route with true; HeaderUpdate asks for the same route with false. The
                // field is written on the worker thread and read by MapUpdate only after
                // onPostExecute.
                mCurRouteResult = mNorikaeRoute.Result(getApplicationContext(), routeNo, true);
                return mCurRouteResult != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // On success the header and map update even if the dialog was dismissed. On
                    // failure the toast appears only while the dialog is still showing.
                    if (result) {
                        HeaderUpdate(routeNo);
                        MapUpdate();

                    } else {
                        if (dialog.isShowing()) {
                            Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                        }

                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // ヘッダー情報設定
    private void HeaderInit() {
        ImageButton imageButtonNorikaeDetial = (ImageButton) findViewById(R.id.imageButtonNorikaeDetail);
        imageButtonNorikaeDetial.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Intent intent;
                // The build config picks one of two detail screens. Both get the current route
                // number and the finder through the static field, and their result comes back in
                // onActivityResult.
                if (JDSBuildConfig.isEnableRouteDetail2()) {
                    intent = new Intent(NorikaeMapActivity.this, NorikaeDetailActivity2.class);
                } else {
                    intent = new Intent(NorikaeMapActivity.this, NorikaeDetailActivity.class);
                }
                intent.putExtra("NUM", mCurRouteNo); //デフォルトルート番号を渡す
                sNorikaeRouteFroDetail = mNorikaeRoute; //検索インスタンスを渡す
                startActivityForResult(intent, NORIKAE_MAP_REQ_CODE);

            }
        });


        ImageButton imageButtonNorikaeNext = (ImageButton) findViewById(R.id.imageButtonNorikaeNext);
        imageButtonNorikaeNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment changes the field, and the result is bounded by
                // CommonUtil.roundInt with 0 and ResultCount() - 1 as limits before the route is
                // reloaded.
                mCurRouteNo = CommonUtil.roundInt(++mCurRouteNo, 0, mNorikaeRoute.ResultCount() - 1);
                DataLoadPath(mCurRouteNo);
            }
        });

        // 経路戻るボタンの有無を判定
        if (getResources().getBoolean(R.bool.enable_route_backbutton)) {
            int px = 10;
            int navi_button_padding = CommonUtil.DPToPX(this, px);
            int navi_button_margin = CommonUtil.DPToPX(this, px);

            // イメージボタンサイズを変更する
            findViewById(R.id.imageButtonNorikaeDetail).setPadding(navi_button_padding, navi_button_padding, navi_button_padding, navi_button_padding);

            // イメージボタンマージンを設定する
            ViewGroup.MarginLayoutParams paramLeft = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeDetail).getLayoutParams();
            paramLeft.setMargins(0, navi_button_margin, CommonUtil.DPToPX(this, 6), navi_button_margin);

            ViewGroup.MarginLayoutParams paramLeft2 = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeBefore).getLayoutParams();
            paramLeft2.setMargins(0, navi_button_margin, CommonUtil.DPToPX(this, 6), navi_button_margin);

            ViewGroup.MarginLayoutParams paramRight = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeNext).getLayoutParams();
            paramRight.setMargins(0, navi_button_margin, CommonUtil.DPToPX(this, 6), navi_button_margin);

            ImageButton imageButtonNorikaeBefore = (ImageButton) findViewById(R.id.imageButtonNorikaeBefore);
            imageButtonNorikaeBefore.setVisibility(View.VISIBLE);
            imageButtonNorikaeBefore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the next button with a pre-decrement and the same 0 to ResultCount()
                    // - 1 limits.
                    mCurRouteNo = CommonUtil.roundInt(--mCurRouteNo, 0, mNorikaeRoute.ResultCount() - 1);
                    DataLoadPath(mCurRouteNo);
                }
            });

        }

        ((TextView) findViewById(R.id.labelNorikaeTime)).setText("");
        ((TextView) findViewById(R.id.labelNorikaeYen)).setText("");
        ((ImageView) findViewById(R.id.imageViewForOsusume)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imageViewForOsusume2)).setVisibility(View.INVISIBLE);

    }

    /**
     * ヘッダの更新
     */
    private void HeaderUpdate(int routeNo) {

        // A null result logs an error and leaves the header as it was.
        JDSNorikaeRouteResult rr = mNorikaeRoute.Result(getApplicationContext(), routeNo, false);
        if (rr == null) {
            LogManager.e("rr == null");
            return;
        }

        // KTP表示の有無
        boolean isKtpRoute = false;
        ImageView imageViewKtpIcon = (ImageView) findViewById(R.id.imageViewKtpIcon);
        imageViewKtpIcon.setVisibility(View.INVISIBLE);
        // The KTP icon shows when any segment is flagged; a null flag counts as false.
        if (rr.NorikaePath != null && rr.NorikaePath.getRoutes() != null) {
            for (Route route : rr.NorikaePath.getRoutes()) {
                if (route.getIsKTP() != null && route.getIsKTP()) {
                    isKtpRoute = true;
                }
            }
            if (isKtpRoute) {
                imageViewKtpIcon.setVisibility(View.VISIBLE);
            }
        }

        String mTextFare = "";
        String mTextFare2 = "";
        String mTextSplit = "";
        // Walk-only results show the distance of the first segment list. Car results add the taxi
        // fare when it is positive, with a rough-fare prefix for OSM results; bicycle and walk
        // results get their route label instead.
        if (rr.IsWalkOnly) {
            GpSetList gl = rr.GpSetLists.get(0);
            if (rr.IsUseCar) {
                if (gl.TaxiFare > 0) {
                    mTextFare = (rr.IsOSM ? getString(R.string.rough_fare) + " " : "") + StringUtil.formattedNumber(gl.TaxiFare) + getString(R.string.common_yen) + " " + StringUtil.formattedNumber((int) gl.DistanceMeter) + "m";
                } else {
                    mTextFare = StringUtil.formattedNumber((int) gl.DistanceMeter) + "m";
                }
            } else if (rr.IsBicycle) {
                mTextFare = getString(R.string.common_bicycle_route) + " " + StringUtil.formattedNumber((int) gl.DistanceMeter) + "m";
            } else {
                mTextFare = getString(R.string.common_walking_route) + " " + StringUtil.formattedNumber((int) gl.DistanceMeter) + "m";
            }

        } else {
            // For example, fare 500 with preFareDeltaDiscount -50 gives a discounted text of 450.
            // On Hakodate and Nanae builds a negative postFareDeltaDiscount overrides it.
            if (rr.NorikaePath.getFare() > 0) {
                if (rr.preFareDeltaDiscount() < 0) {
                    mTextFare2 = StringUtil.formattedNumber(rr.NorikaePath.getFare() + rr.preFareDeltaDiscount()) + getString(R.string.common_yen);
                }

                if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
                    if (rr.postFareDeltaDiscount() < 0) {
                        mTextFare2 = StringUtil.formattedNumber(rr.NorikaePath.getFare() + rr.postFareDeltaDiscount()) + getString(R.string.common_yen);
                    }
                }

                mTextFare = StringUtil.formattedNumber(rr.NorikaePath.getFare()) + getString(R.string.common_yen);
            }
            // A split count of 3 shows 2 transfers; a count of 1 or less shows none.
            if (rr.norikaeCountUseSplit() > 1) {
                mTextSplit = getString(R.string.common_norikae) + (rr.norikaeCountUseSplit() - 1) + getString(R.string.common_norikae_step);
            }
        }

        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu){
            //名古屋の場合は割引データがあったとしても表示はしない
            mTextFare2 = "";
        }

        TextView viewFare;
        TextView viewDuration;
        // A discounted fare switches to the second layout with its note. In both layouts
        // viewDuration receives the fare text and viewFare the time text.
        if (mTextFare2.length() > 0) {
            //特殊割引表示
            findViewById(R.id.layoutNormal).setVisibility(View.GONE);
            findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            viewFare = (TextView) findViewById(R.id.labelNorikaeTime2);
            viewDuration = (TextView) findViewById(R.id.labelNorikaeYen2);

            TextView labelNote = (TextView) findViewById(R.id.labelNote);
            labelNote.setText(R.string.discount_note);

        } else {
            //通常表示
            findViewById(R.id.layoutNormal).setVisibility(View.VISIBLE);
            findViewById(R.id.layout2).setVisibility(View.GONE);
            viewFare = (TextView) findViewById(R.id.labelNorikaeTime);
            viewDuration = (TextView) findViewById(R.id.labelNorikaeYen);

        }

        // 料金表示
        if (mTextFare2.length() > 0) {
            // Discount format: fare, the discounted fare in brackets, then the transfer text.
            viewDuration.setText(mTextFare + "(" + mTextFare2 + ") " + mTextSplit);

        } else {
            viewDuration.setText(mTextFare + " " + mTextSplit);
        }

        // 英語の場合サイズ調整
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
            viewDuration.setTextSize(10);
        }

        Date dtFrom;
        Date dtTo;
        // Walk-only routes take their times from the finder. Other routes use the first segment's
        // departure and the result's arrival time.
        if (rr.IsWalkOnly) {
            dtFrom = mNorikaeRoute.timeOnlyWalkDeparting;
            dtTo = mNorikaeRoute.timeOnlyWalkArriving;
        } else {
            dtFrom = rr.NorikaePath.getRoutes().get(0).getFromDateTime();
            dtTo = rr.ArrTime;
        }

        // 時間表示
        SimpleDateFormat sdf;
        // Clock times use the 24-hour HH:mm pattern.
        sdf = new SimpleDateFormat("HH:mm");
        boolean isHideJrSheet = getResources().getBoolean(R.bool.hide_jr_timetable);

        // With a JR line and the hide flag set, only the duration is shown and no clock times.
        if (rr.hasJRLine() && isHideJrSheet) {
            viewFare.setText(
                    getString(R.string.common_duration)
                            + StringUtil.formattedNumber(rr.DurationMin) + getString(R.string.common_min));

        } else {
            viewFare.setText(sdf.format(dtFrom) + " -> " + sdf.format(dtTo) + " (" + StringUtil.formattedNumber(rr.DurationMin) + getString(R.string.common_min) + ")");

        }


        // おすすめ表示
        ImageView OSUSUME_LOGO = (ImageView) findViewById(R.id.imageViewForOsusume);
        // Both recommendation icons are reset first, so a route that is not recommended never
        // keeps the previous route's icon.
        OSUSUME_LOGO.setVisibility(View.INVISIBLE);
        ImageView OSUSUME_LOGO2 = (ImageView) findViewById(R.id.imageViewForOsusume2);
        OSUSUME_LOGO2.setVisibility(View.INVISIBLE);

        // おすすめの場合のみ表示する
        if (CommonUtil.isOsusume(this, mCurRouteNo, rr)) {
            // The icon matching the visible layout is shown: the second one for the discount
            // layout.
            if (mTextFare2.length() > 0) {
                OSUSUME_LOGO2.setVisibility(View.VISIBLE);

            } else {
                OSUSUME_LOGO.setVisibility(View.VISIBLE);

            }
        }

        TextView tabTitle = (TextView) findViewById(R.id.TextViewTitle);
        // Route index 0 of 5 results shows as "1/5".
        String title = getString(R.string.norikae_map_title) + "  " + (routeNo + 1) + "/" + mNorikaeRoute.ResultCount();
        tabTitle.setText(title);
    }

    //地図に関する各種ボタンの設定
    private void FuncButtonInit() {
        // The function button is set up with mMap, so this must run after onMapReady.
        // mMapFuncButton is assigned only in this branch; SensorUpdate checks the same flag before
        // using it.
        if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()) {
            mMapFuncButton = (MapFuncButton) findViewById(R.id.imagebutton_mapfunc);
            mMapFuncButton.setVisibility(View.VISIBLE);
            mMapFuncButton.init(mMap);
        } else {
            ImageButton imageSelectMyLocButton = (ImageButton) findViewById(R.id.move_mypos_imagebutton);
            imageSelectMyLocButton.setVisibility(View.VISIBLE);
            imageSelectMyLocButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the latest fix clipped to the limited area; a null result shows the
                    // no-GPS toast instead of moving the camera.
                    WGSLatLon wgsLatLon = clipLimitedArea(getLatestWGS());

                    if (wgsLatLon != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(wgsLatLon.Lat, wgsLatLon.Lon)));
                    } else {
                        Toast.makeText(NorikaeMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


    }

    //固定的な経路開始、経路終了アイコンのセットアップ
    private void MarkerInit() {

        // One options object serves both markers, and every field is set again for the
        // destination. These markers are not in mStationMarkers, so MapUpdate never removes them,
        // and a later time change keeps them as first placed.
        MarkerOptions opt = new MarkerOptions();

        //開始位置アイコン
        if (mNorikaeRoute.mParamLatLngFrom != null) {
            opt.position(mNorikaeRoute.mParamLatLngFrom.toLatLng());
            opt.title(mNorikaeRoute.mParamNameFrom);
            opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_start));
            mMap.addMarker(opt);
        }

        //経路末端アイコン
        opt.position(mNorikaeRoute.mParamLatLngTo.toLatLng());
        opt.title(mNorikaeRoute.mParamNameTo);
        // The goal icon replaces the default marker only when the intent carries
        // TO_MARKER_ICO_GOAL.
        if (getIntent().getExtras().containsKey("TO_MARKER_ICO_GOAL")) {
            opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_goal));

        } else {
            opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker));
        }
        mMap.addMarker(opt);
    }

    //経路検索する発着日時を設定
    private void TimeChangeSet(int timetype) {

        // Returns without change when no extras or no stored time exist; the search then reruns
        // with the unchanged time.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        Calendar time = JDSBundleUtil.getCalendarInteger(bundle);
        if (time == null) return;

        // The offset is added to a copy, which is written back to the intent. For example, -15
        // turns 10:00 into 09:45.
        Calendar clonetime = (Calendar) time.clone();
        LogManager.d(String.format("time[%s]", clonetime.toString()));
        clonetime.add(Calendar.MINUTE, timetype);
        LogManager.d(String.format("time2[%s]", clonetime.toString()));

        JDSIntentUtil.setCalendarInteger(getIntent(), clonetime);
    }

    /**
     * Ordinals travel as the TYPE extra and onActivityResult maps them back through values(), so
     * reordering the constants changes how results are read.
     */
    public enum ParamType {
        RouteNo,
        TimeChange,
    }
}
