/* Stand-in for the Baidu search SDK's SuggestAddrInfo (the Baidu search servers: plain stand-in over the data file):
   for an ambiguous start or end, the places of the city carrying its name, or the cities where it is found. Lists
   the stand-in has nothing for are null. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {
    List<PoiInfo> suggestStartNode;
    List<PoiInfo> suggestEndNode;
    List<CityInfo> suggestStartCity;
    List<CityInfo> suggestEndCity;

    public List<PoiInfo> getSuggestStartNode() { return suggestStartNode; }
    public List<PoiInfo> getSuggestEndNode() { return suggestEndNode; }
    public List<CityInfo> getSuggestStartCity() { return suggestStartCity; }
    public List<CityInfo> getSuggestEndCity() { return suggestEndCity; }

    /** Way points are not searched by the stand-in: none to suggest. */
    public List<List<CityInfo>> getSuggestWpCity() { return null; }

    public List<List<PoiInfo>> getSuggestWpNode() { return null; }
}
