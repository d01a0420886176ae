/*
 * Holds one parsed weather entry and maps weather codes to display resources. JDSWeatherDataLoader
 * fills the public fields from the server's JSON. WeekWeatherFragment passes the entries through a
 * Bundle as Serializable values, then calls the static mappers with mCode to pick an icon and a
 * localized name for each row. The mappers share one code space: the two-digit codes 10, 20, 30
 * and 40, and three-digit codes from 100 to 414. A code a mapper does not list yields 0 for an
 * icon, or the sunny text for a name.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;

/**
 * Serializable so that a single entry, and an ArrayList of entries, can be stored with
 * Bundle.putSerializable in WeekWeatherFragment.show.
 */
public class JDSWeatherData implements Serializable {

    /**
     * 日付
     */
    public Calendar mDate;
    /**
     * 天気コード
     */
    public int mCode;
    /**
     * 天気名
     */
    public String mName;
    /**
     * 降水確率
     */
    public int mPrec;
    /**
     * 降水テキスト
     */
    public String mPrecText;
    /**
     * 最高気温
     */
    public int mHighTemp;
    /**
     * 最低気温
     */
    public int mLowTemp;
    /**
     * 時間帯
     */
    public int mHour;
    /**
     * 気温
     */
    public int mTemp;

    /**
     * Returns the drawable for a weather code, or 0 when the code is not listed;
     * WeekWeatherFragment.ListAdapter sets the icon only when the result is non-zero. The tests
     * are independent ifs without else, and each compares against a distinct constant, so at most
     * one assigns wf. Example: code 203 returns weather_203, while code 999 returns 0.
     */
    public static int code2ImageResource(int code) {
        int wf = 0;

        if (code == 10) {
            wf = R.drawable.weather_10;
        }
        if (code == 100) {
            wf = R.drawable.weather_100;
        }
        if (code == 101) {
            wf = R.drawable.weather_101;
        }
        if (code == 103) {
            wf = R.drawable.weather_103;
        }
        if (code == 104) {
            wf = R.drawable.weather_104;
        }
        if (code == 111) {
            wf = R.drawable.weather_111;
        }
        if (code == 113) {
            wf = R.drawable.weather_113;
        }
        if (code == 114) {
            wf = R.drawable.weather_114;
        }
        if (code == 117) {
            wf = R.drawable.weather_117;
        }
        if (code == 20) {
            wf = R.drawable.weather_20;
        }
        if (code == 200) {
            wf = R.drawable.weather_200;
        }
        if (code == 201) {
            wf = R.drawable.weather_201;
        }
        if (code == 202) {
            wf = R.drawable.weather_202;
        }
        if (code == 203) {
            wf = R.drawable.weather_203;
        }
        if (code == 204) {
            wf = R.drawable.weather_204;
        }
        if (code == 205) {
            wf = R.drawable.weather_205;
        }
        if (code == 211) {
            wf = R.drawable.weather_211;
        }
        if (code == 214) {
            wf = R.drawable.weather_214;
        }
        if (code == 217) {
            wf = R.drawable.weather_217;
        }
        if (code == 30) {
            wf = R.drawable.weather_30;
        }
        if (code == 300) {
            wf = R.drawable.weather_300;
        }
        if (code == 301) {
            wf = R.drawable.weather_301;
        }
        if (code == 302) {
            wf = R.drawable.weather_302;
        }
        if (code == 303) {
            wf = R.drawable.weather_303;
        }
        if (code == 311) {
            wf = R.drawable.weather_311;
        }
        if (code == 313) {
            wf = R.drawable.weather_313;
        }
        if (code == 314) {
            wf = R.drawable.weather_314;
        }
        if (code == 40) {
            wf = R.drawable.weather_40;
        }
        if (code == 400) {
            wf = R.drawable.weather_400;
        }
        if (code == 401) {
            wf = R.drawable.weather_401;
        }
        if (code == 402) {
            wf = R.drawable.weather_402;
        }
        if (code == 403) {
            wf = R.drawable.weather_403;
        }
        if (code == 411) {
            wf = R.drawable.weather_411;
        }
        if (code == 413) {
            wf = R.drawable.weather_413;
        }
        if (code == 414) {
            wf = R.drawable.weather_414;
        }
        return wf;
    }

    /**
     * Covers only the four base codes 10, 20, 30 and 40, returning their top_weather variants; any
     * other code, including every three-digit one, gives 0.
     */
    public static int code2ImageResourceTop(int code) {
        int wf = 0;
        if (code == 10) {
            wf = R.drawable.top_weather_10;
        }
        if (code == 20) {
            wf = R.drawable.top_weather_20;
        }
        if (code == 30) {
            wf = R.drawable.top_weather_30;
        }
        if (code == 40) {
            wf = R.drawable.top_weather_40;
        }
        return wf;
    }

