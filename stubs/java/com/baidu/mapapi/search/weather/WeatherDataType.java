/* Stand-in for the Baidu search SDK's WeatherDataType (the Baidu search servers: plain stand-in over the data file):
   which sections of a district's weather a search asks for. */
package com.baidu.mapapi.search.weather;

public enum WeatherDataType {
    WEATHER_DATA_TYPE_REAL_TIME,
    WEATHER_DATA_TYPE_FORECASTS_FOR_DAY,
    WEATHER_DATA_TYPE_FORECASTS_FOR_HOUR,
    WEATHER_DATA_TYPE_LIFE_INDEX,
    WEATHER_DATA_TYPE_ALERT,
    WEATHER_DATA_TYPE_ALL
}
