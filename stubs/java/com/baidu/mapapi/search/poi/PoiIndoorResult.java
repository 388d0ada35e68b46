/* Stand-in for the Baidu search SDK's PoiIndoorResult (the Baidu search servers: plain stand-in over the data
   file): the indoor POI result type, named by the listener only; the stand-in has no indoor POI search. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
