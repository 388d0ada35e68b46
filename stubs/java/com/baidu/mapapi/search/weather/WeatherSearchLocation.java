/* Stand-in for the Baidu search SDK's WeatherSearchLocation (the Baidu search servers: plain stand-in over the data
   file): the district the weather is for. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherSearchLocation {
    private final JSONObject d;

    WeatherSearchLocation(JSONObject district) { d = district; }

    public String getCountry() { return d.getString("country"); }
    public String getProvince() { return d.getString("province"); }
    public String getCity() { return d.getString("city"); }
    public String getDistrictID() { return d.getString("districtID"); }
    public String getDistrictName() { return d.getString("name"); }
}
