/*
 * Shows a panel for one JDSSuggestAPIData entry: its name, its reading, and a short list of
 * information types that can be opened for it. open stores the observer, the transportation type
 * and the data. UIInit then colours the header and fills the texts from maps keyed by that type,
 * and ListInit builds the list. A Station gets a timetable row, plus a station-info row when
 * enableStationMap is true; any other type gets only a bus timetable row. Tapping a row reports
 * the chosen type, the transportation type and the data to the observer, then closes the panel;
 * the back button closes without reporting.
 */
package jp.selravo.thru.kansai.common.point_information;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * 位置情報インフォメーションレイアウト
 */
public class APPPointInformationLayout extends FrameLayout {

    /** Observer */
    private APPPointInformationInterface mObserver;

    /** 交通機関種別 */
    private APPCommonUtil.TransportationType mTransportationType;

    /** データ */
    private JDSSuggestAPIData mData;

    //駅マップ描画可能か否か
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
     * Sets up the parts that do not change: it inflates the layout, hides the panel, rounds the
     * header and list backgrounds, and wires back. UIInit replaces the header colour set here on
     * each open, based on the type.
     */
    private void init(Context context){
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_point_information, this, true);

        setVisibility(View.GONE);

        //背景角丸（ヘッダ）
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header),
                getResources().getColor(R.color.app_color_main),
                getResources().getColor(R.color.app_color_main),
                3,
                UIUtil.CournerRadiusLarge(),0,0);

        //背景角丸（リスト）
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_list),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                12,
                UIUtil.CournerRadiusLarge(),0,0);

        //クリック処理（戻る）
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back closes without notifying the observer.
                close();
            }
        });

    }

    /**
     * The fields are stored before UIInit and ListInit because both read them. data must be
     * non-null, since UIInit reads its name fields directly. transportationType needs an entry in
     * TransportationTypeColorMap, because that value is unboxed for setTextColor.
     */
    public void open(Activity activity, APPPointInformationInterface observer, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data, boolean enableStationMap) {
        //表示
        setVisibility(View.VISIBLE);

        //保持
        mObserver = observer;
        mTransportationType = transportationType;
        mData = data;

        mEnableStationMap = enableStationMap;

        //UI初期化
        UIInit();

        //リスト初期化
        ListInit(activity);

    }

    public void close() {
        //非表示
        setVisibility(View.GONE);

        // Dropping the observer makes any later list tap return early at the null check in the
        // item listener.
        mObserver = null;
    }

    /**
     * UI初期化
     */
    private void UIInit() {
        // The header colour and the name colour both come from this map, so one type always gives
        // matching colours.
        HashMap<APPCommonUtil.TransportationType, Integer> mapColor = APPCommonUtil.TransportationTypeColorMap();

        //背景角丸（ヘッダ）
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header),
                mapColor.get(mTransportationType),
                mapColor.get(mTransportationType),
                3,
                UIUtil.CournerRadiusLarge(),0,0);

        //タイトル
        HashMap<APPCommonUtil.TransportationType, String> map = APPCommonUtil.TransportationTypeInformationNameMap();
        ((JDSTextView)findViewById(R.id.textview_title)).setText(map.get(mTransportationType));

        ((TextView)findViewById(R.id.textview_name)).setText(mData.mName);
        ((TextView)findViewById(R.id.textview_name)).setTextColor(mapColor.get(mTransportationType));
        //ふりがな

        findViewById(R.id.textview_yomi).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mYomi);
        // The reading row is hidden first and shown only when the reading is non-empty, so
        // visibility from an earlier open does not carry over.
        if (!StringUtil.isEmpty(mData.mYomi)) {
            findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
        }

        //日本語以外の場合、検索用名称を表示する
        if (!CommonUtil.isRequestLanguageIDJP()) {
            // Outside Japanese, the row is shown whatever the reading holds, and its text is
            // replaced by the route-search name.
            findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mNameRouteSearch);
        }
    }

    /**
     * リスト初期化
     */
    private void ListInit(final Activity activity) {
        // listArray is final and captured by the click listener, so list index i maps back to the
        // same type that built row i.
        final ArrayList<APPCommonUtil.PointInformationType> listArray = ListArray();
        HashMap<APPCommonUtil.PointInformationType, Integer> mapImage = ImageMap();
        HashMap<APPCommonUtil.PointInformationType, String> mapName = NameMap();

        //リストアイテム生成
        ArrayList<JDSCommonListItemData> list = new ArrayList<JDSCommonListItemData>();
        for(int i = 0; i < listArray.size(); i++){
            APPCommonUtil.PointInformationType type = listArray.get(i);

            // Each row takes its label and icon from the maps below; both maps cover all three
            // types either list can hold, so no lookup returns null.
            list.add(new JDSCommonListItemData(mapName.get(type),"",false,mapImage.get(type)));
        }

        //リストアダプター
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(activity,0, JDSCommonListItemAdapter.Type.ImageIcon,list);

        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(adapter);

        //クリック処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Example: a station opened with enableStationMap true has [StationTimetable,
            // StationInfo], so tapping index 1 reports StationInfo.
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long longIndex) {
                APPCommonUtil.PointInformationType type = listArray.get(index);

                if (mObserver == null) {
                    return;
                }

                mObserver.onSelect(type, mTransportationType,mData);

                // Closing after the callback hides the panel and clears the observer, which ends
                // this selection.
                close();
            }
        });
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArray() {

        // Only Station gets the station list; any other value, including null, falls through to
        // the bus list.
        if (mTransportationType == APPCommonUtil.TransportationType.Station) {
            return ListArrayStation(mEnableStationMap);
        }

        return ListArrayBus();
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArrayStation(boolean enableStationMap) {
        // enableStationMap picks either a two-row list with the station-info row or a one-row list
        // with the timetable alone.
        ArrayList<APPCommonUtil.PointInformationType> array = enableStationMap ?
                new ArrayList<APPCommonUtil.PointInformationType>() {
                    {
                        add(APPCommonUtil.PointInformationType.StationTimetable);
                        add(APPCommonUtil.PointInformationType.StationInfo);
                    }
                }
                :
                new ArrayList<APPCommonUtil.PointInformationType>() {
                    {
                        add(APPCommonUtil.PointInformationType.StationTimetable);
                    }
                };

        return array;
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArrayBus() {
        ArrayList<APPCommonUtil.PointInformationType> array =
                new ArrayList<APPCommonUtil.PointInformationType>() {
                    {
                        add(APPCommonUtil.PointInformationType.BusTimetable);
                    }
                };

        return array;
    }


    /**
     * Both timetable types share one icon; StationInfo uses the ico_floor drawable.
     */
    private HashMap<APPCommonUtil.PointInformationType, Integer> ImageMap() {
        HashMap<APPCommonUtil.PointInformationType, Integer> imageMap =
                new HashMap<APPCommonUtil.PointInformationType, Integer>() {
                    {
                        put(APPCommonUtil.PointInformationType.StationTimetable, R.drawable.ico_timetable);
                        put(APPCommonUtil.PointInformationType.StationInfo, R.drawable.ico_floor);
                        put(APPCommonUtil.PointInformationType.BusTimetable, R.drawable.ico_timetable);
                    }
                };

        return imageMap;
    }


    /**
     * The labels are read from string resources through the application context on every ListInit
     * call.
     */
    private HashMap<APPCommonUtil.PointInformationType, String> NameMap() {
        HashMap<APPCommonUtil.PointInformationType, String> nameMap =
                new HashMap<APPCommonUtil.PointInformationType, String>() {
                    {
                        put(APPCommonUtil.PointInformationType.StationTimetable, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
                        put(APPCommonUtil.PointInformationType.StationInfo, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.floor));
                        put(APPCommonUtil.PointInformationType.BusTimetable, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus_timetable));
                    }
                };

        return nameMap;
    }
}
