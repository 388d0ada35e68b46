/* Stand-in for the Baidu search SDK's RouteNode (the Baidu search servers: plain stand-in over the data file):
   a point of a route (its start, its end, a way point) with the place's name and uid when it is a known place. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private final LatLng location;
    private final String title;
    private final String uid;

    public RouteNode(LatLng location, String title, String uid) {
        this.location = location;
        this.title = title;
        this.uid = uid;
    }

    public LatLng getLocation() { return location; }
    public String getTitle() { return title; }
    public String getUid() { return uid; }
}
