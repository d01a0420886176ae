/*
 * Static helpers and constants shared by the route, map and web screens. The enums name scenes,
 * transport kinds, route points and search modes. The map methods turn those enums into resource
 * colors, localized labels, drawables or fixed IDs. Each map method builds a new HashMap on every
 * call and reads strings and colors through the application context from JDSApplicationManager, so
 * labels follow the locale in effect at call time. TimetableHistoryAdd and History2SuggestAPIData
 * copy the same four fields in opposite directions and translate a type string to and from a
 * marker item type.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.net.Uri;

import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public class APPCommonUtil {

    /**
     * Public mutable static, so one value is shared by every caller in the process; it starts
     * false.
     */
    public static boolean  APPLoginActivityIsVisible  = false;

    public static final String APPSettingKeyInstalledTaskFinished = "APPSettingKeyInstalledTaskFinished";

    public static final String FRAGMENT_TAG_ROUTEMAP                = "fragment_tag_routemap";
    public static final String FRAGMENT_TAG_TIMETABLE_AND_FLOOR_VIEW = "fragment_tag_timetable_and_floor_view";

    public enum Scene {
        Home,
        HomeSubRouteMap,
        TimetableAndFloor,
        TimetableAndFloorSubView,
        Kanko,
        Favorite,
    }

    public enum TransportationType {
        Unknown,
        Station,
        Bus,
        Walk,
    }

    public enum PointType {
        Start,
        Pass,
        Goal,
    }

    public enum SearchMode {
        Default,
        Delay,
    }

    public enum SearchRangeType {
        None,
        CityBus,
        CityBusAndKyotoBusOneDayTicket,
        SubwayAndBusOneDayTicket,
    }


    /**
     * The z-index values rise from 0.05 through 0.1, 0.4 and 0.5 to 0.6, so overlays sit beneath
     * point markers, points sit beneath default items, and the my-position marker is on top.
     */
    public static final float MAP_Z_INDEX_OVERLAY_LOW   = 0.05f;
    public static final float MAP_Z_INDEX_OVERLAY       = 0.1f;
    public static final float MAP_Z_INDEX_POINT         = 0.4f;
    public static final float MAP_Z_INDEX_DEFAULT       = 0.5f;
    public static final float MAP_Z_INDEX_MYPOS         = 0.6f;
    /**
     * The stroke width of 25 exceeds the line width of 15, leaving 5 on each side when both are
     * drawn along the same path.
     */
    public static final float POLYLINE_WIDTH            = 15f;
    public static final float POLYLINE_WIDTH_STROKE     = 25f;
    public static final int   MARKER_SIZE_MYPOS         = 64;





    /**
     * Compares with ==, so any ride type other than rail, bus or walk, including null, stays
     * Unknown.
     */
    public static TransportationType NorikaeRideType2TransportationType(NorikaeDetailData.NorikaeDetailItemRideType rideType) {
        TransportationType type = TransportationType.Unknown;
        if (rideType == NorikaeDetailData.NorikaeDetailItemRideType.rail) {
            type = TransportationType.Station;
        }else if (rideType == NorikaeDetailData.NorikaeDetailItemRideType.bus) {
            type = TransportationType.Bus;
        }else if (rideType == NorikaeDetailData.NorikaeDetailItemRideType.walk) {
            type = TransportationType.Walk;
        }
        return type;
    }


    /**
     * Walk and Unknown share the gray color, so a leg with an unrecognized ride type is drawn like
     * a walking leg.
     */
    public static HashMap<TransportationType, Integer> TransportationTypeColorMap() {
        return new HashMap<TransportationType, Integer>() {{
            put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue));
            put(TransportationType.Bus,     JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_green));
            put(TransportationType.Walk,    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
            put(TransportationType.Unknown, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
        }};
    }

    /**
     * Only Station and Bus have entries, so get() on this map returns null for Walk and Unknown,
     * and callers must handle null.
     */
    public static HashMap<TransportationType, String> TransportationTypeInformationNameMap() {
        return new HashMap<TransportationType, String>() {{
            put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_station));
            put(TransportationType.Bus,     JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_bus));
        }};
    }


    public static HashMap<PointType, String> PointNameMap() {
        return new HashMap<PointType, String>() {{
            put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_start));
            put(PointType.Pass,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass));
            put(PointType.Goal,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_goal));
        }};
    }
    /**
     * Start shows the my-position label and Goal shows the station-category label, while Pass
     * reuses the same string as in PointNameMap.
     */
    public static HashMap<PointType, String> PointPlaceholderMap() {
        return new HashMap<PointType, String>() {{
            put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));
            put(PointType.Pass,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass));
            put(PointType.Goal,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station));
        }};
    }
    /**
     * Only Start and Goal have drawables, so Pass looks up null.
     */
    public static HashMap<PointType, Integer> PointTypeResourceIDMap() {
        return new HashMap<PointType, Integer>() {{
            put(PointType.Start, R.drawable.marker_start);
            put(PointType.Goal,  R.drawable.marker_goal);
        }};
    }
    /**
     * Fixed uppercase identifiers that do not depend on the locale, unlike the label maps above.
     */
    public static HashMap<PointType, String> PointTypeIDMap() {
        return new HashMap<PointType, String>() {{
            put(PointType.Start, "START");
            put(PointType.Pass,  "PASS");
            put(PointType.Goal,  "GOAL");
        }};
    }

    public enum PointInformationType {
        StationTimetable,
        StationInfo,
        BusTimetable,
    }

    /**
     * Copies the name, route-search name, reading and coordinates, and stamps the current time.
     * The type string is matched case-insensitively, so "BUSSTOP" becomes ITEM_TYPE_BUSSTOP. Any
     * other type returns early and nothing is saved.
     */
    public static void TimetableHistoryAdd(JDSSuggestAPIData sugestData) {
        JDSNorikaeHistoryData historyData = new JDSNorikaeHistoryData();
        historyData.mName             = sugestData.mName;
        historyData.mNameForRouteSearch   = sugestData.mNameRouteSearch;
        historyData.mYomi             = sugestData.mYomi;
        historyData.mLatLng           = sugestData.mLatLng;
        historyData.mDate = Calendar.getInstance();

        historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        if (StringUtil.isEqualIgnoreCase(sugestData.mType, "Station")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        }else if (StringUtil.isEqualIgnoreCase(sugestData.mType, "Busstop")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        }else if (StringUtil.isEqualIgnoreCase(sugestData.mType, "Landmark")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        }else {
            return;
        }
        // The entry is stored under the current request language ID, so history saved in one
        // language belongs to that language.
        JDSNorikaeHistoryDataManager.getInstance().TimetableDataAdd(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId(), historyData);
    }

    /**
     * Reverse of TimetableHistoryAdd, and it always writes the capitalised spelling: an entry
     * saved from type "STATION" comes back as "Station". For any other item type, mType keeps
     * whatever JDSSuggestAPIData's constructor set.
     */
    public static JDSSuggestAPIData History2SuggestAPIData(JDSNorikaeHistoryData historyData) {
        JDSSuggestAPIData data = new JDSSuggestAPIData();
        data.mName          = historyData.mName;
        data.mNameRouteSearch = historyData.mNameForRouteSearch;
        data.mYomi          = historyData.mYomi;
        data.mLatLng        = historyData.mLatLng;
        if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
            data.mType = "Station";
        }else if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            data.mType = "Busstop";
        }else if (historyData.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
            data.mType = "Landmark";
        }
        return data;
    }

    public static String QueryParam(String url, String param) {
        if (StringUtil.isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri == null) return null;
        return uri.getQueryParameter(param);
    }

    /**
     * Keys match the suggest type strings case-sensitively, and landmarks have no entry.
     */
    public static HashMap<String, String> TimetableAndFloorNameMap() {
        return new HashMap<String, String>() {{
            put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable_and_floor)); // 時刻表＆フロア
            put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));           // 時刻表
        }};
    }

}
