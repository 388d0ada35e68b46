/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polygon: a closed shape drawn on the map (fill, then outline). */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills, then outlines, the closed projected path; unlike the SDK's Polygon, this stub has no
 * setters for points, stroke or fill.
 */
public final class Polygon extends Overlay {
    private final List<LatLng> points;
    private final Stroke stroke;
    private final int fillColor;

    Polygon(PolygonOptions o) {
        points = new ArrayList<>(o.points);
        stroke = o.stroke;
        fillColor = o.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public Stroke getStroke() {
        return stroke;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (points.size() < 2) return;
        Path path = Polyline.path(points, projection, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(stroke.color);
            canvas.drawPath(path, paint);
        }
    }
}
