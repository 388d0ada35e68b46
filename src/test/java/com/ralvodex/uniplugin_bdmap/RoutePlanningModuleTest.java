/*
 * Checks the route planning module through plan(). Each plan() call configures the module, sends a
 * start and an end plan node with optional extra options, and returns the new callback, or null if
 * none came. The tests cover driving, walking, biking, mass transit and indoor routes, six plan
 * node forms, incomplete nodes, driving and traffic policies, and requests that must get no reply.
 * Replies are checked through the first entry of route_lines.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanningModuleTest {
    /**
     * Plan nodes are kept as JSON text so that plan() can splice them straight into the request
     * object.
     */
    private static final String TIANANMEN = "{planNodeType:'cityNameAndPlaceName',cityName:'北京',placeName:'天安门'}";
    private static final String XIZHAN = "{planNodeType:'cityNameAndPlaceName',cityName:'北京',placeName:'北京西站'}";
    private final UniHost host = UniHost.start();

    /**
     * Counting callbacks before the search makes null mean that this search gave no reply.
     * configRoutePlanning runs first each time, because the last test shows that a search without
     * it gets no reply. A non-empty `more` must begin with a comma, since it is appended after the
     * end node.
     */
    private JSONObject plan(String method, String start, String end, String more) {
        host.call("RoutePlanningModule", "configRoutePlanning");
        int before = host.callbacks().size();
        host.call("RoutePlanningModule", method,
                JSON.parseObject("{startPlanNode:" + start + ",endPlanNode:" + end + more + "}"), UniHost.CALLBACK);
        return host.callbacks().size() > before ? (JSONObject) host.lastCallback() : null;
    }

    private JSONObject line(JSONObject reply) {
        return reply.getJSONArray("route_lines").getJSONObject(0);
    }

    @Test
    public void drivingAnswersWithRouteAndTaxi() {
        JSONObject r = plan("motoringRoutePlanning", TIANANMEN, XIZHAN, "");
        assertEquals("天安门", line(r).getJSONObject("starting").getString("title"));
        assertEquals("北京西站", line(r).getJSONObject("terminal").getString("title"));
        int distance = line(r).getIntValue("distance");
        // Only a range is fixed for the distance, so any route whose distance falls between 6500
        // and 10000 passes.
        assertTrue(distance > 6500 && distance < 10000);
        assertTrue(line(r).getIntValue("light_num") > 0);
        // The taxi estimate must cover the same distance as the first route line.
        assertEquals(distance, r.getJSONArray("taxi_infos").getJSONObject(0).getIntValue("distance"));
    }

    @Test
    public void walking() {
        JSONObject r = plan("walkingRoutePlanning", TIANANMEN, "{planNodeType:'cityNameAndPlaceName',cityName:'北京',placeName:'故宫博物院'}", "");
        assertEquals("故宫博物院", line(r).getJSONObject("terminal").getString("title"));
        // This compares speed without fixing units: a duration above distance / 2 means under two
        // distance units per duration unit. For example, a distance of 2000 with a duration of
        // 1500 passes here but fails the biking test below.
        assertTrue(line(r).getIntValue("duration") > line(r).getIntValue("distance") / 2);
    }

    @Test
    public void biking() {
        JSONObject r = plan("bikingRoutePlanning", TIANANMEN, XIZHAN, "");
        assertTrue(line(r).getIntValue("duration") < line(r).getIntValue("distance") / 2);
    }

    @Test
    public void massTransit() {
        // The end node gives a city code in place of a city name, and the reply titles it with the
        // place's full name.
        JSONObject r = plan("massTransitRoutePlanning", "{planNodeType:'cityNameAndPlaceName',cityName:'上海',placeName:'上海虹桥站'}",
                "{planNodeType:'cityCodeAndPlaceName',cityCode:289,placeName:'东方明珠'}", "");
        assertEquals("东方明珠广播电视塔", line(r).getJSONObject("terminal").getString("title"));
        assertTrue(line(r).getIntValue("distance") > 20000);
    }

    @Test
    public void indoorTakesPositionsAndFloors() {
        // Indoor nodes take a position and a floor, and the reply titles each end with the station
        // name followed by the floor.
        JSONObject r = plan("indoorRoutePlanning", "{planNodeType:'location',latlng:{lat:39.91012,lng:116.4339},floor:'F1'}",
                "{planNodeType:'location',latlng:{lat:39.9089,lng:116.4347},floor:'B1'}", "");
        assertEquals("北京站 F1", line(r).getJSONObject("starting").getString("title"));
        assertEquals("北京站 B1", line(r).getJSONObject("terminal").getString("title"));
        assertNull(plan("indoorRoutePlanning", TIANANMEN, XIZHAN, ""));  // no positions: no search
    }

    @Test
    public void everyPlanNodeTypeGivesTheSamePlaces() {
        // These are six forms of the same start. The start string is the assertion message, so a
        // failure names the form that broke.
        String[] starts = {TIANANMEN,
                "{planNodeType:'cityNameAndPlaceNameAndPoiId',cityName:'北京',placeName:'天安门',poiId:'65e1ee886c885190f60e77ff'}",
                "{planNodeType:'cityCodeAndPlaceName',cityCode:131,placeName:'天安门'}",
                "{planNodeType:'cityCodeAndPlaceNameAndPoiId',cityCode:131,placeName:'天安门',poiId:'65e1ee886c885190f60e77ff'}",
                "{planNodeType:'location',latlng:{lat:39.915119,lng:116.403963}}",
                "{planNodeType:'locationAndPoiId',latlng:{lat:39.915119,lng:116.403963},poiId:'65e1ee886c885190f60e77ff'}"};
        for (String start : starts) {
            JSONObject r = plan("motoringRoutePlanning", start, XIZHAN, "");
            assertEquals(start, "65e1ee886c885190f60e77ff", line(r).getJSONObject("starting").getString("uid"));
        }
    }

    @Test
    public void missingOrIncompleteNodesMakeNoSearch() {
        // Each line breaks a node in a different way: a null end node, no planNodeType, a position
        // without lng, a null poiId, and a city-code form without cityCode.
        assertNull(plan("motoringRoutePlanning", TIANANMEN, "null", ""));
        assertNull(plan("walkingRoutePlanning", "{cityName:'北京',placeName:'天安门'}", XIZHAN, ""));  // no planNodeType
        assertNull(plan("bikingRoutePlanning", "{planNodeType:'location',latlng:{lat:39.9}}", XIZHAN, ""));
        assertNull(plan("massTransitRoutePlanning", "{planNodeType:'locationAndPoiId',latlng:{lat:39.9,lng:116.4},poiId:null}", XIZHAN, ""));
        assertNull(plan("motoringRoutePlanning", "{planNodeType:'cityCodeAndPlaceName',placeName:'天安门'}", XIZHAN, ""));
    }

    @Test
    public void policiesChooseTheRouteAndTrafficAddsCongestion() {
        // The time_first distance is the baseline. An unknown policy gives that same distance,
        // dis_first a shorter one, avoid_jam a longer one and fee_first a different one.
        int time = line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",policy:'time_first'")).getIntValue("distance");
        assertEquals(time, line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",policy:'other'")).getIntValue("distance"));
        assertTrue(line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",policy:'dis_first'")).getIntValue("distance") < time);
        assertTrue(line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",policy:'avoid_jam'")).getIntValue("distance") > time);
        assertNotEquals(time, line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",policy:'fee_first'")).getIntValue("distance"));
        // Without trafficPolicy the line reports no congestion distance, while path_and_traffic
        // reports some.
        assertEquals(0, line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, "")).getIntValue("congestion_distance"));
        assertTrue(line(plan("motoringRoutePlanning", TIANANMEN, XIZHAN, ",trafficPolicy:'path_and_traffic'"))
                .getIntValue("congestion_distance") > 0);
    }

    @Test
    public void noConfigOrUnknownOrAmbiguousPlacesGetNoReply() {
        // This call comes before any configRoutePlanning. Together with the two plan() calls that
        // follow, whose end places give no reply either, it leaves the callback list empty.
        host.call("RoutePlanningModule", "walkingRoutePlanning",
                JSON.parseObject("{startPlanNode:" + TIANANMEN + ",endPlanNode:" + XIZHAN + "}"), UniHost.CALLBACK);
        assertNull(plan("motoringRoutePlanning", TIANANMEN, "{planNodeType:'cityNameAndPlaceName',cityName:'北京',placeName:'不存在'}", ""));
        assertNull(plan("motoringRoutePlanning", TIANANMEN, "{planNodeType:'cityNameAndPlaceName',cityName:'北京',placeName:'星巴克'}", ""));
        assertTrue(host.callbacks().isEmpty());
    }
}
