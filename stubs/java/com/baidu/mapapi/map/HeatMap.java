/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.HeatMap: a density map of points, one data set or several
   frames (played by BaiduMap's heat-map frame animation, one pass through all frames per animation duration).
   Rendering: each point adds a kernel (1 - d²/r²)² within the radius (pixels, or metres when isRadiusMeter); the sum
   is normalised between minIntensity and maxIntensity (the densest spot when maxIntensity <= minIntensity), coloured
   through the gradient and drawn with the opacity, only while minShowLevel <= zoom <= maxShowLevel. maxHigh is the
   height of the SDK's 3D heat map; this flat renderer keeps it but draws no height. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeatMap {
    private static final int CELL = 4;
    private final List<LatLng> data;
    private final List<List<LatLng>> frames;
    private final int maxHigh;
    private final int radius;
    private final double opacity;
    private final Gradient gradient;
    private final float maxIntensity, minIntensity;
    private final int maxShowLevel, minShowLevel;
    private final boolean radiusMeter;
    private final int radiusMeterValue;
    private final int animationDuration;
    volatile BaiduMap map;

    private HeatMap(Builder b) {
        data = b.data == null ? Collections.<LatLng>emptyList() : Collections.unmodifiableList(new ArrayList<>(b.data));
        List<List<LatLng>> f = null;
        if (b.frames != null) {
            f = new ArrayList<>();
            for (List<LatLng> frame : b.frames) {
                f.add(Collections.unmodifiableList(frame == null ? new ArrayList<LatLng>() : new ArrayList<>(frame)));
            }
            f = Collections.unmodifiableList(f);
        }
        frames = f;
        maxHigh = b.maxHigh;
        radius = b.radius;
        opacity = b.opacity;
        gradient = b.gradient;
        maxIntensity = b.maxIntensity;
        minIntensity = b.minIntensity;
        maxShowLevel = b.maxShowLevel;
        minShowLevel = b.minShowLevel;
        radiusMeter = b.isRadiusMeter;
        radiusMeterValue = b.radiusMeter;
        animationDuration = b.animationDuration;
    }

    /** Takes this heat map off the map it was added to. */
    public void removeHeatMap() {
        BaiduMap m = map;
        if (m != null) m.removeHeatMap(this);
    }

    public List<LatLng> getData() {
        return data;
    }

    /** The frames of a framed heat map, else null. */
    public List<List<LatLng>> getFrames() {
        return frames;
    }

    public int getMaxHigh() {
        return maxHigh;
    }

    public int getRadius() {
        return radius;
    }

    public double getOpacity() {
        return opacity;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public float getMaxIntensity() {
        return maxIntensity;
    }

    public float getMinIntensity() {
        return minIntensity;
    }

    public int getMaxShowLevel() {
        return maxShowLevel;
    }

    public int getMinShowLevel() {
        return minShowLevel;
    }

    public boolean isRadiusMeter() {
        return radiusMeter;
    }

    public int getRadiusMeter() {
        return radiusMeterValue;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    void draw(Canvas canvas, Projection projection, int width, int height, float zoom, int frameIndex) {
        if (zoom < minShowLevel || zoom > maxShowLevel) return;
        List<LatLng> points = frames != null ? (frameIndex < frames.size() ? frames.get(frameIndex) : null) : data;
        if (points == null || points.isEmpty()) return;
        int gw = (width + CELL - 1) / CELL, gh = (height + CELL - 1) / CELL;
        float[] grid = new float[gw * gh];
        float densest = 0;
        for (LatLng p : points) {
            double[] s = projection.toScreen(p);
            double r = radiusMeter ? radiusMeterValue / projection.metersPerPixel(p.latitude) : radius;
            r = Math.max(1, Math.min(r, width + height));
            int x0 = Math.max(0, (int) ((s[0] - r) / CELL)), x1 = Math.min(gw - 1, (int) ((s[0] + r) / CELL));
            int y0 = Math.max(0, (int) ((s[1] - r) / CELL)), y1 = Math.min(gh - 1, (int) ((s[1] + r) / CELL));
            for (int cy = y0; cy <= y1; cy++) {
                for (int cx = x0; cx <= x1; cx++) {
                    double dx = (cx + 0.5) * CELL - s[0], dy = (cy + 0.5) * CELL - s[1];
                    double k = 1 - (dx * dx + dy * dy) / (r * r);
                    if (k <= 0) continue;
                    float v = grid[cy * gw + cx] += (float) (k * k);
                    densest = Math.max(densest, v);
                }
            }
        }
        float lo = minIntensity, hi = maxIntensity;
        if (hi <= lo) {
            lo = 0;
            hi = densest;
        }
        if (hi <= lo) return;
        Gradient g = gradient != null ? gradient
                : new Gradient(new int[]{Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)}, new float[]{0.2f, 1f});
        Paint paint = new Paint();
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] <= 0) continue;
            float t = Math.min(1f, (grid[i] - lo) / (hi - lo));
            int c = g.colorAt(t);
            int alpha = (int) Math.round((c >>> 24) * Math.max(0, Math.min(1, opacity)));
            if (alpha == 0) continue;
            paint.setColor((alpha << 24) | (c & 0xFFFFFF));
            int cx = i % gw, cy = i / gw;
            canvas.drawRect(cx * CELL, cy * CELL, cx * CELL + CELL, cy * CELL + CELL, paint);
        }
    }

    public static class Builder {
        private List<LatLng> data;
        private List<List<LatLng>> frames;
        private int maxHigh;
        private int radius = 12;
        private double opacity = 0.6;
        private Gradient gradient;
        private float maxIntensity = 0f, minIntensity = 0f;
        private int maxShowLevel = 22, minShowLevel = 4;
        private boolean isRadiusMeter;
        private int radiusMeter = 12;
        private int animationDuration = 10000;

        /** The points of a single heat map. */
        public Builder data(List<LatLng> data) {
            this.data = data;
            return this;
        }

        /** The frames of a framed heat map, each a list of points. */
        public Builder datas(List<List<LatLng>> frames) {
            this.frames = frames;
            return this;
        }

        public Builder maxHigh(int maxHigh) {
            this.maxHigh = maxHigh;
            return this;
        }

        /** Radius in pixels. */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        /** 0..1 (values outside are clamped when drawing). */
        public Builder opacity(double opacity) {
            this.opacity = opacity;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder maxIntensity(float maxIntensity) {
            this.maxIntensity = maxIntensity;
            return this;
        }

        public Builder minIntensity(float minIntensity) {
            this.minIntensity = minIntensity;
            return this;
        }

        public Builder maxShowLevel(int maxShowLevel) {
            this.maxShowLevel = maxShowLevel;
            return this;
        }

        public Builder minShowLevel(int minShowLevel) {
            this.minShowLevel = minShowLevel;
            return this;
        }

        /** Whether radiusMeter (metres) rather than radius (pixels) sizes each point. */
        public Builder isRadiusMeter(boolean isRadiusMeter) {
            this.isRadiusMeter = isRadiusMeter;
            return this;
        }

        public Builder radiusMeter(int radiusMeter) {
            this.radiusMeter = radiusMeter;
            return this;
        }

        /** Milliseconds for one pass through all frames of a framed heat map. */
        public Builder animationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        /** Throws IllegalStateException when neither data nor frames were given. */
        public HeatMap build() {
            if (data == null && frames == null) throw new IllegalStateException("heat map needs data or frames");
            return new HeatMap(this);
        }
    }
}
