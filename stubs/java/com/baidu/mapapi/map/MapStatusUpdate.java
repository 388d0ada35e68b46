/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: one change of the map's status, made by
   MapStatusUpdateFactory and applied by BaiduMap.setMapStatus / animateMapStatus. */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
    MapStatusUpdate() {
    }

    /**
     * The status after this update, from the current one and the view size in pixels. A null target or NaN zoom in
     * the result keeps the map's current value.
     */
    abstract MapStatus apply(MapStatus current, int viewWidth, int viewHeight);
}