    /**
     * Maps the four base codes onto the plain daily icons used by the hourly row: 10 to
     * weather_100, 20 to weather_200, 30 to weather_400 and 40 to weather_300. The crossover for
     * 30 and 40 matches stringWithCode, where 30 and 400 both give the yuki text and 40 and 300
     * both give the ame text. Every other code gives 0.
     */
    public static int code2ImageResourceHour(int code) {
        int wf = 0;
        if (code == 10) {
            wf = R.drawable.weather_100;
        }
        if (code == 20) {
            wf = R.drawable.weather_200;
        }
        if (code == 30) {
            wf = R.drawable.weather_400;
        }
        if (code == 40) {
            wf = R.drawable.weather_300;
        }
        return wf;
    }


    /**
     * Returns the localized weather name for a code, or an empty string when context is null.
     */
    public static String stringWithCode(Context context, int code) {
        if (context == null) {
            return "";
        }

        // 該当コードが無い場合は「晴れ」
        int id = R.string.top_tag_tenki_hare;

        // Example: code 211 replaces the default with tenki_kumori_noti_hare, while a code such as
        // 999 matches no test and keeps the sunny default set above.
        if (code == 10) {
            id = R.string.top_tag_tenki_hare;
        }
        if (code == 20) {
            id = R.string.top_tag_tenki_kumori;
        }
        if (code == 30) {
            id = R.string.top_tag_tenki_yuki;
        }
        if (code == 40) {
            id = R.string.top_tag_tenki_ame;
        }
        if (code == 100) {
            id = R.string.top_tag_tenki_hare;
        }
        if (code == 101) {
            id = R.string.tenki_hare_tokidoki_kumori;
        }
        if (code == 103) {
            id = R.string.tenki_hare_tokidoki_ame;
        }
        if (code == 104) {
            id = R.string.tenki_hare_tokidoki_yuki;
        }
        if (code == 111) {
            id = R.string.tenki_hare_noti_kumori;
        }
        if (code == 113) {
            id = R.string.tenki_hare_noti_ame;
        }
        if (code == 114) {
            id = R.string.tenki_hare_noti_ame;
        }
        if (code == 117) {
            id = R.string.tenki_hare_noti_yuki;
        }
        if (code == 200) {
            id = R.string.top_tag_tenki_kumori;
        }
        if (code == 201) {
            id = R.string.tenki_kumori_tokidoki_hare;
        }
        if (code == 202) {
            id = R.string.tenki_kumori_itiji_ame;
        }
        if (code == 203) {
            id = R.string.tenki_kumori_tokidoki_ame;
        }
        if (code == 204) {
            id = R.string.tenki_kumori_itiji_yuki;
        }
        if (code == 205) {
            id = R.string.tenki_kumori_tokidoki_yuki;
        }
        if (code == 211) {
            id = R.string.tenki_kumori_noti_hare;
        }
        if (code == 214) {
            id = R.string.tenki_kumori_noti_ame;
        }
        if (code == 217) {
            id = R.string.tenki_kumori_noti_yuki;
        }
        if (code == 300) {
            id = R.string.top_tag_tenki_ame;
        }
        if (code == 301) {
            id = R.string.tenki_ame_tokidoki_hare;
        }
        if (code == 302) {
            id = R.string.tenki_ame_itiji_kumori;
        }
        if (code == 303) {
            id = R.string.tenki_ame_tokidoki_yuki;
        }
        if (code == 311) {
            id = R.string.tenki_ame_noti_hare;
        }
        if (code == 313) {
            id = R.string.tenki_ame_noti_kumori;
        }
        if (code == 314) {
            id = R.string.tenki_ame_noti_yuki;
        }
        if (code == 400) {
            id = R.string.top_tag_tenki_yuki;
        }
        if (code == 401) {
            id = R.string.tenki_yuki_tokidoki_hare;
        }
        if (code == 402) {
            id = R.string.tenki_yuki_itiji_kumori;
        }
        if (code == 403) {
            id = R.string.tenki_yuki_tokidoki_ame;
        }
        if (code == 411) {
            id = R.string.tenki_yuki_noti_hare;
        }
        if (code == 413) {
            id = R.string.tenki_yuki_noti_kumori;
        }
        if (code == 414) {
            id = R.string.tenki_yuki_noti_ame;
        }

        // Resolves the chosen resource id through the caller's context, so the text follows that
        // context's language resources.
        return context.getString(id);
    }
}
