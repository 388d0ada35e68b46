/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus: where the map looks (centre and zoom level 4..21),
   plus the lat/lng box the view shows at that status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    /** Centre of the view; null in a status built without a target (applying it keeps the map's centre). */
    public final LatLng target;
    /** Zoom level; NaN in a status built without one (applying it keeps the map's zoom). */
    public final float zoom;
    /** The visible box, set on statuses the map reports (null on built ones). */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder() {
        }

        public Builder(MapStatus status) {
            this.target = status.target;
            this.zoom = status.zoom;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
