/*
 * Defines a group of ClusterItem points drawn at one map position, with their count.
 */
package com.ralvodex.uniplugin_bdmap.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * 这是一个点的集合（点聚合抽象出来的实体）
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    int getSize();

    Collection<T> getItems();
}
