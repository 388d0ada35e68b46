/*
 * Draws a set of map points as markers. Points close together on screen are merged into numbered
 * circles, and marker taps are routed to the listener for a group or for a single item. The caller
 * must register the manager with the map as both status-change listener and marker-click listener,
 * because the constructor does not. Each redraw removes every marker it drew before and fills two
 * maps from the new markers, and onMarkerClick uses these maps to tell groups from items.
 */
package com.ralvodex.uniplugin_bdmap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralvodex.uniplugin_bdmap.Constance;
import com.ralvodex.uniplugin_bdmap.utils.algo.Algorithm;
import com.ralvodex.uniplugin_bdmap.utils.algo.DistanceBasedAlgorithm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 点聚合管理：作为地图的状态监听和marker点击监听。
 * Items are (re)grouped when a map status change finishes at a zoom other than the one last drawn,
 * or at any zoom once items were added or cleared; adding items alone draws nothing. A single item is drawn with its
 * own icon, a group as a circle showing its size, filled with the Constance stage colour.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    private static final String TAG = "ClusterManager";
    //簇大小的分级：不超过FIRST_STAGE_MAX为firstStage，依此类推，超过THIRD_STAGE_MAX为otherStage
    public static final int FIRST_STAGE_MAX = 10;
    public static final int SECOND_STAGE_MAX = 50;
    public static final int THIRD_STAGE_MAX = 100;
    /**
     * Diameter of a group circle in dp; countIcon converts it to pixels.
     */
    private static final int CLUSTER_ICON_DP = 40;

    private final Context mContext;
    private final BaiduMap mBaiduMap;
    /**
     * Holds every item added; grouping by screen distance runs over all of them on each redraw.
     */
    private final Algorithm<T> mAlgorithm = new DistanceBasedAlgorithm<>();
    /**
     * Markers from the last redraw, kept by kind; removeMarkers empties both maps together so no
     * stale marker survives a redraw.
     */
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    private final Map<Marker, T> mItemMarkers = new HashMap<>();
    /**
     * NaN marks the drawing as out of date: NaN compares unequal to every zoom, so the next
     * finished status change redraws.
     */
    private float mClusteredZoom = Float.NaN;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mClusterItemClickListener;

    public ClusterManager(Context context, BaiduMap baiduMap) {
        mContext = context;
        mBaiduMap = baiduMap;
    }

    public void addItems(Collection<T> items) {
        mAlgorithm.addItems(items);
        // Only marks the drawing for redraw; the new items appear on the next finished map status
        // change.
        mClusteredZoom = Float.NaN;
    }

    public void clearItems() {
        mAlgorithm.clearItems();
        // Unlike addItems, this takes the markers off the map at once.
        removeMarkers();
        mClusteredZoom = Float.NaN;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mClusterItemClickListener = listener;
    }

    /**
     * The three change callbacks are required by the listener interface and do nothing, so
     * redrawing waits for the finish.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // A pan at the same zoom leaves the groups as they are.
        if (mapStatus.zoom != mClusteredZoom) {
            cluster(mapStatus.zoom);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Groups are looked up first. A marker found in neither map was not drawn here, and
        // returning false lets the map handle the tap as usual.
        Cluster<T> cluster = mClusterMarkers.get(marker);
        if (cluster != null) {
            // Without a listener the tap is not consumed; otherwise the listener's answer decides.
            return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
        }
        T item = mItemMarkers.get(marker);
        if (item != null) {
            return mClusterItemClickListener != null && mClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    //按缩放级别重新计算并绘制
    private void cluster(float zoom) {
        // The old markers go first so markers from the previous zoom don't pile up on the map.
        removeMarkers();
        // Recorded before drawing, so a finish at the same zoom, such as a pan that stays at zoom
        // 15, skips the redraw.
        mClusteredZoom = zoom;
        for (Cluster<T> cluster : mAlgorithm.getClusters(zoom)) {
            if (cluster.getSize() == 1) {
                // A size of 1 guarantees exactly one element here.
                T item = cluster.getItems().iterator().next();
                BitmapDescriptor icon = item.getBitmapDescriptor();
                // An item whose icon can't be read is drawn like a group of one.
                mItemMarkers.put(addMarker(item.getPosition(), icon != null ? icon : countIcon(1), 0), item);
            } else {
                // Groups get z-index 1 over items at 0, so a circle is drawn on top of a single
                // marker that overlaps it.
                mClusterMarkers.put(addMarker(cluster.getPosition(), countIcon(cluster.getSize()), 1), cluster);
            }
        }
        Log.d(TAG, "cluster: zoom " + zoom + ", " + mItemMarkers.size() + " items, " + mClusterMarkers.size() + " clusters");
    }

    private Marker addMarker(LatLng position, BitmapDescriptor icon, int zIndex) {
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(icon)
                .zIndex(zIndex)
                .clickable(true);
        // addOverlay returns an Overlay; for MarkerOptions it is a Marker, which the two maps need
        // as key.
        return (Marker) mBaiduMap.addOverlay(options);
    }

    private void removeMarkers() {
        for (Marker marker : mClusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : mItemMarkers.keySet()) {
            marker.remove();
        }
        mClusterMarkers.clear();
        mItemMarkers.clear();
    }

    //按簇大小取颜色
    private static String stageColor(int size) {
        // The bounds are inclusive: sizes 1 to 10 take firstStage, 11 to 50 secondStage, 51 to 100
        // thirdStage and 101 or more otherStage.
        if (size <= FIRST_STAGE_MAX) {
            return Constance.firstStage;
        } else if (size <= SECOND_STAGE_MAX) {
            return Constance.secondStage;
        } else if (size <= THIRD_STAGE_MAX) {
            return Constance.thirdStage;
        }
        return Constance.otherStage;
    }

    //画一个带数量的圆形图标
    private BitmapDescriptor countIcon(int size) {
        // Scaled by screen density, so 40 dp at density 3.0 gives 120 px and the circle keeps its
        // size across screens.
        int px = Math.round(CLUSTER_ICON_DP * mContext.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            // parseColor throws IllegalArgumentException for a string it can't read, such as a
            // misspelt colour name; the circle is then grey and the redraw still completes.
            paint.setColor(Color.parseColor(stageColor(size)));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "countIcon: bad colour " + stageColor(size));
            paint.setColor(Color.GRAY);
        }
        canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is 40 percent of the icon, so a 120 px icon gets 48 px digits.
        paint.setTextSize(px * 0.4f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the digits vertically on the circle.
        canvas.drawText(String.valueOf(size), px / 2f, px / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
