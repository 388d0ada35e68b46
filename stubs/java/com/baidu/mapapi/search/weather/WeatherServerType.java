/* Stand-in for the Baidu search SDK's WeatherServerType (the Baidu search servers: plain stand-in over the data
   file): the default server knows the districts at home, the abroad server those abroad. */
package com.baidu.mapapi.search.weather;

public enum WeatherServerType {
    WEATHER_SERVER_TYPE_DEFAULT,
    LANGUAGE_SERVER_TYPE_ABROAD
}
