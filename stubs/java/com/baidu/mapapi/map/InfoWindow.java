/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.InfoWindow: a view shown on the map above a position
   (its bottom centre yOffset pixels below the position's screen point; negative lifts it). MapView holds the view. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View view;
    private volatile LatLng position;
    private final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getYOffset() {
        return yOffset;
    }

    void setPosition(LatLng position) {
        this.position = position;
    }
}
