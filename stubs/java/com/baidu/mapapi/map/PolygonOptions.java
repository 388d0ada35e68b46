/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolygonOptions: a closed shape (points, outline, fill). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    Stroke stroke = new Stroke(5, 0xFF000000);
    int fillColor = 0xFF000000;

    public PolygonOptions points(List<LatLng> points) {
        // Null becomes an empty list here; the SDK's points() throws IllegalArgumentException
        // instead.
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polygon(this);
    }
}
