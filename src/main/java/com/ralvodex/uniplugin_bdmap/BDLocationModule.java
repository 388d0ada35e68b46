/*
 * Exposes location, coordinate-conversion and path calls to the uni-app JavaScript side. Options
 * go into the static fields of Constance, and the work is handed to LocationUtils,
 * OnceLocationUtils, GpsUtils and MapUtils. The single-fix, continuous and keep-alive entry points
 * each set the mode flags isOnce, startLocation and enableBackgroundLocation, then call
 * checkCoarseLocationPermission. When the permission result arrives later,
 * onRequestPermissionsResult uses those flags and the request code to choose what to start or
 * which callback gets a denial. The latest entry point's flags therefore decide the path, and
 * stopUpdatingLocation and nonKeepAlive reset them.
 */
package com.ralvodex.uniplugin_bdmap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BDLocationModule extends UniModule {

    /**
     * Its client, option and callback fields are read and cleared directly by stopUpdatingLocation
     * and onRequestPermissionsResult, so those fields are shared state between this module and
     * LocationUtils.
     */
    private final LocationUtils locationUtils = LocationUtils.init();
    /**
     * Cleared and refilled on every permission check; it holds only the permissions for the
     * request being sent.
     */
    private List<String> mPermissionList = new ArrayList<>();
    private KeepReceiver keepReceiver;
    private IntentFilter intentFilterAlive;
    /** True while keepReceiver is registered, so nonKeepAlive unregisters only a registered receiver. */
    private boolean isRegisterReceiver = false;
    /**
     * Background mode. It selects BACKGROUND_REQUEST_CODE and, on Android 10 and later, adds
     * background location to the request.
     */
    boolean enableBackgroundLocation = false;
    /**
     * Set true by the single-fix and continuous starts and false by keepAlive. In a background
     * result it chooses a start with a notification over registering keepReceiver.
     */
    Boolean startLocation = false;
    /**
     * The two request codes tell onRequestPermissionsResult which mode asked. Background mode
     * always uses 3333, whatever permissions the list holds.
     */
    final int BACKGROUND_REQUEST_CODE = 3333;
    final int REQUEST_CODE = 22222;
    /**
     * Kept for the pending single fix until the permission result either starts the fix with it or
     * reports a denial to it.
     */
    private UniJSCallback onceCallback;
    /**
     * On REQUEST_CODE this chooses OnceLocationUtils (true) over continuous LocationUtils (false).
     * It starts true, and stopUpdatingLocation sets it back to true.
     */
    private boolean isOnce = true;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Fetched once in buildNotification and then reused. isCreateChannel keeps the channel from
     * being created a second time.
     */
    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;

    /** 设置定位坐标类型 gcj02|bd09|bd09ll */
    @UniJSMethod
    public void setLocationCoorType(String type) {
        // Null or empty leaves the current type unchanged. Any other value that is not gcj02 or
        // bd09 falls back, so "wgs84" becomes "bd09ll".
        if (type != null && !TextUtils.isEmpty(type)) {
            if (type.equals("gcj02")) {
                Constance.coorType="gcj02";

            } else if(type.equals("bd09")){
                Constance.coorType="bd09";

            }else{
                Constance.coorType="bd09ll";

            }
        }
    }

    /**
     * 设置百度地图坐标系类型
     * 参数值:BMK_COORDTYPE_COMMON|BMK_COORDTYPE_BD09LL
     * */
    @UniJSMethod(uiThread = true)
    public void setCoordinateTypeUsedInBaiduMapSDK(String type,UniJSCallback callback) {
        // Only the exact string BMK_COORDTYPE_COMMON selects GCJ02. Null or any other value
        // selects BD09LL.
        if (type != null && type.equals("BMK_COORDTYPE_COMMON")) {
            SDKInitializer.setCoordType(CoordType.GCJ02);
        } else {
            SDKInitializer.setCoordType(CoordType.BD09LL);
        }
        JSONObject result=new JSONObject();
        result.put("result",true);
        // Success is always reported. invokeAndKeepAlive leaves the JS callback usable for later
        // invocations.
        callback.invokeAndKeepAlive(result);

    }

    /** 单次定位-开启定位
     * 参数值
     *   reGeocode */
    @UniJSMethod
    public void startOnceLocationWithReGeocode(JSONObject object, UniJSCallback callback) {
        startLocation = true;
        isOnce = true;
        enableBackgroundLocation = false;
        // The caller gives seconds and the value is stored in milliseconds, so 3 becomes 3000.
        // When the key is absent the timeout is 10000, not Constance's 5000 default.
        if (object.containsKey("locationTimeout")) {
            Constance.locationTimeout = object.getIntValue("locationTimeout") * 1000;
        } else {
            Constance.locationTimeout = 10 * 1000;
        }
        // Every flag is reset when its key is absent, so a single fix never inherits reGeocode,
        // GPS or GNSS options from an earlier call.
        if (object.containsKey("reGeocode")) {
            if (object.getBooleanValue("reGeocode")) {
                Constance.isNeedAddress = true;
            } else {
                Constance.isNeedAddress = false;
            }
        } else {
            Constance.isNeedAddress = false;
        }
        if (object.containsKey("openGps")) {
            if (object.getBooleanValue("openGps")) {
                Constance.openGps = true;
            } else {
                Constance.openGps = false;
            }
        } else {
            Constance.openGps = false;
        }
        if (object.containsKey("openGnss")) {
            if (object.getBooleanValue("openGnss")) {
                Constance.openGnss = true;
            } else {
                Constance.openGnss = false;
            }
        } else {
            Constance.openGnss = false;
        }
        // Stored rather than used here, because the fix starts only in onRequestPermissionsResult
        // once permission comes back.
        onceCallback = callback;
        checkCoarseLocationPermission();
    }

    /** 开始定位 */
    @UniJSMethod
    public void startUpdatingLocation(JSONObject object, UniJSCallback callback) {
        startLocation = true;
        isOnce = false;
        // Unlike the single fix, an absent timeout or interval keeps its current value from any
        // earlier call until stopUpdatingLocation restores the defaults.
        if (object.containsKey("locationTimeout")) {
            Constance.locationTimeout = object.getIntValue("locationTimeout") * 1000;
        }
        if (object.containsKey("locationInterval")) {
            Constance.locationInterval = object.getIntValue("locationInterval") * 1000;
        }
        // isAllow turns on background mode. The permission request then uses
        // BACKGROUND_REQUEST_CODE, and a granted result starts with a notification.
        if (object.containsKey("isAllow")) {
            if (object.getBooleanValue("isAllow")) {
                enableBackgroundLocation = true;
            } else {
                enableBackgroundLocation = false;
            }
        } else {
            enableBackgroundLocation = false;
        }

        // reGeocode can only switch address lookup on. False or absent leaves whatever an earlier
        // call set.
        if (object.containsKey("reGeocode")) {
            if (object.getBooleanValue("reGeocode")) {
                Constance.isNeedAddress = true;
            }
        }
        if (object.containsKey("openGps")) {
            if (object.getBooleanValue("openGps")) {
                Constance.openGps = true;
            } else {
                Constance.openGps = false;
            }
        } else {
            Constance.openGps = false;
        }
        if (object.containsKey("openGnss")) {
            if (object.getBooleanValue("openGnss")) {
                Constance.openGnss = true;
            } else {
                Constance.openGnss = false;
            }
        } else {
            Constance.openGnss = false;
        }
        // The callback goes to locationUtils before permission is asked. The
        // locationUtils.startLocation call itself is made later, in onRequestPermissionsResult.
        locationUtils.startUpdatingLocation( null,callback);
        checkCoarseLocationPermission();
    }

    /** 暂停定位 */
    @UniJSMethod
    public void stopUpdatingLocation() {

        // When no client exists, nothing here runs and only isOnce is reset below. The Constance
        // defaults are therefore restored only if a client was running.
        if (locationUtils.mLocationClient != null) {
            locationUtils.mLocationClient.disableLocInForeground(true);
            locationUtils.mLocationClient.stop();
            locationUtils.locationClientOption = null;
            locationUtils.mLocationClient = null;
            locationUtils.updateCallback = null;//清空局部变量的回调函数
            locationUtils.mKeepLiveLocalCallback = null;
            //重置定位开关的各项默认值
            Constance.locationInterval = 10 * 1000;
            Constance.locationTimeout = 5 * 1000;
            Constance.isNeedAddress = false;
            Constance.openGps = false;

            enableBackgroundLocation = false;
            startLocation = false;
        }
        // Set whether or not a client existed, so the next REQUEST_CODE result defaults to a
        // single fix.
        isOnce = true;

    }

    /** 销毁单次定位 */
    @UniJSMethod
    public void destoryOnceLocation() {
        OnceLocationUtils.destory();
    }

    /** 计算两点之间的直线距离 米 */
    @UniJSMethod(uiThread = false)
    public double calculateLineDistance(Double lat2, Double lng2, Double lat1, Double lng1) {
        // The arguments take the second point first, as (lat2, lng2, lat1, lng1). Distance is
        // symmetric, so swapped pairs give the same meters.
        LatLng latLng1 = new LatLng(lat1, lng1);
        LatLng latLng2 = new LatLng(lat2, lng2);
        return DistanceUtil.getDistance(latLng2, latLng1);
    }

    /** 坐标gcj02转bd09 */
    @UniJSMethod(uiThread = false)
    public JSONObject gcj02ToBd09(Double latitude, Double longitude) {
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        // COMMON is the SDK's input type for gcj02 coordinates. convert() returns the point in
        // bd09ll.
        coordinateConverter.from(CoordinateConverter.CoordType.COMMON);
        coordinateConverter.coord(new LatLng(latitude, longitude));
        LatLng convertLatLng = coordinateConverter.convert();
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标wgs84转bd09 */
    @UniJSMethod(uiThread = false)
    public JSONObject wgs84ToBd09(Double latitude, Double longitude) {
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        // The GPS input type means wgs84 coordinates, converted to bd09ll.
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
        coordinateConverter.coord(new LatLng(latitude, longitude));
        LatLng convertLatLng = coordinateConverter.convert();
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标bd09转wgs84 */
    @UniJSMethod(uiThread = false)
    public JSONObject bd09ToWgs84(Double latitude, Double longitude) {
        // The returned array is read as latitude in objs[0] and longitude in objs[1].
        double[] objs = GpsUtils.bd09_wgs84(latitude, longitude);
        LatLng convertLatLng = new LatLng(objs[0], objs[1]);
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标gcj02转wgs84 */
    @UniJSMethod(uiThread = false)
    public JSONObject gcj02ToWgs84(Double latitude, Double longitude) {
        double[] objs = GpsUtils.gcj02_wgs84_2(latitude, longitude);
        LatLng convertLatLng = new LatLng(objs[0], objs[1]);
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标bd09转gcj02 */
    @UniJSMethod(uiThread = false)
    public JSONObject bd09ToGcj02(Double latitude, Double longitude) {
        double[] objs = GpsUtils.bd09_gcj02(latitude, longitude);
        LatLng convertLatLng = new LatLng(objs[0], objs[1]);
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标bd09转Bdmc，原样返回传入的坐标 */
    @UniJSMethod(uiThread = false)
    public JSONObject bd09ToBdmc(Double latitude, Double longitude) {
        LatLng convertLatLng = new LatLng(latitude, longitude);
        return latlngToJsonobject(convertLatLng);
    }

    /** 坐标bdmc转bd09 */
    @UniJSMethod(uiThread = false)
    public JSONObject bdmcToBd09(Double latitude, Double longitude) {
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        // With BD09MC, the Mercator x/y values ride in the LatLng fields, and convert() yields
        // bd09ll degrees.
        coordinateConverter.from(CoordinateConverter.CoordType.BD09MC);
        coordinateConverter.coord(new LatLng(latitude, longitude));
        LatLng convertLatLng = coordinateConverter.convert();
        return latlngToJsonobject(convertLatLng);
    }

    /**
     * Builds the common result shape for every conversion: an object with double latitude and
     * longitude.
     */
    private JSONObject latlngToJsonobject(LatLng latLng) {
        JSONObject data = new JSONObject();
        data.put("latitude", latLng.latitude);
        data.put("longitude", latLng.longitude);
        return data;

    }

    /** 开启保活定位 */
    @UniJSMethod(uiThread = true)
    public void keepAlive(JSONObject object, UniJSCallback jsCallback) {
        // Runs only with a live SDK instance and only while keepReceiver is null. Repeat calls do
        // nothing until nonKeepAlive clears it.
        if (mUniSDKInstance != null) {
            if (keepReceiver == null) {
                // Null options leave interval and GPS settings as they are. Present options reset
                // an absent openGps or openGnss to false.
                if (object != null) {
                    if (object.containsKey("locationInterval")) {
                        Constance.locationInterval = object.getIntValue("locationInterval") * 1000;
                    }
                    if (object.containsKey("openGps")) {
                        if (object.getBooleanValue("openGps")) {
                            Constance.openGps = true;
                        } else {
                            Constance.openGps = false;
                        }
                    } else {
                        Constance.openGps = false;
                    }
                    if (object.containsKey("openGnss")) {
                        if (object.getBooleanValue("openGnss")) {
                            Constance.openGnss = true;
                        } else {
                            Constance.openGnss = false;
                        }
                    } else {
                        Constance.openGnss = false;
                    }
                }
                // Called after the Constance fields are written, so these calls see the new
                // interval and GPS values.
                locationUtils.setLocalIntervalTime();
                locationUtils.setOpenGps();
                locationUtils.keepAliveLocation(jsCallback);
                // startLocation false together with enableBackgroundLocation true is keep-alive
                // mode. A granted background result then registers keepReceiver instead of
                // starting with a notification.
                startLocation = false;
                enableBackgroundLocation = true;
                keepReceiver = new KeepReceiver();
                // The filter is only used once permission is granted and the receiver is
                // registered. If permission is refused, nothing is registered.
                intentFilterAlive = new IntentFilter();
                intentFilterAlive.addAction(Intent.ACTION_TIME_CHANGED);
                intentFilterAlive.addAction(Intent.ACTION_DATE_CHANGED);
                intentFilterAlive.addAction(Intent.ACTION_TIME_TICK);
                intentFilterAlive.addAction("android.media.RINGER_MODE_CHANGED");
                intentFilterAlive.addAction("android.intent.action.USER_PRESENT");
                intentFilterAlive.addAction("android.intent.action.BOOT_COMPLETED");
                intentFilterAlive.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilterAlive.addAction("android.intent.category.LAUNCHER");
                checkCoarseLocationPermission();
            }
        }
    }

    /** 暂停保活定位 */
    @UniJSMethod(uiThread = true)
    public void nonKeepAlive() {
        if (mUniSDKInstance != null) {
            // The location client is stopped and cleared before the receiver and service are torn
            // down.
            stopUpdatingLocation();
            if (isRegisterReceiver) {
                mUniSDKInstance.getContext().unregisterReceiver(keepReceiver);
                isRegisterReceiver = false;
                // The service its broadcasts started stops too; it releases its locks and alarm when destroyed.
                mUniSDKInstance.getContext().stopService(new Intent(mUniSDKInstance.getContext(), ForegroundService.class));
            }
            // Cleared even if the receiver was never registered, so a later keepAlive can set
            // everything up again.
            keepReceiver = null;
            startLocation = false;
        }
    }

    /**
     * 清除路径
     * @param path
     * @param callback
     */
    @UniJSMethod
    public void clearPath(String path, UniJSCallback callback) {
        // Passes the path and callback to MapUtils unchanged.
        MapUtils.clearPath(path, callback);

    }

    /**
     * A request is always made. Background location is asked only in background mode on Android
     * 10 (Q) and later: with fine and coarse location on Q, and from Android 11 (R) in a request of
     * its own once fine location is granted, as R ignores a request that mixes them.
     */
    public void checkCoarseLocationPermission() {

        // Starts from fine plus coarse on every call, so earlier requests leave nothing behind in
        // the list.
        mPermissionList.clear();
        mPermissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        mPermissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (enableBackgroundLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mPermissionList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            } else if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // On R and later, once fine is granted, the list is replaced so that background
                // location is asked alone.
                mPermissionList.clear();
                mPermissionList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        if (mPermissionList.size() > 0) {
            // Background mode uses code 3333 even below Android 10, where only fine and coarse are
            // asked. For example, SDK 28 with isAllow true requests two permissions under 3333.
            // The cast requires the instance context to be an Activity.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext() ,mPermissionList.toArray(new String[]{})  , enableBackgroundLocation ? BACKGROUND_REQUEST_CODE : REQUEST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        // A single denied entry stops everything below and gives the waiting callback the error
        // result. An empty result array counts as all granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = true;
                break;
            }
        }
        if (!hasPermissionDismiss) { //如果都有权限
            // REQUEST_CODE means foreground mode: a single fix when isOnce is true, otherwise
            // continuous updates with no notification.
            if (requestCode == REQUEST_CODE) {
                if (isOnce) {
                    OnceLocationUtils.startOnceLocation(onceCallback);
                } else {
                    locationUtils.startLocation(null);
                }
            } else if (requestCode == BACKGROUND_REQUEST_CODE) {
                //后台权限
                if (enableBackgroundLocation) {
                    // Continuous updates in background mode run with a notification. Keep-alive
                    // mode (startLocation false) registers the receiver instead. From R, the
                    // foreground grant is first followed by the request for background location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Arrays.asList(permission).contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // For example, on Android 12 the first request is fine plus coarse under
                        // 3333. Once granted, the permission array contains fine, so this call
                        // asks for background alone. Its result lacks fine and falls through to
                        // the start or the receiver.
                        checkCoarseLocationPermission();
                    } else if (startLocation) {
                        // Continuous updates with isAllow start with the notification from
                        // buildNotification.
                        locationUtils.startLocation(buildNotification());
                    } else {
                        mUniSDKInstance.getContext().registerReceiver(keepReceiver, intentFilterAlive);
                        isRegisterReceiver = true;
                    }
                } else {
                    // Reached only if background mode was switched off between sending the request
                    // and getting its result.
                    if (startLocation) {
                        locationUtils.startLocation(null);                    }
                }
            }
        } else if (requestCode == REQUEST_CODE || requestCode == BACKGROUND_REQUEST_CODE) {
            // The same shape as a failed fix: single fix, continuous updates or keep-alive.
            JSONObject error = new JSONObject();
            error.put("code", BDLocation.TypeCriteriaException);
            error.put("loc_type", BDLocation.TypeCriteriaException);
            error.put("loc_type_description", "定位失败：未授予定位权限");
            // A denied single fix (22222 with isOnce) goes to onceCallback. Any other denial goes
            // to updateCallback while startLocation is true, otherwise to the keep-alive callback.
            UniJSCallback callback = requestCode == REQUEST_CODE && isOnce ? onceCallback : startLocation ? locationUtils.updateCallback : locationUtils.mKeepLiveLocalCallback;
            // Nothing is reported when the chosen callback is null, for example after
            // stopUpdatingLocation has cleared the LocationUtils callbacks.
            if (callback != null) {
                callback.invokeAndKeepAlive(error);
            }
        }
    }

    private Notification buildNotification() {
        // Only called for continuous background updates. The instance context must be an Activity
        // for this cast.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The app's package name serves as the channel id.
            String channelId = activity.getPackageName();
            // The channel is created once per module instance. Later notifications reuse it
            // through isCreateChannel.
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(ReflectUtils.getApplicationContext(), channelId);
        } else {
            // Before Android O, builders take no channel id.
            builder = new Notification.Builder(ReflectUtils.getApplicationContext());
        }

        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("正在进行后台定位")
                .setContentText("后台定位通知")
                .setWhen(System.currentTimeMillis());
        // Built and returned for locationUtils.startLocation; it is not posted here.
        return builder.build();
    }
}
