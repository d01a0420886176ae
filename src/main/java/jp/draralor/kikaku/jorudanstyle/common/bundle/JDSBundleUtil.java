/*
 * Null-tolerant helpers for reading Intent and Bundle extras, plus the shared key names that
 * callers use to put and read them. Each getter checks for a null bundle or a missing key first
 * and falls back to a fixed default: an empty string, false, zero, null, the current time or
 * DEPARTING. Callers can therefore read optional extras without null checks. Composite readers
 * build higher-level values, such as a Calendar or a TimeType, from several primitive extras.
 */
package jp.draralor.kikaku.jorudanstyle.common.bundle;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Set;

import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

// Bundle共通操作
public class JDSBundleUtil {
    /**
     * The string values are the actual stored keys, so renaming a value breaks any sender or
     * reader still using the old text.
     */
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_NAME_NO_LOCALZIE = "NAME_NO_LOCALZIE";
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_ITEM_ID = "ITEM_ID";
    public static final String KEY_YEAR = "YEAR";
    public static final String KEY_MONTH = "MONTH";
    public static final String KEY_DAY = "DAY";
    public static final String KEY_HOUR = "HOUR";
    public static final String KEY_MIN = "MIN";
    public static final String KEY_CALENDAR = "CALENDAR";
    public static final String KEY_CALENDAR2 = "CALENDAR2";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_ARRAY = "ARRAY";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_RESULT = "RESULT";
    public static final String KEY_ACTIVITY_MODE = "KEY_ACTIVITY_MODE";
    public static final String KEY_EVENT_AREA = "EVENT_AREA";
    public static final String KEY_EVENT_FROM = "EVENT_FROM";
    public static final String KEY_EVENT_TO = "EVENT_TO";
    public static final String KEY_AREA_FOR_IMAGE = "AREA_FOR_IMAGE";
    public static final String KEY_NORIKAE_RUN_MODE = "NORIKAE_RUN_MODE";
    public static final String KEY_ITEM_ID_LANDMARK = "ITEM_ID_LANDMARK";
    public static final String KEY_CATEGORY_ID_LANDMARK = "CATEGORY_ID_LANDMARK";
    public static final String KEY_ITEM_ID_SHOP = "ITEM_ID_SHOP";
    public static final String KEY_FROM_NR = "FROM_NR";
    public static final String KEY_TO_NR = "TO_NR";
    public static final String KEY_PASS_NR1 = "PASS_NR1";
    public static final String KEY_NUM = "NUM";
    public static final String KEY_FROM_NAME = "FROM_NAME";
    public static final String KEY_TO_NAME = "TO_NAME";
    public static final String KEY_FROM_NAME_NO_LOCALIZE = "FROM_NAME_NO_LOCALIZE";
    public static final String KEY_TO_NAME_NO_LOCALIZE = "TO_NAME_NO_LOCALIZE";

    public static final String KEY_FROM_LATLON = "FROM_LATLON";
    public static final String KEY_TO_LATLON = "TO_LATLON";
    public static final String KEY_TIME_TYPE = "TIME_TYPE";
    public static final String KEY_URL = "URL";
    public static final String KEY_MAP = "MAP";
    public static final String KEY_DIRECTION = "DIRECTION";
    public static final String ROSEN_NAME = "ROSEN_NAME";
    public static final String KEY_MYSPOT_ITEM = "MYSPOT_ITEM";

    // プッシュ
    public static final String KEY_FCM_ORIGINAL_ID = "original_id";
    /**
     * Push payload field names; unlike the keys above, these are lowercase.
     */
    public static final String KEY_FCM_IMAGE_URL = "image_url";
    public static final String KEY_FCM_HEADLINE = "headline";
    public static final String KEY_FCM_TYPE = "type";
    // アクティビティモード
    public static final String VALUE_ACTIVITY_MODE_ONESHOT = "VALUE_ACTIVITY_MODE_ONESHOT";

    /**
     * A null bundle counts as having no keys.
     */
    public static boolean containsKey(Bundle bundle, String key) {
        if(bundle == null) {
            return false;
        }
        return bundle.containsKey(key);
    }

