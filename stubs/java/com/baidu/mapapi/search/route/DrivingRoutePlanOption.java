/* Stand-in for the Baidu search SDK's DrivingRoutePlanOption (the Baidu search servers: plain stand-in over the
   data file): start, end, current city, route policy and whether traffic is wanted. */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;
    String currentCity;
    DrivingPolicy policy = DrivingPolicy.ECAR_TIME_FIRST;
    DrivingTrafficPolicy trafficPolicy = DrivingTrafficPolicy.ROUTE_PATH;

    public DrivingRoutePlanOption from(PlanNode from) { this.from = from; return this; }
    public DrivingRoutePlanOption to(PlanNode to) { this.to = to; return this; }
    public DrivingRoutePlanOption currentCity(String currentCity) { this.currentCity = currentCity; return this; }
    public DrivingRoutePlanOption policy(DrivingPolicy policy) { this.policy = policy; return this; }
    public DrivingRoutePlanOption trafficPolicy(DrivingTrafficPolicy trafficPolicy) { this.trafficPolicy = trafficPolicy; return this; }

    public enum DrivingPolicy {
        ECAR_TIME_FIRST,
        ECAR_AVOID_JAM,
        ECAR_DIS_FIRST,
        ECAR_FEE_FIRST
    }

    public enum DrivingTrafficPolicy {
        ROUTE_PATH,
        ROUTE_PATH_AND_TRAFFIC
    }
}
