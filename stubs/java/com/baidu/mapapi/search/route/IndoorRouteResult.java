/* Stand-in for the Baidu search SDK's IndoorRouteResult (the Baidu search servers: plain stand-in over the data
   file): the indoor routes found (empty on an error). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class IndoorRouteResult extends SearchResult {
    List<IndoorRouteLine> routeLines = new ArrayList<>();

    public List<IndoorRouteLine> getRouteLines() { return routeLines; }
}
