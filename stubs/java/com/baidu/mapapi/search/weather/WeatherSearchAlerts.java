/* Stand-in for the Baidu search SDK's WeatherSearchAlerts (the Baidu search servers: plain stand-in over the data
   file): one weather alert in force. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONObject;

public class WeatherSearchAlerts {
    private final JSONObject d;

    WeatherSearchAlerts(JSONObject alert) { d = alert; }

    public String getType() { return d.getString("type"); }
    public String getLevel() { return d.getString("level"); }
    public String getTitle() { return d.getString("title"); }
    public String getDesc() { return d.getString("desc"); }
}
