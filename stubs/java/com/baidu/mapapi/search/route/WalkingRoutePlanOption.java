/* Stand-in for the Baidu search SDK's WalkingRoutePlanOption (the Baidu search servers: plain stand-in over the data
   file): start and end. */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public WalkingRoutePlanOption from(PlanNode from) { this.from = from; return this; }
    public WalkingRoutePlanOption to(PlanNode to) { this.to = to; return this; }
}
