/*
 * Defines what each clustered point supplies: its map position and the marker icon drawn there.
 */
package com.ralvodex.uniplugin_bdmap.utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 这是单个点Item所拥有的属性
 */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
