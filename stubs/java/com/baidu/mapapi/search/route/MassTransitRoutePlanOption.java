/* Stand-in for the Baidu search SDK's MassTransitRoutePlanOption (the Baidu search servers: plain stand-in over the data
   file): start and end. */
package com.baidu.mapapi.search.route;

public class MassTransitRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public MassTransitRoutePlanOption from(PlanNode from) { this.from = from; return this; }
    public MassTransitRoutePlanOption to(PlanNode to) { this.to = to; return this; }
}
