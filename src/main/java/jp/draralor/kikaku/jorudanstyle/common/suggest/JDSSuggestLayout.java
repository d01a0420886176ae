/*
 * A search-suggestion panel: a keyword field feeds background lookups whose results are split into
 * landmark, station and bus-stop lists, and one list at a time is shown according to the selected
 * filter tab. When the keyword is empty, the list shows a current-position row, then matching
 * route-search history, then saved spots. open must run first: it binds the hosting Context as
 * observer, starts the keyword field with this view as its listener, and resets data, filter and
 * list in that order. Only one fetch runs at a time, and the last keyword typed meanwhile is
 * fetched once it ends. Picks are reported through onSelect or onSelectHistory, and close hides
 * and empties everything.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayout;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;

/**
 * Hidden on construction; the keyword layout calls onChange on this view once open has passed it
 * in.
 */
public class JDSSuggestLayout extends FrameLayout implements JDSKeywordLayoutInterface {

    /**
     * The three result categories; each has a list in mMap and a tab view, and loops over values()
     * visit them in declaration order.
     */
    private enum FilterType {
        Landmark,
        Station,
        Bus,
    }

    /**
     * Result lists per category, replaced wholesale by DataClear and per entry by DataSet after a
     * fetch; an entry can become null when the loader's map lacks that key.
     */
    private HashMap<FilterType, ArrayList<JDSSuggestAPIData>> mMap;
    /**
     * Tab currently shown; null until FilterInit selects Station during open.
     */
    private FilterType mFilterType;

    /**
     * The host Context, cast here and also to CommonActivity elsewhere, so the host must be both;
     * null after close, which stops list redraws.
     */
    private JDSSuggestLayoutInterface mObserver;

    /**
     * Processing while a fetch is running, None otherwise; DataLoad uses it to allow only one
     * fetch at a time.
     */
    private CommonUtil.State mState;

    /**
     * Latest keyword typed while a fetch was running; empty means nothing is pending.
     */
    private String mKeywordCanceled;

    /**
     * Each constructor runs init, which inflates the panel and leaves it hidden.
     */
    public JDSSuggestLayout(Context context) {
        super(context);
        init(context);
    }

    public JDSSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JDSSuggestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * An empty keyword clears the results and redraws at once, which shows the history list
     * because HistoryIsUse is true for empty text.
     */
    @Override
    public void onChange() {
        final JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
        final String keyword = keywordLayout.Keyword();

        if (StringUtil.isEmpty(keyword)) {
            DataClear();
            DataLoadComplete();
        }
        else {
            DataLoad(keyword);
        }
    }


