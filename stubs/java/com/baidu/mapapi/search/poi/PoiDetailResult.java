/* Stand-in for the Baidu search SDK's PoiDetailResult (the Baidu search servers: plain stand-in over the data
   file): the older detail result type, named by the listener only; the stand-in answers with
   PoiDetailSearchResult. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
