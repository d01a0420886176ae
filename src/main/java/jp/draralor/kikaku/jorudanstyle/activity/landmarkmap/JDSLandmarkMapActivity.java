/*
 * Shows landmarks and transit stops as markers on a map, with a second tab that lists landmarks
 * filtered by area, category and keyword. onCreate sets up every section. The map is requested
 * asynchronously; once it is ready, a background task loads landmarks and station nodes and builds
 * marker options. These go to the two marker manager singletons, and only then are the launch
 * intent's extras applied through BundleSetParam. Start and goal markers kept in mPointMarkerMap
 * feed the route search launched from the search box, and info window buttons on a marker can set
 * those points, open details or a timetable, or save a spot. The list tab reloads through its own
 * task, which tracks a Processing state and the last keyword typed while busy, so one follow-up
 * load runs when the current one ends.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmarkmap;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTimetableDialogFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTimetableDirectionDialogFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchSettingDialog;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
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
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areamanager.JDSAreaManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayout;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManager;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayout;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarker;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerLandmarkManager;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerManagerArgument;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerStationManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestLayout;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Registers itself as the listener for map clicks, long presses, marker taps, map readiness,
 * timetable loading, both timetable dialogs, the search setting dialog and the keyboard, keyword,
 * category, filter state and suggest views. Each callback below hands off to the map-mode or
 * list-mode helpers, so there is no separate listener object to keep in sync.
 */
