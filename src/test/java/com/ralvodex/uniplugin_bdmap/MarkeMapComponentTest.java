/*
 * Drives the "marke-map" component with id "map1" through UniHost, the way a page would. It passes
 * props when the component is created, calls its methods, simulates taps, pans, permission answers
 * and location fixes, then checks the emitted events and the BaiduMap state. Each test gets a new
 * host and a red 24 px PNG in a temporary folder, and the shared LocationUtils client is destroyed
 * first. Markers whose icon is not 24 px wide are treated as clusters.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unihost.UniHost;

/** The marke-map component as the page drives it. */
@RunWith(RobolectricTestRunner.class)
public class MarkeMapComponentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UniHost host;
    private String icon;

    @Before
    public void setUp() throws Exception {
        LocationUtils.init().destory(); // the shared client of an earlier test listens to that test's device
        host = UniHost.start();
        // Every point built by points() uses this path, and one test also uses it as the bubble
        // backdrop image.
        icon = png(tmp.getRoot(), "icon.png", Color.RED);
    }

    /** A 24 px square PNG file of one colour (cluster icons are 40 px). */
    private static String png(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private BaiduMap open(String props) {
        // Null props create the component without any props object.
        host.component("map1", "marke-map", props == null ? null : JSON.parseObject(props));
        return host.view("map1", MapView.class).getMap();
    }

    /** {datasource:[...]} with one point per "lat,lng,title,subTitle". */
    private JSONObject points(String... entries) {
        List<JSONObject> list = new ArrayList<>();
        for (String e : entries) {
            // The -1 limit keeps trailing empty fields, so "31.2,121.5,B," gives f[3] = "" where a
            // plain split would drop it and f[3] would throw.
            String[] f = e.split(",", -1);
            // Latitude and longitude are passed as strings, as a page would send them.
            list.add(JSON.parseObject("{}").fluentPut("lat", f[0]).fluentPut("lng", f[1]).fluentPut("iconPath", icon)
                    .fluentPut("title", f[2]).fluentPut("subTitle", f[3]));
        }
        return new JSONObject().fluentPut("datasource", list);
    }

    private List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    /** Taps a marker's icon just above its bottom-centre anchor. */
    private void tapMarker(BaiduMap map, LatLng at) {
        // Taps are given as map coordinates, so the anchor is converted to screen pixels, moved 5
        // px up (screen y grows downward) onto the icon, and converted back.
        Point p = map.getProjection().toScreenLocation(at);
        LatLng onIcon = map.getProjection().fromScreenLocation(new Point(p.x, p.y - 5));
        // The host must report the tap as handled, otherwise the test fails here.
        assertTrue(host.tapMap("map1", onIcon.latitude, onIcon.longitude));
    }

    private static Map<?, ?> detail(Object event) {
        // Each event is a map whose "detail" entry carries the payload.
        return (Map<?, ?>) ((Map<?, ?>) event).get("detail");
    }

    @Test
    public void propsConfigureTheMap() {
        BaiduMap map = open("{zoomLevel:15, showMapScaleBar:false, zoomControlsEnabled:false, mapType:'satellite'}");
        MapView view = host.view("map1", MapView.class);
        assertEquals(15f, map.getMapStatus().zoom, 0);
        assertFalse(view.isScaleControlShown());
        assertFalse(view.isZoomControlsShown());
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void markerTapOpensBubbleAndBubbleTapClosesIt() {
        // With showAllPoint the view must fit every uploaded point, so both positions have to lie
        // inside the visible bounds.
        BaiduMap map = open("{showAllPoint:true, bubbleBackdrop:'" + icon + "'}");
        host.call("map1", "uploadPointPolymerization", points("39.9,116.4,A,a", "31.2,121.5,B,"));
        assertEquals(2, markers(map).size());
        assertTrue(map.getMapStatus().bound.contains(new LatLng(39.9, 116.4)));
        assertTrue(map.getMapStatus().bound.contains(new LatLng(31.2, 121.5)));

        tapMarker(map, new LatLng(39.9, 116.4));
        assertEquals("A", detail(host.lastEvent("clickAnnotationView")).get("title"));
        // The bubble is the map's info window view; its title and subtitle come from the tapped
        // point.
        View bubble = map.getInfoWindow().getView();
        assertEquals("A", ((TextView) bubble.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("a", ((TextView) bubble.findViewById(R.id.tv_sub_title)).getText().toString());
        // A non-null background shows that the bubbleBackdrop file was applied to the bubble.
        assertNotNull(bubble.getBackground());

        // Tapping the bubble emits an event for the same point and closes the info window.
        host.tapBubble("map1");
        assertEquals("A", detail(host.lastEvent("annotationViewForBubble")).get("title"));
        assertNull(map.getInfoWindow());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real decoding: no bitmap from a missing or unreadable file
    public void pointsWithoutAReadableIconAreLeftOut() {
        BaiduMap map = open(null);
        JSONObject data = points("39.9,116.4,A,", "39.8,116.3,B,", "39.7,116.2,C,");
        // Point B has no icon path, and point C's path is a folder, which cannot be decoded; only
        // A should be drawn.
        data.getJSONArray("datasource").getJSONObject(1).remove("iconPath");
        data.getJSONArray("datasource").getJSONObject(2).put("iconPath", tmp.getRoot().getPath());
        host.call("map1", "uploadPointPolymerization", data);
        assertEquals(1, markers(map).size());
        assertEquals(39.9, markers(map).get(0).getPosition().latitude, 0);
    }

    @Test
    public void clustersZoomInOnTapUntilItemsStandAlone() {
        // These props turn on aggregation, colour the first stage, and start at zoom 12.
        BaiduMap map = open("{isAggregation:true, aggregationColors:{firstStage:'#00FF00'}, zoomLevel:12}");
        host.call("map1", "uploadPointPolymerization", points("39.90,116.40,A,", "39.90,116.41,B,", "40.90,116.40,C,"));
        assertEquals(11f, map.getMapStatus().zoom, 0);   // nudged from 12 to regroup
        assertEquals(2, markers(map).size());

        // Each tap on a cluster zooms in; the loop stops once all three items are drawn and is
        // capped at 5 taps, and the test expects it to end at zoom 14.
        for (int taps = 0; markers(map).size() < 3 && taps < 5; taps++) {
            Marker cluster = markers(map).stream().filter(m -> m.getIcon().getBitmap().getWidth() != 24).findFirst().get();
            tapMarker(map, cluster.getPosition());
        }
        assertEquals(14f, map.getMapStatus().zoom, 0);
        assertEquals(3, markers(map).size());

        // Tapping the lone item at 40.90 emits clickAnnotationView for point C and opens its info
        // window.
        tapMarker(map, new LatLng(40.90, 116.40));
        assertEquals("C", detail(host.lastEvent("clickAnnotationView")).get("title"));
        assertNotNull(map.getInfoWindow());
    }

    @Test
    public void mapPoiAndPanEvents() {
        open(null);
        // A tap on empty map reports the tapped latitude in onMapClick.
        host.tapMap("map1", 39.91, 116.40);
        assertEquals(39.91, detail(host.lastEvent("onMapClick")).get("lat"));
        host.tapPoi("map1", "Tiananmen", 39.915, 116.404, "poi1");
        assertEquals("Tiananmen", detail(host.lastEvent("onMapPoiClick")).get("name"));
        // A pan reports the new centre in onMapCenterLatLng.
        host.pan("map1", 31.2, 121.5);
        assertEquals(31.2, detail(host.lastEvent("onMapCenterLatLng")).get("lat"));
    }

    @Test
    public void centreChangeAndRemoveAll() {
        BaiduMap map = open(null);
        host.call("map1", "uploadPointPolymerization", points("39.9,116.4,A,"));
        host.call("map1", "changeMapViewCenterCoordinate", JSON.parseObject("{centerLat:'31.2', centerLng:'121.5'}"));
        assertEquals(new LatLng(31.2, 121.5).latitude, map.getMapStatus().target.latitude, 1e-9);
        host.call("map1", "removeAllAnnotation");
        // After removeAllAnnotation the map must hold no overlays of any kind.
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void userLocationMovesTheDot() {
        BaiduMap map = open("{showsUserLocation:true}");
        // Permission is granted before the network fix arrives, then 1000 ms of idle time lets the
        // update reach the map.
        host.answerPermissions(true);
        host.giveFix(39.9, 116.4, "network");
        host.idle(1000);
        assertTrue(map.isMyLocationEnabled());
        // The location dot is checked to within 0.02 degrees, not exactly.
        assertEquals(39.9, map.getMyLocationData().latitude, 0.02);
        assertEquals(116.4, map.getMyLocationData().longitude, 0.02);
    }

    @Test
    public void snapshotIsSaved() {
        open(null);
        String dir = new File(tmp.getRoot(), "shots").getPath();
        // The target folder "shots" does not exist yet; the snapshot waits for the permission
        // answer below and then writes map.png there.
        host.call("map1", "snapshot", JSON.parseObject("{name:'map.png'}").fluentPut("path", dir), UniHost.CALLBACK);
        host.answerPermissions(true);
        host.idle(100);
        String path = ((JSONObject) host.lastCallback()).getString("result");
        // The callback result must be the absolute path of the saved file.
        assertEquals(new File(dir, "map.png").getAbsolutePath(), path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void appearDisappearDestroy() {
        open(null);
        MapView view = host.view("map1", MapView.class);
        // Disappear pauses the view, appear resumes it, and mapDestroy destroys it.
        host.call("map1", "mapViewWillDisappear");
        assertTrue(view.isPaused());
        host.call("map1", "mapViewWillAppear");
        assertFalse(view.isPaused());
        host.call("map1", "mapDestroy");
        assertTrue(view.isDestroyed());
    }
}
