/*
 * Downloads a small plain-text weather file for one hour and turns it into a WeatherData. The file
 * name joins a base URL with the date formatted to the hour. The base comes from AppSetting when
 * it holds a priority URL, and from a string resource otherwise. The reply's first line holds a
 * category number from 0 to 3 and its third line the temperature; any other shape yields null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class WeatherDataLoader {
    /**
     * Time whose hourly file is requested; doLoad uses the current time when this is null.
     */
    public Date mDate;

    public void setDate(final Date date) {
        mDate = date;
    }

    public WeatherData doLoad(final Context context) {
        Date date = mDate;
        if (date == null) {
            date = new Date();
        }
        // Month, day and hour are unpadded and the hour uses the 24-hour clock, so a time of 9 in
        // the evening formats its last field as 21.
        final SimpleDateFormat date_format = new SimpleDateFormat("yyyy.M.d.H", Locale.US);
        String Domain = context.getString(R.string.url_weather);
        final AppSetting appSetting = new AppSetting(context);
        final String priorityURL = appSetting.PriorityURLWeatherAPI();
        // A non-empty priority URL from AppSetting replaces the resource URL entirely.
        if (!StringUtil.isEmpty(priorityURL)) {
            Domain = priorityURL;
        }

        // Example: for hour 21 on day 5 of month 3, the URL is the base, a dot, then the year
        // followed by .3.5.21.txt.
        final String url = Domain + "." + date_format.format(date) + ".txt";

        final String result = JDSNetworkUtil.getStringFromURL(url);
        if (result == null) {
            LogManager.e("result == null:" + url);
            return null;
        }

        final WeatherData data_weather = new WeatherData();
        try {
            // Lines are split on \n only; the trim() calls below remove a trailing \r or spaces
            // from each line that is used.
            final String[] resultTexts = result.split("\n");

            final String weather = resultTexts[0].trim();
            // Codes 0 to 3 map to SUNNY, CLOUDY, RAINY and SNOWY. Any other number returns null
            // rather than a result with Weather unset.
            switch (Integer.parseInt(weather)) {
                case 0:
                    data_weather.Weather = WeatherData.HourlyWeather.SUNNY;
                    break;
                case 1:
                    data_weather.Weather = WeatherData.HourlyWeather.CLOUDY;
                    break;
                case 2:
                    data_weather.Weather = WeatherData.HourlyWeather.RAINY;
                    break;
                case 3:
                    data_weather.Weather = WeatherData.HourlyWeather.SNOWY;
                    break;
                default:
                    return null;
            }

            // The temperature is on the third line. A reply with fewer than three lines throws
            // ArrayIndexOutOfBoundsException, which is caught below like a number parse error, so
            // the caller gets null.
            data_weather.Temperature = Integer.parseInt(resultTexts[2].trim());

        } catch (Exception e) {
            // Every exception from splitting or parsing ends as null, so callers only need a null
            // check.
            e.printStackTrace();
            return null;
        }

        return data_weather;
    }
}
