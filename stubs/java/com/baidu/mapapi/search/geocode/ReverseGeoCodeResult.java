/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult (the Baidu search servers: plain stand-in over the data
   file): the description of a point from the nearest place of the data file and the places and roads around it. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    int cityCode;
    String sematicDescription;
    String businessCircle;
    List<PoiInfo> poiList = new ArrayList<>();
    List<RoadInfo> roadInfoList = new ArrayList<>();

    public String getAddress() { return address; }
    public int getCityCode() { return cityCode; }
    public String getSematicDescription() { return sematicDescription; }
    public String getBusinessCircle() { return businessCircle; }
    public List<PoiInfo> getPoiList() { return poiList; }
    public List<RoadInfo> getRoadInfoList() { return roadInfoList; }

    /** A road near the point and its distance in metres (to the nearest place on it). */
    public static class RoadInfo {
        public String name;
        public int distance;

        RoadInfo(String name, int distance) {
            this.name = name;
            this.distance = distance;
        }
    }
}
