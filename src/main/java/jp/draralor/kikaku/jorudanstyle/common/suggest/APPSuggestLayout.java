/*
 * Shows a suggestion panel for picking a route point or a timetable station, with three tabs:
 * keyword search (route history while the keyword is empty), places near the activity's latest
 * position, and a drill-down from agency to line to station. open() picks a run mode from the
 * point type, resets tabs, filter, progress and per-tab data, then starts a search for the text
 * already in the keyword field; close() hides the panel and drops the observer. Each tab loads
 * through a JDSAsyncTask. Its background part fills mTabSuggestMap or the agency and line lists.
 * Its completion builds an adapter for the one shared ListView, but only if that tab is still
 * current. Row choices go back to the observer with the point type given to open(), and a keyword
 * typed while a search runs is kept and loaded when that search ends.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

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

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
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
import jp.draralor.kikaku.jorudanstyle.common.keyword.APPKeywordLayout;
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

/**
 * Serves as the keyword layout's listener through onChange and as the adapters' accessory
 * listener, forwarding accessory taps to the observer stored by open().
 */
public class APPSuggestLayout extends FrameLayout implements JDSKeywordLayoutInterface, APPSuggestAdapterInterface {
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 定数＆列挙
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 実行モード（何のサジェストか）
    private enum RunMode {
        /**
         * Chosen by open() for every point type except Pass.
         */
        Default,        // 通常のサジェスト
        /**
         * Set when open() receives PointType.Pass; the filter defaults to stations and the filter
         * bar is hidden.
         */
        Transportation, // 経由点設定のサジェスト
        /**
         * Set only by openTimetable(); it clears the placeholder, leaves out the current-location
         * row, attaches no row click handler and selects the TimetableAndFloor accessory.
         */
        Timetable,      // 時刻表の駅サジェスト
    }
    // タブモード
    private enum TabMode {
        /**
         * The only tab with the keyword field enabled; with an empty keyword it lists route
         * history.
         */
        Search, // 検索
        /**
         * Lists suggestions around the activity's latest position, using the Distance accessory
         * unless in Timetable mode.
         */
        Near,   // 付近
        /**
         * Drill-down driven by RosenSelectScene; this tab shows the route header and never the
         * filter bar.
         */
        Rosen,  // 路線
    }
    // フィルターモード
    private enum FilterMode {
        /**
         * Reads both the SBA and Landmarks lists, in that order, via FilterMode2SuggestKeys.
         */
        All,
        /**
         * Reads the SBA list only; default for Transportation and Timetable modes.
         */
        Station,
        /**
         * Reads the Landmarks list only.
         */
        Spot,
    }
    // ローディングプログレス表示の所要時間
    private static final int _PROGRESS_DURATION = 1000;
    // ローディングプログレス表示の更新間隔
    private static final int _PROGRESS_UPDATE_INTERVAL = 16;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // メンバ変数
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // オブザーバ
    private APPSuggestLayoutInterface mObserver;
    // 現在の実行モード
    private RunMode mRunMode;
    // 現在どの経由点をサジェストしているかを表すpoint
    private APPCommonUtil.PointType mPointType;
    // 現在のタブモード
    private TabMode mTabMode;
    // 現在のフィルタMode
    private FilterMode mFilterMode;
    // タブ別サジェストmap（タブ内部カテゴリ→サジェスト配列）
    private HashMap<TabMode, HashMap<String, ArrayList<JDSSuggestAPIData>>> mTabSuggestMap;
    // 状態
    private CommonUtil.State mState;
    // 検索キーワードロード時のキャンセル処理用変数
    private String mKeywordCanceled;
    // 現在の路線選択画面状態
    private enum RosenSelectScene {
        /**
         * RosenSelectSceneBack steps to ordinal minus one, so this declaration order (Agency,
         * Rosen, Station) is the back-navigation order and must be kept.
         */
        Agency,
        /**
         * Reached by tapping an agency; lines are loaded for the Japanese agency name held in
         * mRosenAgency.
         */
        Rosen,
        /**
         * Reached by tapping a line; stations for mRosenLine are loaded into the Rosen entry of
         * mTabSuggestMap under SBA.
         */
        Station
    }
    /**
     * Read inside the background part of RosenDataLoad to decide what to load, so it must hold the
     * target level before each load starts.
     */
    private RosenSelectScene mRosenSelectScene;
    // 事業者配列
    private ArrayList<JDSNorikaeAgencyData> mRosenAgencies;
    // 路線配列
    private ArrayList<JDSNorikaeLineData> mRosenLines;
    // ロード時【JP】キー正規化してからLoaderに渡すAgency
    private String mRosenAgency;
    // ロード時【JP】キー正規化してからLoaderに渡すLine
    private String mRosenLine;
    // プログレス更新用ハンドラ
    private Handler mProgressHandler;
    // プログレス更新用ランナブル
    private Runnable mProgressRunnable;
    // プログレス更新最後に開始した時間
    private Date mProgresLastStartDate;
    // プログレス状態
    private CommonUtil.State mProgressState;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // コンストラクタ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * APPSuggestLayout
     *
     * @param context: Context
     */
    public APPSuggestLayout(Context context) {
        super(context);
        // All three constructors run the same init, so the panel is built identically whether
        // created in code or inflated from XML.
        init(context);
    }
    /**
     * APPSuggestLayout
     *
     * @param context: Context
     * @param attrs: AttributeSet
     */
    public APPSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * APPSuggestLayout
     *
     * @param context: Context
     * @param attrs: AttributeSet
     * @param defStyleAttr: int
     */
    public APPSuggestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    // 初期化
    private void init(Context context) {
        // The map must exist before any tab's data init writes into it; afterwards each tab only
        // replaces its own entry.
        mTabSuggestMap = new HashMap<>();
        // Inflation has to come first because every later init step finds its views through
        // findViewById on this layout.
        UIInit(context);
        HeaderInit();
        TabInit();
        FilterInit();
        ListViewInit();
        SearchInit();
        NearInit();
        RosenInit();
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // オープン／クローズ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 開く
     *
     * @param observer: APPSuggestLayoutInterface
     * @param anchor: View
     * @param pointType: APPCommonUtil.PointType
     */
    public void open(APPSuggestLayoutInterface observer, View anchor, APPCommonUtil.PointType pointType) {
        RunMode runMode = RunMode.Default;
        if(pointType==APPCommonUtil.PointType.Pass) { runMode = RunMode.Transportation; }
        open(runMode, observer, anchor, pointType);
    }
    /**
     * OpenTimetable
     *
     * @param observer: APPSuggestLayoutInterface
     * @param anchor: View
     */
    public void openTimetable(APPSuggestLayoutInterface observer, View anchor) {
        // Start is passed as point type, yet Timetable mode still omits the current-location row
        // and sets no row click handler, so list rows report nothing here.
        open(RunMode.Timetable, observer, anchor, APPCommonUtil.PointType.Start);
    }
    /**
     * open
     *
     * @param runMode: RunMode
     * @param observer: APPSuggestLayoutInterface
     * @param anchor: View
     * @param pointType: APPCommonUtil.PointType
     */
    private void open(RunMode runMode, APPSuggestLayoutInterface observer, View anchor, APPCommonUtil.PointType pointType) {
        // 表示
        setVisibility(VISIBLE);
        // モード初期化
        RunModeSet(runMode);
        // オブザーバ更新＆プレースホルダー名設定
        mObserver = observer;
        // Kept so that every later onSelect and onSelectCurrentLocation call reports the point the
        // panel was opened for.
        mPointType = pointType;
        // Placeholder is the name mapped to this point type; Timetable mode replaces it with an
        // empty string.
        String placeholder = (String) APPCommonUtil.PointNameMap().get(mPointType);
        if(RunMode()==RunMode.Timetable) { placeholder = ""; }
        // 表示
        APPKeywordLayout keyword = (APPKeywordLayout)findViewById(R.id.layout_keyword);
        // Hands this panel to the keyword layout as its JDSKeywordLayoutInterface, together with
        // the anchor view and placeholder.
        keyword.start(this, anchor, placeholder);
        // タブ初期化
        TabSetMode(TabMode.Search);
        // フィルタ初期化
        FilterSetRunMode(RunMode());
        // FilterSetRunMode runs after TabSetMode, so the filter bar ends visible in Default mode
        // and hidden otherwise; the selected filter then follows the run mode, e.g. Transportation
        // starts on Station.
        FilterSetMode(FilterModeDefault());
        // ローディングプログレス初期化
        ProgressInit();
        // リスト初期化
        ListViewClear();
        // 検索タブ初期化開始
        SearchDataInit();
        // 付近タブ初期化開始
        NearDataInit();
        // 路線タブ初期化開始
        RosenDataInit();
        // 初期キーワードサジェスト開始
        SearchDataLoad(keyword.Keyword());
    }
    /**
     * close
     */
    public void close() {
        // Hidden first; loads still running finish later, and the Search and Near completions
        // return early once the observer below is null.
        setVisibility(GONE);
        APPKeywordLayout keyword = (APPKeywordLayout)findViewById(R.id.layout_keyword);
        keyword.stop();
        // With the observer cleared, Search and Near completions and their row clicks do nothing
        // until the next open().
        mObserver = null;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // UI
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void UIInit(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and findViewById on it reaches them.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_layout_suggest, this, true);
        // 非表示
        setVisibility(GONE);
        // 角丸設定
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.view_footer),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                12, UIUtil.CournerRadiusLarge(), 0, 0
        );
        // 閉じるボタン
        findViewById(R.id.textview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the label only hides the panel; the observer is not told about any
                // selection.
                close();
            }
        });
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ヘッダー
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void HeaderInit() {
        // 角丸設定
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.layout_header),
                getResources().getColor(R.color.app_color_main),
                getResources().getColor(R.color.app_color_main),
                3, UIUtil.CournerRadiusLarge(), 0, 0
        );
    }
    // ヘッダー更新
    private void HeaderUpdate(final TabMode t) {
        // キーワードを無効にする
        findViewById(R.id.layout_keyword).setEnabled(false);
        // 【検索】の場合のみキーワードを有効にする
        if(t==TabMode.Search) {
            // The keyword layout is first disabled unconditionally, so leaving Search always turns
            // input off and only Search turns it back on.
            findViewById(R.id.layout_keyword).setEnabled(true);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // モード制御
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 設定
    private void RunModeSet(final RunMode m) {
        mRunMode = m;
    }
    // 取得
    private RunMode RunMode() {
        return mRunMode;
    }
    // 設定タブ
    private void TabModeSet(TabMode tab) {
        mTabMode = tab;
    }
    // 取得タブ
    private TabMode TabMode() {
        return mTabMode;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // タブ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void TabInit() {
        // 各タブ
        HashMap<TabMode, LinearLayout> tabmap = TabLayoutMap();
        // Every TabMode gets a background and a click listener; the loop variable is final so each
        // listener captures its own tab.
        for(final TabMode elm:TabMode.values()) {
            LinearLayout view = tabmap.get(elm);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view,
                    getResources().getColor(R.color.color_white),
                    getResources().getColor(R.color.color_select),
                    0.0F, 0, 0
            );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabSelect(elm);
                }
            });
        }
    }
    // タブ配列
    private HashMap<TabMode, LinearLayout> TabLayoutMap() {
        // Built fresh on every call from findViewById; the anonymous HashMap subclass is only
        // initializer syntax.
        return new HashMap<TabMode, LinearLayout>() {{
            put(TabMode.Search, (LinearLayout) findViewById(R.id.layout_tab_search));
            put(TabMode.Near,   (LinearLayout) findViewById(R.id.layout_tab_near));
            put(TabMode.Rosen,  (LinearLayout) findViewById(R.id.layout_tab_rosen));
        }};
    }
    // タブボトム配列
    private HashMap<TabMode, View> TabBottomLayoutMap() {
        return new HashMap<TabMode, View>() {{
            put(TabMode.Search, (View) findViewById(R.id.view_tab_search_bottom));
            put(TabMode.Near,   (View) findViewById(R.id.view_tab_near_bottom));
            put(TabMode.Rosen,  (View) findViewById(R.id.view_tab_rosen_bottom));
        }};
    }
    // タブモード
    private void TabSetMode(final TabMode t) {
        // The chosen tab's bottom view is hidden and all others are shown. Example: choosing Near
        // makes view_tab_near_bottom GONE and the Search and Rosen bottoms VISIBLE.
        TabModeSet(t);
        HashMap<TabMode, View> map = TabBottomLayoutMap();
        for(final TabMode elm:TabMode.values()) {
            View b = map.get(elm);
            b.setVisibility(View.VISIBLE);
            if(t!=elm) { continue; }
            b.setVisibility(View.GONE);
        }
        HeaderUpdate(t);
        findViewById(R.id.layout_filter).setVisibility(View.GONE);
        // The filter bar appears only in Default mode on the Search or Near tab; the Rosen station
        // list always reads SBA and ignores the filter.
        if(RunMode() == RunMode.Default && (t == TabMode.Search || t == TabMode.Near)) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layout_rosen_header).setVisibility(View.GONE);
        // The route header with its title and back button belongs to the Rosen tab alone.
        if(t == TabMode.Rosen) {
            findViewById(R.id.layout_rosen_header).setVisibility(View.VISIBLE);
        }
    }
    // タブ選択
    private void TabSelect(TabMode t) {
        // Tapping the current tab does nothing, so its list and drill-down position are kept.
        if(t==TabMode()) {
            return;
        }
        // タブUpdate
        TabSetMode(t);
        // フィルタリセット
        FilterSetMode(FilterModeDefault());
        // リストクリア
        ListViewClear();
        // 各タブ開始
        TabStart(TabMode());
    }
    // タブスタート
    private void TabStart(TabMode t) {
        // Every start re-inits that tab's data and loads again, so coming back to a tab always
        // reloads, and Rosen restarts at the agency level.
        if(t==TabMode.Search) { SearchStart(); }
        else if(t==TabMode.Near) { NearStart(); }
        else if(t==TabMode.Rosen) { RosenStart(); }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // フィルタ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // フィルタモード設定
    private void FilterModeSet(final FilterMode f) {
        mFilterMode = f;
    }
    // フィルタモード取得
    private FilterMode FilterMode() {
        return mFilterMode;
    }
    // デフォルトフィルタモード取得
    private FilterMode FilterModeDefault() {
        // Station for Timetable and Transportation, All for Default; applied on open() and again
        // on every tab switch.
        if(RunMode() == RunMode.Timetable) {
            return FilterMode.Station;
        } else if(RunMode() == RunMode.Transportation) {
            return FilterMode.Station;
        }
        return FilterMode.All;
    }
    // フィルタ配列
    private HashMap<FilterMode, JDSTextView> FilterLayoutMap() {
        return new HashMap<FilterMode, JDSTextView>() {{
            put(FilterMode.All,     (JDSTextView)findViewById(R.id.textview_filter_all));
            put(FilterMode.Station, (JDSTextView)findViewById(R.id.textview_filter_station));
            put(FilterMode.Spot,    (JDSTextView)findViewById(R.id.textview_filter_spot));
        }};
    }
    // FilterModeを検索するSuggestKey配列
    private ArrayList<String> FilterMode2SuggestKeys(FilterMode f) {
        // Keys come out in SBA-then-Landmarks order, which sets row order in the merged list.
        // Example: All gives [SBA, Landmarks], Spot gives [Landmarks].
        ArrayList<String> ret = new ArrayList<>();
        if(f==FilterMode.All || f==FilterMode.Station) { ret.add("SBA"); }
        if(f==FilterMode.All || f==FilterMode.Spot)    { ret.add("Landmarks"); }
        return ret;
    }
    // フィルタ初期化
    private void FilterInit() {
        HashMap<FilterMode, JDSTextView> map = FilterLayoutMap();
        int radius_small = 5;
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                map.get(FilterMode.All),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.app_color_gray_light),
                radius_small, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray)
        );
        // Each filter button only calls FilterSelect; how the current choice looks comes from
        // setSelected in FilterSetMode.
        map.get(FilterMode.All).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSelect(FilterMode.All);
            }
        });
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                map.get(FilterMode.Station),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.app_color_gray_light),
                0, 0.0F, 3, getResources().getColor(R.color.app_color_gray)
        );
        map.get(FilterMode.Station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSelect(FilterMode.Station);
            }
        });
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                map.get(FilterMode.Spot),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.app_color_gray_light),
                10, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray)
        );
        map.get(FilterMode.Spot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSelect(FilterMode.Spot);
            }
        });
    }
    // フィルタモード(UI込み)
    private void FilterSetMode(FilterMode f) {
        // モード設定
        FilterModeSet(f);
        // 色設定
        HashMap<FilterMode, JDSTextView> map = FilterLayoutMap();
        // All buttons are deselected and only the one equal to f is selected, so exactly one shows
        // as active.
        for(final FilterMode elm: FilterMode.values()) {
            JDSTextView b = map.get(elm);
            b.setSelected(false);
            if(f!=elm) { continue; }
            b.setSelected(true);
        }
    }
    // フィルタ選択
    private void FilterSelect(FilterMode f) {
        // Re-tapping the active filter skips a reload.
        if(f==FilterMode()) {
            return;
        }
        // A new filter restarts the current tab from its data init, so results are fetched again
        // rather than re-filtered from the cached lists.
        FilterSetMode(f);
        // タブスタート
        TabStart(TabMode());
    }
    // RunMode設定
    private void FilterSetRunMode(final RunMode r) {
        // Overrides the visibility TabSetMode chose for the filter bar; only open() calls this.
        if(r==RunMode.Default) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // リストビュー
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void ListViewInit() {

    }
    // AccessoryType取得
    private APPSuggestAdapter.AccessoryType AccessoryType(final RunMode r, TabMode t) {
        // Timetable mode wins over the Near tab. Example: Timetable on Near gives
        // TimetableAndFloor, Default on Near gives Distance, Default on Search gives None.
        APPSuggestAdapter.AccessoryType ret = APPSuggestAdapter.AccessoryType.None;
        if(t==TabMode.Near) { ret = APPSuggestAdapter.AccessoryType.Distance; }
        if(r==RunMode.Timetable) { ret = APPSuggestAdapter.AccessoryType.TimetableAndFloor; }
        return ret;
    }
    // 配列クリア
    private void ListViewClear() {
        // Both null checks cover the time before any adapter has been set, such as the first
        // open().
        ListView listview = (ListView)findViewById(R.id.listview);
        if(listview==null) { return; }
        // The current adapter is emptied in place, so old rows disappear while the next load is
        // still running.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listview.getAdapter();
        if(adapter==null) { return; }
        adapter.clear();
    }    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 検索
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void SearchInit() {

    }
    // アクセサリクリック
    @Override
    public void onClickAccessory(final JDSSuggestAPIData suggest) {
        // Passes the tapped suggestion straight to the observer; depends on mObserver having been
        // set by open().
        mObserver.onClickAccessory(suggest);
    }
    @Override
    public void onChange() {
        // A load that is still running keeps its Processing state, so keystrokes queue behind it.
        CommonUtil.State state = mState;
        // SearchDataInit resets the Search lists and clears the pending keyword; the saved state
        // is then put back.
        SearchDataInit();
        mState = state;
        // The keyword is read from the field, so each change loads the text as it is now.
        SearchDataLoad(((APPKeywordLayout)findViewById(R.id.layout_keyword)).Keyword());
    }
    // 開始
    private void SearchStart() {
        // Unlike onChange, this forces the state to None through SearchDataInit, so a load starts
        // even if an earlier one is still running.
        SearchDataInit();
        SearchDataLoad(((APPKeywordLayout)findViewById(R.id.layout_keyword)).Keyword());
    }
    // 配列初期化
    private void SearchDataInit() {
        // Resets state, puts empty SBA and Landmarks lists so completion has both keys to read
        // when a load leaves the entry untouched, and drops any pending keyword.
        mState = CommonUtil.State.None;
        mTabSuggestMap.put(TabMode.Search, new HashMap<String, ArrayList<JDSSuggestAPIData>>(){{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
        SearchDataLoadCancelInit();
    }
    // ロード
    private void SearchDataLoad(final String keyword) {
        // An empty keyword always starts a history load without checking or setting Processing,
        // and discards any pending keyword.
        if(StringUtil.isEmpty(keyword)) {
            SearchDataLoadCancelClear();
        } else {
            // While a load runs, the keyword is stored as pending and no second task starts.
            // Example: typing "to" during the load for "t" stores "to"; typing "tok" before that
            // load ends overwrites it, so only "tok" is loaded next.
            SearchDataLoadCancelUpdate(keyword);
            // ロード中なら何もしない
            if(mState==CommonUtil.State.Processing) { return; }
            // Marked Processing before the task is built so later keystrokes see a load in
            // progress.
            mState = CommonUtil.State.Processing;
        }
        // 非同期ロード
        CommonActivity activity = (CommonActivity)getContext();
        // The task is tagged with the hosting activity's ID, so the context must be a
        // CommonActivity.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
                // NOP
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // はじめは履歴を表示
                if(StringUtil.isEmpty(keyword)) {
                    // An empty keyword shows route history instead of searching.
                    SearchDataLoadHistory();
                }
                // キーワード入力されたら検索ワードから探す
                else {
                    SearchDataLoadKeyword(keyword);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Results are shown, then the state is reset, then any pending keyword is loaded;
                // the reset must come first or SearchDataLoad would see Processing and return
                // without loading.
                SearchDataLoadComplete(keyword);
                mState = CommonUtil.State.None;
                // キャンセル処理
                SearchDataLoadCancelKeywordLoad();
            }
        };

        // Registered with JDSAsyncTaskManager before exec, the same sequence every load in this
        // class uses.
        JDSAsyncTaskManager.getInstance().add(task);

        task.exec();
    }
    // キーワード検索
    private void SearchDataLoadKeyword(final String keyword) {
        // Asks for the Landmarks and SBA categories; the result replaces the whole Search entry,
        // so completion expects both keys in it.
        HashMap<String, ArrayList<JDSSuggestAPIData>> suggestMap = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), new String[] {"Landmarks", "SBA"}, keyword);
        // A null result leaves whatever the Search entry already held.
        if(suggestMap==null) { return; }
        mTabSuggestMap.put(TabMode.Search, suggestMap);
    }
    // 経路検索履歴
    private void SearchDataLoadHistory() {
        // JDSNorikaeHistoryDataManagerの配列構築
        ArrayList<JDSNorikaeHistoryData> historyData = JDSNorikaeHistoryDataManager.getInstance().Data(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId());
        // History is fetched for the request language; with none, the Search entry keeps its
        // current lists.
        if(CommonUtil.isListEmpty(historyData)) { return; }
        HashMap<String, ArrayList<JDSSuggestAPIData>> suggestMap = new HashMap<String, ArrayList<JDSSuggestAPIData>>(){{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }};
        // Landmark history items go to Landmarks and all others to SBA, so the filter applies to
        // history as it does to keyword results.
        for(JDSNorikaeHistoryData data:historyData) {
            String key = "SBA";
            if(data.mItemType==NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) { key = "Landmarks"; }
            suggestMap.get(key).add(APPCommonUtil.History2SuggestAPIData(data));
        }
        mTabSuggestMap.put(TabMode.Search, suggestMap);
    }
    // 完了
    private void SearchDataLoadComplete(final String keyword) {
        // Results are dropped when the panel was closed or the user switched tabs while loading.
        if(mObserver==null) { return; }
        if(TabMode()!=TabMode.Search) { return; }
        APPSuggestAdapter.ViewMode viewMode = APPSuggestAdapter.ViewMode.Default;
        // キーワードなければ履歴
        if(StringUtil.isEmpty(keyword)) { viewMode = APPSuggestAdapter.ViewMode.History; }
        // フィルタに応じた配列構築
        final ArrayList<JDSSuggestAPIData> data = new ArrayList<>();
        // Rows follow FilterMode2SuggestKeys order. Example: with All, 3 SBA and 2 Landmarks
        // results give SBA in rows 0 to 2 and Landmarks in rows 3 and 4.
        for(String elm:FilterMode2SuggestKeys(FilterMode())) {
            data.addAll(mTabSuggestMap.get(TabMode.Search).get(elm));

        }
        // 出発地の場合は【現在地】を先頭に挿入（時刻表を除く）
        if(mPointType==APPCommonUtil.PointType.Start && RunMode()!=RunMode.Timetable) {
            // For the start point outside Timetable mode, an empty JDSSuggestAPIData goes to index
            // 0 as the current-location row; in the example above the list grows to 6 rows and SBA
            // starts at row 1.
            data.add(0, new JDSSuggestAPIData());
        }
        // Adapter
        APPSuggestAdapter adapter = new APPSuggestAdapter(
                getContext(),
                this,
                0,
                data,
                viewMode,
                AccessoryType(RunMode(), TabMode()),
                null
        );
        // 反映＆ONCLICKリスナ設定
        ListView listview = (ListView)findViewById(R.id.listview);
        // Each completion sets a new adapter; the item listener is cleared first so Timetable mode
        // keeps none from an earlier load.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(null);
        // 時刻表では何もしない
        if(RunMode()==RunMode.Timetable) { return; }
        // ONCLICKリスナ
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the captured data list are ignored.
                if(position>=data.size()) { return; }
                final JDSSuggestAPIData suggest = data.get(position);
                if(mObserver==null) { return; }
                // 【現在地】が選択されたら現在地選択を通知する
                if(position==0 && suggest.isEmpty()) {
                    // Row 0 with empty data reports a current-location choice; any other row, or a
                    // non-empty row 0, goes to onSelect with the stored point type.
                    mObserver.onSelectCurrentLocation(mPointType);
                } else {
                    mObserver.onSelect(mPointType, suggest);
                }
            }
        });
    }
    // キーワードロードキャンセル初期化
    private void SearchDataLoadCancelInit() {
        SearchDataLoadCancelClear();
    }
    // キーワードロードキャンセルクリア
    private void SearchDataLoadCancelClear() {
        // An empty string means no keyword is pending; SearchDataLoadCancelKeywordLoad checks for
        // it with StringUtil.isEmpty.
        mKeywordCanceled = "";
    }
    // キーワードロードキャンセル更新
    private void SearchDataLoadCancelUpdate(String Keyword) {
        // Only a keyword typed during a running load is remembered; when idle, SearchDataLoad
        // starts the load directly.
        if(mState!=CommonUtil.State.Processing) { return; }
        mKeywordCanceled = Keyword;
    }
    // キーワードロードキャンセル処理
    private void SearchDataLoadCancelKeywordLoad() {
        if(StringUtil.isEmpty(mKeywordCanceled)) { return; }
        // The pending keyword is copied and cleared before loading it; without the clear, every
        // completion would load the same keyword again.
        String key = new String(mKeywordCanceled);
        SearchDataLoadCancelClear();
        SearchDataLoad(key);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 付近
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void NearInit() {

    }

    // 開始
    private void NearStart() {
        // Near keeps no Processing state, so each start launches its own task.
        NearDataInit();
        NearDataLoad();
    }

    // 配列初期化
    private void NearDataInit() {
        mTabSuggestMap.put(TabMode.Near, new HashMap<String, ArrayList<JDSSuggestAPIData>>(){{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
    }

    // ロード
    private void NearDataLoad() {
        // 非同期ロード
        final CommonActivity activity = (CommonActivity)getContext();
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
                // NOP
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Position is taken from the activity inside the background task; completion reads
                // it again for the adapter's distances.
                WGSLatLon latestWGS = activity.getLatestWGS();
                // Loads Landmarks and SBA around that position; a null result leaves the empty
                // lists set by NearDataInit.
                HashMap<String, ArrayList<JDSSuggestAPIData>> suggestMap = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), new String[] {"Landmarks", "SBA"}, latestWGS);
                if(suggestMap==null) { return true; }
                mTabSuggestMap.put(TabMode.Near, suggestMap);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                NearDataLoadComplete();
            }
        };
        // タスクのスタート
        JDSAsyncTaskManager.getInstance().add(task);

        task.exec();
    }
    // 完了
    private void NearDataLoadComplete() {
        // Same early exits as the search completion: panel closed or another tab selected.
        if(mObserver==null) { return; }
        if(TabMode()!=TabMode.Near) { return; }
        // フィルタに応じた配列構築
        final ArrayList<JDSSuggestAPIData> data = new ArrayList<>();
        // Filter keys choose which lists are merged, SBA before Landmarks as in search.
        for(String elm:FilterMode2SuggestKeys(FilterMode())) {
            data.addAll(mTabSuggestMap.get(TabMode.Near).get(elm));
        }
        // Adapter
        APPSuggestAdapter adapter = new APPSuggestAdapter(
                getContext(),
                this,
                0,
                data,
                APPSuggestAdapter.ViewMode.Default,
                AccessoryType(RunMode(), TabMode()),
                ((CommonActivity)getContext()).getLatestWGS()
        );
        // 反映＆ONCLICKリスナ設定
        ListView listview = (ListView)findViewById(R.id.listview);
        // Near has no current-location row, so each row tap outside Timetable mode goes to
        // onSelect.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(null);
        // 時刻表では何もしない
        if(RunMode()==RunMode.Timetable) { return; }
        // ONCLICKリスナ
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=data.size()) { return; }
                JDSSuggestAPIData suggest = data.get(position);
                if(mObserver==null) { return; }
                mObserver.onSelect(mPointType, suggest);
            }
        });
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 路線
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初期化
    private void RosenInit() {

    }
    // 開始
    private void RosenStart() {
        // RosenInit is empty; the steps after it reset the drill-down to the agency level each
        // time the tab starts.
        RosenInit();
        // 初期化
        RosenDataInit();
        RosenSelectSceneInit();
        // Re-registers the back listener; setOnClickListener replaces the earlier one, so repeated
        // starts don't stack listeners.
        RosenHeaderInit();
        RosenHeaderUpdate();
        RosenHeaderBackButtonUpdate();
        // ロード
        RosenDataLoad();
    }
    // 配列初期化
    private void RosenDataInit() {
        // Clears cached agencies, lines, chosen names and stations; open() also calls this so each
        // session starts empty.
        mRosenAgencies = new ArrayList<>();
        mRosenLines = new ArrayList<>();
        mRosenAgency = "";
        mRosenLine = "";
        mTabSuggestMap.put(TabMode.Rosen, new HashMap<String, ArrayList<JDSSuggestAPIData>>(){{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
        }});
    }
    // ロード
    private void RosenDataLoad() {
        // 非同期ロード
        final CommonActivity activity = (CommonActivity)getContext();
        // Progress starts and the list is cleared before the task, so the previous level's rows
        // vanish while the next one loads.
        ProgressStart();
        ListViewClear();
        // The back button is hidden during the load so the scene can't be stepped back while the
        // background part reads it; RosenDataLoadComplete shows it again per scene.
        RosenHeaderBackButtonSetVisible(View.INVISIBLE);
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
                // NOP
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // ローディングインターバルを挟む
                try {
                    // A fixed one-second pause before loading keeps the progress bar on screen for
                    // at least that long.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interruption only prints the stack trace; loading goes on.
                    e.printStackTrace();
                }
                // The scene is read when the task runs, so callers set it before calling
                // RosenDataLoad.
                if(RosenSelectScene()==RosenSelectScene.Agency) { RosenDataLoadAgency(); }
                else if(RosenSelectScene()==RosenSelectScene.Rosen) { RosenDataLoadLine(mRosenAgency); }
                else if(RosenSelectScene()==RosenSelectScene.Station) { RosenDataLoadStation(mRosenLine); }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ProgressStop();
                // Progress stops even if the user left the tab, while the list update is skipped
                // then.
                RosenDataLoadComplete();
            }
        };
        // タスクのスタート
        JDSAsyncTaskManager.getInstance().add(task);

        task.exec();
    }
    // 事業者読み込み
    private void RosenDataLoadAgency() {
        JDSNorikaeAgencyDataLoader agencyLoader = new JDSNorikaeAgencyDataLoader();
        // The cached agency list feeds both the agency rows and the back navigation.
        mRosenAgencies = agencyLoader.load();
    }
    // 路線読み込み
    private void RosenDataLoadLine(final String agency) {
        JDSNorikaeLineDataLoader loader = new JDSNorikaeLineDataLoader();
        // Lines are loaded by the agency's Japanese name.
        mRosenLines = loader.load(agency);
    }
    // 駅読み込み
    private void RosenDataLoadStation(final String line) {
        // The station list is reset first so an empty result shows none of the previous line's
        // stations.
        mTabSuggestMap.get(TabMode.Rosen).put("SBA", new ArrayList<JDSSuggestAPIData>());
        // 駅・バス停
        JDSNorikaeStationDataLoader loader = new JDSNorikaeStationDataLoader();
        ArrayList<JDSNorikaeStationData> stations = loader.load(line);
        if(CommonUtil.isListEmpty(stations)) { return; }
        ArrayList<JDSSuggestAPIData> list = new ArrayList<>();
        // Each station is converted with JDSNorikaeStationData.SuggestAPIData so it can use the
        // shared suggest adapter.
        for(JDSNorikaeStationData elm:stations) { list.add(JDSNorikaeStationData.SuggestAPIData(elm)); }
        mTabSuggestMap.get(TabMode.Rosen).put("SBA", list);
    }
    // 読み込み完了
    private void RosenDataLoadComplete() {
        // A load that finishes after leaving the tab shows nothing; the next RosenStart resets to
        // agencies anyway.
        if(TabMode()!=TabMode.Rosen) { return; }
        // ヘッダバック表記
        RosenHeaderBackButtonUpdate();
        // シーン別の完了処理
        if(RosenSelectScene()==RosenSelectScene.Agency) { RosenDataLoadCompleteAgency(); }
        else if(RosenSelectScene()==RosenSelectScene.Rosen) { RosenDataLoadCompleteLine(); }
        else if(RosenSelectScene()==RosenSelectScene.Station) { RosenDataLoadCompleteStation(); }
    }
    // 事業者取得完了
    private void RosenDataLoadCompleteAgency() {
        // With no agencies, the list cleared at load start stays empty.
        if(CommonUtil.isListEmpty(mRosenAgencies)) { return; }
        // 名前一覧
        ArrayList<JDSCommonListItemData> data = new ArrayList<>();
        for(JDSNorikaeAgencyData elm:mRosenAgencies) {
            // Labels use the request language, while selection uses the LANGID_JP name.
            String name = CommonUtil.localizedStringFromMap(elm.mNameMap, CommonUtil.getRequestLanguageId());
            data.add(new JDSCommonListItemData(name, "", false, 0));
        }
        // Adapter
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(
                getContext(),
                0,
                JDSCommonListItemAdapter.Type.Default,
                data
        );
        // Listview
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // ONCLICKリスナ
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to mRosenAgencies by index; out-of-range taps are ignored.
                if(position>=CommonUtil.getListSize(mRosenAgencies)) { return; }
                JDSNorikaeAgencyData data = mRosenAgencies.get(position);
                // The Japanese name serves as the line loader's key and as the value
                // RosenSelectSceneBack matches to scroll back to this row.
                mRosenAgency = data.mNameMap.get(CommonUtil.LANGID_JP);
                // Moves to the line level and starts its load; the title switches right away while
                // rows are still loading.
                RosenSelectSceneSetAndDataLoad(RosenSelectScene.Rosen);
                RosenHeaderUpdate();
            }
        });
    }
    // 路線選択完了
    private void RosenDataLoadCompleteLine() {
        // With no lines, the list cleared at load start stays empty.
        if(CommonUtil.isListEmpty(mRosenLines)) { return; }
        // 名前一覧
        ArrayList<JDSCommonListItemData> data = new ArrayList<>();
        for(JDSNorikaeLineData elm:mRosenLines) {
            String name = CommonUtil.localizedStringFromMap(elm.mNameMap, CommonUtil.getRequestLanguageId());
            data.add(new JDSCommonListItemData(name, "", false, 0));
        }
        // Adapter
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(
                getContext(),
                0,
                JDSCommonListItemAdapter.Type.Default,
                data
        );
        // Listview
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // ONCLICKリスナ
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=CommonUtil.getListSize(mRosenLines)) { return; }
                JDSNorikaeLineData data = mRosenLines.get(position);
                // The Japanese line name is both the station loader's key and the back-navigation
                // match value.
                mRosenLine = data.mNameMap.get(CommonUtil.LANGID_JP);
                RosenSelectSceneSetAndDataLoad(RosenSelectScene.Station);
                RosenHeaderUpdate();
            }
        });
    }
    // 駅選択完了
    private void RosenDataLoadCompleteStation() {
        // 配列構築
        final ArrayList<JDSSuggestAPIData> data = new ArrayList<>();
        // The station list is copied, so the click handler keeps the rows it was built with even
        // if a later load replaces the map entry.
        data.addAll(mTabSuggestMap.get(TabMode.Rosen).get("SBA"));
        // With no stations the cleared list stays empty and no click handler is set.
        if(CommonUtil.isListEmpty(data)) { return; }
        // Adapter
        APPSuggestAdapter adapter = new APPSuggestAdapter(
                getContext(),
                this,
                0,
                data,
                APPSuggestAdapter.ViewMode.Default,
                AccessoryType(RunMode(), TabMode()),
                null
        );
        // 反映＆ONCLICKリスナ設定
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Cleared first so Timetable mode keeps no handler from an earlier adapter.
        listview.setOnItemClickListener(null);
        // 時刻表では何もしない
        if(RunMode()==RunMode.Timetable) { return; }
        // ONCLICKリスナ
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=data.size()) { return; }
                JDSSuggestAPIData suggest = data.get(position);
                if(mObserver==null) { return; }
                // Station rows go to onSelect with the stored point type, like search and nearby
                // rows.
                mObserver.onSelect(mPointType, suggest);
            }
        });
    }
    // 路線選択画面初期化
    private void RosenSelectSceneInit() {
        mRosenSelectScene = RosenSelectScene.Agency;
    }
    // RosenSetAndDataLoad
    private void RosenSelectSceneSetAndDataLoad(RosenSelectScene p) {
        RosenSelectSceneSet(p);
        RosenDataLoad();
    }
    // 設定
    private void RosenSelectSceneSet(RosenSelectScene p) {
        mRosenSelectScene = p;
    }
    // 取得
    private RosenSelectScene RosenSelectScene() {
        return mRosenSelectScene;
    }
    // 戻る
    private void RosenSelectSceneBack() {
        // 先頭なら何もしない
        if(RosenSelectScene().ordinal()==0) { return; }
        // 戻る
        RosenSelectSceneSet(RosenSelectScene.values()[RosenSelectScene().ordinal() - 1]);
        // Going back redraws the previous level from the cached lists without reloading. Example:
        // from Station, the lines in mRosenLines show again at once.
        ListViewClear();
        RosenDataLoadComplete();
        // The item chosen at the level returned to is looked up by its Japanese name to find its
        // row.
        String current = "";
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        if(RosenSelectScene()==RosenSelectScene.Agency) {
            current = mRosenAgency;
            for(JDSNorikaeAgencyData elm:mRosenAgencies) {
                maps.add(elm.mNameMap);
            }
        } else if(RosenSelectScene()==RosenSelectScene.Rosen) {
            current = mRosenLine;
            for(JDSNorikaeLineData elm:mRosenLines) {
                maps.add(elm.mNameMap);
            }
        }
        // Row 0 is used when nothing matches. Example: if mRosenLine equals the fifth line's name,
        // position becomes 4 and the list scrolls there.
        int position = 0;
        for(int i=0;i<maps.size();i++) {
            HashMap<String, String> elm = maps.get(i);
            if(StringUtil.isEqual(current, elm.get(CommonUtil.LANGID_JP))) {
                position = i;
                break;
            }
        }
        // 前回選択した項目の位置へ移動
        ListView listview = (ListView)findViewById(R.id.listview);
        // The check keeps setSelection within the rows shown, e.g. when the restored level was
        // empty and its completion returned early.
        if(position<listview.getCount()) {
            listview.setSelection(position);
        }
    }
    // ヘッダ初期化
    private void RosenHeaderInit() {
        findViewById(R.id.layout_rosen_header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene steps back before the title update so the title names the level now
                // shown.
                RosenSelectSceneBack();
                RosenHeaderUpdate();
            }
        });
    }
    // ヘッダ更新
    private void RosenHeaderUpdate() {
        // Titles are read from string resources on each update, keyed by the current scene.
        HashMap<RosenSelectScene, String> map = RosenHeaderNameMap();
        JDSTextView title = (JDSTextView)findViewById(R.id.textview_rosen_header_title);
        title.setText(map.get(RosenSelectScene()));
    }
    // ヘッダ戻るボタン更新
    private void RosenHeaderBackButtonUpdate() {
        // Agency has no back button; Rosen and Station show it. Every scene has an entry, so
        // unboxing never meets a missing key.
        int visible = RosenHeaderBackButtonStateMap().get(RosenSelectScene());
        RosenHeaderBackButtonSetVisible(visible);
    }
    // ヘッダ戻るボタン表示設定
    private void RosenHeaderBackButtonSetVisible(int v) {
        findViewById(R.id.layout_rosen_header_back).setVisibility(v);
    }
    // ヘッダタイトル
    private HashMap<RosenSelectScene, String> RosenHeaderNameMap() {
        return new HashMap<RosenSelectScene, String>() {{
            put(RosenSelectScene.Agency,    JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.agency_select));
            put(RosenSelectScene.Rosen,     JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rosen_select));
            put(RosenSelectScene.Station,   JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station_bus_select));
        }};
    }
    // 戻るボタン表示設定状態Map
    private HashMap<RosenSelectScene, Integer> RosenHeaderBackButtonStateMap() {
        return new HashMap<RosenSelectScene, Integer>() {{
            put(RosenSelectScene.Agency,    View.INVISIBLE);
            put(RosenSelectScene.Rosen,     View.VISIBLE);
            put(RosenSelectScene.Station,   View.VISIBLE);
        }};
    }
    // ProgressInit
    private void ProgressInit() {
        // A no-argument Handler binds to the calling thread's looper, so frames are posted there;
        // it must exist before any RosenDataLoad calls ProgressStart.
        mProgressHandler = new Handler();
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressUpdate();
                // Reposts itself every 16 ms until ProgressStop removes it, about 62 updates per
                // second.
                mProgressHandler.postDelayed(mProgressRunnable, _PROGRESS_UPDATE_INTERVAL);
            }
        };
    }
    // ProgressStart
    private void ProgressStart() {
        mProgressState = CommonUtil.State.Processing;
        ProgressView().setVisibility(VISIBLE);
        // The bar is placed one bar width left of zero before the first frame.
        ProgressView().setX(-ProgressView().getWidth());
        mProgresLastStartDate = new Date();
        // Removing before posting keeps a single update loop when loads start back to back.
        mProgressHandler.removeCallbacks(mProgressRunnable);
        mProgressHandler.post(mProgressRunnable);
    }
    // ProgressStop
    private void ProgressStop() {
        mProgressState = CommonUtil.State.None;
        ProgressView().setVisibility(INVISIBLE);
        ProgressView().setX(-ProgressView().getWidth());
        // Stop also hides the bar and puts it back at the left, so the next start begins from
        // there.
        mProgressHandler.removeCallbacks(mProgressRunnable);
    }
    // ProgressUpdate
    private void ProgressUpdate() {
        // A frame that runs after a stop leaves the bar in place.
        if(mProgressState!=CommonUtil.State.Processing) { return; }
        // 時間経過割合
        Date date = new Date();
        // Elapsed time as a fraction of a one-second cycle: 250 ms gives 0.25, and once past 1.0
        // the cycle restarts at 0.
        double diff = ((double)CommonUtil.diffMilliSecond(mProgresLastStartDate, date) / 1000.0);
        // 終点で頭からやりなおし
        if(diff > 1.0) { mProgresLastStartDate = new Date(); diff = 0.0; }
        // 位置移動
        int px = (int)(((double)findViewById(R.id.layout_progress).getWidth() + (double)ProgressView().getWidth() * 2) * CommonUtil.LerpSFS(diff)) - ProgressView().getWidth();
        // Track width plus twice the bar width is scaled by LerpSFS and shifted left by one bar
        // width. Example: track 1000 px and bar 100 px give -100 at factor 0, 500 at 0.5 and 1100
        // at 1.
        ProgressView().setX(px);
    }
    // ProgressView
    private View ProgressView() {
        return findViewById(R.id.view_progress);
    }
}
