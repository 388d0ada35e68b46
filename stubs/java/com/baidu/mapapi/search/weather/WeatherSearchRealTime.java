/* Stand-in for the Baidu search SDK's WeatherSearchRealTime (the Baidu search servers: plain stand-in over the data
   file): the district's current weather; values missing from the data are 0. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherSearchRealTime {
    private final JSONObject d;

    WeatherSearchRealTime(JSONObject realTime) { d = realTime; }

    public String getUpdateTime() { return d.getString("updateTime"); }
    public String getPhenomenon() { return d.getString("phenomenon"); }
    public int getTemperature() { return d.getIntValue("temperature"); }
    public int getSensoryTemp() { return d.getIntValue("sensoryTemp"); }
    public int getRelativeHumidity() { return d.getIntValue("relativeHumidity"); }
    public int getClouds() { return d.getIntValue("clouds"); }
    public int getVisibility() { return d.getIntValue("visibility"); }
    public String getWindDirection() { return d.getString("windDirection"); }
    public String getWindPower() { return d.getString("windPower"); }
    public float getHourlyPrecipitation() { return d.getFloatValue("hourlyPrecipitation"); }
    public int getAirQualityIndex() { return d.getIntValue("airQualityIndex"); }
    public int getPM2_5() { return d.getIntValue("PM2_5"); }
    public int getPM10() { return d.getIntValue("PM10"); }
    public int getSO2() { return d.getIntValue("SO2"); }
    public int getNO2() { return d.getIntValue("NO2"); }
    public int getO3() { return d.getIntValue("O3"); }
    public float getCO() { return d.getFloatValue("CO"); }
}