    /**
     * Returns an empty string for a null bundle or a missing key. A key that is present but maps
     * to null still returns null.
     */
    public static String getString(Bundle bundle, String key) {
        if(bundle == null) {
            return "";
        }
        if(!bundle.containsKey(key)) {
            return "";
        }
        return bundle.getString(key);
    }

    /**
     * False covers a null bundle, a missing key and a stored false alike, so callers cannot tell
     * them apart.
     */
    public static boolean getBoolean(Bundle bundle, String key) {
        if(bundle == null) {
            return false;
        }
        if(!bundle.containsKey(key)) {
            return false;
        }
        return bundle.getBoolean(key, false);
    }

    /**
     * Returns a boxed 0 when the value is absent, so a stored 0 and a missing key look the same to
     * callers.
     */
    public static Integer getInteger(Bundle bundle, String key) {
        if(bundle == null) {
            return Integer.valueOf(0);
        }
        if(!bundle.containsKey(key)) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf(bundle.getInt(key));
    }

    /**
     * Returns null when the string extra is missing or empty; otherwise the text is parsed by the
     * WGSLatLon string constructor.
     */
    public static WGSLatLon getWGSLatLon(Bundle bundle, String key) {
        final String latLon = getString(bundle, key);
        if(StringUtil.isEmpty(latLon)) {
            return null;
        }
        final WGSLatLon wgsLatLon = new WGSLatLon(latLon);
        return wgsLatLon;
    }

    /**
     * There is no containsKey check here because Bundle.getSerializable already returns null for a
     * missing key.
     */
    public static Serializable getSerializable(Bundle bundle, String key) {
        if(bundle == null) {
            return null;
        }
        return bundle.getSerializable(key);
    }

    /**
     * All five keys YEAR, MONTH, DAY, HOUR and MIN must be present. If any one is missing, the
     * result is the current time rather than a partially filled date.
     */
    public static Calendar getCalendarInteger(Bundle bundle) {
        if(bundle == null) {
            return Calendar.getInstance();
        }
        if(!containsKey(bundle, KEY_YEAR)) {
            return Calendar.getInstance();
        }
        if(!containsKey(bundle, KEY_MONTH)) {
            return Calendar.getInstance();
        }
        if(!containsKey(bundle, KEY_DAY)) {
            return Calendar.getInstance();
        }
        if(!containsKey(bundle, KEY_HOUR)) {
            return Calendar.getInstance();
        }
        if(!containsKey(bundle, KEY_MIN)) {
            return Calendar.getInstance();
        }
        // For example, MONTH 3, DAY 7, HOUR 9 and MIN 5 format as 03/07 09:05:00, with seconds
        // always 00. MONTH is written as stored, so senders must use the numbering that
        // string2CalendarYMDHMS expects.
        String date = String.format("%04d/%02d/%02d %02d:%02d:00",
                getInteger(bundle, KEY_YEAR),
                getInteger(bundle, KEY_MONTH),
                getInteger(bundle, KEY_DAY),
                getInteger(bundle, KEY_HOUR),
                getInteger(bundle, KEY_MIN));
        return CalendarUtil.string2CalendarYMDHMS(date);
    }

    /**
     * Maps the TIME_TYPE integer: 1 to ARRIVING, 2 to FIRST and 3 to LAST. Any other value,
     * including a missing key (read as 0), gives DEPARTING.
     */
    public static TimeType getTimeTypeInteger(Bundle bundle) {
        if(bundle == null) {
            return TimeType.DEPARTING;
        }
        final Integer timeTypeInteger = getInteger(bundle, KEY_TIME_TYPE);
        TimeType timeType = TimeType.DEPARTING;
        if(timeTypeInteger == 1) {
            timeType = TimeType.ARRIVING;
        } else if(timeTypeInteger == 2) {
            timeType = TimeType.FIRST;
        } else if(timeTypeInteger == 3) {
            timeType = TimeType.LAST;
        }
        return timeType;
    }

    /**
     * Clears every extra from the intent. Keys come from the Bundle that getExtras returns, which
     * is a copy, so removing extras inside the loop does not change the set being iterated.
     */
    public static void removeAllKeys(Intent intent) {
        if(intent == null) {
            return;
        }
        final Bundle bundle = intent.getExtras();
        if(bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        for(String key : keys) {
            intent.removeExtra(key);
        }
    }
}
