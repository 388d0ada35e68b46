/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory: the status changes the project makes
   (whole status, centre with zoom, fit a box into the view, zoom by / to). Zoom is clamped by BaiduMap (4..21). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    /** Applies the status's target and zoom; what the status leaves unset stays as it is. */
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                return status == null ? current : new MapStatus(status.target, status.zoom, null);
            }
        };
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                return new MapStatus(target, zoom, null);
            }
        };
    }

    /**
     * Centres the box and takes the largest zoom at which it fits the view (the view's size, or the screen's while
     * the view is not laid out). An empty box changes nothing; a single point gives the highest zoom.
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                if (bounds == null || bounds.northeast == null) return current;
                double west = Projection.worldX(bounds.southwest.longitude, 0), east = Projection.worldX(bounds.northeast.longitude, 0);
                double north = Projection.worldY(bounds.northeast.latitude, 0), south = Projection.worldY(bounds.southwest.latitude, 0);
                LatLng centre = Projection.fromWorld((west + east) / 2, (north + south) / 2, 0);
                double zoom = Math.log(Math.min(w / (east - west), h / (south - north))) / Math.log(2);
                return new MapStatus(centre, (float) Math.min(zoom, Float.MAX_VALUE), null);
            }
        };
    }

    public static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                return new MapStatus(null, current.zoom + amount, null);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                return new MapStatus(null, zoom, null);
            }
        };
    }
}
