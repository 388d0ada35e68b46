/*
 * Creates a "heat-map" component with id "h" through UniHost, configures it with one JSON object,
 * then adds data and reads the resulting HeatMap back from the component's BaiduMap. The heat map
 * appears asynchronously, so shown() polls until the map has one. The tests check that configured
 * values carry over, that frame animation plays, stops and jumps, that removal, recentring and
 * lifecycle calls work, that out-of-range values are clamped, and that a gradient needs matching
 * colour and start-point counts.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class HeatMapComponentTest {
    /**
     * The three points differ in latitude (39.91 to 39.93), which lets a test check that order is
     * kept; they serve as static data and as the first animation frame.
     */
    private static final String POINTS = "[{lat:39.91,lng:116.40},{lat:39.92,lng:116.41},{lat:39.93,lng:116.42}]";
    private final UniHost host = UniHost.start();

    private BaiduMap heatMap(String config) {
        host.component("h", "heat-map", null);
        host.call("h", "configHeatMapProperty", JSON.parseObject(config));
        return host.view("h", MapView.class).getMap();
    }

    private HeatMap shown(BaiduMap map) {
        // This polls at most 40 times 50 ms, about 2 s in total, and returns null if the heat map
        // never appears.
        for (int i = 0; i < 40 && map.getHeatMap() == null; i++) host.idle(50);  // built on a worker thread
        return map.getHeatMap();
    }

    @Test
    public void heatMapTakesEveryConfiguredValue() {
        BaiduMap map = heatMap("{maxHigh:60,isRadiusMeter:true,maxIntensity:5.5,minIntensity:0.5,maxShowLevel:18,"
                + "minShowLevel:6,opacity:0.7,radius:20,radiusMeter:800,colors:['#00FF00','#FFFF00','#FF0000'],startPoint:[0.2,0.5,1]}");
        host.call("h", "addHeatMapData", JSON.parseArray(POINTS));
        HeatMap h = shown(map);
        assertEquals(3, h.getData().size());
        assertEquals(39.93, h.getData().get(2).latitude, 0);
        assertEquals(60, h.getMaxHigh());
        assertTrue(h.isRadiusMeter());
        assertEquals(5.5f, h.getMaxIntensity(), 0);
        assertEquals(0.5f, h.getMinIntensity(), 0);
        assertEquals(18, h.getMaxShowLevel());
        assertEquals(6, h.getMinShowLevel());
        assertEquals(0.7, h.getOpacity(), 0);
        assertEquals(20, h.getRadius());
        assertEquals(800, h.getRadiusMeter());
        // Each #RRGGBB colour is expected with full alpha, so #00FF00 becomes 0xFF00FF00.
        assertArrayEquals(new int[]{0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, h.getGradient().getColors());
        assertArrayEquals(new float[]{0.2f, 0.5f, 1f}, h.getGradient().getStartPoints(), 0);
    }

    @Test
    public void framedHeatMapPlaysStopsAndShowsAFrame() {
        BaiduMap map = heatMap("{duration:300}");
        // This passes three frames: the three POINTS, a single point, and an empty list; the empty
        // frame is expected to be kept, which gives 3 frames.
        host.call("h", "addMutableHeatMapDatas", JSON.parseArray("[" + POINTS + ",[{lat:39.95,lng:116.45}],[]]"));
        HeatMap h = shown(map);
        assertEquals(3, h.getFrames().size());
        assertEquals(1, h.getFrames().get(1).size());
        assertEquals(300, h.getAnimationDuration());
        host.call("h", "startAimation");
        // A duration of 300 ms over 3 frames gives 300 / 3 = 100 ms per frame, so one frame step
        // has passed.
        host.idle(100);  // 100 ms a frame
        assertEquals(1, map.getHeatMapFrameAnimationIndex());
        host.call("h", "stopAnmation");
        // After stopAnmation, 300 ms of idle time must leave the index where it stopped, at 1.
        host.idle(300);
        assertEquals(1, map.getHeatMapFrameAnimationIndex());
        // Setting the index directly works while the animation is stopped.
        host.call("h", "setHeatMapFrameAnimationIndex", 2);
        assertEquals(2, map.getHeatMapFrameAnimationIndex());
    }

    @Test
    public void removeRecentreAndLifecycle() {
        BaiduMap map = heatMap("{}");
        MapView view = host.view("h", MapView.class);
        host.call("h", "addHeatMapData", JSON.parseArray(POINTS));
        assertNotNull(shown(map));
        host.call("h", "removeHeatMap");
        assertNull(map.getHeatMap());
        // The centre arrives as strings and is expected to be parsed into numbers.
        host.call("h", "changeMapViewCenterCoordinate", JSON.parseObject("{centerLat:'31.23',centerLng:'121.47'}"));
        assertEquals(31.23, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(5f, map.getMapStatus().zoom, 0);  // the component's starting zoom is kept
        host.call("h", "heatMapOnPause");
        assertTrue(view.isPaused());
        host.call("h", "heatMapResume");
        assertFalse(view.isPaused());
        host.call("h", "heatMapOnDestroy");
        assertTrue(view.isDestroyed());
        host.call("h", "heatMapOnPause");  // after destroy: nothing
        assertFalse(view.isPaused());
    }

    @Test
    public void showLevelsAndOpacityAreClamped() {
        BaiduMap map = heatMap("{maxShowLevel:30,minShowLevel:2,opacity:1.5}");
        host.call("h", "addHeatMapData", JSON.parseArray(POINTS));
        HeatMap h = shown(map);
        // The test expects a requested maximum of 30 to become 22, a minimum of 2 to become 4, and
        // an opacity of 1.5 to become 1.0.
        assertEquals(22, h.getMaxShowLevel());
        assertEquals(4, h.getMinShowLevel());
        assertEquals(1.0, h.getOpacity(), 0);
    }

    @Test
    public void unpairedColoursGiveNoGradient() {
        // Two colours paired with one start point do not match, so no gradient is set at all.
        BaiduMap map = heatMap("{colors:['#00FF00','#FF0000'],startPoint:[1]}");
        host.call("h", "addHeatMapData", JSON.parseArray(POINTS));
        assertNull(shown(map).getGradient());
    }
}
