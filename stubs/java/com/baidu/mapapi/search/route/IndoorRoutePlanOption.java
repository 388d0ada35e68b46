/* Stand-in for the Baidu search SDK's IndoorRoutePlanOption (the Baidu search servers: plain stand-in over the data
   file): start and end inside one building. */
package com.baidu.mapapi.search.route;

public class IndoorRoutePlanOption {
    IndoorPlanNode from;
    IndoorPlanNode to;

    public IndoorRoutePlanOption from(IndoorPlanNode from) { this.from = from; return this; }
    public IndoorRoutePlanOption to(IndoorPlanNode to) { this.to = to; return this; }
}
