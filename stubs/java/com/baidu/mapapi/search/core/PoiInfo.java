/* Stand-in for the Baidu search SDK's PoiInfo (the Baidu search servers: plain stand-in over the data file):
   one place of the data file. */
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    private final JSONObject place;

    public PoiInfo(JSONObject place) {
        this.place = place;
    }

    public String getName() { return place.getString("name"); }
    public String getUid() { return place.getString("uid"); }
    public String getAddress() { return place.getString("address"); }
    public String getProvince() { return place.getString("province"); }
    public String getCity() { return place.getString("city"); }
    public String getArea() { return place.getString("district"); }
    public String getPhoneNum() { return place.getString("phone"); }
    public String getStreetId() { return place.getString("streetId"); }
    public LatLng getLocation() { return StandInServer.position(place); }
}
