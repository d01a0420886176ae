/*
 * Static helpers shared by the app's screens. They build fresh lookup maps from transport and
 * point kinds to colors, labels, drawables and IDs. They open the route map fragment with the
 * search packed into a Bundle, and move places between suggestion data and the two history stores.
 * They also turn a route search result into the time, fare, icon and transfer strings shown to the
 * user. Most helpers read resources through the application context from JDSApplicationManager's
 * singleton, so it must be ready first; the only non-final static field is the login flag.
 */
package jp.selravo.thru.kansai.common;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.fragment.routemap.APPRouteMapFragment;

public class APPCommonUtil {

    /**
     * 交通手段と色のマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.TransportationType, Integer> TransportationTypeColorMap() {
        // Each call builds a new anonymous HashMap subclass and resolves the colors from resources
        // at that moment, so a caller may change its copy without affecting others. Walk, Taxi and
        // Unknown all share the gray color.
        return new HashMap<APPCommonUtil.TransportationType, Integer>() {{
            put(APPCommonUtil.TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue));
            put(APPCommonUtil.TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_green));
            put(APPCommonUtil.TransportationType.Walk, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
            put(APPCommonUtil.TransportationType.Taxi, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
            put(APPCommonUtil.TransportationType.Unknown, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
        }};
    }

    /**
     * 交通手段と豆情報の名前のマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.TransportationType, String> TransportationTypeInformationNameMap() {
        // Only Station and Bus have entries, so a lookup for Walk, Taxi or Unknown returns null
        // and callers must handle that.
        return new HashMap<APPCommonUtil.TransportationType, String>() {{
            put(APPCommonUtil.TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_station));
            put(APPCommonUtil.TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_bus));
        }};
    }

    /**
     * ポイント種別と表示名のマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.PointType, String> PointNameMap() {
        return new HashMap<APPCommonUtil.PointType, String>() {{
            put(APPCommonUtil.PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_start));
            put(APPCommonUtil.PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass));
            put(APPCommonUtil.PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_goal));
        }};
    }

    /**
     * ポイント種別とプレースホルダー（入力欄に初期値として表示するテキスト）のマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.PointType, String> PointPlaceholderMap() {
        return new HashMap<APPCommonUtil.PointType, String>() {{
            // Start defaults to the current-position label, while Pass and Goal both show the
            // station category label.
            put(APPCommonUtil.PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));
            put(APPCommonUtil.PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station));
            put(APPCommonUtil.PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station));
        }};
    }

    /**
     * ポイント種別とマーカー画像リソースIDのマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.PointType, Integer> PointTypeResourceIDMap() {
        // Pass has no marker drawable, so get(PointType.Pass) returns null.
        return new HashMap<APPCommonUtil.PointType, Integer>() {{
            put(APPCommonUtil.PointType.Start, R.drawable.marker_start);
            put(APPCommonUtil.PointType.Goal, R.drawable.marker_goal);
        }};
    }

    /**
     * ポイント種別とIDのマッピング
     *
     * @return
     */
    public static HashMap<APPCommonUtil.PointType, String> PointTypeIDMap() {
        // These IDs are fixed strings and do not depend on resources, unlike the other point maps.
        return new HashMap<APPCommonUtil.PointType, String>() {{
            put(APPCommonUtil.PointType.Start, "START");
            put(APPCommonUtil.PointType.Pass, "PASS");
            put(APPCommonUtil.PointType.Goal, "GOAL");
        }};
    }

    // ポリラインの太さ
    public static final float POLYLINE_WIDTH = 15.0f;
    // ポリラインの輪郭の太さ
    public static final float POLYLINE_WIDTH_STROKE = 25.0f;

    // マーカーのサイズ
    public static final int MARKER_SIZE_MYPOS = 64;

