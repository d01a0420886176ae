/*
 * Converts between server date strings and Calendar objects in the device's default time zone, and
 * formats dates for display and for URLs. The three string2Calendar methods share parse, which is
 * strict and returns null instead of throwing. Display text goes through localized and format,
 * which return "" for a null Calendar. dayStart, dayEnd and trimTime change the Calendar they are
 * given, so pass a copy to keep the original.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付関連ユティリティ (端末のタイムゾーン)
 */

public class CalendarUtil {

	// サーバー日時形式 (例: 2024/03/05 09:07:00)
	private static final String FORMAT_YMDHMS  = "yyyy/MM/dd HH:mm:ss";
	// サーバー日時形式2 (例: 2024-03-05 09:07:00)
	private static final String FORMAT_YMDHMS2 = "yyyy-MM-dd HH:mm:ss";
	// 日付キー形式 (例: 2024/03/05) 歩数データ・ウォーキングポイントの from
	private static final String FORMAT_YMD     = "yyyy/MM/dd";

	// --------------------------------------------------------------------------------
	// 文字列 → Calendar (不正な文字列は null)
	// --------------------------------------------------------------------------------

	// "yyyy/MM/dd HH:mm:ss"
	public static Calendar string2CalendarYMDHMS(String s) {
		return parse(s, FORMAT_YMDHMS);
	}

	// "yyyy-MM-dd HH:mm:ss"
	public static Calendar string2CalendarYMDHMS2(String s) {
		return parse(s, FORMAT_YMDHMS2);
	}

	// "yyyy/MM/dd" (stringNoLocalize の逆変換)
	public static Calendar string2CalendarYMD(String s) {
		return parse(s, FORMAT_YMD);
	}

	private static Calendar parse(String s, String format) {
		// Null and empty input return null with no log line; only malformed text is logged below.
		if (StringUtil.isEmpty(s)) return null;

		// SimpleDateFormat is not thread-safe, so a new one is built on each call; Locale.US keeps
		// ASCII digits whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		// Strict parsing makes "2024/02/30" fail instead of rolling over to 2024/03/01.
		sdf.setLenient(false);
		try {
			// parse reads only as much as the pattern needs, so trailing text is ignored:
			// "2024/03/05 09:07:00" under yyyy/MM/dd gives 2024/03/05 00:00:00 in the default time
			// zone. trim lets surrounding spaces through.
			return Calendar(sdf.parse(s.trim()));
		} catch (ParseException e) {
			LogManager.w("parse error [" + s + "] format[" + format + "]");
			return null;
		}
	}

	// --------------------------------------------------------------------------------
	// Calendar → 文字列
	// --------------------------------------------------------------------------------

	// 日付キー "yyyy/MM/dd" (ローカライズなし)
	public static String stringNoLocalize(Calendar cal) {
		return format(cal, FORMAT_YMD, Locale.US);
	}

	// 曜日付き日付 (例: 2024年3月5日(火) / Tue, Mar 5, 2024)
	public static String string(Context context, Calendar cal) {
		return localized(context, cal, "yyyy年M月d日(E)", "yMMMdEEE");
	}

	// 曜日なし日付 (呼び出し側で曜日・時刻を付ける) (例: 2024年3月5日 / Mar 5, 2024)
	public static String string2(Context context, Calendar cal) {
		return localized(context, cal, "yyyy年M月d日", "yMMMd");
	}

	// 年なし短い日付 (例: 3月5日 / Mar 5)
	public static String string3(Context context, Calendar cal) {
		return localized(context, cal, "M月d日", "MMMd");
	}

	/**
	 * Japanese uses the fixed pattern; any other language gets the best pattern of its own for
	 * the skeleton.
	 */
	private static String localized(Context context, Calendar cal, String japanese, String skeleton) {
		if (cal == null) return "";

		Locale locale = locale(context);
		if ("ja".equalsIgnoreCase(locale.getLanguage())) {
			return format(cal, japanese, locale);
		}
		// getBestDateTimePattern orders the skeleton's fields and adds punctuation the way that
		// locale expects.
		return format(cal, android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton), locale);
	}

	// 端末(Context)のロケール
	private static Locale locale(Context context) {
		Locale locale = null;
		if (context != null) {
			// From API 24 the configuration holds a locale list, and its first entry is the
			// preferred one; older releases have a single locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = context.getResources().getConfiguration().getLocales().get(0);
			} else {
				locale = context.getResources().getConfiguration().locale;
			}
		}
		// With no context or no locale, the JVM default locale is used.
		return (locale != null) ? locale : Locale.getDefault();
	}

	private static String format(Calendar cal, String format, Locale locale) {
		if (cal == null) return "";

		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		// Formatting in the Calendar's own zone makes the text match its get() fields, even when
		// that zone differs from the default one.
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}

	// URLパラメータ用 (ゼロ埋め)
	public static String stringYear(Calendar cal) {
		// Zero-padded to four digits, so year 987 becomes "0987".
		return String.format(Locale.US, "%04d", cal.get(Calendar.YEAR));
	}

	public static String stringMonth(Calendar cal) {
		// Calendar.MONTH is 0-based.
		return String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1);
	}

	public static String stringDay(Calendar cal) {
		return String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
	}

	public static String stringHour(Calendar cal) {
		return String.format(Locale.US, "%02d", cal.get(Calendar.HOUR_OF_DAY));
	}

	public static String stringMinute(Calendar cal) {
		return String.format(Locale.US, "%02d", cal.get(Calendar.MINUTE));
	}

	// --------------------------------------------------------------------------------
	// 日計算
	// --------------------------------------------------------------------------------

	// Date → Calendar
	public static Calendar Calendar(Date date) {
		if (date == null) return null;

		// Uses the default time zone and locale, the same as parse.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	// 時刻部分を 00:00:00.000 にする (引数を変更)
	public static void trimTime(Calendar cal) {
		dayStart(cal);
	}

	// その日の開始 00:00:00.000 (引数を変更して返す)
	public static Calendar dayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	// その日の終了 23:59:59.999 (引数を変更して返す)
	public static Calendar dayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal;
	}

	/**
	 * 日数差 (cal1 - cal2、暦日単位。時刻は無視)
	 *
	 * For example 2024/03/05 23:59 and 2024/03/04 00:00 differ by 1. A null argument counts as
	 * an unknown day: Integer.MAX_VALUE.
	 */
	public static int dayDiff(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) return Integer.MAX_VALUE;

		// The dates are moved to UTC so a daylight-saving change never shortens a day.
		long day1 = utcDay(cal1);
		long day2 = utcDay(cal2);
		return (int) (day1 - day2);
	}

	private static long utcDay(Calendar cal) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the hours, minutes, seconds and milliseconds, so the millis are an exact
		// multiple of a day and the division below has no remainder, even before 1970. For
		// example, 2024/03/05 gives day 19787.
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
	}
}
