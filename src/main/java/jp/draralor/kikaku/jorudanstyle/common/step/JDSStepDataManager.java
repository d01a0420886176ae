/*
 * Keeps a rolling per-day step count window saved through AppSetting.stepData(): a list of DAY_MAX
 * maps, each holding a date string and a decimal count string, with index 0 for today. Each method
 * reloads the list from AppSetting, and increment and count call updateForDay first, so index 0 is
 * today before they read or write. DefaultList supplies a starting list in the same shape.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStepDataManager {

    /**
     * Window size: today plus the 30 days before it.
     */
    public static final int DAY_MAX = 31;
    public static final String KEY_DATE = "date";
    public static final String KEY_COUNT = "count";

    private static JDSStepDataManager ourInstance = new JDSStepDataManager();

    public static JDSStepDataManager getInstance() {
        return ourInstance;
    }

    private JDSStepDataManager() {
    }

    /**
     * After the roll-over, index 0 is today's map, so its count is parsed, raised by one and the
     * whole list is written back; for example "41" becomes "42".
     */
    public void increment(Context context) {
        updateForDay(context);
        AppSetting appSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> data = appSetting.stepData();

        HashMap<String, String> map = data.get(0);
        int count = Integer.parseInt(map.get(KEY_COUNT));
        count++;
        map.put(KEY_COUNT, Integer.valueOf(count).toString());
        data.set(0, map);
        appSetting.setStepData(data);

        String dataStr = "";
        for(int i = 0 ; i < data.size() ; i++) {
            map = data.get(i);
            dataStr += "DATE[" + map.get(KEY_DATE) + "] COUNT[" + map.get(KEY_COUNT) + "]";
            if(i < data.size()-1) {
                dataStr += ", ";
            }
        }
        LogManager.d(dataStr);
    }

    /**
     * Rebuilds the window only when the stored index-0 date is not today. Today gets a new entry
     * with count 0, and each of the previous 30 days takes the stored map for that date or a zero
     * default. Example: the stored list starts on Monday and today is Wednesday, so Wednesday is
     * 0, Tuesday finds no entry and is 0, and Monday keeps its count; days older than 30 are
     * dropped.
     */
    public void updateForDay(Context context) {
        AppSetting appSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> stepData = appSetting.stepData();
        HashMap<String, String> stepDataToday = stepData.get(0);
        String dayStr = stepDataToday.get(KEY_DATE);
        Calendar currentCalendar = Calendar.getInstance();
        Calendar dataCalendar = CalendarUtil.string2CalendarYMD(dayStr);
        int diffDay = CalendarUtil.dayDiff(currentCalendar, dataCalendar);
        if(diffDay == 0) {
            // 同じ日時は、更新しない
            return;
        }
        LogManager.d("need udpate.");
        ArrayList<HashMap<String, String>> updateStepData = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_DATE, CalendarUtil.stringNoLocalize(currentCalendar));
        map.put(KEY_COUNT, "0");

        // 今日
        updateStepData.add(map);

        // 昨日以降
        for(int i = 1 ; i < DAY_MAX ; i++) {
            Calendar calendar = CommonUtil.getCalendarAddDay(currentCalendar, -i);
            updateStepData.add(data(stepData, calendar));
        }
        appSetting.setStepData(updateStepData);
    }

    /**
     * Returns 0 for any date outside the current window, because data() then hands back a default
     * map.
     */
    public int count(Context context, Calendar calendar) {
        updateForDay(context);
        AppSetting appSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> stepData = appSetting.stepData();
        HashMap<String, String> map = data(stepData, calendar);
        return Integer.valueOf(Integer.parseInt(map.get(KEY_COUNT)));
    }

    /**
     * Starts at the current day and steps back one day per iteration, giving DAY_MAX entries that
     * each have count "0".
     */
    public static ArrayList<HashMap<String, String>> DefaultList() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Calendar calendar = Calendar.getInstance();
        for(int i = 0 ; i < DAY_MAX ; i++) {
            if(i > 0) {
                calendar = CommonUtil.getCalendarAddDay(calendar, -1);
            }

            // default data
            HashMap<String, String> data = DefaultData(calendar);
            list.add(data);
        }
        return list;
    }

    public static HashMap<String, String> DefaultData(Calendar calendar) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_DATE, CalendarUtil.stringNoLocalize(calendar));
        map.put(KEY_COUNT, "0");
        return map;
    }

    /**
     * Returns the first stored map whose date string matches the calendar's formatted date,
     * ignoring case, and returns that map itself; if none matches, or the list is null or empty,
     * it returns a new zero-count map for that date.
     */
    private HashMap<String, String> data(ArrayList<HashMap<String, String>> stepData, Calendar calendar) {
        HashMap<String, String> date = DefaultData(calendar);
        if(CommonUtil.isListEmpty(stepData) == true) return date;

        String dateStr = CalendarUtil.stringNoLocalize(calendar);
        for(int i = 0 ; i < stepData.size() ; i++) {
            HashMap<String, String> data = stepData.get(i);
            if(StringUtil.isEqualIgnoreCase(data.get(KEY_DATE), dateStr) == false) {
                continue;
            }

            date = data;
            break;
        }

        return date;
    }
}
