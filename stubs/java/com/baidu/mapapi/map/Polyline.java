/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a line drawn through points on the map. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Strokes the projected points as one path; unlike the SDK's Polyline, this stub has no setters
 * for points, width, colour or dotting.
 */
public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final int color;
    private final boolean dottedLine;

    Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        dottedLine = o.dottedLine;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (points.size() < 2) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (dottedLine) paint.setPathEffect(new DashPathEffect(new float[]{width * 2f, width * 2f}, 0));
        canvas.drawPath(path(points, projection, false), paint);
    }

    static Path path(List<LatLng> points, Projection projection, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            double[] s = projection.toScreen(points.get(i));
            if (i == 0) path.moveTo((float) s[0], (float) s[1]);
            else path.lineTo((float) s[0], (float) s[1]);
        }
        if (close) path.close();
        return path;
    }
}
