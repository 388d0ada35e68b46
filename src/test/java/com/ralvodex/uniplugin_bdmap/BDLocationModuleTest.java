/*
 * Robolectric tests that drive BDLocationModule through UniHost. Each test makes a call with
 * options, answers the permission request, then gives simulated fixes and idle time, and
 * afterwards checks the callbacks, notifications, wake locks and alarms. Location state is static
 * and the Constance fields are global, so setUp destroys the clients of both helpers and resets
 * the coordinate type before starting a new host. The later tests cover distance, coordinate
 * conversions and clearPath, which answer within the call.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;

import unihost.UniHost;

/** The hook and BDLocationModule as the page drives them; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BDLocationModuleTest {
    /**
     * Module name the host routes each call to.
     */
    private static final String M = "BDLocationModule";
    /** WGS84 of Tiananmen (bd09ll 39.915119, 116.403963 in the search data). */
    private static final double LAT = 39.907375, LNG = 116.391349;
    /**
     * Gives each test a fresh directory, deleted afterwards, for the files clearPath removes.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UniHost host;

    @Before
    public void setUp() {
        // the location helpers are static and outlive a test's app: start each test without a client
        OnceLocationUtils.destory();
        LocationUtils.init().destory();
        // bd09ll is the type most tests expect; a test that changes it, such as the gcj02 one,
        // would otherwise carry over into the next.
        Constance.coorType = "bd09ll";
        host = UniHost.start();
    }

    private JSONObject last() {
        return (JSONObject) host.lastCallback();
    }

    private ShadowActivity.PermissionsRequest asked() {
        // The last permission request the activity made, whose code and permissions the tests
        // check.
        return shadowOf(host.activity()).getLastRequestedPermission();
    }

    private void once(String options) {
        host.call(M, "startOnceLocationWithReGeocode", JSON.parseObject(options), UniHost.CALLBACK);
        // Grants at once, so a location request is running when this returns.
        host.answerPermissions(true);
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
    }

    /** Android 11 and later: fine and coarse location first, then background location in a request of its own. */
    private void grantForegroundThenBackground() {
        // Both steps use the same request code, and the first step must not yet include background
        // location.
        assertEquals(3333, asked().requestCode);
        assertFalse(Arrays.asList(asked().requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        host.answerPermissions(true);
        assertEquals(3333, asked().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION), Arrays.asList(asked().requestedPermissions));
        host.answerPermissions(true);
    }

    private void assertEveryNotificationHasASmallIcon() {
        // Covers every posted notification, so the foreground one must have a small icon too.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) assertNotNull(n.getSmallIcon());
    }

    @Test
    public void hookAgreesToThePrivacyPolicy() throws Exception {
        // Withdrawn before the host starts again; the new host must give the agreement back, or
        // the constructor below throws.
        LocationClient.setAgreePrivacy(false);
        host = UniHost.start();
        assertNotNull(new LocationClient(host.activity()));  // throws without the agreement
    }

    @Test
    public void fixesComeInTheCoorTypeSet() {
        host.call(M, "setLocationCoorType", "gcj02");
        once("{}");
        // The fix arrives in WGS84 and must come out converted to gcj02 by the same GpsUtils
        // routine.
        host.giveFix(LAT, LNG, "network");
        double[] gcj02 = GpsUtils.wgs84_gcj02(LAT, LNG);
        assertEquals(gcj02[0], last().getDoubleValue("lat"), 1e-6);
        assertEquals(gcj02[1], last().getDoubleValue("lng"), 1e-6);
    }

    @Test
    public void setsTheSdkCoordinateType() {
        host.call(M, "setCoordinateTypeUsedInBaiduMapSDK", "BMK_COORDTYPE_COMMON", UniHost.CALLBACK);
        assertEquals(CoordType.GCJ02, SDKInitializer.getCoordType());
        assertEquals(true, last().get("result"));
    }

    @Test
    public void onceLocationWithReGeocode() {
        once("{reGeocode:true, openGps:true}");
        assertEquals(22222, asked().requestCode);
        host.giveFix(LAT, LNG, "gps");
        // One fix gives exactly one callback, because the request ends after it.
        assertEquals(1, host.callbacks().size());
        assertEquals(200, last().getIntValue("code"));
        assertEquals(61, last().getIntValue("loc_type"));
        // The WGS84 fix comes out in bd09ll, as set in setUp, matching the searched value to 1e-5
        // degrees.
        assertEquals(39.915119, last().getDoubleValue("lat"), 1e-5);
        assertEquals("北京市", last().getString("city"));
        assertEquals("东城区", last().getString("district"));
        assertEquals("在天安门附近", last().getString("locationDescribe"));
        // GPS and GNSS are asked for each request anew
        assertFalse(Constance.openGps);
    }

    @Test
    public void noFixBeforeTheTimeoutGivesTheErrorLocType() {
        once("{locationTimeout:2}");
        // Idles 1900 ms, just under the 2 s timeout, and then 200 ms more to pass it.
        host.idle(1900);
        assertNull(host.lastCallback());
        host.idle(200);
        assertEquals(62, last().getIntValue("code"));
        assertEquals(62, last().getIntValue("loc_type"));
        // An error result carries no coordinates.
        assertFalse(last().containsKey("lat"));
    }

    @Test
    public void updatesAtTheIntervalInTheBackgroundUntilStopped() {
        // An interval of 2 means 2 s; isAllow asks for background location, which
        // grantForegroundThenBackground answers.
        host.call(M, "startUpdatingLocation", JSON.parseObject("{locationInterval:2, isAllow:true, reGeocode:true}"), UniHost.CALLBACK);
        grantForegroundThenBackground();
        host.giveFix(LAT, LNG, "network");
        host.idle(2000);
        host.giveFix(39.9082, 116.3925, "network");
        host.idle(2000);
        assertEquals(3, host.callbacks().size());
        assertEquals(161, last().getIntValue("loc_type"));
        // The second fix is expected after conversion from WGS84 to gcj02 and then to bd09.
        assertEquals(GpsUtils.gcj02_bd09(GpsUtils.wgs84_gcj02(39.9082, 116.3925)[0], GpsUtils.wgs84_gcj02(39.9082, 116.3925)[1])[0],
                last().getDoubleValue("lat"), 1e-6);
        assertEquals("北京市", last().getString("city"));
        // Exactly one notification, the foreground one, while updating.
        assertEquals(1, shadowOf(notifications()).size());
        assertEveryNotificationHasASmallIcon();

        host.call(M, "stopUpdatingLocation");
        // 4000 ms spans two intervals with no new callback, showing the client stopped.
        host.idle(4000);
        assertEquals(3, host.callbacks().size());
        assertEquals(0, shadowOf(notifications()).size());
        // the defaults are back for the next start
        assertEquals(10 * 1000, Constance.locationInterval);
        assertFalse(Constance.isNeedAddress);
    }

    @Test
    public void keepAliveBroadcastStartsTheServiceWhoseFixesReachTheCallback() {
        host.call(M, "keepAlive", JSON.parseObject("{locationInterval:2}"), UniHost.CALLBACK);
        grantForegroundThenBackground();
        host.giveFix(LAT, LNG, "network");
        // Permission alone starts nothing; the service starts only when the receiver gets a
        // broadcast.
        assertNull("nothing runs before a broadcast", host.lastCallback());

        host.broadcast(Intent.ACTION_TIME_TICK);
        // Taken after the first start so it can be checked as released after the stop.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        host.broadcast(Intent.ACTION_TIME_TICK);  // a second start command, as the restart alarm gives
        host.giveFix(LAT, LNG, "network");
        host.idle(2000);
        // Two results by now; the fix given before any broadcast produced none.
        assertEquals(2, host.callbacks().size());
        assertEquals(200, last().getIntValue("code"));
        assertEveryNotificationHasASmallIcon();

        host.call(M, "nonKeepAlive");
        // A fix after nonKeepAlive must not reach the callback.
        host.giveFix(LAT, LNG, "network");
        host.idle(4000);
        assertEquals(2, host.callbacks().size());
        // the service stopped with its locks released and no restart alarm left
        assertFalse(wakeLock.isHeld());
        // Both the lock from the first start and the latest one must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void stopActionLeavesNoLockOrAlarm() {
        Intent stop = new Intent(host.activity(), ForegroundService.class).setAction(ForegroundService.ACTION.STOPFOREGROUND_ACTION);
        // Built directly with the stop action, with no start command before it.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No wake lock is ever created on this path.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void deniedKeepAliveGivesTheErrorAndNonKeepAliveStillWorks() {
        host.call(M, "keepAlive", JSON.parseObject("{}"), UniHost.CALLBACK);
        host.answerPermissions(false);
        assertEquals(62, last().getIntValue("code"));
        // Must cope with no registered receiver and give no second callback.
        host.call(M, "nonKeepAlive");  // no receiver was registered
        assertEquals(1, host.callbacks().size());
    }

    @Test
    public void destroyedOnceLocationGivesNothing() {
        once("{locationTimeout:2}");
        host.call(M, "destoryOnceLocation");
        host.giveFix(LAT, LNG, "network");
        // 3000 ms passes the 2 s timeout, so neither the fix nor the timeout may answer after
        // destoryOnceLocation.
        host.idle(3000);
        assertNull(host.lastCallback());
    }

    @Test
    public void lineDistanceInMetres() {
        // 0.01 degree of latitude is about 1112 m
        double d = (double) host.call(M, "calculateLineDistance", 39.91, 116.40, 39.90, 116.40);
        assertEquals(1112, d, 2);
    }

    @Test
    public void conversionsGoThereAndBack() {
        JSONObject bd = (JSONObject) host.call(M, "gcj02ToBd09", 39.908823, 116.39747);
        JSONObject gcj = (JSONObject) host.call(M, "bd09ToGcj02", bd.getDouble("latitude"), bd.getDouble("longitude"));
        // The round trip must match to 1e-5 degrees, roughly a metre.
        assertEquals(39.908823, gcj.getDoubleValue("latitude"), 1e-5);
        assertEquals(116.39747, gcj.getDoubleValue("longitude"), 1e-5);
        bd = (JSONObject) host.call(M, "wgs84ToBd09", LAT, LNG);
        assertEquals(39.915119, bd.getDoubleValue("latitude"), 1e-5);
        JSONObject wgs = (JSONObject) host.call(M, "bd09ToWgs84", bd.getDouble("latitude"), bd.getDouble("longitude"));
        assertEquals(LNG, wgs.getDoubleValue("longitude"), 1e-5);
        wgs = (JSONObject) host.call(M, "gcj02ToWgs84", gcj.getDouble("latitude"), gcj.getDouble("longitude"));
        // The gcj02 to WGS84 result must equal GpsUtils.gcj02_wgs84_2 for the original point.
        assertEquals(GpsUtils.gcj02_wgs84_2(39.908823, 116.39747)[0], wgs.getDoubleValue("latitude"), 1e-6);
        // bd09ToBdmc hands the position back as given; bdmcToBd09 reads mercator metres (here those of 39.9, 116.4)
        assertEquals(39.9, ((JSONObject) host.call(M, "bd09ToBdmc", 39.9, 116.4)).getDoubleValue("latitude"), 0);
        JSONObject fromMc = (JSONObject) host.call(M, "bdmcToBd09", 4851421.175, 12957588.728);
        assertEquals(39.9, fromMc.getDoubleValue("latitude"), 1e-6);
        assertEquals(116.4, fromMc.getDoubleValue("longitude"), 1e-6);
    }

    @Test
    public void clearPathRemovesTheFileOrTellsItIsMissing() throws Exception {
        File snapshot = tmp.newFile("snapshot.png");
        host.call(M, "clearPath", snapshot.getPath(), UniHost.CALLBACK);
        assertFalse(snapshot.exists());
        assertEquals(true, last().get("result"));
        // The same path no longer exists, so the result is false.
        host.call(M, "clearPath", snapshot.getPath(), UniHost.CALLBACK);
        assertEquals(false, last().get("result"));
    }

    @Test
    public void deniedPermissionGivesTheErrorAndStartsNoLocation() {
        host.call(M, "startOnceLocationWithReGeocode", JSON.parseObject("{reGeocode:true}"), UniHost.CALLBACK);
        host.answerPermissions(false);
        host.giveFix(LAT, LNG, "network");
        // Waits 11 s after the denial; the one error callback stays the only one, showing no
        // location was started.
        host.idle(11000);
        assertEquals(1, host.callbacks().size());
        assertEquals(62, last().getIntValue("code"));
        assertEquals(62, last().getIntValue("loc_type"));
        assertFalse(last().containsKey("lat"));
    }

    @Test
    public void onceLocationWithoutReGeocodeHasNoAddress() {
        once("{reGeocode:true}");
        host.giveFix(LAT, LNG, "network");
        // A second request without reGeocode must not inherit the address setting of the first.
        once("{}");
        host.giveFix(LAT, LNG, "network");
        assertEquals(2, host.callbacks().size());
        assertEquals(200, last().getIntValue("code"));
        assertFalse(last().containsKey("city"));
    }
}