public class JDSLandmarkMapActivity extends CommonActivity implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback,
        DiagramDataLoader.OnLoadCompleteListener,
        NorikaeTimetableDialogFragment.OnItemClickListener,
        NorikaeTimetableDirectionDialogFragment.OnItemClickListener,
        SearchSettingDialog.OnItemClickListener,
        JDSKeyboardManagerInterface,
        JDSKeywordLayoutInterface,
        JDSCategoryManagerInterface,
        JDSFilterStateLayoutInterface,
        JDSSuggestLayoutInterface
{
    // region Member

    public static ArrayList<LandmarkData> mLandmarks;

    /**
     * Created lazily by SensorUpdate on the first fix after the map exists, then moved and rotated
     * in place, so at most one current-position marker is kept.
     */
    private Marker mGpsMarker;
    /**
     * Marker whose custom info window was last built; the info window adapter sets it, and a map
     * tap or the placing of a point marker clears it. The detail, start, goal and my-spot actions
     * all read their target from here.
     */
    private Marker mSelectedMarker;

    /**
     * Stays null until the first non-null fix arrives; SensorUpdate returns early while it is
     * null.
     */
    private WGSLatLon mCurLocation = null; // 緯度経度を保持
    /**
     * -1 means no azimuth has arrived yet. Rotation is applied only for values >= 0, so a heading
     * of exactly 0 still rotates the marker.
     */
    private float mCurrentDirection = -1;
    private CustomSensor mSensor;
    /**
     * Pixel width and height the current-position icon is resized to before it becomes a marker
     * bitmap.
     */
    private static final int MARKER_SIZE_MYPOS = 64;
    /**
     * Layering on the map: point markers (0.4) draw under landmark markers (0.5), which draw under
     * the current-position marker (0.6). Station markers set no z-index, so they use the map
     * default.
     */
    private static final float MAP_Z_INDEX_DEFAULT = 0.5f;
    private static final float MAP_Z_INDEX_POINT = 0.4f;
    private static final float MAP_Z_INDEX_MYPOS = 0.6f;
    /**
     * Duration in milliseconds passed to animateCamera for marker-focused camera moves.
     */
    private static final int _CAMERA_DURATION_LONG = 500;// カメラアニメーション
    /**
     * Value in dp that is converted with DPToPX and added to the marker's screen y. A negative
     * value moves the camera target above the marker, so the marker ends up 50 dp below the centre
     * of the screen.
     */
    private static final int _MOVE_CAM_Y_PLUS = -50;

    /**
     * Extra key shared by the Intent builder and BundleCategoryID, so both sides agree on where
     * the category code travels.
     */
    private static final String BUNDLE_KEY_CATEGORY_ID = "CategoryID";

    /**
     * Map and list each keep their own category manager, so area and type choices on one tab do
     * not change the other; CategoryManager(TabMode) picks between them.
     */
    private JDSCategoryManager mCategoryManagerMap;
    private JDSCategoryManager mCategoryManagerList;

    /**
     * Goes None to Ready or Complete in QuestionLoad, and Ready to Complete when the questionnaire
     * screen is launched; it never returns to None after onCreate.
     */
    private CommonUtil.State mQuestionState;
    /**
     * None only until TabInit makes its first selection, which is what lets that first
     * TabSetSelected call get past the same-mode check.
     */
    private TabMode mTabMode;

    private GoogleMap mMap;

    private MySupportMapFragment mMapFragment;
    private ViewGroup mInfoWindow;

    /**
     * Holds at most one marker per MapPointType; setting a point removes and replaces the previous
     * marker of that type.
     */
    private HashMap<MapPointType, Marker> mPointMarkerMap;
    /**
     * Records whether the suggest panel is filling the start or the goal; set when the matching
     * search box field is tapped and read when a suggestion is chosen.
     */
    private MapPointType mMapPointType;

    /**
     * Time type and calendar used both for the route search extras and as the key time for station
     * timetables.
     */
    private TimeType mSearchTimeType;
    private Calendar mSearchCalendar;

    private JDSProgressDialog mProgressDialog;

    /**
     * Kept so the direction dialog can be reopened when the timetable dialog reports a null item.
     */
    private ArrayList<DiagramDataTotal> mDiagramDataTotals; // 時刻表
    private String mDiagramEkiName;       // 時刻表
    private Calendar mDiagramCalender;    // 時刻表

    /**
     * Null until the first list load finishes; ListModeStart reloads only while it is null.
     * Clearing sets it to an empty list rather than null.
     */
    private List<LandmarkData> mListLandmarks;
    /**
     * Only keyword (non-first) loads use this flag, to keep one keyword query running at a time.
     */
    private CommonUtil.State mListState;
    /**
     * Latest keyword typed while a keyword load was in progress; an empty string means no
     * follow-up load is pending.
     */
    private String mListKeywordCanceled;
    /**
     * One-shot sort origin from the intent for the list tab; ListModeStart uses it for the first
     * load and then resets it to null.
     */
    private WGSLatLon mListLatLngStart;

    /**
     * Names typed for a user-set spot are cut to this many characters with StringUtil.substring
     * before saving.
     */
    private static final int _PLACE_NAME_MAX = 32;// 地名の文字列長

    // endregion


    // region LifeCycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base class receives the layout ID, so every findViewById in the init helpers below
        // depends on that layout being inflated first.
        super.onCreate(savedInstanceState, R.layout.activity_landmarkmap);

        SensorInit();
        // Order matters here. The category managers must exist before FilterStateInit hands them
        // to the filter strips. Both must exist before TabInit, whose first TabSetSelected cancels
        // a manager and updates the map filter strip.
        CategoryManagerInit();
        QuestionInit();
        FilterStateInit();
        TabInit();
        FilterButtonInit();
        // Only requests the map; everything that needs mMap waits for onMapReady, including the
        // marker load and BundleSetParam.
        MapModeInit();
        ListModeInit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reports this screen name to tracking each time the activity becomes visible.
        JDSTrackingManager.getInstance().sendScreenName("施設マップ");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sensor and keyboard listening start here and stop in onPause, so they run only while the
        // screen is in the foreground.
        SensorOnResume();
        JDSKeyboardManager.getInstance().start(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SensorOnPause();
        JDSKeyboardManager.getInstance().stop();
    }

    //位置情報コールバック関数
    @Override
    public void onLocationChangedWGS(WGSLatLon tokyo)
    {
        // Null fixes are ignored, so the last good location stays in use.
        if (tokyo == null)
        {
            return;
        }
        mCurLocation = tokyo;

        // Passing false updates only the position marker; the camera is not moved on location
        // changes.
        SensorUpdate( false);
    }

    // endregion


    // region Bundle

    public static Intent Intent(CommonActivity activity, RunMode runMode, String name, WGSLatLon wgsLatLon, String ItemID)
    {
        // Convenience overload with no category and the Default initial mode.
        return JDSLandmarkMapActivity.Intent(activity, runMode, name, wgsLatLon, ItemID, null, InitialMode.Default);
    }

    public static Intent Intent(CommonActivity activity, RunMode runMode, String name, WGSLatLon wgsLatLon, String ItemID, String CategoryID)
    {
        // Same as the full builder with the Default initial mode.
        return JDSLandmarkMapActivity.Intent(activity, runMode, name, wgsLatLon, ItemID, CategoryID, InitialMode.Default);
    }

    public static Intent Intent(CommonActivity activity, RunMode runMode, String name, WGSLatLon wgsLatLon, String ItemID, String CategoryID, InitialMode initialMode)
    {
        Intent intent = new Intent(activity, JDSLandmarkMapActivity.class);
        // The run mode travels as its ordinal, and BundleRunMode indexes RunMode.values() with it.
        // Reordering the enum constants therefore changes what existing intents mean.
        intent.putExtra("TYPE", new Integer(runMode.ordinal()));
        // Optional extras are written only when non-empty, so the readers below see them as absent
        // rather than as empty strings.
        if (!StringUtil.isEmpty(name))
        {
            intent.putExtra("NAME", name);
        }
        if (wgsLatLon != null)
        {
            // Stored as WGSLatLon.toString() and parsed back with the WGSLatLon(String)
            // constructor in BundleLatLng.
            intent.putExtra("TO_LATLON", wgsLatLon.toString());
        }
        if (!StringUtil.isEmpty(ItemID))
        {
            intent.putExtra("ITEM_ID", ItemID);
        }
        if (!StringUtil.isEmpty(CategoryID))
        {
            intent.putExtra(JDSLandmarkMapActivity.BUNDLE_KEY_CATEGORY_ID, CategoryID);
        }
        // Stored as an ordinal like TYPE and decoded by BundleInitialMode.
        intent.putExtra("KEY_ACTIVITY_MODE", new Integer(initialMode.ordinal()));

        return intent;
    }

    private String BundleItemID()
    {
        // Each Bundle helper reads the current intent's extras, so the values disappear once
        // BundleSetParam clears the keys.
        Bundle targetBundle = getIntent().getExtras();
        String ItemID = JDSBundleUtil.getString(targetBundle, "ITEM_ID");

        return ItemID;
    }

    private String BundleCategoryID()
    {
        Bundle targetBundle = getIntent().getExtras();
        String CategoryID = JDSBundleUtil.getString(targetBundle, JDSLandmarkMapActivity.BUNDLE_KEY_CATEGORY_ID);

        return CategoryID;
    }

    private String BundleName()
    {
        Bundle targetBundle = getIntent().getExtras();
        String name = JDSBundleUtil.getString(targetBundle, "NAME");

        return name;
    }

    /**
     * Returns null when TO_LATLON is missing or empty; otherwise parses the stored string into a
     * coordinate.
     */
    private WGSLatLon BundleLatLng()
    {
        Bundle targetBundle = getIntent().getExtras();
        String latLng = JDSBundleUtil.getString(targetBundle, "TO_LATLON");
        if (!StringUtil.isEmpty(latLng))
        {
            WGSLatLon WGSLatLon = new WGSLatLon(latLng);
            return WGSLatLon;
        }

        return null;
    }

    /**
     * A missing TYPE maps to None; for example, a stored 2 maps to Search by ordinal position.
     */
    private RunMode BundleRunMode()
    {
        Bundle targetBundle = getIntent().getExtras();
        Integer runMode = JDSBundleUtil.getInteger(targetBundle, "TYPE");

        if (runMode == null)
        {
            return RunMode.None;
        }

        RunMode tmp = RunMode.values()[runMode];

        return tmp;
    }

    /**
     * Action BundleSetParam performs once markers are loaded: nothing, focus an item, set it as
     * the route goal, or open the list with a category.
     */
    public enum RunMode
    {
        None,
        SelectItem,
        Search,
        List,
    }

    /**
     * Decides which tab or panel is shown first, independent of the run mode.
     */
    public enum InitialMode
    {
        Default,
        SearchBox,
        List
    }

    /**
     * Reached from MapModeMarkerOnCompleteLoad after the marker managers are filled, so SelectItem
     * and Search can look up landmark markers. The initial mode is applied first, and the run mode
     * can then switch the tab again. The intent's keys are cleared at the end because this method
     * runs again after every marker reload triggered by a filter change.
     */
    private void BundleSetParam()
    {
        RunMode runMode = BundleRunMode();
        InitialMode initialMode = BundleInitialMode();

        if (initialMode != null)
        {
            if (initialMode == InitialMode.SearchBox)
            {
                TabSetSelected(TabMode.Map);
                MapModeSearchBoxOpen();
            }
            else if (initialMode == InitialMode.List)
            {
                // Read before switching tabs because the switch calls ListModeStart, which uses
                // and then resets mListLatLngStart.
                mListLatLngStart = BundleLatLng();
                TabSetSelected(TabMode.List);
            }
        }

        // SelectItem and Search do their work and then show the map. List shows the list tab
        // first, which starts its first load, and then applies the category.
        if (runMode == RunMode.SelectItem)
        {
            BundleSetParamSelectItem();
            TabSetSelected(TabMode.Map);
        }
        else if (runMode == RunMode.Search)
        {
            BundleSetParamSearch();
            TabSetSelected(TabMode.Map);
        }
        else if (runMode == RunMode.List)
        {
            TabSetSelected(TabMode.List);
            BundleSetParamList();
        }

        JDSBundleUtil.removeAllKeys(getIntent());
    }

    /**
     * Two paths. With an item ID and loaded markers, the matching landmark marker is added if
     * needed, shown and focused. Otherwise, a name and coordinate create a standalone orange
     * marker tagged with a LandmarkData that has only a title. That empty ItemId hides the detail
     * button and makes my-spot ask for a name.
     */
    private void BundleSetParamSelectItem()
    {
        String name = BundleName();
        WGSLatLon WGSLatLon = BundleLatLng();
        String ItemID = BundleItemID();
        if (!StringUtil.isEmpty(ItemID) && JDSMarkerLandmarkManager.getInstance().MarkerArray().size() > 0)
        {
            JDSMarker marker = JDSMarkerLandmarkManager.getInstance().MarkerLandmarkID2Marker(ItemID);
            JDSMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);
            marker.mMarker.setVisible(true);
            // The camera move opens the marker's info window when the animation finishes.
            MapModeCameraMove2Marker(marker.mMarker, _CAMERA_DURATION_LONG);
        }
        else if (!StringUtil.isEmpty(name) && WGSLatLon != null)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(WGSLatLon.toLatLng());
            markerOptions.title(name);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_orange));
            markerOptions.draggable(false);
            Marker marker = mMap.addMarker(markerOptions);
            markerOptions.zIndex(JDSLandmarkMapActivity.MAP_Z_INDEX_DEFAULT);
            LandmarkData landmarkData = new LandmarkData();
            landmarkData.Title = name;
            marker.setTag(landmarkData);
            MapModeCameraMove2Marker(marker, _CAMERA_DURATION_LONG);
        }
    }

    /**
     * Sets the goal from the item's marker, or from the name and coordinate. The route search
     * starts at once only when no questionnaire is pending, because QuestionStartActivityIfNeed
     * runs right after BundleSetParam and takes over in that case.
     */
    private void BundleSetParamSearch()
    {
        String name = BundleName();
        WGSLatLon WGSLatLon = BundleLatLng();
        String ItemID = BundleItemID();
        if (!StringUtil.isEmpty(ItemID) && JDSMarkerLandmarkManager.getInstance().MarkerArray().size() > 0)
        {
            JDSMarker marker = JDSMarkerLandmarkManager.getInstance().MarkerLandmarkID2Marker(ItemID);
            JDSMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);
            MapModePointMarkerSet(MapPointType.Goal, marker.mMarker.getTitle(), marker.mMarker.getPosition());
            // The search itself still needs a start marker or a clipped location fix; otherwise it
            // shows the no-GPS toast and stops.
            if (QuestionState() != CommonUtil.State.Ready)
            {
                MapModeSearchBoxSearch();
            }
        }
        else if (!StringUtil.isEmpty(name) && WGSLatLon != null)
        {
            MapModePointMarkerSet(MapPointType.Goal, name, WGSLatLon.toLatLng());
            if (QuestionState() != CommonUtil.State.Ready)
            {
                MapModeSearchBoxSearch();
            }
        }
    }

    /**
     * Opens the list manager's type level, finds the button for the intent's category code and
     * clicks it as a tap would, then closes the picker. A missing code or an unmatched button
     * leaves the list unfiltered.
     */
    private void BundleSetParamList()
    {
        String CategoryID = BundleCategoryID();

        if (StringUtil.isEmpty(CategoryID))
        {
            return;
        }

        mCategoryManagerList.open(this, 2);

        View view = mCategoryManagerList.ButtonView(2, CategoryID);
        if (null == view)
        {
            return;
        }

        view.performClick();
        mCategoryManagerList.close();
    }

    private InitialMode BundleInitialMode()
    {
        // Same decoding as BundleRunMode: a missing value is Default, otherwise the ordinal
        // indexes InitialMode.values().
        Bundle targetBundle = getIntent().getExtras();
        Integer initialMode = JDSBundleUtil.getInteger(targetBundle, "KEY_ACTIVITY_MODE");

        if (initialMode == null)
        {
            return InitialMode.Default;
        }

        InitialMode tmp = InitialMode.values()[initialMode];

        return tmp;
    }

    // endregion


    // Sensor

    private void SensorInit()
    {
        // Each azimuth reading updates the stored direction and redraws the position marker,
        // without moving the camera.
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack()
        {
            @Override
            public void onDirectionCallBack(float azimuth)
            {
                mCurrentDirection = azimuth;
                SensorUpdate( false);
            }
        });
    }

    private void SensorOnResume()
    {
        // Null guard so the pause and resume hooks are harmless if the sensor was never created.
        if (mSensor == null)
        {
            return;
        }

        mSensor.Resume();
    }

    private void SensorOnPause()
    {
        if (mSensor == null)
        {
            return;
        }

        mSensor.Pause();
    }

    /**
     * Needs both a fix and the map. The first call builds the marker from a resized icon; later
     * calls only move and rotate it. With isMoveCamera true, the fix is clipped to the limited
     * area before the camera moves, but every call in this class passes false.
     */
    private void SensorUpdate( boolean isMoveCamera)
    {
        if (mCurLocation == null)
        {
            return;
        }

        LatLng latLng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

        if (mGpsMarker == null)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            if (mCurrentDirection >= 0)
            {
                markerOptions.rotation(mCurrentDirection);
            }
            Bitmap bitmap = ImageUtil.ImageResize(getResources(), R.drawable.ico_mypos_for_map, MARKER_SIZE_MYPOS, MARKER_SIZE_MYPOS);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            // A centred anchor puts the icon's middle on the location and makes rotation pivot
            // around that middle.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.zIndex(JDSLandmarkMapActivity.MAP_Z_INDEX_MYPOS);
            mGpsMarker = mMap.addMarker(markerOptions);
        }
        else
        {
            mGpsMarker.setPosition(latLng);
            if (mCurrentDirection >= 0)
            {
                mGpsMarker.setRotation(mCurrentDirection);
            }
        }

        if( isMoveCamera)
        {
            // Clipped so the camera stays inside the area the app limits the map to.
            WGSLatLon location = clipLimitedArea(mCurLocation);
            moveCamera(mMap, true, location);
        }
    }


    // region Category

    private void CategoryManagerInit()
    {
        // Both managers are set to single selection, so each category level holds at most one
        // chosen code at a time.
        mCategoryManagerMap = new JDSCategoryManager(this);
        mCategoryManagerList = new JDSCategoryManager(this);
        mCategoryManagerMap.SelectedMapSetMode(CategoryManager.SelectMode.Single);
        mCategoryManagerList.SelectedMapSetMode(CategoryManager.SelectMode.Single);
    }

    /**
     * Every mode other than Map, including None, maps to the list manager; the very first tab
     * switch therefore cancels the list manager.
     */
    private JDSCategoryManager CategoryManager(TabMode tabMode)
    {
        if (tabMode == TabMode.Map)
        {
            return mCategoryManagerMap;
        }
        else
        {
            return mCategoryManagerList;
        }
    }

    // endregion


    // region Question

    private void QuestionInit()
    {
        // Starting at None is what allows QuestionLoad to run once.
        QuestionStateSet(CommonUtil.State.None);
    }

    private CommonUtil.State QuestionState()
    {
        return mQuestionState;
    }

    private void QuestionStateSet(CommonUtil.State questionState)
    {
        mQuestionState = questionState;
    }

    /**
     * Runs inside MapModeMarkerLoad's background task and only while the state is None, so later
     * marker reloads skip it. A successful load sets Ready; a failed one sets Complete, so it is
     * not retried.
     */
    @WorkerThread
    private void QuestionLoad()
    {
        if (JDSBuildConfig.isEnableQuestionNorikae() == false)
        {
            return;
        }

        if (QuestionState() != CommonUtil.State.None)
        {
            return;
        }

        QuestionDataLoader2 loaderQuestionDataLoader = new QuestionDataLoader2();
        boolean result = loaderQuestionDataLoader.load(JDSQuestionUtil.Type.Default);

        QuestionStateSet(result ? CommonUtil.State.Ready : CommonUtil.State.Complete);

    }

    /**
     * Marks Complete before launching so that a second marker reload cannot open the questionnaire
     * twice.
     */
    private void QuestionStartActivityIfNeed()
    {
        if (QuestionState() != CommonUtil.State.Ready)
        {
            return;
        }

        QuestionStateSet(CommonUtil.State.Complete);

        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());

        startIntent(intent, true);
    }

    // endregion


    // region History

    private void HistoryAddSuggest(JDSSuggestAPIData suggestAPIData)
    {
        // Builds a history entry from a suggestion: a localized name, its coordinate and the
        // current time. It is saved under the current request language.
        JDSNorikaeHistoryData historyData = new JDSNorikaeHistoryData();
        historyData.mName = JDSTranslateDataManager.getInstance().localizedString(suggestAPIData.mName);
        historyData.mLatLng = suggestAPIData.mLatLng;
        historyData.mDate = Calendar.getInstance();

        // 駅・バス停のみ経路探索用の名前を保持
        historyData.mNameForRouteSearch = "";
        // Only Station and Busstop types (case-insensitive) keep a route-search name; landmarks
        // are saved with an empty one.
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Station") == true || StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Busstop") == true)
        {
            historyData.mNameForRouteSearch = suggestAPIData.mNameRouteSearch;
        }

        // Anything other than Station or Busstop is recorded as a landmark item.
        historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Station") == true)
        {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        }
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Busstop") == true)
        {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        }

        JDSNorikaeHistoryDataManager.getInstance().DataAdd(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId(), historyData);
    }

    private void HistoryAddMarker(Marker marker)
    {
        // Only tagged markers are recorded. A LandmarkData with an ItemId goes through the
        // landmark path and an RMNode through the station path. A LandmarkData without an ItemId,
        // such as a long-press marker, is not recorded.
        if (marker == null)
        {
            return;
        }

        Object obj = marker.getTag();
        if (obj == null)
        {
            return;
        }

        if (obj instanceof LandmarkData)
        {
            LandmarkData landmarkData = (LandmarkData) obj;
            if (StringUtil.isEmpty(landmarkData.ItemId) == false)
            {
                HistoryAddMarkerLandmark(landmarkData);
                return;
            }
        }

        if (obj instanceof RMNode)
        {
            HistoryAddMarkerStation((RMNode) obj);
        }
    }

    private void HistoryAddMarkerLandmark(LandmarkData landmarkData)
    {
        if (StringUtil.isEmpty(landmarkData.ItemId))
        {
            return;
        }

        // Typed as Landmark, so HistoryAddSuggest records it as a landmark item with an empty
        // route-search name.
        JDSSuggestAPIData suggestAPIData = new JDSSuggestAPIData();
        suggestAPIData.mName = landmarkData.Title;
        suggestAPIData.mLatLng = landmarkData.LatLon;
        suggestAPIData.mType = "Landmark";

        HistoryAddSuggest(suggestAPIData);
    }

    private void HistoryAddMarkerStation(RMNode rmNode)
    {
        JDSSuggestAPIData suggestAPIData = new JDSSuggestAPIData();
        // Both name fields come from nameForRouteSearch; HistoryAddSuggest localizes the display
        // name. The type defaults to Busstop and becomes Station only for RMNode.Type.Station.
        suggestAPIData.mName = rmNode.nameForRouteSearch;
        suggestAPIData.mNameRouteSearch = rmNode.nameForRouteSearch;
        suggestAPIData.mLatLng = rmNode.coord;
        suggestAPIData.mType = "Busstop";

        if (rmNode.type == RMNode.Type.Station)
        {
            suggestAPIData.mType = "Station";
        }

        HistoryAddSuggest(suggestAPIData);
    }

    // endregion


    // region MySpot

    private void MySpotAdd(Marker marker)
    {
        // Dispatches on the marker's tag. A LandmarkData without an ItemId asks the user for a
        // name at the selected marker's position. A LandmarkData with an ItemId goes through the
        // landmark lookup. An RMNode is saved as a station or bus stop place. Untagged markers do
        // nothing.
        if (marker == null)
        {
            return;
        }

        Object obj = marker.getTag();
        if (obj == null)
        {
            return;
        }

        if (obj instanceof LandmarkData && StringUtil.isEmpty(((LandmarkData) obj).ItemId) == true)
        {
            MySpotAddUserSet(new WGSLatLon(mSelectedMarker.getPosition()));
        }
        else if (obj instanceof LandmarkData)
        {
            LandmarkData landmarkData = (LandmarkData) obj;
            MySpotAddLandmark(landmarkData.ItemId, landmarkData.Title ,landmarkData.LatLon);
        }
        else if (obj instanceof RMNode)
        {
            RMNode rmNode = (RMNode) obj;
            NorikaeMarker.ITEM_TYPE ITEM_TYPE_LANDMARK = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;

            if (rmNode.type == RMNode.Type.Station)
            {
                ITEM_TYPE_LANDMARK = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
            }

            MySpotAddStation(rmNode.nameForRouteSearch, rmNode.coord, ITEM_TYPE_LANDMARK);
        }
    }

    /**
     * An empty ID is logged and ignored. Otherwise a modal progress dialog covers a background
     * lookup of the landmark by ID, and the result is saved on the UI thread before the my-spot
     * screen opens.
     */
    private void MySpotAddLandmark(final String itemID, final String name, final WGSLatLon latLng)
    {
        if( StringUtil.isEmpty(itemID))
        {
            LogManager.e("itemID is empty.");
            return;
        }

        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;
            LandmarkData landmarkData;

            @Override
            protected void onPreExecute()
            {
                LogManager.d("start");
                dialog = new JDSProgressDialog(JDSLandmarkMapActivity.this, false);
                dialog.show();

            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                LandmarkDataLoader loader = new LandmarkDataLoader();
                loader.setItemId(itemID);
                List<LandmarkData> landmarkDatas = loader.doLoadLandmark(JDSLandmarkMapActivity.this);
                if( CommonUtil.isListEmpty(landmarkDatas))
                {
                    return false;
                }
                // Only the first result is used when the loader returns several.
                landmarkData = landmarkDatas.get(0);

                try
                {
                    // On the success path the worker waits half a second before returning, so the
                    // dialog stays up at least that long there.
                    Thread.sleep(1 * 500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                LogManager.d("end");
                dialog.dismissIfNeed();

                int index     = 0;
                MyspotActivity2.Type type = MyspotActivity2.Type.Place;

                // landmarkData stays null when the loader returned null or an empty list, because
                // doInBackground returns before assigning it. In that case the passed name and
                // coordinate are saved as a plain place.
                if( landmarkData == null)
                {
                    JDSMySpotData myspotData = new JDSMySpotData();
                    myspotData.mName = name;
                    myspotData.mLatLng = latLng;
                    myspotData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
                    index = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, myspotData);
                    type = MyspotActivity2.Type.Place;
                }
                else
                {
                    JDSMySpotData myspotData = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(landmarkData);
                    // A found landmark is converted and saved as a landmark entry. DataAdd returns
                    // an index, which is passed on with the matching type.
                    index = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, myspotData);
                    type = MyspotActivity2.Type.Landmark;
                }

                Intent intent = new Intent(JDSLandmarkMapActivity.this, MyspotActivity2.class);
                intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, type.ordinal());
                intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);

                JDSLandmarkMapActivity.this.startActivity(intent);
                JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // parallel

    }

    private void MySpotAddStation(String name, WGSLatLon latLng, NorikaeMarker.ITEM_TYPE item_type)
    {
        // Saves a station or bus stop as a place entry, with a localized display name and the raw
        // name kept for route search.
        JDSMySpotData myspotData = new JDSMySpotData();
        myspotData.mName = JDSTranslateDataManager.getInstance().localizedString(name);
        myspotData.mNameForRouteSearch = name;
        myspotData.mLatLng = latLng;
        myspotData.mItemType = item_type;
        int index = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, myspotData);

        Intent intent = new Intent(this, MyspotActivity2.class);
        intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
        intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);

        startActivity(intent);
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    private void MySpotAddUserSet(final WGSLatLon latLng)
    {
        // The positive button is given a null listener in the builder and a real one after show().
        // Overriding it this way keeps the dialog open when the field is empty, which the
        // builder's default dismissal would not allow.
        final EditText edittext = new EditText(this);
        edittext.setHint(getString(R.string.place_name));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.button_title_add_myspot));
        builder.setView(edittext);
        builder.setPositiveButton(getString(R.string.common_comfirm_ok), null);
        builder.setNegativeButton(getString(R.string.common_cancel), null);
        final AlertDialog dialog = builder.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String name = edittext.getText().toString();

                // Empty input returns without dismissing, so the user can keep typing.
                if (StringUtil.isEmpty(name) == true)
                {
                    return;
                }

                dialog.dismiss();

                JDSMySpotData myspotData = new JDSMySpotData();
                // For example, a 40-character name is saved as its first 32 characters.
                myspotData.mName = StringUtil.substring(name, 0, _PLACE_NAME_MAX);
                myspotData.mLatLng = latLng;
                myspotData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
                int index = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, myspotData);

                Intent intent = new Intent(JDSLandmarkMapActivity.this, MyspotActivity2.class);
                intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
                intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);
                JDSLandmarkMapActivity.this.startActivity(intent);
                JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    // endregion


    // region Tab

    private void TabInit()
    {
        // Set to None before the first selection so that TabSetSelected(Map) at the end is not
        // skipped by its same-mode check.
        mTabMode = TabMode.None;

        findViewById(R.id.layout_tab_map).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TabSetSelected(TabMode.Map);
            }
        });
        findViewById(R.id.layout_tab_list).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TabSetSelected(TabMode.List);
            }
        });

        // The tab backgrounds use light gray and white from the resources, with a small corner
        // radius on the upper corners.
        int color1 = (int) getResources().getColor(R.color.color_white);
        int color2 = (int) getResources().getColor(R.color.color_lightgray);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_tab_map), color2, color1, 3, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_tab_list), color2, color1, 3, UIUtil.CournerRadius(), 0, 0);
        TabSetSelected(TabMode.Map);
    }

    private void TabMapSetSelected(boolean selected)
    {
        // Selected tabs use dark text and the normal icon; unselected tabs use white text and the
        // white icon.
        findViewById(R.id.layout_tab_map).setSelected(selected);

        if (selected == true)
        {
            ((TextView) findViewById(R.id.textview_tab_map)).setTextColor((int) getResources().getColor(R.color.color_text));
            ((ImageView) findViewById(R.id.imageview_tab_map)).setImageResource(R.drawable.ico_tab_map);
        }
        else
        {
            ((TextView) findViewById(R.id.textview_tab_map)).setTextColor((int) getResources().getColor(R.color.color_white));
            ((ImageView) findViewById(R.id.imageview_tab_map)).setImageResource(R.drawable.ico_tab_map_white);
        }
    }

    private void TabListSetSelected(boolean selected)
    {
        findViewById(R.id.layout_tab_list).setSelected(selected);

        if (selected == true)
        {
            ((TextView) findViewById(R.id.textview_tab_list)).setTextColor((int) getResources().getColor(R.color.color_text));
            ((ImageView) findViewById(R.id.imageview_tab_list)).setImageResource(R.drawable.ico_tab_list);
        }
        else
        {
            ((TextView) findViewById(R.id.textview_tab_list)).setTextColor((int) getResources().getColor(R.color.color_white));
            ((ImageView) findViewById(R.id.imageview_tab_list)).setImageResource(R.drawable.ico_tab_list_white);
        }
    }

    /**
     * Switching happens in a fixed order. Both tab looks are cleared, the filter buttons are
     * restyled, and the old tab's picker is cancelled. Then the filter buttons are reset, the
     * search box is closed and keyword mode is stopped. Finally the target layout is shown and its
     * mode started. Selecting the tab that is already active does nothing.
     */
    private void TabSetSelected(TabMode tabMode)
    {
        if (mTabMode == tabMode)
        {
            return;
        }

        TabMode tabModeOld = mTabMode;
        mTabMode = tabMode;

        TabListSetSelected(false);
        TabMapSetSelected(false);

        FilterButtonUpdate(mTabMode);
        // Uses the old mode on purpose, so the picker that belonged to the tab being left is the
        // one cancelled.
        CategoryManager(tabModeOld).cancel();
        // Resetting the buttons also ends list keyword mode through the keyword button's deselect
        // path.
        FilterButtonSelect(FilterMode.None);

        MapModeSearchBoxClose();
        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).stop();

        if (mTabMode == TabMode.Map)
        {
            TabMapSetSelected(true);
            findViewById(R.id.layout_map).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_list).setVisibility(View.GONE);
            // Refreshes the map filter strip and the legend spacer for the new tab.
            MapModeStart();
        }
        else
        {
            TabListSetSelected(true);
            findViewById(R.id.layout_map).setVisibility(View.GONE);
            findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
            // Loads the list only if it has never been loaded.
            ListModeStart();
        }
    }

    /**
     * None exists only before the first selection; after that, the mode is always Map or List.
     */
    private enum TabMode
    {
        None,
        Map,
        List
    }

    // endregion


    // region FilterButton

    private enum FilterMode
    {
        /**
         * Which filter header button is active; None means all three are off.
         */
        None, Area, Type, Keyword,
    }

    private void FilterButtonInit()
    {
        // The three header buttons all route through FilterButtonSelect, which allows only one of
        // them to be active at a time.
        findViewById(R.id.layout_filterheader_area).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FilterButtonSelect(FilterMode.Area);
            }
        });
        findViewById(R.id.layout_filterheader_type).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FilterButtonSelect(FilterMode.Type);
            }
        });
        findViewById(R.id.layout_filterheader_keyword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FilterButtonSelect(FilterMode.Keyword);
            }
        });

        int color1 = (int) getResources().getColor(R.color.color_white);
        int color2 = (int) getResources().getColor(R.color.color_button);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filterheader_area), color1, color2, 5, UIUtil.CournerRadiusLarge(), 3, color2);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filterheader_type), color1, color2, 10, UIUtil.CournerRadiusLarge(), 3, color2);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filterheader_keyword), color1, color2, 10, UIUtil.CournerRadiusLarge(), 3, color2);

        ((ImageView) findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area);
        ((ImageView) findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type);
        ((ImageView) findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword);

        ((TextView) findViewById(R.id.textview_filterheader_area)).setTextColor((int) getResources().getColor(R.color.color_button));
        ((TextView) findViewById(R.id.textview_filterheader_type)).setTextColor((int) getResources().getColor(R.color.color_button));
        ((TextView) findViewById(R.id.textview_filterheader_keyword)).setTextColor((int) getResources().getColor(R.color.color_button));

        // mTabMode is already Map here because TabInit runs earlier in onCreate.
        FilterButtonUpdate(mTabMode);
    }

    /**
     * Both branches restyle the type button the same way. The list branch also makes the keyword
     * button visible; the map branch leaves its visibility as it was.
     */
    private void FilterButtonUpdate(TabMode tabMode)
    {
        int color1 = (int) getResources().getColor(R.color.color_white);
        int color2 = (int) getResources().getColor(R.color.color_button);

        // region Type
        if (tabMode == TabMode.Map)
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filterheader_type), color1, color2, 0, 0, 3, (int) getResources().getColor(R.color.color_button));
        }
        else
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filterheader_type), color1, color2, 0, 0, 3, (int) getResources().getColor(R.color.color_button));
            findViewById(R.id.layout_filterheader_keyword).setVisibility(View.VISIBLE);
        }
        // endregion
    }

    private void FilterButtonAreaSetSelected(boolean selected)
    {
        View button = findViewById(R.id.layout_filterheader_area);
        TextView textview = (TextView) findViewById(R.id.textview_filterheader_area);

        // The previous state is read first, so the picker opens only on an off-to-on change.
        // Repeated selects or deselects do not reopen it.
        boolean selectedOld = button.isSelected();
        button.setSelected(selected);

        if (selected == true)
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_white));
            ((ImageView) findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area_white);
        }
        else
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_button));
            ((ImageView) findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area);
        }

        if (selectedOld == false && selected == true)
        {
            // Opens category level 1 of the current tab's manager, which the filter state layouts
            // also use for area.
            CategoryManager(mTabMode).SelectedMapSetMode(CategoryManager.SelectMode.Single);
            CategoryManager(mTabMode).open(this, 1);
        }
    }

    private void FilterButtonTypeSetSelected(boolean selected)
    {
        View button = findViewById(R.id.layout_filterheader_type);
        TextView textview = (TextView) findViewById(R.id.textview_filterheader_type);

        boolean selectedOld = button.isSelected();
        button.setSelected(selected);

        if (selected == true)
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_white));
            ((ImageView) findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type_white);
        }
        else
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_button));
            ((ImageView) findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type);
        }

        // With no landmark data in the manager, the button still shows as selected, but no type
        // picker opens.
        if (CategoryManager(mTabMode).getLandmarks() == null || CategoryManager(mTabMode).getLandmarks().length == 0)
        {
            return;
        }

        if (selectedOld == false && selected == true)
        {
            CategoryManager(mTabMode).SelectedMapSetMode(CategoryManager.SelectMode.Single);
            // Opens category level 2, the same level the map marker load and the list category
            // filter read.
            CategoryManager(mTabMode).open(this, 2);
        }
    }

    private void FilterButtonKeywordSetSelected(boolean selected)
    {
        View button = findViewById(R.id.layout_filterheader_keyword);
        TextView textview = (TextView) findViewById(R.id.textview_filterheader_keyword);

        boolean selectedOld = button.isSelected();
        button.setSelected(selected);

        if (selected == true)
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_white));
            ((ImageView) findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword_white);
        }
        else
        {
            textview.setTextColor((int) getResources().getColor(R.color.color_button));
            ((ImageView) findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword);
            // Turning the keyword button off also ends keyword mode in the list.
            ListModeKeywordEnd();
        }

        if (selectedOld == false && selected == true)
        {
            if (mTabMode == TabMode.Map)
            {
                // On the map tab, keyword search first switches to the list. That switch resets
                // all filter buttons and clears this button, so the button then selects itself
                // again and takes the list branch.
                TabSetSelected(TabMode.List);
                FilterButtonKeywordSetSelected(true);
            }
            else
            {
                // Any open category picker on the list is cancelled before keyword input starts.
                CategoryManager(mTabMode).cancel();
                ListModeKeywordStart();
            }
        }
    }

    private void FilterButtonSelect(FilterMode selectButton)
    {
        // Everything is turned off first and then one button is turned on. Choosing Keyword while
        // it is already on therefore ends keyword mode and starts it again.
        FilterButtonAreaSetSelected(false);
        FilterButtonTypeSetSelected(false);
        FilterButtonKeywordSetSelected(false);

        if (selectButton == FilterMode.Area)
        {
            FilterButtonAreaSetSelected(true);
        }
        else if (selectButton == FilterMode.Type)
        {
            FilterButtonTypeSetSelected(true);
        }
        else if (selectButton == FilterMode.Keyword)
        {
            FilterButtonKeywordSetSelected(true);
        }
    }

    // endregion


    // region FilterState

    private void FilterStateInit()
    {
        // Each tab's filter strip gets this activity as observer, its own category manager, and
        // levels 1 and 2 (the levels the area and type buttons open).
        FilterStateLayout(TabMode.Map).setObserver(this);
        FilterStateLayout(TabMode.Map).setCategoryManager(CategoryManager(TabMode.Map));
        FilterStateLayout(TabMode.Map).setCategorys(new ArrayList<Integer>()
        {
            {
                add(1);
                add(2);
            }
        });
        FilterStateLayout(TabMode.List).setObserver(this);
        FilterStateLayout(TabMode.List).setCategoryManager(CategoryManager(TabMode.List));
        FilterStateLayout(TabMode.List).setCategorys(new ArrayList<Integer>()
        {
            {
                add(1);
                add(2);
            }
        });
    }

    /**
     * Every mode other than Map, including None, resolves to the list strip.
     */
    private JDSFilterStateLayout FilterStateLayout(TabMode tabMode)
    {
        if (tabMode == TabMode.Map)
        {
            return (JDSFilterStateLayout) findViewById(R.id.layout_filter_state_map);
        }
        else
        {
            return (JDSFilterStateLayout) findViewById(R.id.layout_filter_state_list);
        }
    }

    @Override
    public void onClear(JDSFilterStateLayout filterStateLayout)
    {
        // Compares by identity to find which strip was cleared. The map reloads its markers with
        // no focused item; the list reloads through the first-load path, with a progress dialog.
        if (FilterStateLayout(TabMode.Map) == filterStateLayout)
        {
            // Reads the strip of the currently active tab to decide whether the legend needs its
            // spacer.
            MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
            MapModeMarkerLoad(null);
        }
        else if (FilterStateLayout(TabMode.List) == filterStateLayout)
        {
            ListModeDataLoad(null, null, true);
        }
    }

    // endregion


    // region Filter

    @Override
    public void onDecide(int categoryNumber, boolean userTap)
    {
        // Called when a category picker decides. Only decisions from a user tap trigger reloads;
        // other decisions just reset the filter buttons.
        FilterButtonSelect(FilterMode.None);

        if (mTabMode == TabMode.Map && userTap == true)
        {
            FilterStateLayout(mTabMode).update();
            MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);

            // The marker reload reads the map manager's level 2 choice, so the new filter is
            // applied when the markers are rebuilt.
            MapModeMarkerLoad(null);

            // カメラのバウンズ位置まで移動
            if (categoryNumber == 1)
            {
                // For an area decision, the camera flies to the first selected area's stored
                // coordinate and zoom. An empty selection leaves the camera where it is.
                ArrayList<CategoryManager.CodeAndName> list = CategoryManager(mTabMode).SelectedMap(1);
                if (CommonUtil.isListEmpty(list))
                {
                    return;
                }

                CategoryManager.CodeAndName codeAndName = list.get(0);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(codeAndName.WGS.toLatLng(), codeAndName.Zoom));
            }
        }
        else if (mTabMode == TabMode.List && userTap == true)
        {
            // Choosing a filter on the list leaves keyword mode before reloading, so the keyword
            // and category filters do not combine here.
            ListModeKeywordEnd();
            FilterStateLayout(mTabMode).update();
            ListModeDataLoad(null, null, true);
        }
    }

    // endregion


    // region Keyword

    @Override
    public void onCancel(int code)
    {
    }

    /**
     * An empty keyword empties the list and shows an empty adapter without a query. Any other
     * keyword starts a non-first load, which queues behind a load already in progress.
     */
    @Override
    public void onChange()
    {
        String keyword = ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).Keyword();
        if (StringUtil.isEmpty(keyword))
        {
            ListModeDataClear();
            ListModeDataLoadComplete(false);
        }
        else
        {
            ListModeDataLoad(keyword, null, false);
        }
    }

    @Override
    public void onHide()
    {
    }

    // endregion


    // region Suggest

    @Override
    public void onSelect(JDSSuggestAPIData suggestAPIData)
    {

        // A fresh suggestion sets the point and is also added to history.
        MapModeSearchBoxSuggest(false, suggestAPIData);
    }

    @Override
    public void onSelectHistory(JDSSuggestAPIData suggestAPIData)
    {
        // A history pick sets the point without adding to history again.
        MapModeSearchBoxSuggest(true, suggestAPIData);
    }

    @Override
    public void onShow()
    {
    }

    // endregion


    // region Google Maps

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Map readiness is handled in the map-mode section.
        MapModeMapOnReady(googleMap);
    }

    /**
     * Hides the selected marker's info window and forgets the selection.
     */
    @Override
    public void onMapClick(LatLng latLng)
    {
        // デフォルトのマーカー選択を解除
        MapModeMarkerSelectedMarkerSet(null);
    }

    /**
     * Places or replaces the temporary marker at the pressed point and opens its info window. Its
     * tag is a LandmarkData with a title but no ItemId, so the window has no detail button, and
     * my-spot asks for a name. Start, goal and my-spot actions then remove the temporary marker.
     */
    @Override
    public void onMapLongClick(LatLng latLng)
    {
        LandmarkData landmarkData = new LandmarkData();
        landmarkData.Title = getString(R.string.norikae_marker_position);

        MapModePointMarkerSet(MapPointType.Temp, getString(R.string.norikae_marker_position), latLng, landmarkData);
        MapModeInfoWindowShow(mPointMarkerMap.get(MapPointType.Temp));
    }

    /**
     * Only markers that are not start, goal or temporary are focused and have their info window
     * opened after the camera move. Returning true consumes the tap, so the map's own centring and
     * default window do not run; tapping a point marker therefore does nothing visible.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        MapPointType mapPointType = MapModePointMarkerType(marker);
        if (mapPointType == MapPointType.Unknown)
        {
            MapModeCameraMove2Marker(marker, _CAMERA_DURATION_LONG);
        }

        // デフォルトのInfoWindow表示を無効化
        return true;
    }

    // endregion


    // region MapMode

    private enum MapPointType
    {
        /**
         * Unknown is what MapModePointMarkerType returns for any marker not in mPointMarkerMap; it
         * is also the initial suggest target.
         */
        Unknown,
        Start,
        Goal,
        Temp,
    }

    private void MapModeInit()
    {
        // The map is not available yet, so this only prepares views, the search box and the
        // point-marker map; the map-dependent setup happens in MapModeMapOnReady.
        MapModeMapInfoInit();
        MapModeButtonInit();
        MapModeSearchBoxInit();
        MapModeMapInit();
        MapModePointMarkerInit();
    }

    private void MapModeStart()
    {
        // Refreshes the map filter strip and then sizes the legend spacer to match its visibility.
        FilterStateLayout(mTabMode).update();
        MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
    }

    private void MapModeMapInfoInit()
    {
        // A build flag chooses which of the two legend layouts is shown; the other is hidden.
        if (JDSBuildConfig.isEnableMapInfo2())
        {
            findViewById(R.id.layout_mapinfo).setVisibility(View.GONE);
            findViewById(R.id.layout_mapinfo2).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.layout_mapinfo).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_mapinfo2).setVisibility(View.GONE);
        }

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_mapinfo), (int) getResources().getColor(R.color.color_white), (int) getResources().getColor(R.color.color_white),                UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_mapinfo2), (int) getResources().getColor(R.color.color_white), (int) getResources().getColor(R.color.color_white), UIUtil.CournerRadius(), 0, 0);
    }

    private void MapModeMapInfoSetFilterStateSpace(boolean isExists)
    {
        // Uses the spacer belonging to whichever legend layout the same build flag selected.
        View view = findViewById(R.id.view_mapinfo_filterstate_space);

        if (JDSBuildConfig.isEnableMapInfo2())
        {
            view = findViewById(R.id.view_mapinfo_filterstate_space2);
        }

        if (isExists == true)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    private void MapModeButtonInit()
    {
        findViewById(R.id.view_current_location).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Animates to the latest fix, clipped to the limited area, without changing the
                // zoom; with no fix a toast is shown instead.
                WGSLatLon latestLatLng = clipLimitedArea(getLatestWGS()) ;

                if (latestLatLng != null)
                {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latestLatLng.Lat, latestLatLng.Lon)));
                }
                else
                {
                    Toast.makeText(JDSLandmarkMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.view_searchbox_open).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapModeSearchBoxOpen();
            }
        });

        int color1 = (int) getResources().getColor(R.color.color_button);
        int color2 = (int) getResources().getColor(R.color.color_select);
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.view_current_location), color1, color2);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_searchbox_open), color1, color2, UIUtil.CournerRadius(), 0, 0);
    }

    private void MapModeSearchBoxInit()
    {
        // The search box holds start and goal fields, an exchange button, a search button, a date
        // field and a close button.
        findViewById(R.id.layout_searchbox_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapModeSearchBoxClose();
            }
        });
        findViewById(R.id.layout_searchbox_exchange).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapModePointMarkerExchange();
            }
        });
        findViewById(R.id.layout_searchbox_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapModeSearchBoxSearch();
            }
        });
        findViewById(R.id.textview_searchbox_start_value).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records which point the suggest panel will fill before opening it.
                mMapPointType = MapPointType.Start;
                ((JDSSuggestLayout) findViewById(R.id.layout_suggest)).open(findViewById(R.id.layout_content));
            }
        });
        findViewById(R.id.textview_searchbox_goal_value).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mMapPointType = MapPointType.Goal;
                ((JDSSuggestLayout) findViewById(R.id.layout_suggest)).open(findViewById(R.id.layout_content));
            }
        });
        findViewById(R.id.layout_searchbox_date).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UIUtil.ViewSetDisableTime(v);

                // The dialog starts from the current search time settings; its result arrives in
                // onItemClick(SearchSettingDialog).
                SearchSettingDialog.show(JDSLandmarkMapActivity.this, mSearchTimeType, mSearchCalendar);
            }
        });

        int color1 = (int) getResources().getColor(R.color.color_blue3);
        int color2 = (int) getResources().getColor(R.color.color_select);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_searchbox_start_title), color1, color1, 5, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_searchbox_start_value), (int) getResources().getColor(R.color.color_white), color2, 10, UIUtil.CournerRadius(), 0, 0);
        color1 = (int) getResources().getColor(R.color.color_red4);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_searchbox_goal_title), color1, color1, 5, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_searchbox_goal_value), (int) getResources().getColor(R.color.color_white), color2, 10, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_searchbox_exchange), (int) getResources().getColor(R.color.color_white), color2, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_searchbox_start), (int) getResources().getColor(R.color.color_button), color2, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_searchbox_close), (int) getResources().getColor(R.color.color_black), color2, 12, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_searchbox_date), (int) getResources().getColor(R.color.color_white), color2, UIUtil.CournerRadius(), 0, 0);

        // The search time defaults to departing now, with seconds cleared by
        // MapModeSearchBoxSetDate.
        Calendar currentCalendar = Calendar.getInstance();
        MapModeSearchBoxSetDate(TimeType.DEPARTING, currentCalendar);
    }

    private void MapModeSearchBoxOpen()
    {
        findViewById(R.id.view_searchbox_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_searchbox).setVisibility(View.VISIBLE);
    }

    private void MapModeSearchBoxClose()
    {
        findViewById(R.id.view_searchbox_bg).setVisibility(View.GONE);
        findViewById(R.id.layout_searchbox).setVisibility(View.GONE);
    }

    /**
     * Needs a goal marker. The start defaults to my position, using the clipped latest fix, and a
     * toast stops the search when there is neither a start marker nor a fix. For each endpoint the
     * tag decides the unlocalized name: an RMNode gives its route-search name, which is also sent
     * as the node name. A LandmarkData without an ItemId gives the Japanese position label, and
     * one with an ItemId gives the landmark's Japanese name.
     */
    private void MapModeSearchBoxSearch()
    {
        Marker markerStart = mPointMarkerMap.get(MapPointType.Start);
        Marker markerGoal = mPointMarkerMap.get(MapPointType.Goal);

        if (markerGoal == null)
        {
            return;
        }

        String mName1 = getString(R.string.common_mypos);
        String mName1NoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_mypos);
        String mNr1 = "";
        WGSLatLon clipLocation = clipLimitedArea(getLatestWGS());
        WGSLatLon mLatLon1 = clipLocation;
        if (markerStart == null && clipLocation == null)
        {
            Toast.makeText(this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
            return;
        }
        String mName2 = "";
        String mName2NoLocalize = "";
        String mNr2 = "";
        WGSLatLon mLatLon2;

        // A start marker whose tag is neither an RMNode nor a LandmarkData keeps the my-position
        // Japanese label as its unlocalized name, while its displayed name becomes the marker
        // title.
        if (markerStart != null)
        {
            mName1 = markerStart.getTitle();
            mLatLon1 = new WGSLatLon(markerStart.getPosition());

            Object obj = markerStart.getTag();
            if (obj instanceof RMNode)
            {
                mName1NoLocalize = ((RMNode) obj).nameForRouteSearch;
                mNr1 = ((RMNode) obj).nameForRouteSearch;
            }
            else if (obj instanceof LandmarkData)
            {
                LandmarkData landmarkData = (LandmarkData) obj;

                if( StringUtil.isEmpty(landmarkData.ItemId))
                {
                    mName1NoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.norikae_marker_position);
                }
                else
                {
                    mName1NoLocalize = JDSLandmarkDataManager.getInstance().nameJP(landmarkData.ItemId, "");
                }
            }
        }

        mName2 = markerGoal.getTitle();
        mLatLon2 = new WGSLatLon(markerGoal.getPosition());

        // An untagged goal marker leaves its unlocalized name empty and sends no node name.
        Object obj = markerGoal.getTag();
        if (obj instanceof RMNode)
        {
            mName2NoLocalize = ((RMNode) obj).nameForRouteSearch;
            mNr2 = ((RMNode) obj).nameForRouteSearch;
        }
        else if (obj instanceof LandmarkData)
        {
            LandmarkData landmarkData = (LandmarkData) obj;

            if( StringUtil.isEmpty(landmarkData.ItemId))
            {
                mName2NoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.norikae_marker_position);
            }
            else
            {
                mName2NoLocalize = JDSLandmarkDataManager.getInstance().nameJP(landmarkData.ItemId, "");
            }
        }

        Intent intent = new Intent(this, NorikaeMapActivity.class);

        // A class name from resources, when it resolves, replaces the default route map screen.
        Class<?> routeMapActivity = CommonUtil.getClassFromName(getString(R.string.class_routemap));
        if (routeMapActivity != null)
        {
            intent = new Intent(this, routeMapActivity);
        }

        intent.putExtra("FROM_NAME", mName1);
        intent.putExtra("FROM_NAME_NO_LOCALIZE", mName1NoLocalize);
        intent.putExtra("FROM_LATLON", mLatLon1.toString());
        if (!StringUtil.isEmpty(mNr1))
        {
            intent.putExtra("FROM_NR", mNr1);
        }
        intent.putExtra("TO_NAME", mName2);
        intent.putExtra("TO_NAME_NO_LOCALIZE", mName2NoLocalize);
        intent.putExtra("TO_LATLON", mLatLon2.toString());
        if (!StringUtil.isEmpty(mNr2))
        {
            intent.putExtra("TO_NR", mNr2);
        }
        JDSIntentUtil.setTimeTypeInteger(intent, mSearchTimeType);
        JDSIntentUtil.setCalendarInteger(intent, mSearchCalendar);
        intent.putExtra("WITH_WALK_ROUTE", false);
        // Walking routes are requested only for the departing and arriving time types; any other
        // type sends false.
        if (mSearchTimeType == TimeType.DEPARTING || mSearchTimeType == TimeType.ARRIVING)
        {
            intent.putExtra("WITH_WALK_ROUTE", true);
        }
        intent.putExtra("TO_MARKER_ICO_GOAL", true);
        startIntent(intent, true);
    }

    private HashMap<MapPointType, Integer> MapModeSearchBoxValueTextViewIDMap()
    {
        // Only Start and Goal have text fields, so the temporary point never changes the search
        // box.
        return new HashMap<MapPointType, Integer>()
        {
            {
                put(MapPointType.Start, R.id.textview_searchbox_start_value);
                put(MapPointType.Goal, R.id.textview_searchbox_goal_value);

            }
        };
    }

    @Override
    public void onItemClick(SearchSettingDialog targetDialog)
    {
        // Copies the dialog's chosen time type and calendar into the search settings and refreshes
        // the date text.
        MapModeSearchBoxSetDate(targetDialog.BundleTimeType(), targetDialog.getCurrentCalender());
    }

    private void MapModeSearchBoxSuggest(boolean isFromHistory, JDSSuggestAPIData suggestAPIData)
    {
        ((JDSSuggestLayout) findViewById(R.id.layout_suggest)).close();

        // An empty history entry stands for the current position. It places the point at the
        // clipped fix, or shows a toast when there is no fix.
        if (isFromHistory && suggestAPIData.isEmpty())
        {
            WGSLatLon clipLocation = clipLimitedArea(getLatestWGS());
            if (clipLocation == null)
            {
                Toast.makeText(this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                return;
            }
            MapModePointMarkerSet(mMapPointType, getString(R.string.common_mypos), clipLocation.toLatLng());
            return;
        }

        RMNode node = null;

        // Stations and bus stops get an RMNode tag, so the search sends their node name and the
        // info window offers a timetable. Other suggestions leave the marker untagged.
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Station") == true || StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Busstop") == true)
        {
            node = new RMNode();
            node.name = suggestAPIData.mName;
            node.nameForRouteSearch = suggestAPIData.mNameRouteSearch;
            node.coord = suggestAPIData.mLatLng;
        }

        // Uses mMapPointType, set when the start or goal field was tapped, to decide which point
        // is replaced.
        MapModePointMarkerSet(mMapPointType, suggestAPIData.mName, suggestAPIData.mLatLng.toLatLng(), node);

        if (isFromHistory == true)
        {
            return;
        }

        HistoryAddSuggest(suggestAPIData); // 履歴保存
    }

    private void MapModeSearchBoxSetDate(TimeType timeType, Calendar calender)
    {
        // Keeps the calendar object that was passed in and clears its seconds and milliseconds, so
        // searches use minute precision.
        mSearchTimeType = timeType;
        mSearchCalendar = calender;

        mSearchCalendar.set(Calendar.SECOND, 0);
        mSearchCalendar.set(Calendar.MILLISECOND, 0);

        SpannableStringBuilder dateString = (SpannableStringBuilder) CommonUtil.getCalenderToString(this, mSearchCalendar, mSearchTimeType, true, true);

        ((TextView) findViewById(R.id.textview_searchbox_date)).setText(dateString);
    }

    private void MapModeMapInit()
    {
        // This dialog stays up until MapModeMapOnReady dismisses it.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        mProgressDialog.show();

        mMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_detail_map);
        mMapFragment.getMapAsync(this);
    }

    @SuppressWarnings({"MissingPermission"})
    private void MapModeMapOnReady(GoogleMap googleMap)
    {
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        // Rotation and tilt are disabled, and the zoom buttons and toolbar are hidden.
        mMap = googleMap;
        mMap.getUiSettings().setRotateGesturesEnabled(false); // 回転無効化
        mMap.getUiSettings().setTiltGesturesEnabled(false); // 傾き無効化
        mMap.getUiSettings().setZoomControlsEnabled(false); // ズームボタン無効化
        mMap.getUiSettings().setMapToolbarEnabled(false); // ツールバー無効化
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMarkerClickListener(this);
        // Every camera change asks both marker managers to refresh their markers for the new view.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition cammeraPosition)
            {
                JDSMarkerLandmarkManager.getInstance().update();
                JDSMarkerStationManager.getInstance().update();
            }
        });
        OriginalOnlineMapTileInit(mMap);

        JDSTextView osmCopyright = (JDSTextView) findViewById(R.id.textview_osm_copyright);
        OSMCopyrightInit(osmCopyright);

        // 位置情報サービス開始
        initLocationService2();

        MapModeInfoWindowInit();

        // カメラ位置を設定（デフォルトは、JDSAreaManagerに問い合わせ
        WGSLatLon defaultLoc = JDSAreaManager.getInstance().defaultWGS(this);

        // カメラ位置更新
        WGSLatLon currentLoc = clipLimitedArea(getLatestWGS());
        // The clipped current fix replaces the area default when one exists. The zoom is then
        // forced to 15 on whichever location object was chosen, and the camera moves there without
        // animation.
        if (currentLoc != null)
        {
            defaultLoc = currentLoc;
        }
        defaultLoc.zoom = 15;
        moveCamera(mMap, false, defaultLoc);

        // The intent's item ID goes to the landmark load so that item can be found when
        // BundleSetParam runs.
        String itemID = BundleItemID();

        // The managers are bound to the map here, before the load's completion calls set and
        // update on them.
        MapModeMarkerInit();
        MapModeMarkerLoad(itemID);
    }

    private void MapModeMarkerInit()
    {
        JDSMarkerLandmarkManager.getInstance().initialize(mMap);
        JDSMarkerStationManager.getInstance().initialize(mMap);
    }

    private void MapModeMarkerLoad(final String itemID)
    {
        // Shows a progress dialog, then on a worker loads the translation dictionary, landmarks,
        // station nodes and the questionnaire, and builds marker options. The marker managers are
        // updated from onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;
            ArrayList<JDSMarkerManagerArgument> markerManagerArgument;

            @Override
            protected void onPreExecute()
            {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSLandmarkMapActivity.this, JDSLandmarkMapActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // あらかじめ辞書をロードしておく
                JDSTranslateDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());

                // The loaded list is also published through the static mLandmarks field, cast to
                // ArrayList.
                List<LandmarkData> landmarks = MapModeMarkerLoadLandmark(itemID);
                JDSLandmarkMapActivity.mLandmarks = (ArrayList<LandmarkData>) landmarks;

                ArrayList<RMNode> nodes = MapModeMarkerLoadStation();

                markerManagerArgument = MapModeMarkerLoadMarkerManagerArgument(landmarks, nodes);

                // The questionnaire check runs on this worker so its network call stays off the UI
                // thread.
                QuestionLoad();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                super.onPostExecute(success);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // A null argument list here means a load failed, and the completion handler
                // reports it.
                JDSLandmarkMapActivity.this.MapModeMarkerOnCompleteLoad(markerManagerArgument);
            }
        }.execute();
    }

    private List<LandmarkData> MapModeMarkerLoadLandmark(String itemID)
    {
        // The map's level 2 selection is joined with commas; with single selection, that is zero
        // or one code.
        String CategoryIDString = CategoryManager(TabMode.Map).SelectedMapJoinedString(2, ",");
        List<LandmarkData> landmarkDatas = JDSLandmarkDataManager.getInstance().loadMap(JDSApplicationManager.getInstance().getApplicationContext(), itemID, CategoryIDString);

        return landmarkDatas;
    }

    private ArrayList<RMNode> MapModeMarkerLoadStation()
    {
        // Polls every millisecond until the node manager reports None, then loads. totalTime
        // counts polls, not time, so after about 30,000 polls the wait is logged and the load runs
        // anyway. An interrupted sleep skips the count and polls again.
        int totalTime = 0;

        // ノードデータの読み込み中は待機し、長時間経過した場合はそのまま読み込む
        while (true)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                continue;
            }

            if (totalTime++ > 1000 * 30)
            {
                LogManager.e("NodeDataLoad state is processing. longtime.");
            }
            else if (JDSNodeDataManager.getInstance().state() != CommonUtil.State.None)
            {
                continue;
            }
            else
            {
                LogManager.i("NodeDataLoad state == is none.");
            }

            ArrayList<RMNode> nodes = JDSNodeDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());

            return nodes;
        }
    }

    /**
     * Returns null when either list is null, which shows the network error toast. Returns two
     * empty arguments when either list is empty, which shows the no-contents toast. The result
     * always has the landmark argument at index 0 and the station argument at index 1.
     */
    private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgument(List<LandmarkData> landmarks, List<RMNode> nodes)
    {
        if (landmarks == null || nodes == null)
        {
            return null;
        }

        if (CommonUtil.isListEmpty(landmarks) || CommonUtil.isListEmpty(nodes))
        {
            return new ArrayList<JDSMarkerManagerArgument>()
            {
                {
                    add(new JDSMarkerManagerArgument());
                    add(new JDSMarkerManagerArgument());
                }
            };
        }

        // A build flag combined with the KOBEKankyo build target selects the alternative marker
        // icons; every other build uses the default set.
        if( JDSBuildConfig.isEnableMapInfo2() && JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo)
        {
            return MapModeMarkerLoadMarkerManagerArgumentKobeKankyo(landmarks, nodes);
        }

        return MapModeMarkerLoadMarkerManagerArgumentDefault(landmarks, nodes);

    }

    private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgumentDefault(List<LandmarkData> landmarks, List<RMNode> nodes)
    {
        // Builds parallel lists of marker options and their tag objects, in matching order. Each
        // icon descriptor is created once and shared by all markers that use it.
        ArrayList<MarkerOptions> markerOptionsLandmark = new ArrayList<>();
        ArrayList<Object> objectsLandmark = new ArrayList<>();
        BitmapDescriptor bitmapLandmarkOrange = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
        BitmapDescriptor bitmapLandmarkLNDTYPE10 = BitmapDescriptorFactory.fromResource(R.drawable.marker_lndtype10);
        for (LandmarkData landmarkData : landmarks)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(landmarkData.LatLon.toLatLng());
            markerOptions.title(landmarkData.Title);
            // A landmark with no category codes, or whose first code is not LNDTYPE20 with the
            // image flag on, gets the orange marker.
            if (landmarkData.CategoryIds.length != 0)
            {
                if (landmarkData.CategoryIds[0].equals("LNDTYPE20") && JDSBuildConfig.isEnableImageMarkerLNDTYPE10())
                {
                    markerOptions.icon(bitmapLandmarkLNDTYPE10);
                }
                else
                {
                    markerOptions.icon(bitmapLandmarkOrange);
                }
            }
            else
            {
                markerOptions.icon(bitmapLandmarkOrange);
            }

            markerOptions.draggable(false);
            markerOptions.zIndex(JDSLandmarkMapActivity.MAP_Z_INDEX_DEFAULT);
            markerOptionsLandmark.add(markerOptions);
            objectsLandmark.add(landmarkData);
        }

        ArrayList<MarkerOptions> markerOptionsStation = new ArrayList<>();
        ArrayList<Object> objectsStation = new ArrayList<>();
        BitmapDescriptor bitmapStationGreen = BitmapDescriptorFactory.fromResource(R.drawable.marker_green);

        // Station markers get the green icon and a localized title, and the RMNode is their tag
        // object.
        for (RMNode node : nodes)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(node.coord.toLatLng());
            markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(node.nameForRouteSearch));
            markerOptions.icon(bitmapStationGreen);
            markerOptions.draggable(false);

            markerOptionsStation.add(markerOptions);
            objectsStation.add(node);
        }

        // Index 0 carries landmarks and index 1 stations, the order MapModeMarkerOnCompleteLoad
        // reads.
        JDSMarkerManagerArgument markerManagerArgumentLandmark = new JDSMarkerManagerArgument();
        markerManagerArgumentLandmark.mMarkerOptions = markerOptionsLandmark;
        markerManagerArgumentLandmark.mObjects = objectsLandmark;
        JDSMarkerManagerArgument markerManagerArgumentStation = new JDSMarkerManagerArgument();
        markerManagerArgumentStation.mMarkerOptions = markerOptionsStation;
        markerManagerArgumentStation.mObjects = objectsStation;
        ArrayList<JDSMarkerManagerArgument> markerManagerArgument = new ArrayList<JDSMarkerManagerArgument>()
        {
            {
                add(markerManagerArgumentLandmark);
                add(markerManagerArgumentStation);
            }
        };

        return markerManagerArgument;
    }

    private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgumentKobeKankyo(List<LandmarkData> landmarks, List<RMNode> nodes)
    {
        ArrayList<MarkerOptions> markerOptionsLandmark = new ArrayList<>();
        ArrayList<Object> objectsLandmark = new ArrayList<>();
        // Default icon for landmarks in this build variant.
        BitmapDescriptor bitmapLandmarkOrange = BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_3); // default

        for (LandmarkData landmarkData : landmarks)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(landmarkData.LatLon.toLatLng());
            markerOptions.title(landmarkData.Title);

            // A landmark whose category codes include LNDTYPE6 anywhere in the array gets the
            // alternative icon, created for each such landmark; the others share the default.
            if( CommonUtil.indexOfStringArray(landmarkData.CategoryIds, "LNDTYPE6", true) >= 0)
            {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_2));
            }
            else
            {
                markerOptions.icon(bitmapLandmarkOrange);
            }

            markerOptions.draggable(false);
            markerOptions.zIndex(JDSLandmarkMapActivity.MAP_Z_INDEX_DEFAULT);
            markerOptionsLandmark.add(markerOptions);
            objectsLandmark.add(landmarkData);
        }

        ArrayList<MarkerOptions> markerOptionsStation = new ArrayList<>();
        ArrayList<Object> objectsStation = new ArrayList<>();
        // All station markers share this variant's station icon.
        BitmapDescriptor bitmapStationGreen = BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_1);

        for (RMNode node : nodes)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(node.coord.toLatLng());
            markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(node.nameForRouteSearch));
            markerOptions.icon(bitmapStationGreen);
            markerOptions.draggable(false);

            markerOptionsStation.add(markerOptions);
            objectsStation.add(node);
        }

        JDSMarkerManagerArgument markerManagerArgumentLandmark = new JDSMarkerManagerArgument();
        markerManagerArgumentLandmark.mMarkerOptions = markerOptionsLandmark;
        markerManagerArgumentLandmark.mObjects = objectsLandmark;

        JDSMarkerManagerArgument markerManagerArgumentStation = new JDSMarkerManagerArgument();
        markerManagerArgumentStation.mMarkerOptions = markerOptionsStation;
        markerManagerArgumentStation.mObjects = objectsStation;

        // Same index order as the default builder: landmarks first, stations second.
        ArrayList<JDSMarkerManagerArgument> result = new ArrayList<JDSMarkerManagerArgument>()
        {
            {
                add(markerManagerArgumentLandmark);
                add(markerManagerArgumentStation);
            }
        };

        return  result;
    }

    private void MapModeMarkerOnCompleteLoad(ArrayList<JDSMarkerManagerArgument> markerManagerArgument)
    {
        // A null list means a source returned null.
        if (markerManagerArgument == null)
        {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
            return;
        }

        // Because the builder returns two empty arguments when either source is empty, 10
        // landmarks with 0 stations also end here with the no-contents toast and no markers.
        if (markerManagerArgument.get(0).isEmpty() && markerManagerArgument.get(1).isEmpty())
        {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

        //マーカーの表示
        JDSMarkerLandmarkManager.getInstance().set(markerManagerArgument.get(0));
        // Both managers receive their options before either refreshes, and BundleSetParam runs
        // only after that, so intent-driven lookups can find landmark markers.
        JDSMarkerStationManager.getInstance().set(markerManagerArgument.get(1));
        JDSMarkerLandmarkManager.getInstance().update();
        JDSMarkerStationManager.getInstance().update();
        BundleSetParam();

        // アンケート開始
        QuestionStartActivityIfNeed();
    }

    private void MapModeMarkerSelectedMarkerSet(Marker marker)
    {
        // The previous window is hidden before the selection is replaced, so only one custom
        // window is shown at a time.
        if (mSelectedMarker != null)
        {
            mSelectedMarker.hideInfoWindow();
        }

        mSelectedMarker = marker;
    }

    private void MapModeInfoWindowInit()
    {
        // MapWrapperLayoutInitializer
        Point size = ImageUtil.ImageGetSize(this, R.drawable.marker_green);
        // The wrapper layout receives the green marker's height, presumably to offset the window
        // above markers of that size.
        mMapFragment.mMapWrapperLayout.init(mMap, size.y);
        // One inflated view is reused for every marker's info window.
        mInfoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_infowindow, null); // MapWrapperLayoutInitializer

        // 詳細
        View button = mInfoWindow.findViewById(R.id.button_detail);
        // Touch listeners on these buttons, registered with the wrapper layout, make taps on the
        // drawn window reach the detail, start, goal and my-spot actions.
        button.setOnTouchListener(new OnInfoWindowElemTouchListener(button, mMapFragment.mMapWrapperLayout)
        {
            @Override
            protected void onClickConfirmed()
            {
                MapModeInfoWindowActionDetail();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button); // MapWrapperLayoutInitializer
        UIUtil.ViewSetBackgroundDrawableCornerRadius(button, (int) getResources().getColor(R.color.color_white), (int) getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 3, (int) getResources().getColor(R.color.color_lightgray3));

        // 出発
        button = mInfoWindow.findViewById(R.id.button_start);
        button.setOnTouchListener(new OnInfoWindowElemTouchListener(button, mMapFragment.mMapWrapperLayout)
        {
            @Override
            protected void onClickConfirmed()
            {
                MapModeInfoWindowActionStart();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button); // MapWrapperLayoutInitializer
        UIUtil.ViewSetBackgroundDrawableCornerRadius(button, (int) getResources().getColor(R.color.color_white), (int) getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 3, (int) getResources().getColor(R.color.color_lightgray3));

        // 到着
        button = mInfoWindow.findViewById(R.id.button_goal);
        button.setOnTouchListener(new OnInfoWindowElemTouchListener(button, mMapFragment.mMapWrapperLayout)
        {
            @Override
            protected void onClickConfirmed()
            {
                MapModeInfoWindowActionGoal();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button); // MapWrapperLayoutInitializer
        UIUtil.ViewSetBackgroundDrawableCornerRadius(button, (int) getResources().getColor(R.color.color_white), (int) getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 3, (int) getResources().getColor(R.color.color_lightgray3));

        // マイスポット（イメージ）
        button = mInfoWindow.findViewById(R.id.imageview_myspot);
        // The my-spot image is visible only when the feature flag is on, but it is registered as
        // clickable either way.
        button.setVisibility(View.INVISIBLE);
        if (JDSBuildConfig.isEnableMySpot2())
        {
            button.setVisibility(View.VISIBLE);
        }
        button.setOnTouchListener(new OnInfoWindowElemTouchListener(button, mMapFragment.mMapWrapperLayout)
        {
            @Override
            protected void onClickConfirmed()
            {
                MapModeInfoWindowActionMySpot();
            }
        });
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button); // MapWrapperLayoutInitializer

        // ==========

        GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter()
        {
            // Returning null here lets getInfoWindow supply the whole window; when that also
            // returns null, the map falls back to its default window.
            @Override
            public View getInfoContents(Marker marker)
            {
                return null;
            }

            @Override
            public ViewGroup getInfoWindow(Marker marker)
            {
                // Untagged markers, such as point markers set from non-station suggestions, get
                // the map's default window.
                Object obj = marker.getTag();
                if (obj == null)
                {
                    return null;
                }

                String title = null;
                String subTitle = null;
                String detailTitle = null;

                // Landmarks show their title and, for landmarks with an ItemId, a detail button.
                // Stations show a localized name and always a timetable button. A Japanese
                // subtitle appears only when the request language is not Japanese and the flag is
                // on.
                if (obj instanceof LandmarkData)
                {
                    LandmarkData landmarkData = (LandmarkData) obj;
                    title = landmarkData.Title;
                    if (CommonUtil.isRequestLanguageIDJP() == false && JDSBuildConfig.isEnableRouteSearchSubJapanese()==true)
                    {
                        subTitle = JDSLandmarkDataManager.getInstance().nameJP(landmarkData.ItemId, landmarkData.Title);
                    }
                    if (StringUtil.isEmpty(landmarkData.ItemId) == false)
                    {
                        detailTitle = getString(R.string.special_file_show);
                    }
                }
                else if (obj instanceof RMNode)
                {
                    RMNode rmNode = (RMNode) obj;
                    title = JDSTranslateDataManager.getInstance().localizedString(rmNode.nameForRouteSearch);
                    if (CommonUtil.isRequestLanguageIDJP() == false && JDSBuildConfig.isEnableRouteSearchSubJapanese()==true)
                    {
                        subTitle = rmNode.nameForRouteSearch;
                    }
                    detailTitle = getString(R.string.norikae_ballon_timetable);
                }

                // A missing title also falls back to the default window.
                if (StringUtil.isEmpty(title))
                {
                    return null;
                }

                // InfoWindow
                ((TextView) mInfoWindow.findViewById(R.id.textview_title)).setText(title);
                ((TextView) mInfoWindow.findViewById(R.id.textview_subtitle)).setText(subTitle);
                mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.GONE);
                if (StringUtil.isEmpty(subTitle) == false)
                {
                    mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.VISIBLE);
                }
                ((TextView) mInfoWindow.findViewById(R.id.button_detail)).setText(detailTitle);
                mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.GONE);
                if (StringUtil.isEmpty(detailTitle) == false)
                {
                    mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.VISIBLE);
                }

                // Pressed states are cleared because the same view is reused and may still show a
                // previous touch.
                mInfoWindow.findViewById(R.id.button_detail).setPressed(false);
                mInfoWindow.findViewById(R.id.button_start).setPressed(false);
                mInfoWindow.findViewById(R.id.button_goal).setPressed(false);

                mMapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow, CommonUtil.DPToPX(JDSLandmarkMapActivity.this, 0));
                // Building the window is what sets mSelectedMarker, and every action handler below
                // works on that marker.
                MapModeMarkerSelectedMarkerSet(marker);

                return mInfoWindow;
            }
        };
        mMap.setInfoWindowAdapter(adapter);
    }

    private void MapModeInfoWindowShow(Marker marker)
    {
        if (marker == null)
        {
            return;
        }

        // Skips the call when the window is already open.
        if (marker.isInfoWindowShown())
        {
            return;
        }

        marker.showInfoWindow();
    }

    private void MapModeInfoWindowActionDetail()
    {
        LogManager.d("");

        // Landmarks open their detail screen by ItemId; stations load a timetable by route-search
        // name.
        Object obj = mSelectedMarker.getTag();

        if (obj instanceof LandmarkData)
        {
            Intent intent = new Intent(this, LandmarkDetailActivity.class);
            intent.putExtra("ITEM_ID", ((LandmarkData) obj).ItemId);
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
        else if (obj instanceof RMNode)
        {
            MapModeTimetableLoad(((RMNode) obj).nameForRouteSearch);
        }
    }

    private void MapModeInfoWindowActionStart()
    {
        LogManager.d("");

        // The history entry is written first, then the title, position and tag are copied into a
        // Start marker. Those arguments are read before MapModePointMarkerSet clears the
        // selection, and the temporary marker is removed afterwards.
        HistoryAddMarker(mSelectedMarker); // 履歴保存

        MapModePointMarkerSet(MapPointType.Start, mSelectedMarker.getTitle(), mSelectedMarker.getPosition(), mSelectedMarker.getTag());
        MapModePointMarkerClear(MapPointType.Temp);
    }

    private void MapModeInfoWindowActionGoal()
    {
        LogManager.d("");

        // Same steps as the start action, but the copied marker becomes the goal.
        HistoryAddMarker(mSelectedMarker); // 履歴保存

        MapModePointMarkerSet(MapPointType.Goal, mSelectedMarker.getTitle(), mSelectedMarker.getPosition(), mSelectedMarker.getTag());
        MapModePointMarkerClear(MapPointType.Temp);
    }

    private void MapModeInfoWindowActionMySpot()
    {
        LogManager.d("");

        // Runs before the temporary marker is removed, because the user-set path reads the
        // selected marker's position immediately.
        MySpotAdd(mSelectedMarker);
        MapModePointMarkerClear(MapPointType.Temp);
    }

    /**
     * マーカがかぶらないようにカメラを移動
     */
    private void MapModeCameraMove2Marker(final Marker marker, int duration)
    {
        // A null marker is logged and ignored.
        if (marker == null)
        {
            LogManager.e("marker is null.");
            return;
        }

        // The offset is applied in screen pixels at the current zoom and then projected back to a
        // coordinate for the camera target.
        Point screenPt = mMap.getProjection().toScreenLocation(marker.getPosition());

        // カメラ移動
        screenPt.y += CommonUtil.DPToPX(this, _MOVE_CAM_Y_PLUS); // 補正項目
        LatLng offsetPosition = mMap.getProjection().fromScreenLocation(screenPt);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(offsetPosition), duration,
                new GoogleMap.CancelableCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // The info window opens only when the animation finishes; a cancelled
                        // animation leaves it closed.
                        MapModeInfoWindowShow(marker);
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                }
        );
    }

    private void MapModePointMarkerInit()
    {
        // Created during onCreate, so the point-marker lookups in map callbacks always have a map
        // to read.
        mPointMarkerMap = new HashMap<>();
        mMapPointType = MapPointType.Unknown;
    }

    private void MapModePointMarkerSet(MapPointType type, String title, LatLng latLng)
    {
        // Point markers set without an item carry a null tag.
        MapModePointMarkerSet(type, title, latLng, null);
    }

    private void MapModePointMarkerSet(MapPointType type, String title, LatLng latLng, Object itemObject)
    {
        // Old Clear
        Marker old = mPointMarkerMap.get(type);
        // The old marker of the same type is removed from both the map and the map of points,
        // keeping one marker per type.
        if (old != null)
        {
            old.remove();
            mPointMarkerMap.remove(type);
        }

        // Icon
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(MapModePointTypeResourceIDMap().get(type));

        // Marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(title);
        markerOptions.position(latLng);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.draggable(false);
        // Point markers sit below landmark markers at z-index 0.4.
        markerOptions.zIndex(JDSLandmarkMapActivity.MAP_Z_INDEX_POINT);

        Marker newMarker = mMap.addMarker(markerOptions);
        // The tag is copied as given, so a Start or Goal taken from a station keeps its RMNode for
        // the route search.
        newMarker.setTag(itemObject);
        mPointMarkerMap.put(type, newMarker);

        // TextView
        if (MapModeSearchBoxValueTextViewIDMap().containsKey(type))
        {
            ((TextView) findViewById(MapModeSearchBoxValueTextViewIDMap().get(type))).setText(title);
        }

        // Marker Tap Action
        MapModeMarkerSelectedMarkerSet(null);
        // Clears the selection, hiding any open window, and pans to the new point without changing
        // the zoom.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(newMarker.getPosition()), _CAMERA_DURATION_LONG, null);
    }

    private void MapModePointMarkerClear(MapPointType type)
    {
        Marker old = mPointMarkerMap.get(type);

        // Clearing a type with no marker does nothing.
        if (old == null)
        {
            return;
        }

        old.remove();
        mPointMarkerMap.remove(type);

        // TextView
        if (MapModeSearchBoxValueTextViewIDMap().containsKey(type))
        {
            ((TextView) findViewById(MapModeSearchBoxValueTextViewIDMap().get(type))).setText("");
        }
    }

    private void MapModePointMarkerExchange()
    {
        Marker start = mPointMarkerMap.get(MapPointType.Start);
        Marker goal = mPointMarkerMap.get(MapPointType.Goal);

        Object startItem = null;
        Object GoalItem = null;

        // Tags are read before both markers are cleared. For example, start A and goal B become
        // start B and goal A; with only a goal set, it becomes the start and the goal is left
        // empty.
        if (start != null)
        {
            startItem = start.getTag();
        }
        if (goal != null)
        {
            GoalItem = goal.getTag();
        }

        MapModePointMarkerClear(MapPointType.Start);
        MapModePointMarkerClear(MapPointType.Goal);

        if (start != null)
        {
            MapModePointMarkerSet(MapPointType.Goal, start.getTitle(), start.getPosition(), startItem);
        }
        if (goal != null)
        {
            MapModePointMarkerSet(MapPointType.Start, goal.getTitle(), goal.getPosition(), GoalItem);
        }
    }

    private MapPointType MapModePointMarkerType(Marker marker)
    {
        MapPointType result = MapPointType.Unknown;

        // Linear search over at most three entries; a marker not found stays Unknown.
        for (MapPointType t : mPointMarkerMap.keySet())
        {
            if (marker.equals(mPointMarkerMap.get(t)))
            {
                result = t;
                break;
            }
        }

        return result;
    }

    private HashMap<MapPointType, Integer> MapModePointTypeResourceIDMap()
    {
        // Start, Goal and Temp have icons here; Unknown has none.
        return new HashMap<MapPointType, Integer>()
        {
            {
                put(MapPointType.Start, R.drawable.ico_start);
                put(MapPointType.Goal, R.drawable.ico_goal);
                put(MapPointType.Temp, R.drawable.ico_temp);
            }
        };
    }

    private void MapModeTimetableLoad(String ekiName)
    {
        DiagramDataLoader loader = new DiagramDataLoader();
        // The search calendar is the key time, and the loaded result arrives in onLoadComplete.
        loader.mKeyTime = mSearchCalendar;
        loader.mFromEkiName = ekiName;
        loader.listener = this;

        loader.loadAsync(this, DiagramDataLoader.APIType.GetDiagramForStation);
    }

    @Override
    // 時刻表ローダーコールバック
    public void onLoadComplete(ArrayList<DiagramDataTotal> array, String name, Calendar calender2)
    {
        // A null result is ignored and no dialog opens.
        if (array == null)
        {
            return;
        }

        // Saved so the direction list can be reopened later from the timetable dialog.
        mDiagramDataTotals = array;
        mDiagramEkiName = name;
        mDiagramCalender = calender2;

        NorikaeTimetableDirectionDialogFragment.show(this, name, mSearchCalendar, calender2, array);
    }

    @Override
    public void onItemClick(NorikaeTimetableDirectionDialogFragment targetDialog, DiagramDataTotal data)
    {
        // The fields are refreshed from the dialog's own arguments before the timetable for the
        // chosen direction opens.
        mDiagramDataTotals = (ArrayList<DiagramDataTotal>) JDSBundleUtil.getSerializable(targetDialog.getArguments(), "ARRAY");
        mDiagramEkiName = JDSBundleUtil.getString(targetDialog.getArguments(), "NAME");
        mDiagramCalender = (Calendar) JDSBundleUtil.getSerializable(targetDialog.getArguments(), "CALENDAR2");

        NorikaeTimetableDialogFragment.show(this, DiagramDataLoader.APIType.GetDiagramForStation, data);
    }

    @Override
    public void onItemClick(NorikaeTimetableDialogFragment targetDialog, DiagramData data)
    {
        targetDialog.dismiss();

        // A null item returns the user to the direction list, rebuilt from the saved fields.
        if (data == null)
        {
            NorikaeTimetableDirectionDialogFragment.show(this, mDiagramEkiName, mSearchCalendar, mDiagramCalender, mDiagramDataTotals);
        }
    }

    // endregion


    // region ListMode

    private void ListModeInit()
    {
        // The sort hint starts visible; keyword mode swaps it for the keyword hint.
        View textView = findViewById(R.id.textview_sort_comments);
        textView.setVisibility(View.VISIBLE);

        ListModeDataInit();
    }

    private void ListModeStart()
    {
        FilterStateLayout(mTabMode).update();

        // Loads only once. Later visits keep the current list, and an empty list from a clear also
        // counts as loaded.
        if (mListLandmarks != null)
        {
            return;
        }

        ListModeDataLoad(null, mListLatLngStart, true);
        mListLatLngStart = null;
    }

    private void ListModeDataInit()
    {
        mListState = CommonUtil.State.None;
        ListModeDataLoadCancelInit();
    }

    private void ListModeDataClear()
    {
        // Uses an empty list rather than null, so the list screen stays in its loaded state and
        // shows nothing.
        mListLandmarks = new ArrayList<>();

        ListModeDataLoadCancelClear();
    }

    private void ListModeDataLoad(String keyword, WGSLatLon latLon, boolean firstLoad)
    {
        // First loads always run and show a dialog. Keyword loads that arrive while one is in
        // progress only record their keyword and return.
        if (firstLoad == false)
        {
            // The record is taken before the busy check. For example, typing "ab" while "a" loads
            // stores "ab" and returns, and it is loaded when "a" finishes.
            ListModeDataLoadCancelUpdate(keyword);
            if (mListState == CommonUtil.State.Processing)
            {
                return;
            }

            mListState = CommonUtil.State.Processing;
        }

        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;
            List<LandmarkData> landmarks;

            @Override
            protected void onPreExecute()
            {
                if (firstLoad == true)
                {
                    dialog = JDSProgressDialogManager.getInstance().dialog(JDSLandmarkMapActivity.this, JDSLandmarkMapActivity.this.ID(), false);
                    dialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Waits for any code data update before reading the list filters.
                CodeManager.getInstance().waitUpdateProcess(); // コードデータアップデート

                LandmarkDataLoader loader = new LandmarkDataLoader();

                // Area uses level 1 and category uses level 2 of the list manager, each as a
                // comma-joined string.
                String AreaFilter     = CategoryManager(TabMode.List).SelectedMapJoinedString(1, ",");
                String CategoryFilter = CategoryManager(TabMode.List).SelectedMapJoinedString(2, ",");

                loader.setAreaFilter(AreaFilter);
                loader.setCategoryFilter(CategoryFilter);
                loader.keyword = keyword;

                // Sorting is by distance from the intent's start point when given, otherwise from
                // the latest fix.
                if (latLon != null)
                {
                    loader.setWgsSort(latLon);
                }
                else
                {
                    loader.setWgsSort(getLatestWGS());
                }

                loader.setSortType(LandmarkDataLoader.SORTTYPE.WGS_SORT);

                landmarks = loader.doLoadLandmark(JDSApplicationManager.getInstance().getApplicationContext());

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                super.onPostExecute(success);

                JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
                // First loads always replace the list. Keyword results are applied only while
                // keyword mode is active with a non-empty keyword, so a result arriving after the
                // keyword was cleared or the mode ended is dropped.
                if (firstLoad == true || (keywordLayout.isStarting() && !StringUtil.isEmpty(keywordLayout.Keyword())))
                {
                    mListLandmarks = landmarks;
                    JDSLandmarkMapActivity.this.ListModeDataLoadComplete(firstLoad);
                }

                if (firstLoad == true)
                {
                    JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                }
                else
                {
                    // Ending the load frees the flag and then starts one load for any keyword
                    // recorded meanwhile.
                    mListState = CommonUtil.State.None;
                    ListModeDataLoadCancelKeywordLoad();
                }
            }
        }.execute();
    }

    private void ListModeDataLoadComplete(boolean firstLoad)
    {
        // A null list from a first load shows the network toast; from a keyword load it is ignored
        // silently.
        if (mListLandmarks == null && firstLoad == true)
        {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (mListLandmarks == null)
        {
            return;
        }

        // A new adapter is built from the current list each time.
        LandmarkAdapter adapter = new LandmarkAdapter(this, 0, mListLandmarks);
        ListView listview = (ListView) findViewById(R.id.listview_landmark);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // This guards taps on a list that was replaced with an empty one, or by a failed
                // load.
                if (mListLandmarks == null || mListLandmarks.size() == 0)
                {
                    return;
                }

                // The position indexes the list that was current when the adapter was built; the
                // landmark's ItemId opens its detail screen.
                LandmarkData landmarkData = mListLandmarks.get(position);

                Intent intent = new Intent(JDSLandmarkMapActivity.this, LandmarkDetailActivity.class);
                intent.putExtra("ITEM_ID", landmarkData.ItemId);
                JDSLandmarkMapActivity.this.startActivity(intent);
                JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    private void ListModeDataLoadCancelInit()
    {
        // Starts with no pending keyword.
        ListModeDataLoadCancelClear();
    }

    private void ListModeDataLoadCancelClear()
    {
        mListKeywordCanceled = "";
    }

    private void ListModeDataLoadCancelUpdate(String keyword)
    {
        // Only records while a keyword load is running, so idle typing never leaves a stale
        // pending keyword.
        if (mListState != CommonUtil.State.Processing)
        {
            return;
        }

        mListKeywordCanceled = keyword;
    }

    private void ListModeDataLoadCancelKeywordLoad()
    {
        // An empty record means nothing is pending.
        if (StringUtil.isEmpty(mListKeywordCanceled))
        {
            return;
        }

        // The keyword is copied and the record cleared before reloading, so the new load cannot
        // pick up the same keyword again.
        String keyword = new String(mListKeywordCanceled);

        ListModeDataLoadCancelClear();
        ListModeDataLoad(keyword, null, false);
    }

    private void ListModeKeywordStart()
    {
        // Keyword search starts from an empty list with the filter strip cleared.
        FilterStateLayout(mTabMode).clear();

        ListModeDataClear();
        ListModeDataLoadComplete(false);

        findViewById(R.id.textview_sort_comments).setVisibility(View.GONE);
        findViewById(R.id.textview_keyword_comments).setVisibility(View.VISIBLE);

        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).start(this, findViewById(R.id.layout_content));
    }

    private void ListModeKeywordEnd()
    {
        // Does nothing unless keyword mode is active, which is what lets FilterButtonSelect call
        // it on every reset.
        if (((JDSKeywordLayout)findViewById(R.id.layout_keyword)).isStarting() == false)
        {
            return;
        }

        // The list is emptied on exit; filter changes then reload it themselves.
        ListModeDataClear();
        ListModeDataLoadComplete(false);

        findViewById(R.id.textview_sort_comments).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_keyword_comments).setVisibility(View.GONE);

        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).stop();
    }

    // endregion

}
