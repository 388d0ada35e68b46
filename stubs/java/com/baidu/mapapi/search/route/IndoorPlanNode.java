/* Stand-in for the Baidu search SDK's IndoorPlanNode (the Baidu search servers: plain stand-in over the data file):
   a position inside a building and its floor ("F2", "B1", "3"). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class IndoorPlanNode {
    final LatLng location;
    final String floor;

    public IndoorPlanNode(LatLng location, String floor) {
        this.location = location;
        this.floor = floor;
    }
}
