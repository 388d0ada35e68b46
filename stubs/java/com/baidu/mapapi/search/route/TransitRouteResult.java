/* Stand-in for the Baidu search SDK's TransitRouteResult (the Baidu search servers: plain stand-in over the data
   file): named by the listener only; the stand-in plans public transport as mass transit. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
