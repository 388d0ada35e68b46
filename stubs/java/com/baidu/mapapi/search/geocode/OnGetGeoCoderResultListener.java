/* Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener (the Baidu search servers: plain stand-in over
   the data file): receives geocode and reverse geocode results on the main looper. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
