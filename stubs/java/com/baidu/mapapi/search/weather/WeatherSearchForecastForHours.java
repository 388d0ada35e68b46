/* Stand-in for the Baidu search SDK's WeatherSearchForecastForHours (the Baidu search servers: plain stand-in over
   the data file): one hour's forecast. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherSearchForecastForHours {
    private final JSONObject d;

    WeatherSearchForecastForHours(JSONObject hour) { d = hour; }

    public String getDataTime() { return d.getString("dataTime"); }
    public String getPhenomenon() { return d.getString("phenomenon"); }
    public int getTemperature() { return d.getIntValue("temperature"); }
    public int getRelativeHumidity() { return d.getIntValue("relativeHumidity"); }
    public int getClouds() { return d.getIntValue("clouds"); }
    public float getHourlyPrecipitation() { return d.getFloatValue("hourlyPrecipitation"); }
    public String getWindDirection() { return d.getString("windDirection"); }
    public String getWindPower() { return d.getString("windPower"); }
}
