/* Stand-in for the Baidu search SDK's WeatherLifeIndexes (the Baidu search servers: plain stand-in over the data
   file): one life index (dressing, UV...). */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherLifeIndexes {
    private final JSONObject d;

    WeatherLifeIndexes(JSONObject index) { d = index; }

    public String getName() { return d.getString("name"); }
    public String getBrief() { return d.getString("brief"); }
    public String getDetail() { return d.getString("detail"); }
}
