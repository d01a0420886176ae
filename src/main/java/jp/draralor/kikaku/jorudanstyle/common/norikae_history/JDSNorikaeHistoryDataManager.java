/*
 * Keeps two separate histories, route search and timetable, per language id in AppSetting as lists
 * of string maps. Each add reads the whole stored list, turns it into data objects, removes any
 * entry with the same name and item type, puts the new one first, trims to HISTORY_MAX and writes
 * the whole list back.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae_history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 経路検索履歴と時刻表履歴を取り扱う。言語ごとに AppSetting に保存し、新しい順に並べる。
 */
public class JDSNorikaeHistoryDataManager {

    private static final JDSNorikaeHistoryDataManager ourInstance = new JDSNorikaeHistoryDataManager();

    /**
     * 保存する最大件数
     */
    private static final int HISTORY_MAX = 20;

    public static JDSNorikaeHistoryDataManager getInstance() {
        return ourInstance;
    }

    private JDSNorikaeHistoryDataManager() {
    }

    //************************************************************
    //! 経路検索履歴
    //************************************************************

    /**
     * Newest first; an empty list (never null) when nothing is stored.
     */
    public ArrayList<JDSNorikaeHistoryData> Data(Context context, String langId) {
        // The list is rebuilt from the stored maps on every call, so changing the returned objects
        // does not change what is stored.
        return Maps2Data(new AppSetting(context).NorikaeHistory(langId));
    }

    /**
     * Puts data first. An entry with the same name and item type is replaced, and only the newest
     * HISTORY_MAX entries are kept.
     */
    public void DataAdd(Context context, String langId, JDSNorikaeHistoryData data) {
        if (data == null) {
            return;
        }
        // The stored list is loaded, changed in memory and then saved whole, replacing the
        // previous list.
        ArrayList<JDSNorikaeHistoryData> datas = DataAdd(Data(context, langId), data);
        new AppSetting(context).NorikaeHistorySet(langId, Data2Maps(datas));
    }

    //************************************************************
    //! 時刻表履歴
    //************************************************************

    public ArrayList<JDSNorikaeHistoryData> TimetableData(Context context, String langId) {
        return Maps2Data(new AppSetting(context).TimetableHistory(langId));
    }

    public void TimetableDataAdd(Context context, String langId, JDSNorikaeHistoryData data) {
        if (data == null) {
            return;
        }
        ArrayList<JDSNorikaeHistoryData> datas = DataAdd(TimetableData(context, langId), data);
        new AppSetting(context).TimetableHistorySet(langId, Data2Maps(datas));
    }

    //************************************************************
    //! 共通
    //************************************************************

    private ArrayList<JDSNorikaeHistoryData> DataAdd(ArrayList<JDSNorikaeHistoryData> datas, JDSNorikaeHistoryData data) {
        // 同じ地点は削除して先頭に入れ直す
        for (int i = datas.size() - 1; i >= 0; i--) {
            JDSNorikaeHistoryData elm = datas.get(i);
            // Only name and item type are compared; route-search name, reading, position and date
            // are ignored. Scanning from the end lets remove(i) run without skipping the element
            // after it.
            if (StringUtil.isEqual(elm.mName, data.mName) && elm.mItemType == data.mItemType) {
                datas.remove(i);
            }
        }
        // Example: with 20 stored entries and a new name the list grows to 21 and the loop below
        // drops the last, oldest one; if the name and type were already stored the removal keeps
        // it at 20.
        datas.add(0, data);

        while (datas.size() > HISTORY_MAX) {
            datas.remove(datas.size() - 1);
        }
        return datas;
    }

    private ArrayList<HashMap<String, String>> Data2Maps(ArrayList<JDSNorikaeHistoryData> datas) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        for (JDSNorikaeHistoryData data : datas) {
            maps.add(data.map());
        }
        return maps;
    }

    /**
     * Reverse of JDSNorikaeHistoryData.map().
     */
    private ArrayList<JDSNorikaeHistoryData> Maps2Data(ArrayList<HashMap<String, String>> maps) {
        ArrayList<JDSNorikaeHistoryData> datas = new ArrayList<>();
        for (HashMap<String, String> map : maps) {
            JDSNorikaeHistoryData data = new JDSNorikaeHistoryData();
            data.mName = map.get("name");
            data.mNameForRouteSearch = map.get("nr");
            data.mYomi = map.get("yomi");
            String latlng = map.get("latlng");
            // An empty latlng string, as map() writes when there is no position, leaves mLatLng
            // null.
            if (!StringUtil.isEmpty(latlng)) {
                data.mLatLng = new WGSLatLon(latlng);
            }
            // Type2String in map() and String2Type here must agree on the strings for the item
            // type to survive a save and load.
            data.mItemType = JDSMySpotData.String2Type(map.get("type"));
            String date = map.get("date");
            // Only a numeric string is parsed as milliseconds; the empty string map() writes for
            // no date leaves mDate null.
            if (StringUtil.isNumber(date)) {
                data.mDate = Calendar.getInstance();
                data.mDate.setTimeInMillis(Long.parseLong(date));
            }
            datas.add(data);
        }
        return datas;
    }
}
