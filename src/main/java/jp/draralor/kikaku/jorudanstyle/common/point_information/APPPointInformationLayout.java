/*
 * Shows a point-information panel for a suggested station or bus stop, and hands the chosen entry
 * back to an APPPointInformationInterface observer. The panel starts hidden. open stores the
 * observer, transport type, data and station-map flag in fields, then calls UIInit to fill the
 * header and name lines and ListInit to build the entry list. ListInit ends by reporting the first
 * entry to the observer and calling close, so the panel is hidden again by the time open returns.
 * The observer is the only state that close resets.
 */
package jp.draralor.kikaku.jorudanstyle.common.point_information;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public class APPPointInformationLayout extends FrameLayout {

    /**
     * Set by open and cleared by close. ListInit dereferences it, so open must be given a non-null
     * observer.
     */
    private APPPointInformationInterface mObserver;
    private APPCommonUtil.TransportationType mTransportationType;
    private JDSSuggestAPIData mData;
    /**
     * Read only when the transport type is Station. When true, it adds the StationInfo entry after
     * the timetable entry.
     */
    private boolean mEnableStationMap;

    public APPPointInformationLayout(Context context) {
        super(context);

        init(context);
    }

    public APPPointInformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public APPPointInformationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Inflates the layout into this frame with attachToRoot set to true and starts hidden. It
     * gives the header and the list default rounded backgrounds, and UIInit later repaints the
     * header in the transport type's colour. The back button hides the panel through close.
     */
    private void init(Context context) {
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_layout_point_information, this, true);

        setVisibility(View.GONE);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_list), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);


        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * The arguments are stored before UIInit and ListInit run, because both methods read the
     * fields rather than parameters.
     */
    public void open(Activity activity, APPPointInformationInterface observer, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data, boolean enableStationMap) {
        setVisibility(View.VISIBLE);
        mObserver = observer;
        mTransportationType = transportationType;
        mData = data;
        mEnableStationMap = enableStationMap;

        UIInit();
        ListInit(activity);
    }
    /**
     * Hides the panel and drops the observer reference. Each open call supplies the observer
     * again.
     */
    public void close() {
        setVisibility(View.GONE);
        mObserver = null;
    }

    /**
     * The header background, title text and name colour are all looked up in APPCommonUtil's maps,
     * keyed by the current transport type.
     */
    private void UIInit() {
        HashMap<APPCommonUtil.TransportationType, Integer> transportationTypeColorMap = APPCommonUtil.TransportationTypeColorMap();
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), transportationTypeColorMap.get(mTransportationType), transportationTypeColorMap.get(mTransportationType), 3, UIUtil.CournerRadiusLarge(), 0, 0);

        HashMap<APPCommonUtil.TransportationType, String> transportationTypeInformationNameMap = APPCommonUtil.TransportationTypeInformationNameMap();
        ((JDSTextView)findViewById(R.id.textview_title)).setText(transportationTypeInformationNameMap.get(mTransportationType));

        ((TextView)findViewById(R.id.textview_name)).setText(mData.mName);
        ((TextView)findViewById(R.id.textview_name)).setTextColor(transportationTypeColorMap.get(mTransportationType));

        // The reading line is hidden first and shown only when a reading exists, so a reading
        // shown by an earlier open does not stay visible when the new data has none.
        findViewById(R.id.textview_yomi).setVisibility(GONE);
        ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mYomi);
        if(!StringUtil.isEmpty(mData.mYomi)) {
            findViewById(R.id.textview_yomi).setVisibility(VISIBLE);
        }
        // When the request language is not Japanese, the line is always shown and holds
        // mNameRouteSearch instead, replacing the reading set just above.
        if(!CommonUtil.isRequestLanguageIDJP()) {
            findViewById(R.id.textview_yomi).setVisibility(VISIBLE);
            ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mNameRouteSearch);
        }
    }

    /**
     * Builds one list row per entry, taking labels from NameMap and icons from ImageMap. It then
     * reports the first entry and closes the panel. Example: for Station with the map enabled the
     * list is [StationTimetable, StationInfo], so onSelect receives StationTimetable, Station and
     * mData.
     */
    private void ListInit(Activity activity) {
        ArrayList<APPCommonUtil.PointInformationType> listArray = ListArray();
        HashMap<APPCommonUtil.PointInformationType, Integer> imageMap = ImageMap();
        HashMap<APPCommonUtil.PointInformationType, String> nameMap = NameMap();

        ArrayList<JDSCommonListItemData> listData = new ArrayList<>();
        for(APPCommonUtil.PointInformationType info : listArray) {
            listData.add(new JDSCommonListItemData(nameMap.get(info), "", false, imageMap.get(info)));
        }
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(activity, 0, JDSCommonListItemAdapter.Type.ImageIcon, listData);
        ((ListView)findViewById(R.id.listview)).setAdapter(adapter);

        // get(0) cannot fail here, because every list that ListArray returns holds at least one
        // entry.
        APPCommonUtil.PointInformationType pointInformationType = listArray.get(0);
        mObserver.onSelect(pointInformationType, mTransportationType, mData);
        close();
    }

    /**
     * Station selects the station list. Every other transport type gets the bus list.
     */
    private ArrayList<APPCommonUtil.PointInformationType> ListArray() {
        if(mTransportationType == APPCommonUtil.TransportationType.Station) {
            return ListArrayStation(mEnableStationMap);
        }
        return ListArrayBus();
    }
    private ArrayList<APPCommonUtil.PointInformationType> ListArrayStation(boolean enableStationMap) {
        if(enableStationMap) {
            return new ArrayList<APPCommonUtil.PointInformationType>() {{
                add(APPCommonUtil.PointInformationType.StationTimetable);
                add(APPCommonUtil.PointInformationType.StationInfo);
            }};
        }

        return new ArrayList<APPCommonUtil.PointInformationType>() {{
            add(APPCommonUtil.PointInformationType.StationTimetable);
        }};
    }
    private ArrayList<APPCommonUtil.PointInformationType> ListArrayBus() {
        return new ArrayList<APPCommonUtil.PointInformationType>() {{
            add(APPCommonUtil.PointInformationType.BusTimetable);
        }};

    }

    /**
     * Has entries for all three types that ListArray can return, so the lookups in ListInit always
     * find a value.
     */
    private HashMap<APPCommonUtil.PointInformationType, Integer> ImageMap() {
        HashMap<APPCommonUtil.PointInformationType, Integer> map = new HashMap<APPCommonUtil.PointInformationType, Integer>() {{
            put(APPCommonUtil.PointInformationType.StationTimetable, R.drawable.ico_timetable);
            put(APPCommonUtil.PointInformationType.StationInfo,      R.drawable.ico_floor);
            put(APPCommonUtil.PointInformationType.BusTimetable,  R.drawable.ico_timetable);
        }};

        return map;
    }
    /**
     * The labels are resolved through the application context held by JDSApplicationManager, not
     * through this view's context.
     */
    private HashMap<APPCommonUtil.PointInformationType, String> NameMap() {
        HashMap<APPCommonUtil.PointInformationType, String> map = new HashMap<APPCommonUtil.PointInformationType, String>() {{
            put(APPCommonUtil.PointInformationType.StationTimetable, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
            put(APPCommonUtil.PointInformationType.StationInfo,      JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.floor));
            put(APPCommonUtil.PointInformationType.BusTimetable,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus_timetable));
        }};
        return map;
    }
}
