/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Gradient: a heat map's colour ramp, colours at rising start
   points in 0..1 of the normalised intensity. */
package com.baidu.mapapi.map;

public class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    /** Throws IllegalArgumentException when the arrays are null, empty or of different lengths. */
    public Gradient(int[] colors, float[] startPoints) {
        if (colors == null || startPoints == null || colors.length == 0 || colors.length != startPoints.length) {
            throw new IllegalArgumentException("colors and startPoints must be non-empty and of the same length");
        }
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }

    public int[] getColors() {
        return colors.clone();
    }

    public float[] getStartPoints() {
        return startPoints.clone();
    }

    /** ARGB colour for a normalised intensity t; below the first start point the first colour fades out. */
    int colorAt(float t) {
        if (t <= 0) return 0;
        if (t < startPoints[0]) {
            int c = colors[0];
            int a = (int) ((c >>> 24) * (t / startPoints[0]));
            return (a << 24) | (c & 0xFFFFFF);
        }
        for (int i = 1; i < colors.length; i++) {
            if (t <= startPoints[i]) {
                float span = startPoints[i] - startPoints[i - 1];
                float f = span <= 0 ? 1 : (t - startPoints[i - 1]) / span;
                return mix(colors[i - 1], colors[i], f);
            }
        }
        return colors[colors.length - 1];
    }

    private static int mix(int c1, int c2, float f) {
        int r = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (c1 >>> shift) & 0xFF, b = (c2 >>> shift) & 0xFF;
            r |= (Math.round(a + (b - a) * f) & 0xFF) << shift;
        }
        return r;
    }
}
