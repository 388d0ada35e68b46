package com.ralvodex.uniplugin_bdmap.utils.algo;

import com.baidu.mapapi.model.LatLng;
import com.ralvodex.uniplugin_bdmap.utils.Cluster;
import com.ralvodex.uniplugin_bdmap.utils.ClusterItem;
import com.ralvodex.uniplugin_bdmap.utils.PointCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups items by their on-screen distance at a zoom level. Items are taken in the order they were
 * added; each item not yet grouped starts a cluster and takes every other ungrouped item that lies
 * closer than MAX_DISTANCE_PX to it, measured in Web-Mercator pixels of a 256 * 2^zoom world.
 * Zooming in spreads the points apart until each stands alone.
 */
public class DistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    //同一簇内的点与起始点的最大像素距离
    public static final double MAX_DISTANCE_PX = 100;
    private static final double WORLD_TILE_PX = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<T> mItems = new ArrayList<>();

    @Override
    public void addItem(T item) {
        mItems.add(item);
    }

    @Override
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public void removeItem(T item) {
        mItems.remove(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        double worldPx = WORLD_TILE_PX * Math.pow(2, zoom);
        int count = mItems.size();
        double[][] points = new double[count][];
        for (int i = 0; i < count; i++) {
            points[i] = toPixel(mItems.get(i).getPosition(), worldPx);
        }
        boolean[] grouped = new boolean[count];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            if (grouped[i]) {
                continue;
            }
            List<T> members = new ArrayList<>();
            for (int j = i; j < count; j++) {
                if (!grouped[j] && Math.hypot(points[j][0] - points[i][0], points[j][1] - points[i][1]) < MAX_DISTANCE_PX) {
                    grouped[j] = true;
                    members.add(mItems.get(j));
                }
            }
            clusters.add(new PointCluster<>(members));
        }
        return clusters;
    }

    @Override
    public Collection<T> getItems() {
        return mItems;
    }

    //经纬度转为该级别下的墨卡托像素坐标
    private static double[] toPixel(LatLng latLng, double worldPx) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude))));
        double x = (latLng.longitude / 360 + 0.5) * worldPx;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
        return new double[]{x, y};
    }
}
