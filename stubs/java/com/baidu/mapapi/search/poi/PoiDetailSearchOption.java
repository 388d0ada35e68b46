/* Stand-in for the Baidu search SDK's PoiDetailSearchOption (the Baidu search servers: plain stand-in over the data
   file): the uid, or several separated by commas, of the places wanted. */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String poiUids;

    public PoiDetailSearchOption poiUids(String poiUids) {
        this.poiUids = poiUids;
        return this;
    }
}
