/* Stand-in for the Baidu search SDK's WalkingRouteResult (the Baidu search servers: plain stand-in over the data
   file): the routes found (empty on an error) and, for an ambiguous start or end, the suggestions. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    List<WalkingRouteLine> routeLines = new ArrayList<>();
    SuggestAddrInfo suggestAddrInfo;

    public List<WalkingRouteLine> getRouteLines() { return routeLines; }
    public SuggestAddrInfo getSuggestAddrInfo() { return suggestAddrInfo; }
}
