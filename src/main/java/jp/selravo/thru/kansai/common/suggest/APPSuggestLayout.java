/*
 * A sliding panel lets the user choose a point for a route or timetable search from keyword
 * suggestions and history, from nearby places, or by stepping through agency, line and station
 * lists. `open` sets the run mode, the observer and the point type, resets every tab's data and
 * starts a Search load. Each load runs in a `JDSAsyncTask`: the background step writes results
 * into shared fields such as `mTabSuggestMap`, and the completion step on the UI side rebuilds the
 * single shared `ListView` only while its tab is still showing. A row tap is reported to
 * `mObserver`, which `close` clears so that late results are dropped. A `Handler` loop moves a
 * progress bar while Rosen data loads.
 */
package jp.selravo.thru.kansai.common.suggest;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.agency.JDSNorikaeAgencyData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.agency.JDSNorikaeAgencyDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.line.JDSNorikaeLineData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.line.JDSNorikaeLineDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station.JDSNorikaeStationData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station.JDSNorikaeStationDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.bottom_menu_bar.APPBottomMenuBar;
import jp.selravo.thru.kansai.common.keyword.APPKeywordLayout;

/**
 * Acts as the keyword layout's listener (through `onChange`) and the suggest adapter's accessory
 * listener; the panel stays inflated but hidden between `open` and `close`.
 */
public class APPSuggestLayout extends FrameLayout implements JDSKeywordLayoutInterface, APPSuggestAdapterInterface {
    private APPSuggestLayoutInterface mObserver;
    /**
     * Guards keyword searches: it is `Processing` from the moment a non-empty keyword load starts
     * until its `onPostExecute` runs, and it is what makes later keywords queue instead of
     * starting a second load.
     */
    private CommonUtil.State mState;
    /**
     * Per tab, maps the keys "SBA" and "Landmarks" to result lists; the Rosen tab holds only
     * "SBA". Background tasks replace these inner maps and UI callbacks read them.
     */
    private HashMap<TabMode, HashMap<String, ArrayList<JDSSuggestAPIData>>> mTabSuggestMap;
    private RunMode mRunMode;
    private TabMode mTabMode;
    private FilterMode mFilterMode;
    /**
     * Newest keyword typed while a keyword load was running; empty means nothing is waiting to be
     * replayed.
     */
    private String mKeywordCanceled;
    /**
     * Monitor held by every Search background load, so history and keyword loads from this view
     * run one after another.
     */
    private Object mLockLoad;
    private RosenSelectScene mRosenSelectScene;
    /**
     * Agency and line lists from the last Rosen load; back navigation redraws from these without
     * loading again.
     */
    private ArrayList<JDSNorikaeAgencyData> mRosenAgencies;
    private ArrayList<JDSNorikaeLineData> mRosenLines;
    /**
     * Japanese names of the chosen agency and line; they are the keys handed to the line and
     * station loaders and the values matched when stepping back.
     */
    private String mRosenAgency;
    private String mRosenLine;
    private APPCommonUtil.PointType mPointType;
    /**
     * Start of the current one-second sweep of the progress bar; `ProgressUpdate` resets it on
     * each wrap.
     */
    private Date mProgresLastStartDate;
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;
    private CommonUtil.State mProgressState;
    private static final int _PROGRESS_DURATION = 1000; // msec
    /**
     * At 16 ms between frames the bar moves about 60 times a second.
     */
    private static final int _PROGRESS_UPDATE_INTERVAL = 16; // msec
    /**
     * `Timetable` comes only from `openTimetable`, `Transportation` from `open` with the point
     * type `Pass`, and `Default` otherwise.
     */
    private enum RunMode {
        Default, Transportation, Timetable
    }
    private enum TabMode {
        Search, Near, Rosen
    }
    private enum FilterMode {
        All, Station, Spot
    }
    /**
     * The declaration order is relied upon: `RosenSelectSceneBack` steps to the previous ordinal,
     * so Agency must stay first.
     */
    private enum RosenSelectScene {
        Agency, Rosen, Station
    }

    public APPSuggestLayout(Context context) {
        super(context);

        init(context);
    }

    public APPSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public APPSuggestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * `UIInit` has to run first because every later step looks up views in the inflated layout;
     * `SearchInit` creates the lock that Search loads synchronize on.
     */
    private void init(Context context) {
        mTabSuggestMap = new HashMap<>();

        UIInit(context);
        HeaderInit();
        TabInit();
        FilterInit();
        ListViewInit();
        SearchInit();
        NearInit();
        RosenInit();
    }

    /**
     * A `Pass` point opens in Transportation mode, which limits results to stations and hides the
     * filter bar.
     */
    public void open(APPSuggestLayoutInterface observer, View appMenuBar, APPCommonUtil.PointType pointType) {
        RunMode runMode = RunMode.Default;
        if (pointType == APPCommonUtil.PointType.Pass) {
            runMode = RunMode.Transportation;
        }
        open(runMode, observer, appMenuBar, pointType);
    }

