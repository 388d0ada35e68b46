/*
 * Contract for clustering ClusterItem markers: items are added, removed or cleared, and
 * getClusters groups the current items into clusters for a given map zoom.
 */
package com.ralvodex.uniplugin_bdmap.utils.algo;

import com.ralvodex.uniplugin_bdmap.utils.Cluster;
import com.ralvodex.uniplugin_bdmap.utils.ClusterItem;

import java.util.Collection;
import java.util.Set;

/**
 * Logic for computing clusters
 */
public interface Algorithm<T extends ClusterItem> {
    //添加marker元素
    void addItem(T item);
    //添加构成的marker集合
    void addItems(Collection<T> items);

    void clearItems();

    void removeItem(T item);
    //计算簇群
    Set<? extends Cluster<T>> getClusters(double zoom);

    Collection<T> getItems();
}
