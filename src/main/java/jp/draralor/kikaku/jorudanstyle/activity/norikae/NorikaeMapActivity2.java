/*
 * Shows one transit route search on a Google map with a swappable list of route details. onCreate
 * reads the destination, optional origin, time and search type from the intent into the static
 * mNorikaeRoute, then builds the header, the tabs, the map buttons and the list. When the map is
 * ready, SearchDataLoad runs a background search for the current mode (normal or with delay
 * information) and caches the finder per mode in mSearchLoaderMap. A result index (mCurRouteNo)
 * into that finder drives HeaderUpdate, MapUpdate and ListUpdate through SearchDataLoadComplete.
 * Location and direction callbacks move a GPS marker and, in Track mode, the camera.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebLayout;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.adapter.APPRouteAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.adapter.APPRouteAdapterInterface;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UI.MapFuncButton;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.location.APPLocationInterface;
import jp.draralor.kikaku.jorudanstyle.common.location.APPSensorInterface;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Gateway;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSet;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.point_information.APPPointInformationInterface;
import jp.draralor.kikaku.jorudanstyle.common.point_information.APPPointInformationLayout;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateSingleDataLoader;

/**
 * Acts as the map-ready callback, the route list adapter's listener (annai links, accessories,
 * time change), the location and direction listener, and the point-information panel's selection
 * listener.
 */
public class NorikaeMapActivity2 extends CommonActivity implements OnMapReadyCallback, APPRouteAdapterInterface, APPLocationInterface, APPSensorInterface, APPPointInformationInterface {

    private static final int NORIKAE_MAP_REQ_CODE = 901;

    // タブ
    private enum TabMode {
        Map,   // マップ
        List,  // リスト
    };

    // カメラモード
    private enum CameraMode {
        Normal,
        Track,
    };

    /**
     * Holds the search parameters parsed from the intent by DataInit; SearchDataLoad copies them
     * into a fresh finder per search mode. Being static, it is shared by every instance of this
     * activity and replaced each time DataInit accepts a bundle.
     */
    public static NorikaeRouteFinder mNorikaeRoute;
    public static NorikaeRouteFinder sNorikaeRouteFroDetail;

    private GoogleMap mMap;

    /**
     * Polylines and station markers drawn by the last MapUpdate, kept so the next MapUpdate can
     * remove them before drawing another route.
     */
    private List<Polyline> mPolylines = null;
    private ArrayList<Marker> mMarkers = null;
    /**
     * Read by MapSetBoundingBox to widen the camera bounds; while it is null only the start and
     * goal are included.
     */
    private List<Marker> mStationMarkers = null;

    public enum ParamType {
        RouteNo,    // いまの経路
        TimeChange,    // 時間変更
    };

    // 現在の経路番号
    private int mCurRouteNo = 0;

    /**
     * Cache of finished searches keyed by search mode, so toggling delay mode back to a mode
     * already searched reuses its finder instead of querying again; replaced with an empty map on
     * a time change.
     */
    private HashMap<APPCommonUtil.SearchMode, NorikaeRouteFinder> mSearchLoaderMap;
    // 検索モード(通常／遅延情報込)
    private APPCommonUtil.SearchMode mSearchMode;
    private CustomSensor mCustomSensor;
    // 現在の方向(SensorUpdateで更新)
    private float mCurrentDirection = -1;
    private JDSProgressDialog mProgressDialog;

    /**
     * Created on the first usable location once the map exists, then only moved and rotated.
     */
    private Marker mGpsMarker;
    // 現在地
    private WGSLatLon mCurLocation = null;
    /**
     * Normal shows a north-up map and rotates the GPS marker; Track keeps the marker unrotated and
     * turns the camera instead.
     */
    private CameraMode mCameraMode;
    // 最後に選択した経路明細
    private NorikaeDetailData mLastNorikaeDetailData;
    private MapFuncButton mMapFuncButton;

    // 経路検索結果
    private JDSNorikaeRouteResult mCurRouteResult;

    /**
     * DataInit must succeed before anything else, because every later step reads mNorikaeRoute;
     * SearchInit must run before MapInit so the loader cache exists when onMapReady starts a
     * search.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_norikae_map2);

        // Data
        if (DataInit() == false) {
            // Without a bundle holding TO_LATLON and TO_NAME the activity closes, and the return
            // keeps the UI and map setup from running on missing parameters.
            this.finish();
            return;
        }

        // 検索データ
        SearchInit();

        // UI
        UIInit();

        // マップ
        MapInit();

        // リスト
        ListInit();
    }

    // region 検索データ

    // 初期化
    private void SearchInit() {

        // 表示経路No
        SearchRouteNoSet(0);
        // 表示経路Mode
        SearchModeInit();
        // データ
        SearchDataInit();
    }

    /**
     * The first search after opening the screen is done without delay information.
     */
    private void SearchModeInit() {
        mSearchMode = APPCommonUtil.SearchMode.Default;
    }

    private APPCommonUtil.SearchMode SearchMode() {
        return mSearchMode;
    }

    private void SearchModeSet(APPCommonUtil.SearchMode mode) {
        mSearchMode = mode;
    }

    /**
     * Flips between the two modes; with only Default and Delay handled, any other value would be
     * set to Default.
     */
    private void SearchModeSwitch() {
        if (SearchMode() == APPCommonUtil.SearchMode.Default) {
            SearchModeSet(APPCommonUtil.SearchMode.Delay);
        } else {
            SearchModeSet(APPCommonUtil.SearchMode.Default);
        }
    }

    // endregion

    // region UI

    private void UIInit() {
        // Header
        HeaderInit();

        // Tab
        TabInit();
    }

    // region Tab

