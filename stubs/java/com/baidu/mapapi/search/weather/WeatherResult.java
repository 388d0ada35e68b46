/* Stand-in for the Baidu search SDK's WeatherResult (the Baidu search servers: plain stand-in over the data file):
   the district and the sections asked for; a section not asked for, or that the district has no data for, is null. */
package com.baidu.mapapi.search.weather;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WeatherResult extends SearchResult {
    WeatherSearchLocation location;
    WeatherSearchRealTime realTimeWeather;
    List<WeatherSearchForecasts> forecasts;
    List<WeatherSearchForecastForHours> forecastHours;
    List<WeatherLifeIndexes> lifeIndexes;
    List<WeatherSearchAlerts> weatherAlerts;

    public WeatherSearchLocation getLocation() { return location; }
    public WeatherSearchRealTime getRealTimeWeather() { return realTimeWeather; }
    public List<WeatherSearchForecasts> getForecasts() { return forecasts; }
    public List<WeatherSearchForecastForHours> getForecastHours() { return forecastHours; }
    public List<WeatherLifeIndexes> getLifeIndexes() { return lifeIndexes; }
    public List<WeatherSearchAlerts> getWeatherAlerts() { return weatherAlerts; }
}
