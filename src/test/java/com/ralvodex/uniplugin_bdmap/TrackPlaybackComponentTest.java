/*
 * Drives the track-playback component. The component is created by name with props, given a track
 * through uploadTrackPlayback, and then inspected through its MapView's BaiduMap overlays, info
 * window and map status. Playback advances only through host.idle. Each frame is read back from
 * trackPlaybackHandle events that carry a progress value. The tests cover line and polygon styles,
 * markers, pause, resume and speed, heading per segment, colour alpha, snapshot, recentring and
 * destroy.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackComponentTest {
    /**
     * The annotationConfig object is left unclosed, so each caller appends its own line settings
     * and the closing brace.
     */
    private static final String ICONS = "{annotationStarIcon:'example/pictures/track_start.png',"
            + "annotationEndIcon:'example/pictures/track_end.png',annotationMoveIcon:'example/pictures/track_car.png'";
    // north 0.0001°, then east 0.0001°: about 5 frames each
    private static final String TRACK = "{datasource:[{lat:'39.9',lng:'116.4'},{lat:'39.9001',lng:'116.4'},"
            + "{lat:'39.9001',lng:'116.4001'}],movePointTitle:'Car 7',movePointSubTitle:'40 km/h'}";
    private final UniHost host = UniHost.start();

    /**
     * Creates component "t", uploads TRACK and returns the map, so the overlays already exist when
     * the caller looks.
     */
    private BaiduMap track(String type, String config) {
        host.component("t", "track-playback", JSON.parseObject("{trajectoryType:'" + type + "',annotationConfig:" + config + "}"));
        host.call("t", "uploadTrackPlayback", JSON.parseObject(TRACK));
        return host.view("t", MapView.class).getMap();
    }

    /**
     * Filters the map's overlays by class and keeps their order.
     */
    private <T> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    /**
     * Takes the last marker as the moving one. With start and end icons there are three markers,
     * and the moving one is the third.
     */
    private Marker mover(BaiduMap map) {
        List<Marker> markers = overlays(map, Marker.class);
        return markers.get(markers.size() - 1);
    }

    /**
     * Only trackPlaybackHandle events are counted. Their data must be a map whose detail map holds
     * progress as a Double, or the casts fail.
     */
    private List<Double> progress() {
        List<Double> out = new ArrayList<>();
        for (UniHost.Report r : host.reports()) {
            if ("trackPlaybackHandle".equals(r.name)) out.add((Double) ((Map<?, ?>) ((Map<?, ?>) r.data).get("detail")).get("progress"));
        }
        return out;
    }

    @Test
    public void polylineTrackWithMarkersAndBubble() {
        host.component("t", "track-playback", JSON.parseObject("{mapType:'satellite',showMapScaleBar:false,zoomControlsEnabled:false}"));
        // lineWidth, lineAlpha and strokeColor sit inside annotationConfig, and the second closing
        // brace ends the props object.
        host.props("t", JSON.parseObject("{trajectoryType:'Polyline',annotationConfig:" + ICONS + ",lineWidth:'6',lineAlpha:'0.5',strokeColor:'#00FF00'}}"));
        host.call("t", "uploadTrackPlayback", JSON.parseObject(TRACK));
        MapView view = host.view("t", MapView.class);
        BaiduMap map = view.getMap();
        Polyline line = overlays(map, Polyline.class).get(0);
        assertEquals(3, line.getPoints().size());
        assertEquals(6, line.getWidth());
        // An alpha of 0.5 × 255 = 127.5 becomes 0x80, placed ahead of the green 00FF00.
        assertEquals(0x8000FF00, line.getColor());
        assertEquals(3, overlays(map, Marker.class).size());  // start, end, moving
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(view.isScaleControlShown() || view.isZoomControlsShown());
        // The map is fitted so that the last track point lies within the visible bounds.
        assertTrue(map.getMapStatus().bound.contains(line.getPoints().get(2)));
        TextView title = map.getInfoWindow().getView().findViewById(R.id.tv_title);
        assertEquals("Car 7", title.getText().toString());
        assertNotNull(map.getInfoWindow().getView().getBackground());
        host.tapBubble("t");
        assertNull(map.getInfoWindow());
        assertTrue(host.tapMap("t", 39.9, 116.4));  // the moving marker shows its bubble again
        assertNotNull(map.getInfoWindow());
    }

    @Test
    public void polygonTrackHasOutlineAndMovingMarkerOnly() {
        BaiduMap map = track("Polygon", ICONS + ",lineWidth:'4',strokeColor:'#0000FF'}");
        Polygon polygon = overlays(map, Polygon.class).get(0);
        assertEquals(4, polygon.getStroke().strokeWidth);
        // Without lineAlpha the stroke stays opaque, so FF comes ahead of the blue 0000FF.
        assertEquals(0xFF0000FF, polygon.getStroke().color);
        // Polygon mode draws no start or end marker, only the moving one.
        assertEquals(1, overlays(map, Marker.class).size());
    }

    @Test
    public void playsToTheEndPausesAndResumes() {
        BaiduMap map = track("Polyline", ICONS + "}");
        host.call("t", "resumeOrPauseAnimation");
        host.idle(240);
        host.call("t", "resumeOrPauseAnimation");  // pause
        // Progress reports are counted at the pause, and the count must not grow while the track
        // is paused.
        int played = progress().size();
        host.idle(400);
        assertEquals(played, progress().size());
        host.call("t", "setSpeed", 2);
        host.call("t", "resumeOrPauseAnimation");  // resume where it stopped, 40 ms a frame
        host.idle(120);
        assertEquals(played + 4, progress().size());
        host.idle(2000);
        List<Double> p = progress();
        // Every report adds the same step: report i (counting from zero) is i + 1 times the first,
        // and the last is exactly 1.0. With ten frames, for example, the first is 0.1 and the
        // fourth 0.4.
        for (int i = 1; i < p.size(); i++) assertEquals(i + 1, p.get(i) / p.get(0), 1e-9);
        assertEquals(1.0, p.get(p.size() - 1), 1e-12);
        // After playing to the end, the moving marker and its info window sit on the last point.
        assertEquals(39.9001, mover(map).getPosition().latitude, 1e-6);
        assertEquals(116.4001, mover(map).getPosition().longitude, 2.1e-5);
        assertEquals(39.9001, map.getInfoWindow().getPosition().latitude, 1e-6);
    }

    @Test
    public void framesHeadAlongEachSegment() {
        // No trajectoryType is given here, and the first of the two closing braces closes
        // annotationConfig.
        host.component("t", "track-playback", JSON.parseObject("{annotationConfig:" + ICONS + "}}"));
        host.call("t", "uploadTrackPlayback", JSON.parseObject("{datasource:[{lat:'39.9',lng:'116.4'},"
                + "{lat:'39.9001',lng:'116.4'},{lat:'39.9001',lng:'116.4001'},{lat:'39.9002',lng:'116.4002'},"
                + "{lat:'39.9001',lng:'116.4001'},{lat:'39.9001',lng:'116.4'}]}"));
        Marker mover = mover(host.view("t", MapView.class).getMap());
        assertEquals(0, mover.getRotate(), 1e-9);  // first segment heads north
        List<Float> headings = new ArrayList<>();
        host.call("t", "resumeOrPauseAnimation");
        for (int i = 0; i < 50; i++) {
            host.idle(80);
            // A heading is recorded only when it changes, so the list holds one entry per segment.
            // The fifty steps of 80 ms are expected to play all five segments.
            if (headings.isEmpty() || headings.get(headings.size() - 1) != mover.getRotate()) headings.add(mover.getRotate());
        }
        // north, east, north-east, south-west, west (counter-clockwise from north)
        assertEquals(List.of(0f, -90f, -45f, 135f, 90f), headings);
    }

    @Test
    public void alphaPrefixesTheStrokeColour() {
        BaiduMap map = track("Polyline", "{lineAlpha:'0.3',strokeColor:'#FF0000'}");
        // 0.3 × 255 = 76.5 is stored as 0x4D (77), giving the colour 0x4DFF0000.
        assertEquals(0x4DFF0000, overlays(map, Polyline.class).get(0).getColor());
        host.props("t", JSON.parseObject("{annotationConfig:{lineAlpha:'0.8',strokeColor:'00FF00'}}"));
        host.call("t", "uploadTrackPlayback", JSON.parseObject(TRACK));  // no '#': colour kept
        // The new alpha of 0.8 is not applied either, so the whole colour stays as before.
        assertEquals(0x4DFF0000, overlays(map, Polyline.class).get(0).getColor());
    }

    @Test
    public void snapshotCentreAndDestroy() {
        BaiduMap map = track("Polyline", ICONS + "}");
        String dir = new File(System.getProperty("java.io.tmpdir"), "track-snap").getPath();
        host.call("t", "snapshot", JSON.parseObject("{path:'" + dir + "',name:'t.png'}"), UniHost.CALLBACK);
        // The snapshot waits for the permission answer. Granting it lets the file be written and
        // the callback carry its path in result.
        host.answerPermissions(true);
        String saved = ((JSONObject) host.lastCallback()).getString("result");
        assertTrue(new File(saved).length() > 0);
        // The coordinates are given as strings, and the map target moves to them.
        host.call("t", "changeMapViewCenterCoordinate", JSON.parseObject("{centerLat:'31.23',centerLng:'121.47'}"));
        assertEquals(121.47, map.getMapStatus().target.longitude, 1e-9);
        host.call("t", "mapDestroy");
        assertTrue(host.view("t", MapView.class).isDestroyed());
    }
}
