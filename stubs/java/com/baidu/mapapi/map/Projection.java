/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection: screen pixels <-> lat/lng for the map's current
   status and view size. A plain Web-Mercator: the world is 256 * 2^zoom pixels wide, the status target sits at the view
   centre, no rotation or tilt. Live: each call reads the map's current status. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    static final double MAX_LAT = 85.05112878;
    static final double EQUATOR_RADIUS = 6378137.0;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng p) {
        if (p == null) return null;
        double[] s = toScreen(p);
        return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    public LatLng fromScreenLocation(Point p) {
        if (p == null) return null;
        return fromScreen(p.x, p.y);
    }

    /** Metres one screen pixel spans at the given latitude at the current zoom. */
    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EQUATOR_RADIUS / worldSize(map.zoomLevel());
    }

    double[] toScreen(LatLng p) {
        LatLng target = map.targetPosition();
        double z = map.zoomLevel();
        return new double[]{
                worldX(p.longitude, z) - worldX(target.longitude, z) + map.viewWidth() / 2.0,
                worldY(p.latitude, z) - worldY(target.latitude, z) + map.viewHeight() / 2.0};
    }

    LatLng fromScreen(double x, double y) {
        LatLng target = map.targetPosition();
        double z = map.zoomLevel();
        return fromWorld(worldX(target.longitude, z) + x - map.viewWidth() / 2.0,
                worldY(target.latitude, z) + y - map.viewHeight() / 2.0, z);
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double lat, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }
}
