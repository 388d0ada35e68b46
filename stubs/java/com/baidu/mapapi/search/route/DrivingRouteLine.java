/* Stand-in for the Baidu search SDK's DrivingRouteLine (the Baidu search servers: plain stand-in over the data
   file): a driving route with its congested length, traffic lights and toll. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine extends RouteLine {
    private final int congestionDistance;
    private final int lightNum;
    private final int toll;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration,
                     int congestionDistance, int lightNum, int toll) {
        super(starting, terminal, distance, duration);
        this.congestionDistance = congestionDistance;
        this.lightNum = lightNum;
        this.toll = toll;
    }

    public int getCongestionDistance() { return congestionDistance; }
    public int getLightNum() { return lightNum; }
    public int getToll() { return toll; }

    /** The pass-by points asked for: the options here ask for none. */
    public List<RouteNode> getWayPoints() { return new ArrayList<>(); }
}
