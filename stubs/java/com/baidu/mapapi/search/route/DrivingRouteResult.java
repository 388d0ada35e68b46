/* Stand-in for the Baidu search SDK's DrivingRouteResult (the Baidu search servers: plain stand-in over the data
   file): the routes found and their taxi estimates (empty on an error) and, for an ambiguous start or end, the
   suggestions. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    List<DrivingRouteLine> routeLines = new ArrayList<>();
    List<TaxiInfo> taxiInfos = new ArrayList<>();
    SuggestAddrInfo suggestAddrInfo;

    public List<DrivingRouteLine> getRouteLines() { return routeLines; }
    public List<TaxiInfo> getTaxiInfos() { return taxiInfos; }
    public SuggestAddrInfo getSuggestAddrInfo() { return suggestAddrInfo; }
}
