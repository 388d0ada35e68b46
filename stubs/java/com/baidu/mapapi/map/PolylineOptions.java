/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions: a line through points (width px, colour,
   dotted or solid). */
package com.baidu.mapapi.map;

import android.graphics.Color;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    int width = 5;
    int color = Color.BLACK;
    boolean dottedLine;

    public PolylineOptions points(List<LatLng> points) {
        // Null becomes an empty list here, whereas the SDK's points() throws
        // IllegalArgumentException.
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(this);
    }
}
