/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something drawn on the map (Marker, Polyline,
   Polygon); removable, ordered by z-index. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    volatile BaiduMap map;
    int zIndex;

    Overlay() {
    }

    public void remove() {
        BaiduMap m = map;
        if (m != null) m.removeOverlay(this);
    }

    public int getZIndex() {
        return zIndex;
    }

    void changed() {
        BaiduMap m = map;
        if (m != null) m.redraw();
    }

    abstract void draw(Canvas canvas, Projection projection);
}
