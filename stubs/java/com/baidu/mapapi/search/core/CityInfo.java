/* Stand-in for the Baidu search SDK's CityInfo (the Baidu search servers: plain stand-in over the data file):
   a city where an ambiguous place name was found, and how many places there carry it. */
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;

    public CityInfo(String city, int num) {
        this.city = city;
        this.num = num;
    }

    /** As for a Parcelable holding no file descriptors. */
    public int describeContents() {
        return 0;
    }
}