    //------------------------------------------------------------------------------------------------------
    // Init
    //------------------------------------------------------------------------------------------------------
    private void init(Context context) {

        // A saved choice of "ja" selects Japan and "en" selects US; null or any other value keeps
        // the current default locale.
        String language = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString("AppSelectedLanguage");

        // Locale
        Locale locale = Locale.getDefault();
        if (language != null) {
            if (language.equals("ja")) {
                locale = Locale.JAPAN;
            }
            else if (language.equals("en")) {
                locale = Locale.US;
            }
        }

        // Changing both the process default and the resource configuration makes strings resolved
        // later, such as the filter labels, follow the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this frame and
        // findViewById on this view finds them.
        inflater.inflate(R.layout.layout_suggest, this, true);

        setVisibility(GONE);

        findViewById(R.id.imageview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header),
                getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white),
                3, UIUtil.CournerRadius(),
                0, 0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_detail),
                getResources().getColor(R.color.color_base), getResources().getColor(R.color.color_base),
                12, UIUtil.CournerRadius(),
                0, 0);
    }

    /**
     * Order matters: DataInit must build mMap before FilterInit selects a tab and redraws, and
     * mObserver must be set before DataLoadComplete, which returns early while it is null.
     */
    public void open(View viewParent) {
        setVisibility(VISIBLE);

        JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
        keywordLayout.start(this, viewParent);

        // Throws ClassCastException if the host does not implement JDSSuggestLayoutInterface.
        mObserver = (JDSSuggestLayoutInterface) getContext();

        DataInit();
        FilterInit();
        ListInit();

        DataLoadComplete();
    }

    /**
     * A fetch that finishes after close still stores its lists in the fresh map, but it does not
     * redraw because mObserver is null; mState stays Processing until that task ends.
     */
    public void close() {
        setVisibility(GONE);

        JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
        keywordLayout.stop();

        mObserver = null;
        DataClear();

        ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter is null if ListUpdate never ran.
        JDSCommonListItemAdapter adapter = (JDSCommonListItemAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.clear();
        }
    }
    //------------------------------------------------------------------------------------------------------
    // Data
    //------------------------------------------------------------------------------------------------------
    private void DataInit() {
        // Resetting to None lets a new fetch start even if a task from an earlier open is still
        // running.
        mState = CommonUtil.State.None;
        DataClear();
        DataLoadCancelInit();
    }

    private void DataClear() {

        // Every category gets an empty list, so Data never returns null right after clearing; any
        // pending keyword is dropped too.
        mMap = new HashMap<FilterType, ArrayList<JDSSuggestAPIData>>(){
            {
                put(FilterType.Landmark, new ArrayList<JDSSuggestAPIData>());
                put(FilterType.Station, new ArrayList<JDSSuggestAPIData>());
                put(FilterType.Bus, new ArrayList<JDSSuggestAPIData>());
            }
        };

        DataLoadCancelClear();
    }

    private ArrayList<JDSSuggestAPIData> Data(FilterType filterType) {
        return mMap.get(filterType);
    }

    private void DataSet(FilterType filterType, ArrayList<JDSSuggestAPIData> datas) {
        mMap.put(filterType, datas);
    }

    /**
     * Example: typing "a" starts a fetch; "ab" then "abc" arriving during it are only recorded,
     * each replacing the last, and when the fetch ends "abc" is fetched next, skipping "ab".
     */
    private void DataLoad(final String keyword) {

        // This runs before the state check, so it records the keyword only when a fetch is already
        // in progress.
        DataLoadCancelUpdate(keyword);

        if (mState == CommonUtil.State.Processing) {
            return;
        }

        mState = CommonUtil.State.Processing;

        CommonActivity observer = (CommonActivity) mObserver;

        // The host's ID is passed to the task, which is registered with the shared task manager
        // before it is started.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void,Boolean>(observer.ID()) {

            String keyword;
            ArrayList<JDSSuggestAPIData> landmarks = new ArrayList<JDSSuggestAPIData>();
            ArrayList<JDSSuggestAPIData> buses = new ArrayList<JDSSuggestAPIData>();
            ArrayList<JDSSuggestAPIData> stations = new ArrayList<JDSSuggestAPIData>();

            @Override
            protected void onPreExecute() {
                JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
                // The fetch uses the field's text as it stands when the task starts, not the
                // keyword argument of DataLoad.
                this.keyword = keywordLayout.Keyword();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // If the loader returns null, the three lists stay the empty ones created above,
                // so the displayed list is emptied.
                HashMap<String, ArrayList<JDSSuggestAPIData>> map = DataLoadSuggest(keyword);
                if (map != null) {
                    landmarks = map.get("Landmarks");
                    buses = map.get("Bus");
                    stations = map.get("Station");
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Results are stored and drawn first; state is reset before the pending check so
                // the recursive DataLoad is not turned away as Processing.
                DataSet(FilterType.Landmark, landmarks);
                DataSet(FilterType.Bus, buses);
                DataSet(FilterType.Station, stations);

                DataLoadComplete();

                mState = CommonUtil.State.None;
                DataLoadCancelKeywordLoad();
            }
        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private HashMap<String, ArrayList<JDSSuggestAPIData>> DataLoadSuggest(String keyword) {
        // The requested category names match the keys read back in doInBackground.
        return JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), new String[]{"Landmarks", "Station", "Bus"}, keyword);
    }

    /**
     * No redraw when the panel is closed or the selected category has no list.
     */
    private void DataLoadComplete() {

        if (mObserver == null) {
            return;
        }

        if (Data(mFilterType) == null) {
            return;
        }

        ListUpdate();
    }

    //------------------------------------------------------------------------------------------------------
    // DataLoadCancel
    //------------------------------------------------------------------------------------------------------
    private void DataLoadCancelInit() {
        DataLoadCancelClear();
    }

    private void DataLoadCancelClear() {
        mKeywordCanceled = "";
    }

    private void DataLoadCancelUpdate(String keyword) {
        if (mState != CommonUtil.State.Processing) {
            return;
        }

        mKeywordCanceled = keyword;
    }

    /**
     * The pending keyword is cleared before DataLoad so it is not fetched a second time when that
     * load ends.
     */
    private void DataLoadCancelKeywordLoad() {
        if (StringUtil.isEmpty(mKeywordCanceled)) {
            return;
        }

        String keyword = new String(mKeywordCanceled);
        DataLoadCancelClear();

        DataLoad(keyword);
    }

    //------------------------------------------------------------------------------------------------------
    // Filter
    //------------------------------------------------------------------------------------------------------
    private void FilterInit() {
        // Wires each tab to select its category, sets its label and normal text colour, then
        // styles the three tab backgrounds and selects Station, which also redraws the list.
        HashMap<FilterType, Integer> map = FilterButtonMap();
        HashMap<FilterType, String> stringMap = FilterButtonTextMap();

        for (final FilterType type : FilterType.values()) {
            LinearLayout layout = (LinearLayout) findViewById(map.get(type));
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterButtonAction(type);
                }
            });

            // The label is the TextView child that UIUtil finds inside the tab layout.
            TextView textView = (TextView) UIUtil.ViewInstanceOfChild(layout, TextView.class);
            textView.setText(stringMap.get(type));
            textView.setTextColor(getResources().getColor(R.color.color_button));
        }

        int backgroundColorNoneSelected = getResources().getColor(R.color.color_white);
        int backgroundStrokeColorNoneSelected = getResources().getColor(R.color.color_button);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_station),
                backgroundColorNoneSelected, backgroundStrokeColorNoneSelected,
                5, UIUtil.CournerRadiusLarge(), 3,
                backgroundStrokeColorNoneSelected);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_busstop),
                backgroundColorNoneSelected, backgroundStrokeColorNoneSelected,
                0, 0, 3,
                backgroundStrokeColorNoneSelected);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_landmark),
                backgroundColorNoneSelected, backgroundStrokeColorNoneSelected,
                10, UIUtil.CournerRadiusLarge(), 3,
                backgroundStrokeColorNoneSelected);

        FilterButtonSetSelected(FilterType.Station);
    }

    /**
     * Built fresh on each call; maps a category to the id of its tab view.
     */
    private HashMap<FilterType, Integer> FilterButtonMap() {
        return new HashMap<FilterType, Integer>() {
            {
                put(FilterType.Landmark, R.id.layout_filter_landmark);
                put(FilterType.Station, R.id.layout_filter_station);
                put(FilterType.Bus, R.id.layout_filter_busstop);
            }
        };
    }

    /**
     * Labels come from the application context, so they follow the locale set in init.
     */
    private HashMap<FilterType, String> FilterButtonTextMap() {
        return new HashMap<FilterType, String>() {
            {
                put(FilterType.Landmark, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_landmark));
                put(FilterType.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station));
                put(FilterType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.busstop));
            }
        };
    }

    private void FilterButtonAction(FilterType filterType) {
        FilterButtonSetSelected(filterType);
    }

    /**
     * Clears the selected flag and text colour on every tab, marks the chosen one with white text,
     * then redraws with that category's list.
     */
    private void FilterButtonSetSelected(FilterType filterType) {

        mFilterType = filterType;

        HashMap<FilterType, Integer> map = FilterButtonMap();

        for (FilterType type : FilterType.values()) {
            LinearLayout layout = (LinearLayout) findViewById(map.get(type));
            layout.setSelected(false);
            TextView textView = (TextView) UIUtil.ViewInstanceOfChild(layout, TextView.class);
            textView.setTextColor(getResources().getColor(R.color.color_button));
        }

        findViewById(map.get(mFilterType)).setSelected(true);
        LinearLayout layout = (LinearLayout) findViewById(map.get(mFilterType));
        TextView textView = (TextView) UIUtil.ViewInstanceOfChild(layout, TextView.class);
        textView.setTextColor(getResources().getColor(R.color.color_white));

        ListUpdate();
    }

    //------------------------------------------------------------------------------------------------------
    // List
    //------------------------------------------------------------------------------------------------------
    private void ListInit() {

        findViewById(R.id.listview).setVisibility(VISIBLE);

        ListUpdate();
    }

    /**
     * A new adapter is built on each call; history mode uses the icon item type and gray text. The
     * click handler rebuilds the same mode's data list and indexes it by row position, so rows and
     * data must match one to one.
     */
    private void ListUpdate() {

        ArrayList<JDSCommonListItemData> listItems = ListArray();

        JDSCommonListItemAdapter.Type type = JDSCommonListItemAdapter.Type.Default;
        int textColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text);
        if (HistoryIsUse()) {
            type = JDSCommonListItemAdapter.Type.ImageIcon;
            textColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray3);
        }

        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter((CommonActivity) mObserver, 0, type, listItems);
        adapter.TextColorSet(textColor);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In history mode, row 0 maps to the empty current-position entry that HistoryData
                // puts first.
                if (HistoryIsUse()) {
                    ArrayList<JDSSuggestAPIData> datas = HistoryData(mFilterType);
                    // Clicks on rows with no matching data entry are ignored.
                    if (position >= CommonUtil.getListSize(datas)) {
                        return;
                    }
                    JDSSuggestAPIData data = datas.get(position);
                    mObserver.onSelectHistory(data);
                }
                else {
                    ArrayList<JDSSuggestAPIData> datas = Data(mFilterType);
                    if (position >= CommonUtil.getListSize(datas)) {
                        return;
                    }
                    JDSSuggestAPIData data = datas.get(position);
                    mObserver.onSelect(data);
                }
            }
        });
    }

    private ArrayList<JDSCommonListItemData> ListArray() {
        ArrayList<JDSCommonListItemData> listItems = new ArrayList<>();

        if (HistoryIsUse()) {
            listItems = HistoryArray();
        }
        else {
            listItems = ListArraySuggest();
        }

        return listItems;
    }

    /**
     * When the request language is not Japanese and the build flag is set, the route-search name
     * is shown as a subtitle; otherwise the subtitle is null.
     */
    private ArrayList<JDSCommonListItemData> ListArraySuggest() {
        ArrayList<JDSCommonListItemData> listItems = new ArrayList<>();

        ArrayList<JDSSuggestAPIData> datas = Data(mFilterType);
        for (JDSSuggestAPIData data : datas) {

            boolean isEnableRouteSearchSubJapanese = CommonUtil.isRequestLanguageIDJP() == false && JDSBuildConfig.isEnableRouteSearchSubJapanese();
            String name_sub = isEnableRouteSearchSubJapanese ? data.mNameRouteSearch : null;
            listItems.add(new JDSCommonListItemData(data.mName, name_sub, false, 0));
        }

        return listItems;
    }

    /**
     * Reads the field text on every call, so the mode follows the current text rather than the
     * last fetched results.
     */
    private boolean HistoryIsUse() {
        JDSKeywordLayout keywordLayout = (JDSKeywordLayout) findViewById(R.id.layout_keyword);
        if (StringUtil.isEmpty(keywordLayout.Keyword())) {
            return true;
        }

        return false;
    }

    /**
     * HistoryArray and the click handler depend on this order: one placeholder, then history, then
     * saved spots.
     */
    private ArrayList<JDSSuggestAPIData> HistoryData(FilterType filterType) {
        ArrayList<JDSSuggestAPIData> datas = new ArrayList<>();

        // 現在地
        datas.add(new JDSSuggestAPIData());

        // 履歴
        datas.addAll(HistoryDataHistory(filterType));

        // MYSPOT
        datas.addAll(HistoryDataMySpot(filterType));

        return datas;
    }

    /**
     * Keeps only history entries whose item type matches the tab; for example the Station tab
     * keeps ITEM_TYPE_STATION entries and tags each copy with mType "Station".
     */
    private ArrayList<JDSSuggestAPIData> HistoryDataHistory(FilterType filterType) {

        ArrayList<JDSSuggestAPIData> datas = new ArrayList<>();

        ArrayList<JDSNorikaeHistoryData> historyDatas = JDSNorikaeHistoryDataManager.getInstance().Data(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId());
        for (JDSNorikaeHistoryData historyData : historyDatas) {
            if (filterType == FilterType.Landmark) {
                if (historyData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                    continue;
                }
            }

            if (filterType == FilterType.Station) {
                if (historyData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
                    continue;
                }
            }

            if (filterType == FilterType.Bus) {
                if (historyData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
                    continue;
                }
            }

            JDSSuggestAPIData data = new JDSSuggestAPIData();
            data.mName = historyData.mName;
            data.mNameRouteSearch = historyData.mNameForRouteSearch;
            data.mLatLng = historyData.mLatLng;
            // Landmark is the default and is replaced for the Bus and Station tabs.
            data.mType = "Landmark";
            if (filterType == FilterType.Bus) {
                data.mType = "Busstop";
            }
            if (filterType == FilterType.Station) {
                data.mType = "Station";
            }
            datas.add(data);
        }

        return datas;
    }

    /**
     * Landmark-type saved spots are added only on the Landmark tab. Place-type spots are filtered
     * by item type, with ITEM_TYPE_UNKNOWN also accepted on the Station and Bus tabs but not on
     * Landmark.
     */
    private ArrayList<JDSSuggestAPIData> HistoryDataMySpot(FilterType filterType) {

        ArrayList<JDSSuggestAPIData> datas = new ArrayList<>();

        ArrayList<JDSMySpotData> myspotDatas = JDSMySpotDataManager.getInstance().Data(JDSApplicationManager.getInstance().getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
        for(JDSMySpotData spotData : myspotDatas) {
            if (filterType == FilterType.Landmark) {

                // Entries from this loop carry no route-search name.
                JDSSuggestAPIData data = new JDSSuggestAPIData();
                data.mName = spotData.mName;
                data.mLatLng = spotData.mLatLng;
                data.mType = "Landmark";

                datas.add(data);
            }
        }
        myspotDatas = JDSMySpotDataManager.getInstance().Data(JDSApplicationManager.getInstance().getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
        for(JDSMySpotData spotData : myspotDatas) {
            if (filterType == FilterType.Landmark) {
                if (spotData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                    continue;
                }
            }

            if (filterType == FilterType.Station) {
                if (spotData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION &&
                        spotData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
                    continue;
                }
            }

            if (filterType == FilterType.Bus) {
                if (spotData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP &&
                        spotData.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
                    continue;
                }
            }

            JDSSuggestAPIData data = new JDSSuggestAPIData();
            data.mName = spotData.mName;
            data.mNameRouteSearch = spotData.mNameForRouteSearch;
            data.mLatLng = spotData.mLatLng;
            data.mType = "Landmark";
            if (filterType == FilterType.Bus) {
                data.mType = "Busstop";
            }
            if (filterType == FilterType.Station) {
                data.mType = "Station";
            }
            datas.add(data);
        }

        return datas;
    }

    /**
     * Both lists are rebuilt here; since HistoryData puts one placeholder first, indexes 1 to the
     * history count are history rows. Example: 2 history entries and 3 spots give 6 entries, i=1
     * and 2 get the clock icon, and i=3 to 5 get the saved-spot icon.
     */
    private ArrayList<JDSCommonListItemData> HistoryArray() {
        ArrayList<JDSCommonListItemData> listItems = new ArrayList<>();

        ArrayList<JDSSuggestAPIData> datas = HistoryData(mFilterType);
        ArrayList<JDSSuggestAPIData> datas_history = HistoryDataHistory(mFilterType);

        JDSCommonListItemData listItem;
        listItem = new JDSCommonListItemData();
        listItem.mName = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos);
        listItem.mImageID = R.drawable.ico_mypos_for_map;
        listItems.add(listItem);

        for (int i = 1; i < datas.size(); i++) {
            JDSSuggestAPIData data = datas.get(i);

            listItem = new JDSCommonListItemData();
            listItem.mName = data.mName;
            if (i <= datas_history.size()) {
                listItem.mImageID = R.drawable.ico_clock;
            }
            else {
                listItem.mImageID = R.drawable.icon_mysopt_gray;
            }

            listItems.add(listItem);
        }

        return listItems;
    }

}
