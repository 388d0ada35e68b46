/* Stand-in for the Baidu map SDK's com.baidu.mapapi.CoordType: the coordinate systems the SDK's interfaces can take. */
package com.baidu.mapapi;

public enum CoordType {
    /** Baidu's own longitude/latitude system. */
    BD09LL,
    /** The national (Mars) system, also called COMMON. */
    GCJ02
}