    // マーカーのZ-index（大きいほど前に表示）
    public static final float MAP_Z_INDEX_DEFAULT = 0.5f;
    /**
     * From back to front the order is OVERLAY_LOW 0.05, OVERLAY 0.1, POINT 0.4, DEFAULT 0.5, MYPOS
     * 0.6, so the current-position marker draws above every other map item.
     */
    public static final float MAP_Z_INDEX_MYPOS = 0.6f;
    public static final float MAP_Z_INDEX_POINT = 0.4f;
    public static final float MAP_Z_INDEX_OVERLAY = 0.1f;
    public static final float MAP_Z_INDEX_OVERLAY_LOW = 0.05f;

    // FragmentのID
    public static final String FRAGMENT_TAG_ROUTEMAP = "fragment_tag_routemap";
    public static final String FRAGMENT_TAG_FAVORITE = "fragment_tag_favorite";
    public static final String FRAGMENT_TAG_TIMETABLE_AND_FLOOR_VIEW = "fragment_tag_timetable_and_floor_view";

    // 交通手段種別
    public enum TransportationType {
        /**
         * Unknown is the fallback that NorikaeRideType2TransportationType returns for a ride type
         * it does not match.
         */
        Unknown,
        Station,
        Bus,
        Walk,
        Taxi,
    }

    // ポイント種別
    public enum PointType {
        Start,
        Pass,
        Goal,
    }

    public enum ViewPageType {
        Menu1,
        Menu2,
        Menu3,
        Menu4,
        Menu5
    }

    public enum PointInformationType {
        StationTimetable,
        StationInfo,
        BusTimetable
    }

    // 画面種別
    public enum Scene {
        Home,
        HomeSubFavorite,
        HomeSubRouteMap,
        TimetableAndFloor,
        TimetableAndFloorSubView,
        LandmarkMap,
        Enjoy,
        KTP,
        Menu,
        Guide,
        Oshirase,
        Menu1,
        Menu2,
        Menu3,
        Menu4,
        Menu5
    }

