/*
 * Builds a ClusterManager on the map of a fresh MapView and checks what it draws and how it routes
 * taps. Each redraw is triggered by calling onMapStatusChangeFinish with a chosen zoom, and the
 * result is read back as the Marker overlays on that map. Item markers are told apart from cluster
 * markers by icon width, because every item shares one 24 px icon. One test overwrites the static
 * Constance stage colours, so they are saved when the test object is built and put back after
 * every test.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ralvodex.uniplugin_bdmap.utils.Cluster;
import com.ralvodex.uniplugin_bdmap.utils.ClusterItem;
import com.ralvodex.uniplugin_bdmap.utils.ClusterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The clustering rules: grouping by zoom, stage colours by size, click routing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClusterManagerTest {
    /**
     * JUnit builds a new test object for each test, so this holds the stage colours as they were
     * before that test; restoreStages writes them back so one test's colours never reach a later
     * test.
     */
    private final String[] stages = {Constance.firstStage, Constance.secondStage, Constance.thirdStage, Constance.otherStage};
    private BaiduMap map;
    private ClusterManager<Item> manager;
    /**
     * Every item gets this same 24 px bitmap, which is what lets isCluster treat any other width
     * as a cluster.
     */
    private final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));

    /** An item with a 24 px icon (cluster icons are 40 px). */
    static class Item implements ClusterItem {
        final LatLng position;
        final BitmapDescriptor icon;
        Item(LatLng position, BitmapDescriptor icon) { this.position = position; this.icon = icon; }
        @Override public LatLng getPosition() { return position; }
        @Override public BitmapDescriptor getBitmapDescriptor() { return icon; }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // A new MapView per test gives each test an empty overlay list, so markers() sees only
        // what this test's manager drew.
        map = new MapView(context).getMap();
        manager = new ClusterManager<>(context, map);
    }

    @After
    public void restoreStages() {
        Constance.firstStage = stages[0];
        Constance.secondStage = stages[1];
        Constance.thirdStage = stages[2];
        Constance.otherStage = stages[3];
    }

    private Item item(double lat, double lng) {
        return new Item(new LatLng(lat, lng), icon);
    }

    /**
     * The manager draws only from this callback, so each call is how a test asks for a regroup at
     * that zoom.
     */
    private void finishAt(float zoom) {
        manager.onMapStatusChangeFinish(new MapStatus.Builder().zoom(zoom).build());
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    private static boolean isCluster(Marker marker) {
        // This holds only while every item uses the shared 24 px icon; a 24 px cluster icon would
        // be counted as an item.
        return marker.getIcon().getBitmap().getWidth() != 24;
    }

    @Test
    public void groupsCloseItemsUntilZoomSpreadsThem() {
        List<Item> items = new ArrayList<>();
        items.add(item(39.90, 116.40));
        items.add(item(39.90, 116.41));   // ~15 px away at zoom 11, ~470 px at 16
        items.add(item(40.90, 116.40));
        manager.addItems(items);
        assertEquals(0, markers().size());   // drawn only when a status change finishes

        // At zoom 11 the first two items are about 15 px apart and merge into one cluster, while
        // the third is a full degree of latitude away and stays alone, which gives 2 markers, 1 of
        // them a cluster.
        finishAt(11);
        List<Marker> at11 = markers();
        assertEquals(2, at11.size());
        assertEquals(1, at11.stream().filter(ClusterManagerTest::isCluster).count());

        finishAt(11);   // a pan at the same zoom keeps the drawn markers
        assertEquals(at11, markers());

        // At zoom 16 the same 0.01 degree gap is about 470 px, so nothing groups and all three
        // items are drawn with their own 24 px icon.
        finishAt(16);
        assertEquals(3, markers().size());
        assertEquals(0, markers().stream().filter(ClusterManagerTest::isCluster).count());
    }

    @Test
    public void clusterIsFilledWithTheStageOfItsSize() {
        String[] colours = {"#010101", "#020202", "#030303", "#040404"};
        Constance.firstStage = colours[0];
        Constance.secondStage = colours[1];
        Constance.thirdStage = colours[2];
        Constance.otherStage = colours[3];
        // Each group's items share one position, and the groups sit 5 degrees apart, so at zoom 11
        // each group becomes exactly one cluster of that size. The test expects 10 to take the
        // first stage, 11 the second, 51 the third and 101 the other stage.
        int[] sizes = {10, 11, 51, 101};
        List<Item> items = new ArrayList<>();
        for (int group = 0; group < sizes.length; group++) {
            for (int i = 0; i < sizes[group]; i++) items.add(item(30 + group * 5, 110));
        }
        manager.addItems(items);
        finishAt(11);

        List<Marker> markers = markers();
        assertEquals(4, markers.size());
        for (Marker marker : markers) {
            // This recovers the group from the cluster's latitude; for example 40.0 gives (40 -
            // 30) / 5 = 2. Rounding absorbs small floating error in the position.
            int group = (int) Math.round((marker.getPosition().latitude - 30) / 5);
            Bitmap bitmap = marker.getIcon().getBitmap();
            // The pixel sampled is at half the width and one eighth of the height, 5 px down on a
            // 40 px icon, where the fill colour is expected.
            assertEquals(Color.parseColor(colours[group]), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 8));
        }
    }

    @Test
    public void clusterTapGoesToClusterListenerAndItemTapToItemListener() {
        List<Object> heard = new ArrayList<>();
        manager.setOnClusterClickListener(cluster -> heard.add(cluster));
        manager.setOnClusterItemClickListener(item -> heard.add(item));
        List<Item> items = new ArrayList<>();
        items.add(item(39.90, 116.40));
        items.add(item(39.90, 116.41));
        Item alone = item(40.90, 116.40);
        items.add(alone);
        manager.addItems(items);
        finishAt(11);

        // Each drawn marker is clicked once: the cluster marker should reach the cluster listener
        // and the lone item's marker the item listener.
        for (Marker marker : markers()) {
            manager.onMarkerClick(marker);
        }
        // This marker is added straight to the map and only copies a manager icon, so the manager
        // did not create it; onMarkerClick must return false for it and report nothing.
        Marker other = (Marker) map.addOverlay(new MarkerOptions().position(new LatLng(0, 0))
                .icon(markers().get(0).getIcon()));
        assertFalse(manager.onMarkerClick(other));

        // Two entries means one per manager marker and none from the foreign marker.
        assertEquals(2, heard.size());
        Cluster<?> cluster = (Cluster<?>) heard.stream().filter(o -> o instanceof Cluster).findFirst().orElse(null);
        assertEquals(2, cluster.getSize());
        // assertSame requires the item listener to receive the very Item instance that was added.
        assertSame(alone, heard.stream().filter(o -> o instanceof Item).findFirst().orElse(null));
    }
}
