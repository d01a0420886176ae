/*
 * Holds one hourly reading (weather category, temperature, precipitation) for WeatherDataLoader to
 * fill.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

public class WeatherData {
    public enum HourlyWeather{
        SUNNY,
        CLOUDY,
        RAINY,
        SNOWY,
    };

    public HourlyWeather Weather;
    public int Temperature;
    public int Precipitation;
}