    /**
     * ルートマップ用フラグメント表示
     *
     * @param activity
     * @param fragmentManager
     * @param type
     * @param cal
     * @param fromName
     * @param fromNr
     * @param fromLatLon
     * @param toName
     * @param toNr
     * @param toLatLon
     * @param passNr
     * @param camPos
     * @param camZoom
     */
    public static void FragmentStartRouteMap(
            CommonActivity activity,
            FragmentManager fragmentManager,
            TimeType type,
            Calendar cal,
            String fromName,
            String fromNr,
            WGSLatLon fromLatLon,
            String toName,
            String toNr,
            WGSLatLon toLatLon,
            String passNr,
            WGSLatLon camPos,
            float camZoom) {
        // The fragment is created before the checks, so an early return drops it without touching
        // the fragment manager.
        APPRouteMapFragment routeMapFragment = new APPRouteMapFragment();
        Bundle bundle = new Bundle();

        // 現在地表記
        if (StringUtil.isEmpty(fromName) && StringUtil.isEmpty(fromNr)) {
            fromName = activity.getString(R.string.common_mypos);
        }

        // 到着地が指定されていない場合は表示しない
        if (StringUtil.isEmpty(toNr)) {
            if (StringUtil.isEmpty(toName)) {
                return;
            }
            if (toLatLon == null) {
                return;
            }
        }

        // カメラポジション
        if (fromLatLon == null) {
            fromLatLon = activity.clipLimitedArea(activity.getLatestWGS());
        }
        if (null == camPos) {
            camPos = fromLatLon;
        }
        if (camZoom <= 0) {
            camZoom = 14.0f;
        }

        // type must be one of these four, because the looked-up Integer is unboxed by putInt
        // below, and a null index cannot be unboxed.
        HashMap<TimeType, Integer> timeTypeHashMap = new HashMap<TimeType, Integer>() {{
            put(TimeType.DEPARTING, 0);
            put(TimeType.ARRIVING, 1);
            put(TimeType.FIRST, 2);
            put(TimeType.LAST, 3);
        }};
        Integer timeTypeIndex = timeTypeHashMap.get(type);

        // Calendar months are zero-based, so one is added: a January date stores MONTH 1.
        // HOUR_OF_DAY is the 24-hour field, so 3 PM stores 15.
        final int year = cal.get(Calendar.YEAR),
        month = cal.get(Calendar.MONTH) + 1,
        day = cal.get(Calendar.DAY_OF_MONTH),
        hour = cal.get(Calendar.HOUR_OF_DAY),
        minute = cal.get(Calendar.MINUTE);

        bundle.putInt("TIME_TYPE", timeTypeIndex);
        bundle.putInt("YEAR", new Integer(year));
        bundle.putInt("MONTH", new Integer(month));
        bundle.putInt("DAY", new Integer(day));
        bundle.putInt("HOUR", new Integer(hour));
        bundle.putInt("MIN", new Integer(minute));

        bundle.putString("FROM_NAME", fromName);
        bundle.putString("FROM_NR", fromNr);
        // Positions are stored as their toString() text and the zoom as a string, so the fragment
        // has to parse them back.
        bundle.putString("FROM_LATLON", fromLatLon.toString());

        bundle.putString("TO_NAME", toName);
        bundle.putString("TO_NR", toNr);
        // toLatLon may still be null when toNr is set, because the earlier check only requires a
        // position when toNr is empty, and the position is then stored as null.
        bundle.putString("TO_LATLON", toLatLon != null ? toLatLon.toString() : null);

        // Only one pass-through point is sent, under PASS_NR1, and it may be null.
        bundle.putString("PASS_NR1", passNr);

        bundle.putString("cam_pos", camPos.toString());
        bundle.putString("cam_zoom", String.valueOf(camZoom));

        routeMapFragment.setArguments(bundle);

        // The fragment is added over R.id.layout_content, not swapped in, and tagged
        // FRAGMENT_TAG_ROUTEMAP so it can be found later. The back stack entry lets Back remove
        // it. commit() runs later on the main thread, and it throws IllegalStateException if
        // called after the activity has saved its state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.layout_content, routeMapFragment, FRAGMENT_TAG_ROUTEMAP);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 履歴に追加
     *
     */
    public static void HistoryAdd(JDSSuggestAPIData suggestAPIData) {
        // Copies the display fields from the suggestion and stamps the entry with the current time
        // before its kind is chosen.
        JDSNorikaeHistoryData data = new JDSNorikaeHistoryData();
        data.mName = suggestAPIData.mName;
        data.mNameForRouteSearch = suggestAPIData.mNameRouteSearch;
        data.mYomi = suggestAPIData.mYomi;
        data.mLatLng = suggestAPIData.mLatLng;
        data.mDate = Calendar.getInstance();

        // The type strings match without regard to case, so "station" and "STATION" both count as
        // a station. Any other type ends the method without saving anything.
        data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Station")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        } else if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Busstop")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        } else if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Landmark")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        } else {
            return; // 履歴に追加する種別でない場合はここで終了
        }

        // The entry is saved through DataAdd, along with the application context and the request
        // language ID from CommonUtil.
        JDSNorikaeHistoryDataManager.getInstance()
                .DataAdd(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId(), data);
    }

    /**
     * 時刻表の履歴に追加
     *
     * @param suggestAPIData
     */
    public static void TimetableHistoryAdd(JDSSuggestAPIData suggestAPIData) {
        // Builds and filters the entry exactly as HistoryAdd does, but saves it through
        // TimetableDataAdd instead of DataAdd.
        JDSNorikaeHistoryData data = new JDSNorikaeHistoryData();
        data.mName = suggestAPIData.mName;
        data.mNameForRouteSearch = suggestAPIData.mNameRouteSearch;
        data.mYomi = suggestAPIData.mYomi;
        data.mLatLng = suggestAPIData.mLatLng;
        data.mDate = Calendar.getInstance();

        data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Station")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        } else if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Busstop")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        } else if (StringUtil.isEqualIgnoreCase(suggestAPIData.mType, "Landmark")) {
            data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        } else {
            return; // 履歴に追加する種別でない場合はここで終了
        }

        JDSNorikaeHistoryDataManager.getInstance()
                .TimetableDataAdd(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId(), data);
    }

    /**
     * 履歴データ を検索サジェスト型に変換
     *
     * @param historyData
     * @return
     */
    public static JDSSuggestAPIData History2SuggestAPIData(final JDSNorikaeHistoryData historyData) {
        // This reverses the history helpers: the item type is turned back into the type string
        // that HistoryAdd matched. For any other item type, mType keeps whatever value a new
        // JDSSuggestAPIData holds.
        JDSSuggestAPIData data = new JDSSuggestAPIData();
        data.mName = historyData.mName;
        data.mNameRouteSearch = historyData.mNameForRouteSearch;
        data.mYomi = historyData.mYomi;
        data.mLatLng = historyData.mLatLng;
        if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
            data.mType = "Station";
        } else if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            data.mType = "Busstop";
        } else if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
            data.mType = "Landmark";
        }
        return data;
    }

    /**
     * サジェストデータ（type）と時刻/フロアの名前のマッピング
     *
     * @return
     */
    public static HashMap<String, String> TimetableAndFloorNameMap() {
        // Keys are the raw suggestion type strings. Landmark has no entry, so its lookup returns
        // null, and both Station and Busstop map to the timetable label.
        return new HashMap<String, String>() {{
            put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
            put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
        }};
    }

    /**
     * 時刻情報を文字列で取得
     *
     * @param result
     * @param searchCalendar
     * @param actualCalendar
     * @return
     */
    public static String RouteInfoTimeString(JDSNorikaeRouteResult result, Date searchCalendar, Date actualCalendar) {

        // Times are shown as 24-hour HH:mm, using a new formatter on each call with the default
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String from;
        String to;

        // A walk-only result has no timetable legs, so the caller's search and actual dates are
        // shown. Otherwise the first route's departure and the result's arrival time are used,
        // which requires at least one route in the path.
        if (result.IsWalkOnly) {
            from = sdf.format(searchCalendar);
            to = sdf.format(actualCalendar);
        } else {
            from = sdf.format(((Route) result.NorikaePath.getRoutes().get(0)).getFromDateTime());
            to = sdf.format(result.ArrTime);
        }
        // For 45 minutes the text is 45 plus the minute label. For 125, hour is 2 and min is 5,
        // giving hours then minutes. For exactly 120 the minute part is left out. The result reads
        // like "08:10 -> 10:15 (2h 5m)", with the unit labels taken from resources.
        int actualTime = result.DurationMin;
        String routeText;
        if (actualTime < 60) {
            routeText = String.format("%d%s", actualTime, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min));
        } else {
            int hour = actualTime / 60;
            int min = actualTime % 60;
            if (min > 0) {
                routeText = String.format("%d%s %d%s", hour, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_hour), min, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min));
            } else {
                routeText = String.format("%d%s", hour, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_hour));
            }
        }
        return String.format("%s -> %s (%s)", from, to, routeText);
    }

    /**
     * 運賃情報を文字列で取得
     *
     * @param result
     * @return
     */
    public static String RouteInfoFareString(JDSNorikaeRouteResult result) {
        // A walk-only result shows a taxi fare and distance only when a car was used and the first
        // group's fare is positive; OSM-based results also get the rough-fare prefix. Other
        // walk-only results show the walking-route label, and transit routes show the path's total
        // fare followed by the yen label. Walk-only results need at least one entry in GpSetLists,
        // and the distance is cut to whole meters, so 1234.7 shows as 1234.
        String strFare;
        if (result.IsWalkOnly) {
            GpSetList gpset = result.GpSetLists.get(0);
            if (result.IsUseCar && gpset != null && gpset.TaxiFare > 0) {
                strFare = String.format("%s%s%s %sm",
                        result.IsOSM ? JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rough_fare) : "", //概算料金
                        StringUtil.formattedNumber(gpset.TaxiFare), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_yen), //円
                        StringUtil.formattedNumber((int) gpset.DistanceMeter));                                    // xxx m
            } else {
                strFare = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_walking_route);
            }
        } else {
            strFare = String.format("%d%s", result.NorikaePath.getFare(), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_yen));
        }
        return strFare;
    }

    /**
     * アイコン情報を文字列で取得
     *
     * @param result
     * @return
     */
    public static String RouteInfoIconString(JDSNorikaeRouteResult result) {
        // Returns the distance label for walk-only results and the transfer label otherwise,
        // matching the kind of value RouteInfoNorikaeString returns for the same result.
        return result.IsWalkOnly ? JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.distance) : JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_norikae);
    }

    /**
     * 乗り換え情報を文字列で取得
     *
     * @param result
     * @return
     */
    public static String RouteInfoNorikaeString(JDSNorikaeRouteResult result) {
        // Walk-only results show the first group's distance, cut to whole meters. For transit, the
        // split count is treated as the number of legs, so transfers are one fewer: 3 legs give 2,
        // and 1 or 0 give 0.
        return result.IsWalkOnly ? StringUtil.formattedDistance((int) result.GpSetLists.get(0).DistanceMeter) :
                String.format("%d%s", result.norikaeCountUseSplit() > 1 ? result.norikaeCountUseSplit() - 1 : 0,
                        JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_norikae_step));   //"回"
    }

    /**
     * URIのクエリ文字取得
     *
     * @param uri
     * @param param
     * @return
     */
    public static String QueryParam(final String uri, final String param) {
        // Returns null for an empty URI or an absent parameter. A non-hierarchical URI such as
        // "mailto:a" makes getQueryParameter throw UnsupportedOperationException.
        if (StringUtil.isEmpty(uri)) {
            return null;
        }
        Uri u = Uri.parse(uri);
        if (u == null) {
            return null;
        }
        return u.getQueryParameter(param);
    }

    // Webアーカイブ ID
    public static final String WEB_ARCHIVE_ID_MENU1 = "MENU1";
    public static final String WEB_ARCHIVE_ID_MENU2 = "MENU2";
    public static final String WEB_ARCHIVE_ID_MENU3 = "MENU3";
    public static final String WEB_ARCHIVE_ID_MENU4 = "MENU4";
    public static final String WEB_ARCHIVE_ID_MENU5 = "MENU5";
    public static final String WEB_ARCHIVE_ID_GUIDE = "GUIDE";
    public static final String WEB_ARCHIVE_ID_MENU = "MENU";
    public static final String WEB_ARCHIVE_ID_ENJOY = "SITE-ENJOY";

    // ログイン画面が表示中かどうか
    public static boolean APPLoginActivityIsVisible = false;

    // 乗り換え案内データの乗車種別をTransportationTypeに変換して返す
    public static APPCommonUtil.TransportationType NorikaeRideType2TransportationType(final NorikaeDetailData.NorikaeDetailItemRideType norikaeRideType) {
        // Starts as Unknown, which is returned for null or any ride type not listed below.
        APPCommonUtil.TransportationType type = TransportationType.Unknown;

        if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.rail) {
            type = APPCommonUtil.TransportationType.Station;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.bus) {
            type = APPCommonUtil.TransportationType.Bus;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.walk) {
            type = APPCommonUtil.TransportationType.Walk;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.ferry) {
            type = APPCommonUtil.TransportationType.Walk;// 対応する種別がないため徒歩として扱う
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.car) {
            type = APPCommonUtil.TransportationType.Walk;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.taxi) {
            type = APPCommonUtil.TransportationType.Taxi;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.bicycle) {
            type = APPCommonUtil.TransportationType.Walk;// 対応する種別がないため徒歩として扱う
        }

        return type;
    }
}
