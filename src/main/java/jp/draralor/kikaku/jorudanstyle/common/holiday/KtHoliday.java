package jp.draralor.kikaku.jorudanstyle.common.holiday;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日本の祝日・休日判定 (国民の祝日に関する法律、2000年以降)
 *
 * Fixed-date holidays, Happy Monday holidays, the equinoxes by the usual approximation
 * (1980-2150), the 2019-2021 special dates, substitute holidays and citizens' holidays.
 */
public class KtHoliday {

	private static final String SUBSTITUTE_HOLIDAY = "振替休日";
	private static final String CITIZENS_HOLIDAY   = "国民の休日";

	/**
	 * 祝日名を取得
	 *
	 * @param cal 日付 (Calendar の年月日だけを見る)
	 * @return 祝日・休日名、休日でない場合は null
	 */
	public static String getHolidayName(Calendar cal) throws ParseException {
		if (cal == null) return null;

		// A new calendar in the default zone with time 00:00. The caller's zone and time do not
		// matter, and cal is left unchanged.
		return holidayName(new GregorianCalendar(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
	}

	private static String holidayName(GregorianCalendar date) {

		// National holidays are checked first, so they are never reported as a substitute or
		// citizens' holiday.
		String name = nationalHolidayName(date);
		if (name != null) return name;

		if (isSubstituteHoliday(date)) return SUBSTITUTE_HOLIDAY;

		// Checked after the substitute holiday, so a day matching both gets the substitute name.
		if (isCitizensHoliday(date)) return CITIZENS_HOLIDAY;

		return null;
	}

	/**
	 * 振替休日
	 *
	 * From 2007: the first day that is not a national holiday after a national holiday on a
	 * Sunday (e.g. 2019/05/06 after Sunday 05/05 and the holidays before it). Before 2007: the
	 * day after a national holiday on a Sunday.
	 */
	private static boolean isSubstituteHoliday(GregorianCalendar date) {
		int year = date.get(Calendar.YEAR);
		GregorianCalendar day = addDays(date, -1);

		if (year < 2007) {
			// Before 2007, only the day right after a Sunday holiday is a substitute.
			return isSunday(day) && nationalHolidayName(day) != null;
		}
		// Walks back over the run of holidays and stops at the first ordinary day. A Sunday
		// anywhere in the run makes this day the substitute.
		while (nationalHolidayName(day) != null) {
			if (isSunday(day)) return true;
			day = addDays(day, -1);
		}
		return false;
	}

	/**
	 * 国民の休日
	 *
	 * A day that is not a national holiday between two national holidays
	 * (e.g. 2019/04/30, 2015/09/22). Before 2007 a Sunday did not count.
	 */
	private static boolean isCitizensHoliday(GregorianCalendar date) {
		if (date.get(Calendar.YEAR) < 2007 && isSunday(date)) return false;

		// Only national holidays on both sides count, not substitute holidays. For example,
		// 2015/09/22 lies between 09/21 (敬老の日) and 09/23 (秋分の日).
		return nationalHolidayName(addDays(date, -1)) != null
				&& nationalHolidayName(addDays(date, 1)) != null;
	}

	/**
	 * 国民の祝日 (振替休日・国民の休日を除く)
	 */
	private static String nationalHolidayName(GregorianCalendar date) {
		int year  = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day   = date.get(Calendar.DAY_OF_MONTH);

		switch (month) {
			case 1:
				if (day == 1) return "元日";
				// Happy Monday rule; for example, 2024 gives the 8th.
				if (day == nthMonday(year, month, 2)) return "成人の日";
				break;
			case 2:
				if (day == 11) return "建国記念の日";
				if (day == 23 && year >= 2020) return "天皇誕生日";
				break;
			case 3:
				if (day == vernalEquinoxDay(year)) return "春分の日";
				break;
			case 4:
				if (day == 29) return (year >= 2007) ? "昭和の日" : "みどりの日";
				break;
			case 5:
				if (day == 1 && year == 2019) return "天皇の即位の日";
				if (day == 3) return "憲法記念日";
				// Before 2007, May 4 was a citizens' holiday, found by isCitizensHoliday.
				if (day == 4 && year >= 2007) return "みどりの日";
				if (day == 5) return "こどもの日";
				break;
			case 7:
				if (day == umiNoHi(year)) return "海の日";
				if ((year == 2020 && day == 24) || (year == 2021 && day == 23)) return "スポーツの日";
				break;
			case 8:
				if (day == yamaNoHi(year)) return "山の日";
				break;
			case 9:
				// A fixed 9/15 until 2002, then the third Monday.
				if (day == ((year <= 2002) ? 15 : nthMonday(year, month, 3))) return "敬老の日";
				if (day == autumnalEquinoxDay(year)) return "秋分の日";
				break;
			case 10:
				// In 2020 and 2021 this Monday is no holiday, since スポーツの日 was moved to July those
				// years.
				if (day == nthMonday(year, month, 2)) {
					if (year <= 2019) return "体育の日";
					if (year >= 2022) return "スポーツの日";
				}
				if (day == 22 && year == 2019) return "即位礼正殿の儀の行われる日";
				break;
			case 11:
				if (day == 3) return "文化の日";
				if (day == 23) return "勤労感謝の日";
				break;
			case 12:
				if (day == 23 && year >= 1989 && year <= 2018) return "天皇誕生日";
				break;
			default:
				break;
		}
		return null;
	}

	// 海の日: 7/20 until 2002, then the third Monday of July (2020: 7/23, 2021: 7/22)
	private static int umiNoHi(int year) {
		if (year == 2020) return 23;
		if (year == 2021) return 22;
		if (year <= 2002) return 20;
		return nthMonday(year, 7, 3);
	}

	// 山の日: 8/11 from 2016 (2020: 8/10, 2021: 8/8)
	private static int yamaNoHi(int year) {
		// -1 never equals a day of the month, so no date matches.
		if (year < 2016) return -1;
		if (year == 2020) return 10;
		if (year == 2021) return 8;
		return 11;
	}

	// 春分日 (1980-2150、範囲外は -1)
	private static int vernalEquinoxDay(int year) {
		if (year >= 1980 && year <= 2099) return equinoxDay(year, 20.8431);
		if (year >= 2100 && year <= 2150) return equinoxDay(year, 21.8510);
		return -1;
	}

	// 秋分日 (1980-2150、範囲外は -1)
	private static int autumnalEquinoxDay(int year) {
		if (year >= 1980 && year <= 2099) return equinoxDay(year, 23.2488);
		if (year >= 2100 && year <= 2150) return equinoxDay(year, 24.2488);
		return -1;
	}

	// day = int(base + 0.242194 * (year - 1980) - int((year - 1980) / 4))
	private static int equinoxDay(int year, double base) {
		int n = year - 1980;
		// For example, the vernal equinox in 2024: n = 44, and 20.8431 + 10.6565 - 11 = 20.4996,
		// giving March 20. The autumnal equinox the same year gives 22.9053, so September 22.
		return (int) Math.floor(base + 0.242194 * n - Math.floor(n / 4.0));
	}

	// 第n月曜日の日
	private static int nthMonday(int year, int month, int nth) {
		GregorianCalendar first = new GregorianCalendar(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For example, 2024/10/01 is a Tuesday
		// (3): (2 - 3 + 7) % 7 = 6, so the first Monday is the 7th and the second is the 14th.
		int firstMonday = 1 + (Calendar.MONDAY - first.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		return firstMonday + 7 * (nth - 1);
	}

	private static boolean isSunday(GregorianCalendar date) {
		return date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	private static GregorianCalendar addDays(GregorianCalendar date, int days) {
		// Works on a copy, so the caller's date is not moved.
		GregorianCalendar result = (GregorianCalendar) date.clone();
		result.add(Calendar.DAY_OF_MONTH, days);
		return result;
	}
}
