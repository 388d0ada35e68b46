/* Stand-in for the Baidu search SDK's WeatherSearchForecasts (the Baidu search servers: plain stand-in over the data
   file): one day's forecast. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherSearchForecasts {
    private final JSONObject d;

    WeatherSearchForecasts(JSONObject day) { d = day; }

    public String getDate() { return d.getString("date"); }
    public String getWeek() { return d.getString("week"); }
    public String getPhenomenonDay() { return d.getString("phenomenonDay"); }
    public String getPhenomenonNight() { return d.getString("phenomenonNight"); }
    public int getHighestTemp() { return d.getIntValue("highestTemp"); }
    public int getLowestTemp() { return d.getIntValue("lowestTemp"); }
    public int getAirQualityIndex() { return d.getIntValue("airQualityIndex"); }
    public String getWindDirectionDay() { return d.getString("windDirectionDay"); }
    public String getWindDirectionNight() { return d.getString("windDirectionNight"); }
    public String getWindPowerDay() { return d.getString("windPowerDay"); }
    public String getWindPowerNight() { return d.getString("windPowerNight"); }
}
