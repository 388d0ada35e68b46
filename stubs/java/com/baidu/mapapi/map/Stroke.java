/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Stroke: the outline (width in pixels, ARGB colour) of a polygon. */
package com.baidu.mapapi.map;

public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
