/*
 * Holds a copy of the items given at construction and places the group at the plain mean of their
 * coordinates; points at (30, 120) and (32, 122) give (31, 121).
 */
package com.ralvodex.uniplugin_bdmap.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一组点的簇，位置取所有点经纬度的平均值
 */
public class PointCluster<T extends ClusterItem> implements Cluster<T> {
    private final List<T> mItems = new ArrayList<>();
    private final LatLng mPosition;

    public PointCluster(Collection<T> items) {
        mItems.addAll(items);
        double lat = 0;
        double lng = 0;
        for (T item : mItems) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        // Computed once. DistanceBasedAlgorithm always passes at least one member, because the
        // starting item lies at distance 0 from itself.
        mPosition = new LatLng(lat / mItems.size(), lng / mItems.size());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public int getSize() {
        return mItems.size();
    }

    @Override
    public Collection<T> getItems() {
        return mItems;
    }
}
