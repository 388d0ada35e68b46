/* Stand-in for the Baidu search SDK's ReverseGeoCodeOption (the Baidu search servers: plain stand-in over the data
   file): the point to describe. The stand-in always answers in one format, so the version is only kept. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;
    int newVersion;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public ReverseGeoCodeOption newVersion(int newVersion) {
        this.newVersion = newVersion;
        return this;
    }
}
