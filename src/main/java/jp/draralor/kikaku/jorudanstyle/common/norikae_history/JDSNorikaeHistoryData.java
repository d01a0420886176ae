/*
 * Holds one entry of the route-search or timetable history: display name, name for route search,
 * reading, position, item type and date. map() flattens it into a string map for AppSetting, and
 * JDSNorikaeHistoryDataManager.Maps2Data turns such maps back into objects.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae_history;

import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 経路検索・時刻表の履歴データ
 */
public class JDSNorikaeHistoryData {

    public String mName;
    public String mNameForRouteSearch;
    public String mYomi;
    public WGSLatLon mLatLng;
    /**
     * Together with mName this identifies an entry: adding one whose name and item type both match
     * an existing entry replaces that entry.
     */
    public NorikaeMarker.ITEM_TYPE mItemType;
    public Calendar mDate;

    /**
     * The string map AppSetting.NorikaeHistorySet / TimetableHistorySet store: keys name, nr,
     * yomi, latlng ("lat,lon" or ""), type (JDSMySpotData.Type2String) and date (milliseconds, or
     * "").
     */
    public HashMap<String, String> map() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", mName);
        map.put("nr", mNameForRouteSearch);
        map.put("yomi", mYomi);
        map.put("latlng", (mLatLng != null) ? mLatLng.toString() : "");
        map.put("type", JDSMySpotData.Type2String(mItemType));
        // With no date an empty string is stored, which Maps2Data's number check skips, so mDate
        // reads back as null.
        map.put("date", (mDate != null) ? String.valueOf(mDate.getTimeInMillis()) : "");
        return map;
    }
}