    public void openTimetable(APPSuggestLayoutInterface observer, View appMenuBar) {
        open(RunMode.Timetable, observer, appMenuBar, APPCommonUtil.PointType.Start);
    }

    
    /**
     * Resets everything that a previous session may have left behind (tab, filter, progress
     * handler, list rows, all three tabs' data) and then starts a Search load for whatever keyword
     * the keyword layout ends up holding.
     */
    private void open(RunMode runMode, APPSuggestLayoutInterface observer, View appMenuBar, APPCommonUtil.PointType pointType) {

        setVisibility(View.VISIBLE);

        RunModeSet(runMode);

        mObserver = observer;
        mPointType = pointType;

        // The close control is shown by default and hidden in Timetable mode, so there the panel
        // is only dismissed from outside.
        findViewById(R.id.textview_close).setVisibility(View.VISIBLE);
        if (RunMode() == RunMode.Timetable) {
            findViewById(R.id.textview_close).setVisibility(View.GONE);
        }

        // Prefills the keyword with the current name of this point; Timetable mode starts blank so
        // that timetable history is listed instead.
        String keyword = APPCommonUtil.PointNameMap().get(mPointType);
        if (RunMode() == RunMode.Timetable) {
            keyword = "";
        }
        APPKeywordLayout keywordLayout = findViewById(R.id.layout_keyword);
        keywordLayout.start(this, appMenuBar, keyword);

        TabSetMode(TabMode.Search);

        FilterSetRunMode(RunMode());
        FilterSetMode(FilterModeDefault());

        // A fresh `Handler` and `Runnable` are created on every open, and this must happen before
        // any `RosenDataLoad` calls `ProgressStart`.
        ProgressInit();

        ListViewClear();

        SearchDataInit();
        NearDataInit();
        RosenDataInit();

        // The keyword is read back from the layout after `start` rather than taken from the local
        // variable, so the load uses the text the layout actually shows.
        String keywordAfter = keywordLayout.Keyword();
        if (RunMode() == RunMode.Timetable) {
            SearchDataLoadTimetable(keywordAfter);
        }
        else {
            SearchDataLoad(keywordAfter);
        }
    }

    /**
     * Setting `mObserver` to null makes the Search and Near completion callbacks and the row taps
     * do nothing if a load finishes after the panel is closed.
     */
    public void close() {
        setVisibility(View.GONE);
        APPKeywordLayout keywordLayout = findViewById(R.id.layout_keyword);
        keywordLayout.stop();

        mObserver = null;
    }

    /**
     * The layout is inflated into this view with `attachToRoot` true, so the views are found with
     * this view's own `findViewById`.
     */
    private void UIInit(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_suggest, this, true);

