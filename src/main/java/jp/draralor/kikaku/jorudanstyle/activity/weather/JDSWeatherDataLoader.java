/*
 * Fetches weather for one station over the network and turns the JSON reply into JDSWeatherData
 * entries. A caller sets mEki and mType, then calls doLoad. doLoad picks the week or hour endpoint
 * from string resources, appends the URL-encoded station as the strEki parameter, waits for the
 * download and reads the results array. Each array element becomes one entry, with all fields
 * filled from its keys whichever type was requested. doLoad returns null instead of a list when
 * the station or URL is missing, the download gives nothing, or the JSON cannot be parsed.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天気データローダ
 *
 */
public class JDSWeatherDataLoader {
    /**
     * タイプ
     *
     */
    public enum TYPE {
        /**
         * 一週間
         */
        WEEK,
        /**
         * 時間帯
         */
        HOUR,
    }

    /**
     * ステータス
     */
    private static final String JDSWeekWeatherKeyStatus = "status";
    /**
     * 検索結果
     */
    private static final String JDSWeekWeatherKeyResults = "results";
    /**
     * 天気日付
     */
    private static final String JDSWeekWeatherKeyDate = "weather_date";
    /**
     * 天気コード
     */
    private static final String JDSWeekWeatherKeyCode = "weather_code";
    /**
     * 天気名
     */
    private static final String JDSWeekWeatherKeyName = "weather_name";
    /**
     * 降水確率
     */
    private static final String JDSWeekWeatherKeyPrec = "precipitation";
    /**
     * 降水テキスト
     */
    private static final String JDSWeekWeatherKeyPrecText = "precipitationText";
    /**
     * 最高気温
     */
    private static final String JDSWeekWeatherKeyHighTemp = "high_temperture";
    /**
     * 最低気温
     */
    private static final String JDSWeekWeatherKeyLowTemp = "low_temperture";
    /**
     * 時間帯
     */
    private static final String JDSWeekWeatherKeyHour = "weather_hour";
    /**
     * 気温
     */
    private static final String JDSWeekWeatherKeyTemp = "temperture";

    /**
     * 駅名
     */
    public String mEki;
    /**
     * タイプ
     */
    public TYPE mType;

    /**
     * 天気データ読み込み
     *
     * @param context コンテキスト
     * @return 天気データリスト
     */
    public ArrayList<JDSWeatherData> doLoad(Context context) {
        // The station name is required; without it no request is made and the caller gets null.
        if (StringUtil.isEmpty(mEki)) {
            LogManager.e("mEki is empty");
            return null;
        }

        // When mType is neither WEEK nor HOUR, for example null, neither branch runs and Domain
        // keeps this initial value for the check below.
        String Domain = "";
        if (mType == TYPE.WEEK) {
            Domain = context.getString(R.string.url_week_weather);
        } else if (mType == TYPE.HOUR) {
            Domain = context.getString(R.string.url_hour_weather);
        }

        if (StringUtil.isEmpty(Domain)) {
            LogManager.e("URL is empty.");
            return null;
        }

        // The resource URL is used as a plain prefix, so it must already end where a query
        // parameter can follow directly. The station is URL-encoded so that spaces or non-ASCII
        // names survive in the query string.
        String url = Domain + "strEki=" + JDSNetworkUtil.encodeURL(mEki);
        LogManager.d("URL : " + url);

        // A null download result is passed on to the caller as a null list.
        String result = JDSNetworkUtil.getStringFromURL(url);
        if (result == null) {
            LogManager.e("result == null");
            return null;
        }

        ArrayList<JDSWeatherData> weatherDatas = new ArrayList<JDSWeatherData>();
        try {
            JSONObject json = new JSONObject(result);
            // Only the results key is read from the top-level object. When JSONUtil.getArray gives
            // null the method returns null, while an empty array yields an empty list.
            JSONArray resultArray = JSONUtil.getArray(json, JDSWeekWeatherKeyResults);
            if (resultArray == null) {
                return null;
            }
            for (int i = 0; i < resultArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which
                // abandons the whole list rather than skipping that element.
                JSONObject jo = resultArray.getJSONObject(i);
                JDSWeatherData weatherData = new JDSWeatherData();

                // weather_date is converted by CalendarUtil.string2CalendarYMDHMS2;
                // WeekWeatherFragment later reads the year, month and day from mDate to label each
                // row.
                Calendar cal = CalendarUtil.string2CalendarYMDHMS2(JSONUtil.getString(jo, JDSWeekWeatherKeyDate));

                // 日付
                weatherData.mDate = cal;
                // コード
                weatherData.mCode = JSONUtil.getInt(jo, JDSWeekWeatherKeyCode);
                // 名前
                weatherData.mName = JSONUtil.getString(jo, JDSWeekWeatherKeyName);
                // 降水確率
                weatherData.mPrec = JSONUtil.getInt(jo, JDSWeekWeatherKeyPrec);
                // 降水テキスト
                weatherData.mPrecText = JSONUtil.getString(jo, JDSWeekWeatherKeyPrecText);
                // 最高気温
                weatherData.mHighTemp = JSONUtil.getInt(jo, JDSWeekWeatherKeyHighTemp);
                // 最低気温
                weatherData.mLowTemp = JSONUtil.getInt(jo, JDSWeekWeatherKeyLowTemp);
                // 時間帯
                weatherData.mHour = JSONUtil.getInt(jo, JDSWeekWeatherKeyHour);
                // 気温
                weatherData.mTemp = JSONUtil.getInt(jo, JDSWeekWeatherKeyTemp);

                // Entries keep the server's array order, which is the order in which the dialog
                // lists them.
                weatherDatas.add(weatherData);
            }
            return weatherDatas;

        } catch (JSONException e) {
            // Parsing errors are only printed; control falls through to the final return null.
            e.printStackTrace();
        }
        return null;
    }

}
