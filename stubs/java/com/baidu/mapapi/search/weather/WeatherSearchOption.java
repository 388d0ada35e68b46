/* Stand-in for the Baidu search SDK's WeatherSearchOption (the Baidu search servers: plain stand-in over the data
   file): district id or position, data type, server and language. */
package com.baidu.mapapi.search.weather;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.base.LanguageType;

public class WeatherSearchOption {
    String districtID;
    LatLng location;
    WeatherDataType weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_ALL;
    WeatherServerType serverType = WeatherServerType.WEATHER_SERVER_TYPE_DEFAULT;
    LanguageType languageType = LanguageType.LanguageTypeChinese;

    public WeatherSearchOption districtID(String districtID) { this.districtID = districtID; return this; }
    public WeatherSearchOption location(LatLng location) { this.location = location; return this; }
    public WeatherSearchOption weatherDataType(WeatherDataType weatherDataType) { this.weatherDataType = weatherDataType; return this; }
    public WeatherSearchOption serverType(WeatherServerType serverType) { this.serverType = serverType; return this; }
    public WeatherSearchOption languageType(LanguageType languageType) { this.languageType = languageType; return this; }
}