    private void TabInit() {
        // Gives each tab a pressed-state background and a click listener, then starts with the map
        // tab selected.
        HashMap<TabMode, LinearLayout> layoutMap = TabLayoutMap();
        for (final TabMode mode : TabMode.values()) {
            LinearLayout layout = layoutMap.get(mode);
            // 背景色
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0, 0, 0);

            // タップ
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mode is the final loop variable, so each listener keeps its own tab value.
                    TabSetSelect(mode);
                }
            });
        }

        // 地図を選択
        TabSetSelect(TabMode.Map);
    }

    // Layout
    private HashMap<TabMode, LinearLayout> TabLayoutMap() {
        // Double-brace initialization: an anonymous HashMap subclass whose initializer calls this
        // activity's findViewById; the map is rebuilt on every call rather than stored.
        return new HashMap<TabMode, LinearLayout>() {
            {
                put(TabMode.Map, (LinearLayout) findViewById(R.id.layout_tab_map));
                put(TabMode.List, (LinearLayout) findViewById(R.id.layout_tab_list));
            }
        };
    }

    // TextView
    private HashMap<TabMode, JDSTextView> TabTextViewMap() {
        return new HashMap<TabMode, JDSTextView>() {
            {
                put(TabMode.Map, (JDSTextView) findViewById(R.id.textview_tab_map));
                put(TabMode.List, (JDSTextView) findViewById(R.id.textview_tab_list));
            }
        };
    }

    // Bottom View
    private HashMap<TabMode, View> TabBottomViewMap() {
        return new HashMap<TabMode, View>() {
            {
                put(TabMode.Map, (View) findViewById(R.id.view_tab_map_bottom));
                put(TabMode.List, (View) findViewById(R.id.view_tab_list_bottom));
            }
        };
    }

    /**
     * Resets the tab to plain text with a hidden underline, then, only when selected, makes the
     * text bold and the underline visible.
     */
    private void TabSetState(TabMode mode, boolean isSelect) {
        HashMap<TabMode, JDSTextView> textViewMap = TabTextViewMap();
        HashMap<TabMode, View> bottomViewMap = TabBottomViewMap();
        // デフォルト
        textViewMap.get(mode).setTypeface(Typeface.DEFAULT);
        bottomViewMap.get(mode).setVisibility(View.INVISIBLE);
        // 選択
        if (isSelect == false) {
            return;
        }
        textViewMap.get(mode).setTypeface(Typeface.DEFAULT_BOLD);
        bottomViewMap.get(mode).setVisibility(View.VISIBLE);
    }

    /**
     * Only the list layout is shown or hidden; the map view stays in place underneath the list.
     */
    private void TabSetSelect(TabMode mode) {

        // マップ選択
        if (mode == TabMode.Map) {
            TabSetState(TabMode.Map, true);
            TabSetState(TabMode.List, false);

            // リスト
            findViewById(R.id.layout_list).setVisibility(View.GONE);
            // リスト選択
        } else {
            TabSetState(TabMode.Map, false);
            TabSetState(TabMode.List, true);

            // リスト
            findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
        }
    }

    // endregion

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name each time the activity becomes visible.
        JDSTrackingManager.getInstance().sendScreenName("経路マップ");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // region センサー

    // 位置を更新する
    @Override
    public void onChange(WGSLatLon location) {

        // A null update is ignored so the last known location stays in mCurLocation.
        if (location == null) return;

        mCurLocation = location;

        // 現在地
        SensorUpdate(mCurLocation, mCurrentDirection);
    }

    // 方向を更新する
    @Override
    public void onChange(float direction) {
        // Starts at -1, which SensorUpdate treats as no direction yet and draws the marker
        // unrotated.
        mCurrentDirection = direction;

        // 方向
        SensorUpdate(mCurLocation, mCurrentDirection);
    }

    @Override
    public void onClickNorikaeAnnaiLink(int position) {

        // データ
        ListView listView = (ListView) findViewById(R.id.listview);
        // The link parameters come from the tapped row position, the finder of the current mode
        // and the list adapter's rows, then are turned into a URL.
        String linkURL = NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL(NorikaeDetailUtil.NorikaeAnnaiLinkParam(position, SearchDataLoader(SearchMode()), (ArrayAdapter) listView.getAdapter()));

        LogManager.d("URL[" + linkURL + "]");

        // Webを表示する
        launchWebBrowser(linkURL);
    }

    /**
     * Refreshes the GPS marker and then the camera; does nothing until both a location and a ready
     * map exist, so updates arriving before onMapReady are dropped except for the stored location.
     */
    private void SensorUpdate(final WGSLatLon location, final float direction) {
        if (location == null) {
            return;
        }

        // マップが準備できていない
        GoogleMap map = mMap;
        // mMap is only set in MapOnReady (or MapInitOnReady), so it stays null until the map
        // fragment calls back.
        if (map == null) {
            return;
        }

        LatLng latLng = new LatLng(location.Lat, location.Lon);

        // The marker is created once; later calls take the else branch and only move and rotate
        // it.
        if (mGpsMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);

            // 通常モードで方向が取得できていれば方向を反映する
            if (direction >= 0 && mCameraMode == CameraMode.Normal) {
                options.rotation(direction);
            } else {
                options.rotation(0);
            }

            // A 64 by 64 icon anchored at its centre, so rotation pivots on the exact location;
            // zIndex 0.6 puts it above station markers (0.4) and route lines (0.1 and 0.05).
            Bitmap bitmap = ImageUtil.ImageResize(getResources(), R.drawable.ico_mypos_for_map, 64, 64);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.anchor(0.5f, 0.5f);
            // 徒歩ルートの上に来るように(駅など)
            options.zIndex(0.6f);
            mGpsMarker = map.addMarker(options);
        } else {
            mGpsMarker.setPosition(latLng);
            // The same rule as on creation: a known direction (>= 0) rotates the marker only in
            // Normal mode, since in Track mode the camera bearing carries the direction.
            if (direction >= 0 && mCameraMode == CameraMode.Normal) {
                mGpsMarker.setRotation(direction);
            } else {
                mGpsMarker.setRotation(0);
            }
        }

        // カメラを更新
        MapCameraUpdate(location, direction);
    }
    // endregion

    // region マップ

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called by the map fragment after getMapAsync in MapInit.
        MapOnReady(googleMap);
    }

    // region カメラ

    // カメラ：初期化
    private void MapCameraInit() {
        // 通常
        mCameraMode = CameraMode.Normal;
    }

    // カメラ：位置による更新
    private void MapCameraUpdate(final WGSLatLon location, final float direction) {
        // 通常
        if (mCameraMode == CameraMode.Normal) {
            // Any mode other than Normal is handled as Track.
            MapCameraUpdateNormal(location, direction);
            // 追従
        } else {
            MapCameraUpdateTrack(location, direction);
        }
    }

    // カメラ：位置による更新：通常
    private void MapCameraUpdateNormal(final WGSLatLon location, final float direction) {

    }

    // カメラ：位置による更新：追従
    private void MapCameraUpdateTrack(final WGSLatLon location, final float direction) {
        // 現在位置を取得できていない
        if (mCurLocation == null) {
            return;
        }

        // Recentres on the location with the current zoom, tilt 0 and bearing set to the heading,
        // so the map turns to face the direction of travel.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location.toLatLng(), mMap.getCameraPosition().zoom, 0.0f, direction)));
    }

    // カメラ：バンドルによる更新
    private void MapCameraSetBundle() {
        // Centres on the origin at zoom 14. The zoom is written into the origin object itself,
        // which is also mNorikaeRoute's from parameter and is shared with finders built from it.
        WGSLatLon latLon = mNorikaeRoute.mParamLatLngFrom;
        latLon.zoom = 14.0f;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLon.Lat, latLon.Lon), latLon.zoom));
    }

    // カメラ：境界ボックスからの更新
    private void MapCameraSetBoundingBox() {
        // マップをスタートとゴールが表示される位置に移動
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Both origin and destination must be non-null here; 100 is the pixel padding around the
        // bounds.
        builder.include(mNorikaeRoute.mParamLatLngFrom.toLatLng());
        builder.include(mNorikaeRoute.mParamLatLngTo.toLatLng());
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * mCameraMode is updated only after the mode-specific method runs, so during that method it
     * still holds the previous mode; the GPS marker's rotation follows on the next sensor update.
     */
    private void MapCameraSetMode(final CameraMode mode) {

        // 通常
        if (mode == CameraMode.Normal) {
            MapCameraSetModeNormal();
            // 追従
        } else {
            MapCameraSetModeTrack();
        }
        mCameraMode = mode;
    }

    // カメラ：方向変更
    private void MapCameraSetModeNormal() {

        // Unselects the mode button, then animates to the latest position clipped to the limited
        // area with bearing 0, which turns the map back to north-up while keeping the zoom.
        findViewById(R.id.view_move).setSelected(false);
        ((ImageView) (findViewById(R.id.imageview_move))).setImageResource(R.drawable.ico_map_direction);
        ((TextView) (findViewById(R.id.textview_move))).setTextColor(getResources().getColor(R.color.color_text));

        // clipLimitedArea keeps the target inside the area the app allows, as DataInit also does
        // for a missing origin.
        WGSLatLon location = clipLimitedArea(getLatestWGS());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location.toLatLng(), mMap.getCameraPosition().zoom, 0.0f, 0.0f)));
    }

    // カメラ：追従
    private void MapCameraSetModeTrack() {

        // Marks the button selected with white text; the camera jumps to the current location only
        // if one has been received.
        findViewById(R.id.view_move).setSelected(true);
        ((ImageView) (findViewById(R.id.imageview_move))).setImageResource(R.drawable.ico_map_direction);
        ((TextView) (findViewById(R.id.textview_move))).setTextColor(getResources().getColor(R.color.color_white));

        // 現在位置を取得できていない
        if (mCurLocation == null) {
            return;
        }

        // moveCamera with newLatLng changes only the target, so zoom and bearing stay until the
        // next Track update sets the bearing.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurLocation.Lat, mCurLocation.Lon)));
    }
    // endregion

    // region ボタン

    private void MapButtonInit() {

        // カメラモード
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.view_move), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select));
        // Each tap toggles between Normal and Track.
        findViewById(R.id.view_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraMode == CameraMode.Normal) {
                    MapCameraSetMode(CameraMode.Track);
                } else {
                    MapCameraSetMode(CameraMode.Normal);
                }
            }
        });

        // 現在位置
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.view_location), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select));
        // Always switches to Normal, so a tap while already Normal still recentres on the latest
        // position with north up.
        findViewById(R.id.view_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapCameraSetMode(CameraMode.Normal);
            }
        });

        // 遅延情報
        MapButtonDelayInit();
    }

    /**
     * Paints the delay button for the current mode before wiring its click handler.
     */
    private void MapButtonDelayInit() {
        MapButtonDelayUpdate();

        // 遅延情報
        findViewById(R.id.view_delay).setOnClickListener(new View.OnClickListener() {
            // On toggle the search restarts from the first candidate: the mode flips, the header
            // and tabs are reset, the camera and start and goal markers are set again, and
            // SearchDataLoad either searches or reuses the cached finder for the new mode.
            @Override
            public void onClick(View view) {

                // 表示経路No
                SearchRouteNoSet(0);
                // 表示経路Mode
                SearchModeSwitch();

                // 遅延情報
                MapButtonDelayUpdate();

                // UI
                UIInit();

                // カメラ
                MapCameraSetBundle();
                // マーカー
                MapMarkerInit();

                // 表示に必要なデータ
                SearchDataLoad();
            }
        });

        // 遅延情報：活性
        MapButtonDelayUpdateEnable();
    }

    /**
     * Returns a View visibility constant: VISIBLE only for departure or arrival time searches,
     * INVISIBLE for any other time type such as first or last train.
     */
    private int MapButtonDelayIsEnable() {
        TimeType paramType = mNorikaeRoute.mParamTimeType;
        if (paramType == TimeType.DEPARTING || paramType == TimeType.ARRIVING) {
            return View.VISIBLE;
        }
        return View.INVISIBLE;
    }

    /**
     * Gray with "OFF" for Default, red with "O N" for Delay; the maps are rebuilt on each call
     * from the current resources.
     */
    private void MapButtonDelayUpdate() {

        // 遅延情報モード色
        HashMap<APPCommonUtil.SearchMode, Integer> delayModeColorMap = new HashMap<APPCommonUtil.SearchMode, Integer>() {
            {
                put(APPCommonUtil.SearchMode.Default, getResources().getColor(R.color.app_color_gray));
                put(APPCommonUtil.SearchMode.Delay, getResources().getColor(R.color.app_color_red));
            }
        };

        // 遅延情報モードText
        HashMap<APPCommonUtil.SearchMode, String> delayModeTextMap = new HashMap<APPCommonUtil.SearchMode, String>() {
            {
                put(APPCommonUtil.SearchMode.Default, "OFF");
                put(APPCommonUtil.SearchMode.Delay, "O N");
            }
        };

        ((TextView) findViewById(R.id.textview_delay_value)).setText(delayModeTextMap.get(SearchMode()));
        // View属性
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.view_delay), delayModeColorMap.get(SearchMode()), getResources().getColor(R.color.color_select));
    }

    private void MapButtonDelayUpdateEnable() {

    }
    // endregion

    private void MapInit() {
        // カメラ
        MapCameraInit();
        // ボタン
        MapButtonInit();

        // Shown while the map loads and dismissed in MapOnReady.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        mProgressDialog.show();

        // マップ(Mapの準備が出来ればonMapReadyが呼ばれる)
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
        // The fragment calls onMapReady on the main thread once the map is usable, which continues
        // the setup in MapOnReady.
        mapFragment.getMapAsync(this);
    }

    private void MapOnReady(final GoogleMap googleMap) {
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        mMap = googleMap;

        // 地図のツールバーを消す
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // マイロケ
        mMap.setMyLocationEnabled(false);
        // 地図回転ジェスチャー
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // チルトジェスチャー
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        // ズーム機能
        mMap.getUiSettings().setZoomControlsEnabled(false);

        // 地図のツールバーを消す
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // オンラインマップ
        OriginalOnlineMapTileInit(mMap);

        // OSM Copyright
        OSMCopyrightInit((JDSTextView)findViewById(R.id.textview_osm_copyright));

        // カメラ
        MapCameraSetBundle();
        // マーカー
        MapMarkerInit();

        // 表示に必要なデータ
        SearchDataLoad();
    }

    /**
     * Runs the search for the current mode off the main thread and hands candidate 0 to
     * SearchDataLoadComplete on the main thread.
     */
    private void SearchDataLoad() {

        // 経路検索
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // A new progress dialog per run, tied to this activity's ID.
                dialog = JDSProgressDialogManager.getInstance().dialog(NorikaeMapActivity2.this, NorikaeMapActivity2.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // 最初が取得できていればすべて検索済
                if (SearchDataLoader(SearchMode()) != null) {

                    // When the current mode already has a cached finder, no search is made and the
                    // task only waits 500 ms before reporting success.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // A new finder per mode, so the normal and delay searches keep separate results in
                // the cache.
                NorikaeRouteFinder routeFinder = new NorikaeRouteFinder();

                // These are reference copies, so the finder shares the same location and calendar
                // objects as mNorikaeRoute.
                routeFinder.mParamNameFrom = mNorikaeRoute.mParamNameFrom;
                routeFinder.mParamLatLngFrom = mNorikaeRoute.mParamLatLngFrom;
                routeFinder.mParamEkiFrom = mNorikaeRoute.mParamEkiFrom;
                routeFinder.mParamNameTo = mNorikaeRoute.mParamNameTo;
                routeFinder.mParamLatLngTo = mNorikaeRoute.mParamLatLngTo;
                routeFinder.mParamEkiTo = mNorikaeRoute.mParamEkiTo;
                routeFinder.mParamTimeType = mNorikaeRoute.mParamTimeType;
                routeFinder.mParamTargetTime = mNorikaeRoute.mParamTargetTime;
                // Walking legs are joined by default; the two checks below turn this off.
                routeFinder.mParamWithWalk = true;

                // 利用経路指定の場合は徒歩を結合しない
                if (StringUtil.isEmpty(routeFinder.mParamEkiPass1) == false) {
                    // If the finder's pass-station parameter is non-empty, walking is not joined.
                    routeFinder.mParamWithWalk = false;
                }
                // 始発、終電の場合は徒歩を結合しない
                if (routeFinder.mParamTimeType == TimeType.FIRST || routeFinder.mParamTimeType == TimeType.LAST) {
                    // First-train and last-train searches also leave walking out.
                    routeFinder.mParamWithWalk = false;
                }

                // Set before load, together with the parameter map below, so the gateway request
                // carries the rail mode values from SearchDataParamMap.
                routeFinder.mParamRailModeDefaultNoSet = true;

                // パラメータマップ
                routeFinder.mParamMap = SearchDataParamMap(SearchMode());

                // ゲートウェイから経路情報をロード
                routeFinder.load(JDSApplicationManager.getInstance().getApplicationContext());

                // 結果
                // 全候補の経路結果を変換
                for (int i = 0; i < routeFinder.ResultCount(); i++) {
                    // Each candidate is converted in the background; later Result calls on the
                    // main thread ask the same finder again.
                    routeFinder.Result(JDSApplicationManager.getInstance().getApplicationContext(), i, true);
                }

                // Stored under the mode read here, so switching modes while a search runs would
                // file the finder under the new mode.
                SearchDataLoaderSet(SearchMode(), routeFinder);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // Candidate 0 is shown after every search or cache hit; a null result leads to
                // SearchDataLoadFailed.
                JDSNorikaeRouteResult result = SearchDataLoader(SearchMode()).Result(JDSApplicationManager.getInstance().getApplicationContext(), 0, true);

                SearchDataLoadComplete(result);
            }
        };

        // The task is registered with the manager under this activity's ID before it starts.
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    private void MapInitOnReady(final GoogleMap googleMap) {

        mMap = googleMap;

        // 地図のツールバーを消す
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // デフォルトの中心位置へ移動
        WGSLatLon center = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));
        moveCamera(mMap, false, center);

        // オンラインマップ
        OriginalOnlineMapTileInit(mMap);

        // OSM Copyright
        OSMCopyrightInit((JDSTextView)findViewById(R.id.textview_osm_copyright));

        // 位置情報取得開始
        initLocationService();

        // 機能ボタン
        FuncButtonInit();

        // データ
        MarkerInit();

        // データロード
        DataLoadRoute();
    }

    /**
     * Clears the previous route and draws the given result: one polyline per GpSetList, a wider
     * darker outline beneath non-patterned lines, and markers at stations for rail and bus
     * segments.
     */
    private void MapUpdate(final JDSNorikaeRouteResult routeResult) {

        // 線
        if (mPolylines != null) {
            // 全て削除
            for (Polyline polyline : mPolylines) {
                polyline.remove();
            }
        }

        // 駅
        if (mMarkers != null) {
            // 全て削除
            for (Marker marker : mMarkers) {
                marker.remove();
            }
        }

        // Start and goal markers are not added to mMarkers, so they are not removed here.
        mPolylines = new ArrayList<>();
        mMarkers = new ArrayList<>();

        // 線の色
        HashMap<NorikaeRouteFinder.GpType, Integer> colorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>() {
            {
                put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue));
                put(NorikaeRouteFinder.GpType.Bus, getResources().getColor(R.color.app_color_green));
            }
        };

        // 線の外周の色
        HashMap<NorikaeRouteFinder.GpType, Integer> outlineColorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>() {
            {
                put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue_deep));
                put(NorikaeRouteFinder.GpType.Bus, getResources().getColor(R.color.app_color_green_deep));
            }
        };

        // 駅アイコン
        HashMap<NorikaeRouteFinder.GpType, Integer> iconMap = new HashMap<NorikaeRouteFinder.GpType, Integer>() {
            {
                put(NorikaeRouteFinder.GpType.Rail, R.drawable.ico_map_station);
                put(NorikaeRouteFinder.GpType.Bus, R.drawable.ico_busstop);
            }
        };

        // 線のパターン
        HashMap<NorikaeRouteFinder.GpType, PatternItem> patternMap = new HashMap<NorikaeRouteFinder.GpType, PatternItem>() {
            {
                put(NorikaeRouteFinder.GpType.Walk, new Dot());
            }
        };

        // Each GpSetList is one segment; its Type picks colour, outline colour, station icon and
        // line pattern, and a segment without a type is skipped entirely.
        for (GpSetList gpSetList : routeResult.GpSetLists) {
            NorikaeRouteFinder.GpType type = gpSetList.Type;
            if (type == null) {
                continue;
            }
            // Only Rail and Bus have icons, so walk segments get no station markers.
            BitmapDescriptor icon = null;
            if (iconMap.get(type) != null) {
                icon = BitmapDescriptorFactory.fromResource(iconMap.get(type));
            }

            // Both option sets receive the same points, giving the line and its outline identical
            // paths.
            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);
            PolylineOptions outlinePolylineOptions = new PolylineOptions().geodesic(true);
            for (GpSet gpSet : gpSetList.GpSets) {
                // Every point joins the line; only points that carry a station name and belong to
                // a segment with an icon also get a marker.
                polylineOptions.add(gpSet.LatLon.toLatLng());
                outlinePolylineOptions.add(gpSet.LatLon.toLatLng());

                // 経由駅
                if (gpSet.Station == null) {
                    continue;
                }

                // 駅アイコン
                if (icon == null) {
                    continue;
                }

                // Station markers show the localized station name as title, sit centred on the
                // point and use zIndex 0.4, above the route lines.
                MarkerOptions options = new MarkerOptions();

                options.position(gpSet.LatLon.toLatLng());
                options.title(JDSTranslateDataManager.getInstance().localizedString(gpSet.Station));
                options.icon(icon);
                options.zIndex(0.4f);

                options.anchor(0.5f, 0.5f);

                mMarkers.add(mMap.addMarker(options));
            }

            // Only Walk has a pattern (Dot); other types draw solid lines.
            PatternItem pattern = null;
            if (patternMap.get(type) != null) {
                pattern = patternMap.get(type);
            }

            // Types missing from the colour maps, such as Walk, fall back to deep gray for both
            // line and outline.
            int color = getResources().getColor(R.color.app_color_gray_deep);
            int outlineColor = getResources().getColor(R.color.app_color_gray_deep);
            if (colorMap.get(type) != null) {
                color = colorMap.get(type);
            }
            if (outlineColorMap.get(type) != null) {
                outlineColor = outlineColorMap.get(type);
            }
            // 線の作成
            Polyline polyline = mMap.addPolyline(polylineOptions);
            // zIndex 0.1 keeps the line above its outline at 0.05 and below markers.
            polyline.setZIndex(0.1f);
            // With the line at 15 px and the outline at 25 px, 5 px of outline colour shows on
            // each side.
            polyline.setWidth(15.0f);
            polyline.setColor(color);
            polyline.setStartCap(new RoundCap());
            polyline.setEndCap(new RoundCap());
            if (pattern != null) {
                // Builds a pattern list as long as the line's point count, every entry the same
                // Dot; for a walk with 8 points the pattern is 8 dots.
                List<PatternItem> tmpPattern = Arrays.asList(new PatternItem[polyline.getPoints().size()]);
                Collections.fill(tmpPattern, pattern);
                polyline.setPattern(tmpPattern);
            }

            mPolylines.add(polyline);
            // パターン付きの線には外周を作成しない
            if (pattern != null) {
                // Dotted walk lines get no outline polyline.
                continue;
            }
            // 線の外周の作成
            Polyline outlinePolyline = mMap.addPolyline(outlinePolylineOptions);
            // Drawn beneath the main line by zIndex 0.05 and wider, forming a border in the deep
            // colour.
            outlinePolyline.setZIndex(0.05f);
            outlinePolyline.setWidth(25.0f);
            outlinePolyline.setColor(outlineColor);
            outlinePolyline.setStartCap(new RoundCap());
            outlinePolyline.setEndCap(new RoundCap());

            mPolylines.add(outlinePolyline);
        }
    }

    /**
     * Includes origin, destination and any station markers in the bounds;
     * LatLngBounds.Builder.build needs at least one included point, so one of these must be
     * present.
     */
    private void MapSetBoundingBox() {
        // マップをスタートとゴールが表示される位置に移動
        LatLngBounds.Builder builder = LatLngBounds.builder();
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
        // 100 px padding around the bounds, animated.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * Adds the start and goal markers with the icons mapped for PointType Start and Goal, at
     * zIndex 0.4; the markers are not stored, so each call adds a new pair.
     */
    private void MapMarkerInit() {

        // スタート
        // マーカーアイコン
        BitmapDescriptor fromIcon = BitmapDescriptorFactory.fromResource((Integer) APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Start));
        // マーカーの作成
        MarkerOptions fromOptions = new MarkerOptions();
        // 位置情報
        fromOptions.position(mNorikaeRoute.mParamLatLngFrom.toLatLng());
        // タイトル
        fromOptions.title(mNorikaeRoute.mParamNameFrom);
        // ドラッグできないようにする
        fromOptions.draggable(false);
        // アイコン
        fromOptions.icon(fromIcon);
        // Zオーダー
        fromOptions.zIndex(0.4f);
        // マーカーを設置
        mMap.addMarker(fromOptions);

        // ゴール
        // マーカーアイコン
        BitmapDescriptor toIcon = BitmapDescriptorFactory.fromResource((Integer) APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Goal));
        // マーカーの作成
        MarkerOptions toOptions = new MarkerOptions();
        // 位置情報
        toOptions.position(mNorikaeRoute.mParamLatLngTo.toLatLng());
        // タイトル
        toOptions.title(mNorikaeRoute.mParamNameTo);
        // ドラッグできないようにする
        toOptions.draggable(false);
        // アイコン
        toOptions.icon(toIcon);
        // Zオーダー
        toOptions.zIndex(0.4f);
        // マーカーを設置
        mMap.addMarker(toOptions);
    }

    // endregion

    // 機能ボタン
    private void FuncButtonInit() {
    }

    // Data
    private boolean DataInit() {

        // インテントからデータを取得する
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, which ends the activity from
        // onCreate.
        if (bundle == null) {
            return false;
        }

        // マスト
        // 目的地：名称
        // 目的地：緯度経度
        if (bundle.containsKey("TO_LATLON") && bundle.containsKey("TO_NAME")) {

            // 初期値にゲートウェイの構成の初期値が入っている
            mNorikaeRoute = new NorikaeRouteFinder();
            // TO_NAME and TO_LATLON are required; TO_LATLON is a string parsed by WGSLatLon.
            mNorikaeRoute.mParamNameTo = bundle.getString("TO_NAME");
            mNorikaeRoute.mParamNameToNoLocalize = bundle.getString("TO_NAME_NO_LOCALIZE");
            mNorikaeRoute.mParamLatLngTo = new WGSLatLon(bundle.getString("TO_LATLON"));

            // オプション
            // 出発地：緯度経度：指定なしの場合は現在地として取り扱う
            // 出発地：名称
            if (bundle.containsKey("FROM_LATLON") == false) {
                // Without FROM_LATLON the origin is the current location clipped to the limited
                // area, named with the my-position string, plus its Japanese resource text as the
                // unlocalized name; FROM_NAME is then ignored.
                mNorikaeRoute.mParamNameFrom = getString(R.string.common_mypos);
                mNorikaeRoute.mParamNameFromNoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_mypos);
                // 限定エリアにクリップする
                mNorikaeRoute.mParamLatLngFrom = clipLimitedArea(getLatestWGS());
            } else {
                // With FROM_LATLON, FROM_NAME and FROM_NAME_NO_LOCALIZE are read as given, and may
                // be null if absent.
                mNorikaeRoute.mParamNameFrom = bundle.getString("FROM_NAME");
                mNorikaeRoute.mParamNameFromNoLocalize = bundle.getString("FROM_NAME_NO_LOCALIZE");
                mNorikaeRoute.mParamLatLngFrom = new WGSLatLon(bundle.getString("FROM_LATLON"));
            }

            // 出発地：駅Nr
            if (bundle.containsKey("FROM_NR")) {
                // Station numbers are optional and set only when their keys exist, leaving the
                // finder's initial values otherwise.
                mNorikaeRoute.mParamEkiFrom = bundle.getString("FROM_NR");
            }
            // 目的地：駅Nr
            if (bundle.containsKey("TO_NR")) {
                mNorikaeRoute.mParamEkiTo = bundle.getString("TO_NR");
            }

            // 出発日時
            mNorikaeRoute.mParamTargetTime = JDSBundleUtil.getCalendarInteger(bundle);
            // 探索条件(出発・到着／始発・終電)
            mNorikaeRoute.mParamTimeType = JDSBundleUtil.getTimeTypeInteger(bundle);

            // Overrides the finder's initial walk setting only when the key exists; SearchDataLoad
            // sets its own walk flag for each new finder.
            if (bundle.containsKey("WITH_WALK_ROUTE")) {
                mNorikaeRoute.mParamWithWalk = bundle.getBoolean("WITH_WALK_ROUTE");
            }

            // データが足りない
        } else {
            // A missing destination name or location makes onCreate finish the activity.
            return false;
        }
        return true;
    }

    // region Header

    private void HeaderInit() {

        // 所要時間
        findViewById(R.id.textview_time).setVisibility(View.INVISIBLE);
        // The time, fare and transfer fields stay hidden until HeaderUpdate fills them from a
        // result; the candidate buttons start disabled.
        findViewById(R.id.textview_fare_icon).setVisibility(View.INVISIBLE);
        // 運賃
        findViewById(R.id.textview_fare).setVisibility(View.INVISIBLE);
        findViewById(R.id.textview_norikae_icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.textview_noriake).setVisibility(View.INVISIBLE);

        // 背景色
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.textview_fare_icon), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main));

        // 候補
        HeaderCandidateInit();
    }

    /**
     * Shows the header fields, fills them from the result, then enables or disables the previous
     * and next buttons for the current index.
     */
    private void HeaderUpdate(final JDSNorikaeRouteResult result) {
        findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_fare_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_fare).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_norikae_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_noriake).setVisibility(View.VISIBLE);

        // 所要時間
        HeaderUpdateTime(result);
        // 運賃
        HeaderUpdateFare(result);
        // 乗り換え回数
        HeaderUpdateNorikae(result);

        // 候補
        HeaderCandidateUpdate();
    }

    // 所要時間
    private void HeaderUpdateTime(final JDSNorikaeRouteResult result) {

        // The do-while(false) block lets the walk-only case break out with its own times and skip
        // the transit path.
        String fromTime = null;
        String toTime = null;

        do {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            // 徒歩ルート
            if (result.IsWalkOnly) {
                // Walk-only results take both times from the finder of the current mode rather
                // than from the result.
                fromTime = simpleDateFormat.format(SearchDataLoader(SearchMode()).timeOnlyWalkDeparting);
                toTime = simpleDateFormat.format(SearchDataLoader(SearchMode()).timeOnlyWalkArriving);
                break;
            }

            // For transit the start is the first route's departure time and the end is the
            // result's arrival time.
            fromTime = simpleDateFormat.format(((Route) result.NorikaePath.getRoutes().get(0)).getFromDateTime());
            toTime = simpleDateFormat.format(result.ArrTime);
        } while (false);

        // Minutes under 60 show as minutes only; otherwise hours and remaining minutes: 45 gives
        // 45 and the minute unit, 135 gives 2 hours 15 minutes, 120 gives 2 hours with no minutes
        // part.
        String durationString = "";
        int durationMin = result.DurationMin;
        if (durationMin < 60) {
            durationString = String.format("%d%s", durationMin, getString(R.string.common_min));
        } else {
            int hour = durationMin / 60;
            int min = durationMin % 60;
            if (min > 0) {
                durationString = String.format("%d%s %d%s", hour, getString(R.string.common_hour), min, getString(R.string.common_min));
            } else {
                durationString = String.format("%d%s", hour, getString(R.string.common_hour));
            }
        }

        JDSTextView textView = (JDSTextView) findViewById(R.id.textview_time);
        // Produces text such as "08:05 -> 09:20 (1 hour 15 min)", with the unit words from string
        // resources.
        String timeString = String.format("%s -> %s (%s)", fromTime, toTime, durationString);
        textView.setText(timeString);
    }

    // 運賃
    private void HeaderUpdateFare(final JDSNorikaeRouteResult result) {

        // Walk-only routes show the walking-route label instead of a fare.
        String text = "";
        if (result.IsWalkOnly) {
            text = getString(R.string.common_walking_route);
        } else {
            // The fare integer is followed by the yen unit string, for example 230 becomes 230 and
            // the unit.
            int fare = result.NorikaePath.getFare();
            String unitString = getString(R.string.common_yen);
            text = String.format("%d%s", fare, unitString);
        }
        JDSTextView textView = (JDSTextView) findViewById(R.id.textview_fare);
        textView.setText(text);
    }

    // 乗り換え回数
    private void HeaderUpdateNorikae(final JDSNorikaeRouteResult result) {

        String iconText = "";
        String modeString = "";

        // Walk-only results show the first segment's distance; transit results show the transfer
        // count.
        do {

            // 徒歩のみ：距離を表示
            if (result.IsWalkOnly) {
                iconText = getString(R.string.distance);

                // The meter value is cast to int, dropping the fraction, before formatting: 1234.7
                // becomes 1234.
                double distanceMeter = result.GpSetLists.get(0).DistanceMeter;
                int distanceKm = (int)distanceMeter;

                modeString = StringUtil.formattedDistance(distanceKm);
                break;
            }

            // norikaeCountUseSplit counts ridden legs, so transfers are one fewer: 3 gives 2,
            // while 1 or 0 gives 0.
            int count = 0;
            if (result.norikaeCountUseSplit() > 1) {
                count = result.norikaeCountUseSplit() - 1;
            }

            iconText = getString(R.string.common_norikae);
            String stepString = getString(R.string.common_norikae_step);
            modeString = String.format("%d%s", count, stepString);
        } while (false);

        ((JDSTextView)findViewById(R.id.textview_norikae_icon)).setText(iconText);
        ((JDSTextView)findViewById(R.id.textview_noriake)).setText(modeString);
    }

    // 候補切替の初期化
    private void HeaderCandidateInit() {

        // 前
        // 無効
        HeaderCandidateSetEnable(findViewById(R.id.layout_prev), false);
        // タップ
        findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0番目なら動作しない
                if (SearchRouteNo() == 0) {
                    // At the first candidate the tap does nothing.
                    return;
                }
                SearchRouteNoSet(SearchRouteNo() - 1);

                // Fetches and redraws the newly selected candidate from the finder of the current
                // mode.
                JDSNorikaeRouteResult result = SearchDataLoader(SearchMode()).Result(JDSApplicationManager.getInstance().getApplicationContext(), SearchRouteNo(), true);
                SearchDataLoadComplete(result);
            }
        });

        // 次
        // 無効
        HeaderCandidateSetEnable(findViewById(R.id.layout_next), false);
        // タップ
        findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 最終なら動作しない
                if (SearchRouteNo() >= SearchRouteNoMax()) {
                    // With no finder SearchRouteNoMax is -1, so this check also blocks the tap
                    // before a search has finished.
                    return;
                }
                // Moves to the next candidate; with 5 results the index stops at 4.
                SearchRouteNoSet(SearchRouteNo() + 1);

                JDSNorikaeRouteResult result = SearchDataLoader(SearchMode()).Result(JDSApplicationManager.getInstance().getApplicationContext(), SearchRouteNo(), true);
                SearchDataLoadComplete(result);
            }
        });
    }

    // View更新
    private void HeaderCandidateUpdate() {

        // 前
        // 有効
        HeaderCandidateSetEnable(findViewById(R.id.layout_prev), true);
        // 0番目なら無効
        if (SearchRouteNo() == 0) {
            // Disables previous at index 0; both buttons are re-enabled first so the state always
            // matches the current index.
            HeaderCandidateSetEnable(findViewById(R.id.layout_prev), false);
        }

        // 次
        // 有効
        HeaderCandidateSetEnable(findViewById(R.id.layout_next), true);
        // 最終なら無効
        if (SearchRouteNo() == SearchRouteNoMax()) {
            // Disables next when the index equals the last result index; with no finder the max is
            // -1, so next stays enabled unless the index is -1.
            HeaderCandidateSetEnable(findViewById(R.id.layout_next), false);
        }
    }

    /**
     * Enabled buttons use the main colour with a pressed colour; disabled ones use plain gray with
     * no pressed change.
     */
    private void HeaderCandidateSetEnable(final View view, boolean enable) {
        // 有効
        if (enable) {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main_select), 0, 0, 0);
            // 無効
        } else {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, getResources().getColor(R.color.app_color_gray), getResources().getColor(R.color.app_color_gray), 0, 0, 0);
        }
    }

    // endregion

    // region 検索

    private void SearchDataInit() {
        // Drops every cached finder, so both modes will search again.
        mSearchLoaderMap = new HashMap<>();
    }

    /**
     * Returns null for a mode that has not been searched yet.
     */
    private NorikaeRouteFinder SearchDataLoader(final APPCommonUtil.SearchMode mode) {
        return mSearchLoaderMap.get(mode);
    }

    private void SearchDataLoaderSet(final APPCommonUtil.SearchMode mode, final NorikaeRouteFinder loader) {
        mSearchLoaderMap.put(mode, loader);
    }

    /**
     * Builds the two gateway parameters: strRailMode from the gateway metadata, with
     * ",use_aky_delay=y" appended in Delay mode (for a base value X it becomes
     * "X,use_aky_delay=y"), and strRailModeJF looked up from the search range type.
     */
    private HashMap<String, String> SearchDataParamMap(final APPCommonUtil.SearchMode mode) {
        HashMap<APPCommonUtil.SearchRangeType, String> paramMap = new HashMap<APPCommonUtil.SearchRangeType, String>() {
            {
                put(APPCommonUtil.SearchRangeType.None, "");
                put(APPCommonUtil.SearchRangeType.CityBus, "akyf1");
                put(APPCommonUtil.SearchRangeType.CityBusAndKyotoBusOneDayTicket, "akyf2");
                put(APPCommonUtil.SearchRangeType.SubwayAndBusOneDayTicket, "akyf3");
            }
        };

        // 検索レンジタイプ
        String strRailModeJF = paramMap.get(BundleSearchRangeType());
        // AppGateWay パラメータ
        String strRailMode = Gateway.metaDataValue(JDSApplicationManager.getInstance().getApplicationContext());
        // 遅延情報込み
        if (mode == APPCommonUtil.SearchMode.Delay) {
            // Delay mode is the only difference between the two cached searches' parameters.
            strRailMode = String.format("%s,use_aky_delay=y", strRailMode);
        }
        // strRailMode is reassigned above, so a final copy is needed for the anonymous map's
        // initializer to capture it.
        final String extracStrRailMode = strRailMode;
        return new HashMap<String, String>() {
            {
                put("strRailMode", extracStrRailMode);      // AppGateWay パラメータ
                put("strRailModeJF", strRailModeJF);        // 検索レンジタイプ
            }
        };
    }

    // 徒歩のみの経路も含む
    @SuppressLint("NewApi")
    private void DataLoadRoute() {
        // 経路検索
        new AsyncTask<Void, Void, Boolean>() {
            // Loads the route on the thread-pool executor with a cancelable dialog; on success
            // shows candidate 0 via DataLoadPath, on failure shows a toast.
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NorikaeMapActivity2.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // ゲートウェイから経路情報をロード
                Boolean result = mNorikaeRoute.load(getApplicationContext());

                // 企業連携が有効な場合は連携データを更新する
                if(JDSBuildConfig.isEnableRouteCompanyLink()){
                    // Company-link data is refreshed and waited for on the background thread only
                    // when the build enables it.
                    CompanyLinkDataManager.getInstance().update(NorikaeMapActivity2.this);
                    CompanyLinkDataManager.getInstance().waitUpdateProcess();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // A dialog that is no longer showing means the user canceled it during the
                    // search, and the activity is closed instead of showing results.
                    if (dialog.isShowing()) {
                        // 検索に失敗した
                        if (result == false) {
                            Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                            // 初回の経路結果を表示する
                        } else {
                            // Starts a second task that converts and displays candidate 0.
                            DataLoadPath(0);
                        }
                    } else {
                        // 経路検索中にダイアログをキャンセルした場合はActivityも終了
                        NorikaeMapActivity2.this.finish();
                    }
                    // Any exception in this block, including from the dialog calls, is caught and
                    // ignored.
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Converts candidate no on a background thread into mCurRouteResult and then updates header,
     * map and list on the main thread.
     */
    @SuppressLint("NewApi")
    private void DataLoadPath(final int no) {
        // 経路結果を表示する
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NorikaeMapActivity2.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // 指定番号の経路結果を取得
                mCurRouteResult = mNorikaeRoute.Result(getApplicationContext(), no, true);
                // A null conversion becomes false, which shows the failure toast only while the
                // dialog is still showing.
                return mCurRouteResult != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // The three updates read mCurRouteResult, which was written by doInBackground
                    // before this runs.
                    if (result) {
                        // ヘッダー更新
                        HeaderUpdate(mCurRouteResult);
                        // マップ更新
                        MapUpdate(mCurRouteResult);
                        // リスト更新
                        ListUpdate(mCurRouteResult);
                    } else {
                        // A toast only if the user has not already canceled the dialog.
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

    private void SearchDataLoadComplete(final JDSNorikaeRouteResult result) {

        // A null result means the search or conversion failed.
        if (result == null) {
            SearchDataLoadFailed();
            return;
        }

        // ヘッダー更新
        HeaderUpdate(result);
        // マップ更新
        MapUpdate(result);
        // リスト更新
        ListUpdate(result);
    }

    /**
     * Only Default mode reacts to a failure; in Delay mode nothing is shown and the previous
     * screen state stays.
     */
    private void SearchDataLoadFailed() {

        // 通常
        if (SearchMode() == APPCommonUtil.SearchMode.Default) {
            SearchDataLoadFailedDefault();
        }
    }

    private void SearchDataLoadFailedDefault() {

        // A non-cancelable alert with an empty title and the route-not-found message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setMessage(R.string.err_msg_route_found_faild);
        builder.show();

        // The activity finishes right after showing the alert.
        NorikaeMapActivity2.this.finish();
    }

    // 検索項目変更
    @Override
    public void onClickTimeChange(final int min) {

        // 発着時刻変更
        Calendar calendar = BundleCalendar();
        // Returns without searching when no target time was set.
        if (calendar == null) {
            return;
        }

        // Cloned so the calendar in mNorikaeRoute is not changed in place; it is replaced only by
        // BundleCalendarSet.
        calendar = (Calendar) calendar.clone();
        LogManager.d(String.format("time[%s]", calendar.toString()));

        // min can be negative: 09:05 with -10 gives 08:55.
        calendar.add(Calendar.MINUTE, min);

        LogManager.d(String.format("time2[%s]", calendar.toString()));
        // After storing the new time, the cache is cleared, the first candidate and Default mode
        // are chosen, the delay button and UI are reset, camera and markers are set again, and a
        // new search starts.
        BundleCalendarSet(calendar);

        // データ
        // 検索データ
        SearchDataInit();
        // 表示経路No
        SearchRouteNoSet(0);

        // 表示経路Mode
        SearchModeSet(APPCommonUtil.SearchMode.Default);
        // 遅延情報
        MapButtonDelayUpdate();
        // 遅延情報：活性
        MapButtonDelayUpdateEnable();

        // UI
        UIInit();

        // カメラ
        MapCameraSetBundle();
        // マーカー
        MapMarkerInit();

        // 表示に必要なデータ
        SearchDataLoad();
    }

    // バンドルData
    private Calendar BundleCalendar() {
        // The target time lives in the static finder, not in the intent, once DataInit has run.
        return mNorikaeRoute.mParamTargetTime;
    }

    // バンドルData
    private void BundleCalendarSet(final Calendar calendar) {
        if (calendar == null) {
            return;
        }

        // A null calendar leaves the current target time unchanged.
        mNorikaeRoute.mParamTargetTime = calendar;
    }

    // インテントの日時を変更
    private void TimeChangeSet(final int min) {
        // Shifts the time stored in the intent extras rather than in mNorikaeRoute; returns early
        // if there are no extras or no stored time.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        Calendar calendar = JDSBundleUtil.getCalendarInteger(bundle);
        if (calendar == null) {
            return;
        }

        calendar = (Calendar) calendar.clone();
        LogManager.d(String.format("time[%s]", calendar.toString()));

        calendar.add(Calendar.MINUTE, min);

        LogManager.d(String.format("time2[%s]", calendar.toString()));
        // Writes the shifted clone back into the intent, for example 18:30 with +15 becomes 18:45.
        JDSIntentUtil.setCalendarInteger(getIntent(), calendar);
    }

    // 現在の経路Noを取得
    private int SearchRouteNo() {
        // Index into the current mode's finder results, starting at 0.
        return mCurRouteNo;
    }

    // 現在の経路Noを設定
    private void SearchRouteNoSet(int routeNo) {
        mCurRouteNo = routeNo;
    }

    // 最後の経路No
    private int SearchRouteNoMax() {

        if (mSearchLoaderMap == null) {
            // -1 before SearchInit or before the current mode has a finder, which keeps the next
            // button from advancing.
            return -1;
        }

        if (SearchDataLoader(SearchMode()) == null) {
            return -1;
        }

        // 結果件数 - 1
        return SearchDataLoader(SearchMode()).ResultCount() - 1;
    }

    // endregion

    // region List

    private void ListInit() {
        // ボタン
        ListButtonInit();
    }

    private void ListUpdate(JDSNorikaeRouteResult result) {
        // リスト明細を作成
        ArrayList<NorikaeDetailData> array = NorikaeDetailUtil.getNorikaeDetailDataArray(this, SearchDataLoader(SearchMode()), result);

        // 時間変更が有効な場合は時間変更ボタンを作成する
        if (APPRouteAdapter.TimeChangeIsEnable(SearchDataLoader(SearchMode()))) {
            // 時間変更ボタン
            NorikaeDetailData timeChangeData = new NorikaeDetailData();
            // An empty row appended when the adapter reports time change enabled for this finder.
            array.add(timeChangeData);
        }
        // 末尾の空データ
        NorikaeDetailData emptyData = new NorikaeDetailData();
        // Every list ends with one more empty row.
        array.add(emptyData);

        // アダプタを生成
        APPRouteAdapter adapter = new APPRouteAdapter(this, this, 0, array, SearchDataLoader(SearchMode()));

        // リストビューに表示
        ListView listView = (ListView) findViewById(R.id.listview);
        // A new adapter replaces the old one on every result.
        listView.setAdapter(adapter);

        // ボタン更新
        ListButtonUpdate();
    }

    // region アクセサリを選択した

    @Override
    public void onClickAccessory(APPCommonUtil.TransportationType type, String valueNoLocalize, NorikaeDetailData data) {

        // Kept for onSelect, which reads its line name when building timetable URLs.
        mLastNorikaeDetailData = data;

        // データロード
        ListPointInformationDataLoad(type, valueNoLocalize);
    }

    private void ListPointInformationDataLoad(APPCommonUtil.TransportationType type, String valueNoLocalize) {

        // Builds suggestion data for the tapped place in the background, checks for station maps
        // when the place is a station, then opens the point-information panel.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;
            JDSSuggestAPIData apiData;
            boolean enableStationMap;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(NorikaeMapActivity2.this, NorikaeMapActivity2.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // 選択した地点情報のデータをセットする
                apiData = new JDSSuggestAPIData();
                JDSTranslateSingleDataLoader itemLoader = null;

                // 経路検索名称
                apiData.mName = valueNoLocalize;
                // Both names start as the unlocalized value; the reading is loaded for it with the
                // reading language ID.
                apiData.mNameRouteSearch = valueNoLocalize;
                itemLoader = new JDSTranslateSingleDataLoader();
                // The same loader is reused for the localized name below.
                apiData.mYomi = itemLoader.load(valueNoLocalize, CommonUtil.LANGID_YOMI);

                // 日本語以外
                if (CommonUtil.isRequestLanguageIDJP() == false) {
                    // 名称
                    apiData.mName = itemLoader.load(valueNoLocalize, CommonUtil.getRequestLanguageId());
                }

                // 駅マップ
                enableStationMap = false;
                // Station maps are offered only for stations with at least one map in the loaded
                // data.
                if (type == APPCommonUtil.TransportationType.Station) {
                    JDSNorikaeStationMapDataLoader loader = new JDSNorikaeStationMapDataLoader();
                    JDSNorikaeStationMapData data = loader.load(valueNoLocalize);
                    if (data != null && !CommonUtil.isListEmpty(data.mMaps)) {
                        enableStationMap = true;
                    }
                }

                // The background work always takes at least 500 ms more and then reports true.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // type and valueNoLocalize are captured by the anonymous task, so they are used
                // here unchanged.
                ListPointInformationDataLoadComplete(type, apiData, enableStationMap);
            }
        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void ListPointInformationDataLoadComplete(APPCommonUtil.TransportationType type, JDSSuggestAPIData data, boolean enableStationMap) {

        // Without data the panel is not opened.
        if (data == null) {
            return;
        }

        // レイアウトを開く
        APPPointInformationLayout layout = (APPPointInformationLayout) findViewById(R.id.layout_point_information);
        // Opens the panel with this activity as both context and listener, so selections return to
        // onSelect.
        layout.open(this, this, type, data, enableStationMap);
    }
    // endregion

    // region 地点情報

    @Override
    public void onSelect(APPCommonUtil.PointInformationType infoType, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data) {

        // 駅
        // 時刻表
        if (infoType == APPCommonUtil.PointInformationType.StationTimetable) {

            // The query is placed directly after the resource URL with no separator added here;
            // station name and line name are URL-encoded, and the line name comes from the last
            // accessory tap.
            String urlString = String.format("%slang=%s&name=%s&keito=%s", getString(R.string.url_station_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.lineNameNoLocalize));
            ((APPWebLayout) findViewById(R.id.layout_web)).open(this, (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), getString(R.string.timetable), urlString);
            // 駅
            // 駅情報
        } else if (infoType == APPCommonUtil.PointInformationType.StationInfo) {

            // Station info needs only the language and the encoded route-search name.
            String urlString = String.format("%slang=%s&name=%s", getString(R.string.url_station_info), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch));
            ((APPWebLayout) findViewById(R.id.layout_web)).open(this, (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), getString(R.string.floor), urlString);
            // バス
            // 時刻表
        } else if (infoType == APPCommonUtil.PointInformationType.BusTimetable) {

            // Bus timetables use the bus colour and the same name and line parameters as station
            // timetables.
            String urlString = String.format("%slang=%s&name=%s&keito=%s", getString(R.string.url_bus_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.lineNameNoLocalize));
            ((APPWebLayout) findViewById(R.id.layout_web)).open(this, (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), getString(R.string.bus_timetable), urlString);
        }
    }
    // endregion

    // region ボタン

    private void ListButtonInit() {
        // バスロケ：非表示
        findViewById(R.id.layout_norikae_bus_location).setVisibility(View.GONE);
        // 背景色
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.view_norikae_bus_location), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), getResources().getColor(R.color.color_select));
    }

    // バスロケに送る経路データ
    private String ListButtonRouteData(ArrayList<NorikaeDetailData> array) {
        // An empty or null list yields an empty string, which makes ListButtonUpdate skip the
        // bus-location button.
        String ret = "";

        if (CommonUtil.isListEmpty(array)) {
            return ret;
        }

        // Joins stop names and line names in list order, separated by commas.
        for (int i = 0; i < array.size(); i++) {

            NorikaeDetailData data = array.get(i);
            String appendString = "";
            // The comma depends on the row index, not on what the row adds: rows A (transfer,
            // arrival X and departure Y), B (pass, line L), C (transfer, arrival Z) give
            // "X,Y,L,Z".
            if (i < array.size() - 1) {
                appendString = ",";
            }

            // 乗換点
            if (data.pointType == NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint) {
                // A transfer row can add both its arrival and departure station, each followed by
                // the row's separator.
                if (data.ekiArrNoLocalize != null) {
                    ret += (data.ekiArrNoLocalize + appendString);
                }
                if (data.ekiDepNoLocalize != null) {
                    ret += (data.ekiDepNoLocalize + appendString);
                }
                // 通過点
            } else if (data.pointType == NorikaeDetailData.NorikaeDetailItemPointType.PassPoint) {
                // 徒歩
                if (data.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.walk && data.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.walk) {
                    // A pass row whose arrival and departure are both walk adds the Japanese word
                    // for walking; any other pass row adds its unlocalized line name.
                    ret += ("徒歩" + appendString);
                    // 路線
                } else {
                    ret += (data.lineNameNoLocalize + appendString);
                }
            }
        }

        return ret;
    }

    // バスに関するアクセサリがあるか
    private boolean ListButtonIsIncludeBus(ArrayList<NorikaeDetailData> array) {

        // An empty or null list has no bus rows.
        if (CommonUtil.isListEmpty(array)) {
            return false;
        }

        for (NorikaeDetailData data : array) {
            // バス
            if (data.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && data.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus) {
                // Only a row whose arrival and departure ride types are both bus counts.
                return true;
            }
        }

        return false;
    }

    private void ListButtonUpdate() {
        // バスロケ：非表示
        findViewById(R.id.layout_norikae_bus_location).setVisibility(View.GONE);

        // The bus-location layout is hidden first, then the checks below decide whether to wire
        // the button.
        ListView listView = (ListView) findViewById(R.id.listview);
        if (listView == null) {
            return;
        }

        // The list's adapter is read back, so this must run after setAdapter in ListUpdate.
        APPRouteAdapter routeAdapter = (APPRouteAdapter) listView.getAdapter();
        if (routeAdapter == null) {
            return;
        }

        // データ
        // Listのアイテムを取り出す
        ArrayList<NorikaeDetailData> array = new ArrayList<>();
        // Copies every adapter row, including the trailing empty rows, for the checks below.
        int i = 0;
        while (i < routeAdapter.getCount()) {
            array.add(routeAdapter.getItem(i));
            i++;
        }

        // バスに関するアクセサリがあるか
        if (ListButtonIsIncludeBus(array) == false) {
            // Without a bus row the button keeps any earlier click listener and stays hidden.
            return;
        }

        // バスロケに送る経路データを生成
        final String routeData = ListButtonRouteData(array);
        // The joined route string is also required before the listener is set.
        if (StringUtil.isEmpty(routeData)) {
            return;
        }

        // バスロケ
        // クリック
        findViewById(R.id.view_norikae_bus_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // routeData is computed once here and captured, so the URL reflects the list at
                // the time of this update.
                String urlString = String.format("%slang=%s&route=%s", getString(R.string.url_norikae_bus_location), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(routeData));
                ((APPWebLayout) findViewById(R.id.layout_web)).open(NorikaeMapActivity2.this, (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_bus_location), urlString);
            }
        });
    }
    // endregion

    // endregion

    // region マーカー

    // マーカー：初期化
    private void MarkerInit() {

        // スタート
        // マーカーの作成
        MarkerOptions fromOptions = new MarkerOptions();
        // 位置情報
        fromOptions.position(mNorikaeRoute.mParamLatLngFrom.toLatLng());
        // タイトル
        fromOptions.title(mNorikaeRoute.mParamNameFrom);
        // アイコン
        fromOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_start));
        // Adds the start marker with the start icon; like the goal marker it is not stored, so
        // MapUpdate does not clear it.
        mMap.addMarker(fromOptions);

        // ゴール
        // マーカーの作成
        MarkerOptions toOptions = new MarkerOptions();
        toOptions.position(mNorikaeRoute.mParamLatLngTo.toLatLng());
        toOptions.title(mNorikaeRoute.mParamNameTo);
        // The goal icon is used only when the intent carries TO_MARKER_ICO_GOAL; otherwise a
        // generic marker icon. Extras are non-null here because DataInit succeeded.
        if (getIntent().getExtras().containsKey("TO_MARKER_ICO_GOAL")) {
            toOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_goal));
        } else {
            // アイコン
            toOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker));
        }
        mMap.addMarker(toOptions);
    }

    // endregion

    // region 検索レンジ

    private APPCommonUtil.SearchRangeType BundleSearchRangeType() {
        // Returns null, so SearchDataParamMap looks up the null key, which its map does not
        // contain, and gets null for strRailModeJF.
        return null;
    }

    // endregion
}