        setVisibility(View.GONE); // init時は見えない

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_footer), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);

        findViewById(R.id.textview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void HeaderInit() {
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);
    }

    /**
     * The keyword field is editable only on the Search tab; the Near and Rosen tabs ignore typed
     * text.
     */
    private void HeaderUpdate(TabMode tabMode) {
        findViewById(R.id.layout_keyword).setEnabled(false);

        if (tabMode == TabMode.Search) {
            findViewById(R.id.layout_keyword).setEnabled(true);
        }
    }

    private void RunModeSet(RunMode mode) {
        mRunMode = mode;
    }

    private RunMode RunMode() {
        return mRunMode;
    }

    private void TabModeSet(TabMode mode) {
        mTabMode = mode;
    }

    private TabMode TabMode() {
        return mTabMode;
    }

    private void TabInit() {
        HashMap<TabMode, LinearLayout> tabLayoutMap = TabLayoutMap();
        // The loop variable is `final`, so each click listener keeps its own tab value.
        for (final TabMode tab : TabMode.values()) {
            LinearLayout layout = tabLayoutMap.get(tab);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0, 0, 0);

            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabSelect(tab);
                }
            });
        }
    }

    /**
     * A new anonymous `HashMap` subclass is built on each call; the map holds no state of its own,
     * and the views come from the inflated layout.
     */
    private HashMap<TabMode, LinearLayout> TabLayoutMap() {
        return new HashMap<TabMode, LinearLayout>() {{
            put(TabMode.Search, findViewById(R.id.layout_tab_search));
            put(TabMode.Near, findViewById(R.id.layout_tab_near));
            put(TabMode.Rosen, findViewById(R.id.layout_tab_rosen));
        }};
    }

    private HashMap<TabMode, View> TabBottomLayoutMap() {
        return new HashMap<TabMode, View>() {{
            put(TabMode.Search, findViewById(R.id.view_tab_search_bottom));
            put(TabMode.Near, findViewById(R.id.view_tab_near_bottom));
            put(TabMode.Rosen, findViewById(R.id.view_tab_rosen_bottom));
        }};
    }

    /**
     * Every tab is first painted gray with its bottom line shown, and then the selected tab is
     * repainted white with its line hidden, so exactly one tab looks active.
     */
    private void TabSetMode(TabMode mode) {
        TabModeSet(mode);

        HashMap<TabMode, View> bottomLayoutMap = TabBottomLayoutMap();
        HashMap<TabMode, LinearLayout> tabLayoutMap = TabLayoutMap();
        for (TabMode tab : TabMode.values()) {
            View bottom = bottomLayoutMap.get(tab);
            bottom.setVisibility(View.VISIBLE);

            LinearLayout layout = tabLayoutMap.get(tab);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_lightgray2), getResources().getColor(R.color.color_select), 0, 0, 0);

            if(mode == tab) {
                UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0, 0, 0);
                bottom.setVisibility(View.GONE);
            }
        }

        HeaderUpdate(mode);

        findViewById(R.id.layout_filter).setVisibility(View.GONE);
        // The filter bar appears only in Default run mode and only on the Search and Near tabs,
        // because Rosen results have only the "SBA" list.
        if (RunMode() == RunMode.Default && (mode == TabMode.Search || mode == TabMode.Near)) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.layout_rosen_header).setVisibility(View.GONE);
        if (mode == TabMode.Rosen) {
            findViewById(R.id.layout_rosen_header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the active tab does nothing. Otherwise the filter returns to its default and the old
     * rows are cleared before the new tab's load starts, so results from another tab never show
     * under the new one.
     */
    private void TabSelect(TabMode tab) {
        if(tab == TabMode()) {return;}

        TabSetMode(tab);

        FilterSetMode(FilterModeDefault());

        ListViewClear();

        TabStart(TabMode());
    }

    private void TabStart(TabMode tab) {
        if(tab == TabMode.Search) {
            SearchStart();
        }
        else if(tab == TabMode.Near) {
            NearStart();
        }
        else if(tab == TabMode.Rosen) {
            RosenStart();
        }
    }

    private void FilterModeSet(FilterMode mode) {
        mFilterMode = mode;
    }

    private FilterMode FilterMode() {
        return mFilterMode;
    }

    /**
     * Timetable and Transportation modes both fall back to `Station`, so those modes never show
     * Landmarks results.
     */
    private FilterMode FilterModeDefault() {
        if (RunMode() == RunMode.Timetable) {
            return FilterMode.Station;
        }
        else if (RunMode() == RunMode.Transportation) {
            return FilterMode.Station;
        }
        else {
            return FilterMode.All;
        }
    }

    /**
     * Translates the filter into result keys in a fixed order: All gives ["SBA", "Landmarks"],
     * Station gives ["SBA"] and Spot gives ["Landmarks"], so merged lists always put SBA entries
     * ahead of landmarks.
     */
    private ArrayList<String> FilterMode2SuggestKeys(FilterMode filter) {
        ArrayList<String> keys = new ArrayList<>();
        if(filter == FilterMode.All || filter == FilterMode.Station) {
            keys.add("SBA");
        }
        if(filter == FilterMode.All || filter == FilterMode.Spot) {
            keys.add("Landmarks");
        }
        return keys;
    }

    /**
     * The three filter chips are styled as one segmented control: the outer chips get rounded
     * corners through different corner arguments, and the middle chip gets none.
     */
    private void FilterInit() {
        HashMap<FilterMode, JDSTextView> filterLayoutMap = FilterLayoutMap();
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(filterLayoutMap.get(FilterMode.All), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 5, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray));

            filterLayoutMap.get(FilterMode.All).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterSelect(FilterMode.All);
                }
            });
        }
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(filterLayoutMap.get(FilterMode.Station), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 0, 0, 3, getResources().getColor(R.color.app_color_gray));

            filterLayoutMap.get(FilterMode.Station).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterSelect(FilterMode.Station);
                }
            });
        }
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(filterLayoutMap.get(FilterMode.Spot), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 10, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray));

            filterLayoutMap.get(FilterMode.Spot).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterSelect(FilterMode.Spot);
                }
            });
        }
    }

    private HashMap<FilterMode, JDSTextView> FilterLayoutMap() {
        return new HashMap<FilterMode, JDSTextView>() {{
            put(FilterMode.All, findViewById(R.id.textview_filter_all));
            put(FilterMode.Station, findViewById(R.id.textview_filter_station));
            put(FilterMode.Spot, findViewById(R.id.textview_filter_spot));
        }};
    }

    /**
     * Clears the selected state on all three chips and sets it on the chosen one; the chips'
     * appearance depends only on that selected state.
     */
    private void FilterSetMode(FilterMode mode) {
        FilterModeSet(mode);

        HashMap<FilterMode, JDSTextView> filterLayoutMap = FilterLayoutMap();
        for (FilterMode filter : FilterMode.values()) {
            JDSTextView layout = filterLayoutMap.get(filter);
            layout.setSelected(false);
            if (mode == filter) {
                layout.setSelected(true);
            }
        }
    }

    /**
     * Reselecting the current filter is ignored. A change restarts the current tab, so Search and
     * Near fetch their data again rather than refiltering the lists already cached.
     */
    private void FilterSelect(FilterMode filter) {
        if(filter == FilterMode()) {
            return;
        }

        FilterSetMode(filter);

        TabStart(TabMode());
    }

    private void FilterSetRunMode(RunMode runMode) {
        if (runMode == RunMode.Default) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
        }
    }

    private void ListViewInit() {
    }

    /**
     * Timetable mode overrides the tab: Near in Default mode gives `Distance`, while Near in
     * Timetable mode gives `TimetableAndFloor`.
     */
    private APPSuggestAdapter.AccessoryType AccessoryType(RunMode runMode, TabMode tabMode) {
        APPSuggestAdapter.AccessoryType type = APPSuggestAdapter.AccessoryType.None;
        if(tabMode == TabMode.Near) {
            type = APPSuggestAdapter.AccessoryType.Distance;
        }
        if (runMode == RunMode.Timetable) {
            type = APPSuggestAdapter.AccessoryType.TimetableAndFloor;
        }
        return type;
    }

    /**
     * Returns quietly when the list or its adapter does not exist yet, for example on the first
     * open before any load has finished.
     */
    private void ListViewClear() {
        ListView listView = findViewById(R.id.listview);
        if (listView == null) { return; }
        ArrayAdapter<JDSSuggestAPIData> arrayAdapter = (ArrayAdapter<JDSSuggestAPIData>) listView.getAdapter();
        if (arrayAdapter == null) { return; }

        arrayAdapter.clear();
    }

    /**
     * Forwards an accessory tap from `APPSuggestAdapter` to the observer.
     */
    @Override
    public void onClickAccessory(JDSSuggestAPIData suggestAPIData) {
        mObserver.onClickAccessory(suggestAPIData);
    }

    private void SearchInit() {
        mLockLoad = new Object();
    }

    private void SearchStart() {
        SearchDataInit();

        APPKeywordLayout layout = findViewById(R.id.layout_keyword);
        String keyword = layout.Keyword();
        SearchDataLoad(keyword);
    }

    /**
     * Keeps `mState` across `SearchDataInit`, so when a keyword load is still running the new
     * keyword is queued in `mKeywordCanceled` instead of starting a parallel load.
     */
    public void onChange() {
        CommonUtil.State state = mState;
        SearchDataInit();
        mState = state;

        APPKeywordLayout layout = findViewById(R.id.layout_keyword);
        String keyword = layout.Keyword();
        SearchDataLoad(keyword);
    }

    /**
     * Puts empty "SBA" and "Landmarks" lists in place before any load, because a history or
     * keyword load that finds nothing leaves the map unchanged and the completion step still reads
     * both keys.
     */
    private void SearchDataInit() {
        mState = CommonUtil.State.None;
        mTabSuggestMap.put(TabMode.Search, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
        SearchDataLoadCancelInit();
    }

    /**
     * An empty keyword clears any queued keyword and loads history without setting `Processing`. A
     * non-empty keyword is queued and dropped while another load runs. For example, typing "a"
     * starts a load, and typing "ab" and then "abc" before it ends leaves "abc" queued, which is
     * loaded as soon as the first load completes.
     */
    private void SearchDataLoad(String keyword) {
        if (RunMode() == RunMode.Timetable) {
            SearchDataLoadTimetable(keyword);
            return;
        }

        if (StringUtil.isEmpty(keyword)) {
            SearchDataLoadCancelClear();
        }
        else {
            SearchDataLoadCancelUpdate(keyword);//キャンセルキーワード更新（ただし、ロード中にのみ）
            if (mState == CommonUtil.State.Processing) {
                return;
            }
            mState = CommonUtil.State.Processing;
        }

        // The host context must be a `CommonActivity`; its ID is passed to the task.
        final CommonActivity activity = (CommonActivity)this.getContext();

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {}
            @Override
            protected Boolean doInBackground(Void... params) {
                // History loads are not gated by `mState`, so this lock is what keeps two
                // background loads from writing the Search map at the same time.
                synchronized (mLockLoad) {
                    if (StringUtil.isEmpty(keyword)) {
                        SearchDataLoadHistory();
                    }
                    else {
                        SearchDataLoadKeyword(keyword);
                    }
                }

                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The order matters: the list is shown first, then `mState` is reset, and only
                // then is the queued keyword replayed. With `Processing` still set, the replayed
                // `SearchDataLoad` would queue the keyword again and return without loading it.
                SearchDataLoadComplete(keyword);
                mState = CommonUtil.State.None;
                SearchDataLoadCancelKeywordLoad();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Same gating and replay as `SearchDataLoad`, but an empty keyword lists timetable history.
     * The replay goes through `SearchDataLoad`, which sends Timetable mode back here.
     */
    private void SearchDataLoadTimetable(final String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            SearchDataLoadCancelClear();
        }
        else {
            SearchDataLoadCancelUpdate(keyword);//キャンセルキーワード更新（ただし、ロード中にのみ）
            if (mState == CommonUtil.State.Processing) {
                return;
            }
            mState = CommonUtil.State.Processing;
        }

        final CommonActivity activity = (CommonActivity)this.getContext();

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {}
            @Override
            protected Boolean doInBackground(Void... params) {
                synchronized (mLockLoad) {
                    if (StringUtil.isEmpty(keyword)) {
                        SearchDataLoadHistoryTimetable();
                    }
                    else {
                        SearchDataLoadKeyword(keyword);
                    }
                }

                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                SearchDataLoadComplete(keyword);
                mState = CommonUtil.State.None;
                SearchDataLoadCancelKeywordLoad();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Asks for both categories in a single request, passing the bottom menu bar's static timetable
     * flag. A null result keeps the lists already in place, and a non-null result replaces the
     * whole Search map.
     */
    private void SearchDataLoadKeyword(String keyword) {
        HashMap<String, ArrayList<JDSSuggestAPIData>> map = JDSSuggestAPIDataManager.getInstance().SuggestLoad(
                JDSApplicationManager.getInstance().getApplicationContext(),
                new String[]{"Landmarks", "SBA"},
                keyword,
                APPBottomMenuBar.isTimetable);
        if (map == null) { return; }

        mTabSuggestMap.put(TabMode.Search, map);
    }

    /**
     * Sorts history records by item type: landmark records go to "Landmarks" and every other type
     * goes to "SBA". An empty history leaves the lists set up by `SearchDataInit`.
     */
    private void SearchDataLoadHistory() {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        ArrayList<JDSNorikaeHistoryData> records = JDSNorikaeHistoryDataManager.getInstance().Data(context, CommonUtil.getRequestLanguageId());
        if (CommonUtil.isListEmpty(records)) {
            return;
        }

        HashMap<String, ArrayList<JDSSuggestAPIData>> suggests = new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }};
        for (JDSNorikaeHistoryData record : records) {
            String key = "SBA";
            if (record.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                key = "Landmarks";
            }
            suggests.get(key).add(APPCommonUtil.History2SuggestAPIData(record));
        }
        mTabSuggestMap.put(TabMode.Search, suggests);
    }

    /**
     * Same split as `SearchDataLoadHistory`, but over the records from `TimetableData`.
     */
    private void SearchDataLoadHistoryTimetable() {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        ArrayList<JDSNorikaeHistoryData> records = JDSNorikaeHistoryDataManager.getInstance().TimetableData(context, CommonUtil.getRequestLanguageId());
        if (CommonUtil.isListEmpty(records)) {
            return;
        }

        HashMap<String, ArrayList<JDSSuggestAPIData>> suggests = new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }};
        for (JDSNorikaeHistoryData record : records) {
            String key = "SBA";
            if (record.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                key = "Landmarks";
            }
            suggests.get(key).add(APPCommonUtil.History2SuggestAPIData(record));
        }
        mTabSuggestMap.put(TabMode.Search, suggests);
    }

    /**
     * Results are dropped if the panel has been closed or the user has switched tabs. Otherwise
     * the lists picked by the filter are merged and a new adapter is installed, in history view
     * when the keyword is empty.
     */
    private void SearchDataLoadComplete(String keyword) {
        if (mObserver == null) { return; }
        if (TabMode() != TabMode.Search) { return; }

        APPSuggestAdapter.ViewMode mode = APPSuggestAdapter.ViewMode.Default;
        if(StringUtil.isEmpty(keyword)) {
            mode = APPSuggestAdapter.ViewMode.History;
        }
        final ArrayList<JDSSuggestAPIData> suggests = new ArrayList<>();
        for (String key : FilterMode2SuggestKeys(FilterMode())) {
            suggests.addAll(mTabSuggestMap.get(TabMode.Search).get(key));
        }
        APPSuggestAdapter.AccessoryType type = AccessoryType(RunMode(), TabMode());

        // For Start and Goal outside Timetable mode, an empty `JDSSuggestAPIData` at index 0
        // stands for the current location. With the Station filter and 3 SBA hits, the list has 4
        // rows: row 0 is the current location and rows 1 to 3 are the hits.
        if (mPointType == APPCommonUtil.PointType.Start || mPointType == APPCommonUtil.PointType.Goal) {
            if (RunMode() != RunMode.Timetable) {
                // 先頭に現在地追加
                suggests.add(0, new JDSSuggestAPIData());
            }
        }

        APPSuggestAdapter adapter = new APPSuggestAdapter(this.getContext(), this, 0, suggests, mode, type, null);
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Any previous listener is removed first, so in Timetable mode rows cannot be tapped and a
        // choice only comes through `onClickAccessory`.
        listView.setOnItemClickListener(null);
        if (RunMode() == RunMode.Timetable) {
            return;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= suggests.size()) {
                    return;
                }
                final JDSSuggestAPIData suggestAPIData = suggests.get(position);
                if (mObserver == null) {
                    return;
                }
                // Row 0 counts as the current location only when it is empty; in the other modes
                // the first row is a real result, and it goes to `onSelect`.
                if (position == 0 && suggestAPIData.isEmpty()) {
                    mObserver.onSelectCurrentLocation(mPointType);
                }
                else {
                    mObserver.onSelect(mPointType, suggestAPIData);
                }
            }
        });
    }

    private void SearchDataLoadCancelInit() {
        SearchDataLoadCancelClear();
    }

    private void SearchDataLoadCancelClear() {
        mKeywordCanceled = "";
    }

    /**
     * Only stores a keyword while a load is in progress; when no load is running, the caller
     * starts the load itself.
     */
    private void SearchDataLoadCancelUpdate(String keyword) {
        if (mState != CommonUtil.State.Processing) { return; }

        mKeywordCanceled = keyword;
    }

    /**
     * The queued keyword is copied and cleared before `SearchDataLoad` is called, so one replay
     * cannot queue itself again.
     */
    private void SearchDataLoadCancelKeywordLoad() {
        if (StringUtil.isEmpty(mKeywordCanceled)) { return; }

        // ロード中に入力されたキーワードで再読み込み
        String keyword = new String(mKeywordCanceled);
        SearchDataLoadCancelClear();
        SearchDataLoad(keyword);
    }

    private void NearInit() {
    }

    private void NearStart() {
        NearDataInit();

        NearDataLoad();
    }

    private void NearDataInit() {
        mTabSuggestMap.put(TabMode.Near, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
    }

    /**
     * Unlike Search, Near loads are not gated by `mState`, so repeated starts can overlap. The
     * location is read from the activity on the background thread, and a null result leaves the
     * empty lists from `NearDataInit`.
     */
    private void NearDataLoad() {
        final CommonActivity activity = (CommonActivity)this.getContext();

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {}
            @Override
            protected Boolean doInBackground(Void... params) {
                WGSLatLon point = activity.getLatestWGS();
                HashMap<String, ArrayList<JDSSuggestAPIData>> map = JDSSuggestAPIDataManager.getInstance().SuggestLoad(
                        JDSApplicationManager.getInstance().getApplicationContext(),
                        new String[]{"Landmarks", "SBA"},
                        point);
                if (map == null) { return true; }

                mTabSuggestMap.put(TabMode.Near, map);
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                NearDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * The adapter also receives the latest location, presumably for the distance accessory. Near
     * has no current-location row, so every tap goes to `onSelect`.
     */
    private void NearDataLoadComplete() {
        if(mObserver == null) { return; }
        if (TabMode() != TabMode.Near) { return; }

        final ArrayList<JDSSuggestAPIData> suggests = new ArrayList<>();
        for (String key : FilterMode2SuggestKeys(FilterMode())) {
            suggests.addAll(mTabSuggestMap.get(TabMode.Near).get(key));
        }

        APPSuggestAdapter.AccessoryType type = AccessoryType(RunMode(), TabMode());
        APPSuggestAdapter adapter = new APPSuggestAdapter(this.getContext(), this, 0, suggests, APPSuggestAdapter.ViewMode.Default, type, ((CommonActivity) this.getContext()).getLatestWGS());

        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(null);

        if (RunMode() == RunMode.Timetable) {
            return;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= suggests.size()) {
                    return;
                }
                final JDSSuggestAPIData suggestAPIData = suggests.get(position);
                if (mObserver == null) {
                    return;
                }
                mObserver.onSelect(mPointType, suggestAPIData);
            }
        });
    }

    private void RosenInit() {
        
    }

    /**
     * Always restarts the drill-down at the agency scene. Data and scene are reset before the
     * header is drawn, so the title and the hidden back button match Agency when `RosenDataLoad`
     * starts.
     */
    private void RosenStart() {
        RosenInit();

        RosenDataInit();
        RosenSelectSceneInit();
        RosenHeaderInit();
        RosenHeaderUpdate();
        RosenHeaderBackButtonUpdate();
        RosenDataLoad();
    }

    /**
     * The Rosen tab keeps only an "SBA" list, filled only in the Station scene; the agency and
     * line selections are cleared too.
     */
    private void RosenDataInit() {
        mRosenAgencies = new ArrayList<>();
        mRosenLines = new ArrayList<>();
        mRosenAgency = "";
        mRosenLine = "";
        mTabSuggestMap.put(TabMode.Rosen, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{ put("SBA", new ArrayList<JDSSuggestAPIData>()); }});
    }

    /**
     * Starts the progress bar, clears the rows and hides the back button so the scene cannot
     * change while a load runs. The background step waits one second and then loads the list for
     * the current scene, so the scene and any selection must be set before this call.
     */
    private void RosenDataLoad() {
        final CommonActivity activity = (CommonActivity)this.getContext();

        ProgressStart();
        ListViewClear();
        RosenHeaderBackButtonSetVisible(View.INVISIBLE);

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {}
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (RosenSelectScene() == RosenSelectScene.Agency) {
                    RosenDataLoadAgency();
                }
                else if (RosenSelectScene() == RosenSelectScene.Rosen) {
                    RosenDataLoadLine(mRosenAgency);
                }
                else if (RosenSelectScene() == RosenSelectScene.Station) {
                    RosenDataLoadStation(mRosenLine);
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The progress bar is stopped even if the user has left the Rosen tab;
                // `RosenDataLoadComplete` then skips the list.
                ProgressStop();
                RosenDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void RosenDataLoadAgency() {
        JDSNorikaeAgencyDataLoader loader = new JDSNorikaeAgencyDataLoader();
        mRosenAgencies = loader.load();
    }

    private void RosenDataLoadLine(String agency) {
        JDSNorikaeLineDataLoader loader = new JDSNorikaeLineDataLoader();
        mRosenLines = loader.load(agency);
    }

    /**
     * The station list is emptied first, so a line without stations leaves no rows from an earlier
     * line.
     */
    private void RosenDataLoadStation(String line) {
        mTabSuggestMap.get(TabMode.Rosen).put("SBA", new ArrayList<>());

        JDSNorikaeStationDataLoader loader = new JDSNorikaeStationDataLoader();
        ArrayList<JDSNorikaeStationData> arrayList = loader.load(line);
        if (CommonUtil.isListEmpty(arrayList)) {
            return;
        }

        ArrayList<JDSSuggestAPIData> suggests = new ArrayList<>();
        for (JDSNorikaeStationData data : arrayList) {
            suggests.add(JDSNorikaeStationData.SuggestAPIData(data));
        }

        mTabSuggestMap.get(TabMode.Rosen).put("SBA", suggests);
    }

    /**
     * Draws the rows for the current scene only while the Rosen tab is active, and restores the
     * back button that `RosenDataLoad` hid.
     */
    private void RosenDataLoadComplete() {
        if (TabMode() != TabMode.Rosen) { return; }

        RosenHeaderBackButtonUpdate();

        if (RosenSelectScene() == RosenSelectScene.Agency) {
            RosenDataLoadCompleteAgency();
        }
        else if (RosenSelectScene() == RosenSelectScene.Rosen) {
            RosenDataLoadCompleteLine();
        }
        else if (RosenSelectScene() == RosenSelectScene.Station) {
            RosenDataLoadCompleteStation();
        }
    }

    /**
     * Rows show names in the request language, but the stored selection is the Japanese name,
     * which is the key for loading lines. An empty agency list leaves the list cleared.
     */
    private void RosenDataLoadCompleteAgency() {
        if (CommonUtil.isListEmpty(mRosenAgencies)) {
            return;
        }

        ArrayList<JDSCommonListItemData> items = new ArrayList<>();
        for (JDSNorikaeAgencyData agency : mRosenAgencies) {
            String name = CommonUtil.localizedStringFromMap(agency.mNameMap, CommonUtil.getRequestLanguageId());
            items.add(new JDSCommonListItemData(name, "", false, 0));
        }
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.Default, items);
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= CommonUtil.getListSize(mRosenAgencies)) {
                    return;
                }
                final JDSNorikaeAgencyData agencyData = mRosenAgencies.get(position);
                // The title is updated after the load starts, so it already names the line scene
                // while the progress bar runs.
                mRosenAgency = agencyData.mNameMap.get(CommonUtil.LANGID_JP);
                RosenSelectSceneSetAndDataLoad(RosenSelectScene.Rosen);
                RosenHeaderUpdate();
            }
        });
    }

    /**
     * Same pattern one level down: the chosen line's Japanese name becomes the key for the station
     * load.
     */
    private void RosenDataLoadCompleteLine() {
        if (CommonUtil.isListEmpty(mRosenLines)) {
            return;
        }

        ArrayList<JDSCommonListItemData> items = new ArrayList<>();
        for (JDSNorikaeLineData line : mRosenLines) {
            String name = CommonUtil.localizedStringFromMap(line.mNameMap, CommonUtil.getRequestLanguageId());
            items.add(new JDSCommonListItemData(name, "", false, 0));
        }
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.Default, items);
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= CommonUtil.getListSize(mRosenLines)) {
                    return;
                }
                final JDSNorikaeLineData lineData = mRosenLines.get(position);
                mRosenLine = lineData.mNameMap.get(CommonUtil.LANGID_JP);
                RosenSelectSceneSetAndDataLoad(RosenSelectScene.Station);
                RosenHeaderUpdate();
            }
        });
    }

    /**
     * Works on a copy of the stored list, so the click handler and the adapter share one list that
     * later loads do not replace. As in the other tabs, Timetable mode installs no item click.
     */
    private void RosenDataLoadCompleteStation() {
        final ArrayList<JDSSuggestAPIData> suggests = new ArrayList<>();
        suggests.addAll(mTabSuggestMap.get(TabMode.Rosen).get("SBA"));
        if (CommonUtil.isListEmpty(suggests)) {
            return;
        }

        APPSuggestAdapter.AccessoryType type = AccessoryType(RunMode(), TabMode());
        APPSuggestAdapter adapter = new APPSuggestAdapter(this.getContext(), this, 0, suggests, APPSuggestAdapter.ViewMode.Default, type, null);
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(null);
        if (RunMode() == RunMode.Timetable) {
            return;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= suggests.size()) {
                    return;
                }
                final JDSSuggestAPIData suggestAPIData = suggests.get(position);
                if (mObserver == null) {
                    return;
                }
                mObserver.onSelect(mPointType, suggestAPIData);
            }
        });
    }

    private void RosenSelectSceneInit() {
        mRosenSelectScene = RosenSelectScene.Agency;
    }

    private void RosenSelectSceneSetAndDataLoad(RosenSelectScene scene) {
        RosenSelectSceneSet(scene);
        RosenDataLoad();
    }

    private void RosenSelectSceneSet(RosenSelectScene scene) {
        mRosenSelectScene = scene;
    }

    private RosenSelectScene RosenSelectScene() {
        return mRosenSelectScene;
    }

    /**
     * Steps from Station to Rosen or from Rosen to Agency, and does nothing at Agency. The earlier
     * list is redrawn from the cached agencies or lines without loading again, and then scrolled
     * to the earlier choice.
     */
    private void RosenSelectSceneBack() {
        if (RosenSelectScene().ordinal() == 0) {
            return;
        }

        {
            RosenSelectSceneSet(RosenSelectScene.values()[RosenSelectScene().ordinal() - 1]);

            ListViewClear();
            RosenDataLoadComplete();

            String selection = "";
            ArrayList<HashMap<String, String>> nameMaps = new ArrayList<>();
            if (RosenSelectScene() == RosenSelectScene.Agency) {
                selection = mRosenAgency;
                for (JDSNorikaeAgencyData data : mRosenAgencies) {
                    nameMaps.add(data.mNameMap);
                }
            }
            else if (RosenSelectScene() == RosenSelectScene.Rosen) {
                selection = mRosenLine;
                for (JDSNorikaeLineData data : mRosenLines) {
                    nameMaps.add(data.mNameMap);
                }
            }

            // Defaults to the top row. For example, if `mRosenLine` equals the Japanese name of
            // the third line, the position is 2, and the list scrolls there only when it has at
            // least 3 rows.
            int selectionPosition = 0;
            for (int i = 0; i < nameMaps.size(); i++) {
                HashMap<String, String> names = nameMaps.get(i);
                if (StringUtil.isEqual(selection, names.get(CommonUtil.LANGID_JP))) {
                    selectionPosition = i;
                    break;
                }
            }

            final ListView listView = findViewById(R.id.listview);
            if (selectionPosition < listView.getCount()) {
                listView.setSelection(selectionPosition);
            }
        }
    }

    /**
     * Called on every `RosenStart`; `setOnClickListener` replaces the old listener, so taps are
     * not handled twice.
     */
    private void RosenHeaderInit() {
        findViewById(R.id.layout_rosen_header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RosenSelectSceneBack();
                RosenHeaderUpdate();
            }
        });
    }

    private void RosenHeaderUpdate() {
        HashMap<RosenSelectScene, String> names = RosenHeaderNameMap();
        JDSTextView textView = findViewById(R.id.textview_rosen_header_title);
        textView.setText(names.get(RosenSelectScene()));
    }

    private void RosenHeaderBackButtonUpdate() {
        RosenHeaderBackButtonSetVisible(RosenHeaderBackButtonStateMap().get(RosenSelectScene()));
    }

    private void RosenHeaderBackButtonSetVisible(int visible) {
        findViewById(R.id.layout_rosen_header_back).setVisibility(visible);
    }

    private HashMap<RosenSelectScene, String> RosenHeaderNameMap() {
        return new HashMap<RosenSelectScene, String>() {{
            put(RosenSelectScene.Agency, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.agency_select));
            put(RosenSelectScene.Rosen, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rosen_select));
            put(RosenSelectScene.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station_bus_select));
        }};
    }

    /**
     * The back control is hidden only at the first scene, where `RosenSelectSceneBack` would do
     * nothing anyway.
     */
    private HashMap<RosenSelectScene, Integer> RosenHeaderBackButtonStateMap() {
        return new HashMap<RosenSelectScene, Integer>() {{
            put(RosenSelectScene.Agency, View.INVISIBLE);
            put(RosenSelectScene.Rosen, View.VISIBLE);
            put(RosenSelectScene.Station, View.VISIBLE);
        }};
    }

    /**
     * The runnable reposts itself every 16 ms, and that loop only ends when `removeCallbacks` is
     * called.
     */
    private void ProgressInit() {
        mProgressHandler = new Handler();
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressUpdate();

                mProgressHandler.postDelayed(mProgressRunnable, _PROGRESS_UPDATE_INTERVAL);
            }
        };
    }

    /**
     * The bar is placed one bar-width left of its container before the sweep starts. Removing
     * pending callbacks before posting keeps a single update loop running when loads overlap.
     */
    private void ProgressStart() {
        mProgressState = CommonUtil.State.Processing;

        ProgressView().setVisibility(View.VISIBLE);
        ProgressView().setX(-ProgressView().getWidth());

        mProgresLastStartDate = new Date();

        mProgressHandler.removeCallbacks(mProgressRunnable);
        mProgressHandler.post(mProgressRunnable);
    }

    /**
     * Resets the state first, so an update already queued returns without moving the bar again.
     */
    private void ProgressStop() {
        mProgressState = CommonUtil.State.None;

        ProgressView().setVisibility(View.INVISIBLE);
        ProgressView().setX(-ProgressView().getWidth());

        mProgressHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * Elapsed time is converted to seconds and wraps to 0 after one second, restarting the sweep.
     */
    private void ProgressUpdate() {
        if (mProgressState != CommonUtil.State.Processing) {
            return;
        }

        double time = 0;
        Date date = new Date();
        time = CommonUtil.diffMilliSecond(mProgresLastStartDate, date);
        time /= 1000;
        if (time > 1) {
            time = 0;
            mProgresLastStartDate = new Date();
        }
        // The travel spans the container plus two bar widths. With a 1000 px container and a 100
        // px bar, a factor of 0 gives x = -100 (just off the left edge) and a factor of 1 gives x
        // = 1100, fully past the right edge.
        int x = (int)((findViewById(R.id.layout_progress).getWidth() + ProgressView().getWidth() * 2) * CommonUtil.LerpSFS(time)) - ProgressView().getWidth();
        ProgressView().setX(x);
    }

    private View ProgressView() {
        return findViewById(R.id.view_progress);
    }
}
