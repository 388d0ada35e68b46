/* Stand-in for the Baidu search SDK's OnGetWeatherResultListener (the Baidu search servers: plain stand-in over the
   data file): receives weather results on the main looper. */
package com.baidu.mapapi.search.weather;

public interface OnGetWeatherResultListener {
    void onGetWeatherResultListener(WeatherResult weatherResult);
}
