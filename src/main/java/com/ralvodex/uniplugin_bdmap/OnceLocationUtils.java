/*
 * Runs a one-shot Baidu location request and passes the result to a uni-app script callback as
 * JSON. startOnceLocation stores the callback, builds or reuses a static LocationClientOption,
 * creates the LocationClient with the listener attached on first use, and restarts it. The SDK
 * then calls the listener, which converts the BDLocation with locationToJson and replies. All
 * state is static, so the process has one client, one option and one pending callback, and a new
 * request replaces the callback of any earlier one.
 */
package com.ralvodex.uniplugin_bdmap;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import lombok.SneakyThrows;

/**
 * 单次定位工具类
 */
public class OnceLocationUtils {
    public static LocationClient mLocationClient  = null;      // 定位SDK客户端
    /**
     * Only the latest caller's callback is kept, so a result that arrives after a second
     * startOnceLocation goes to the second caller.
     */
    private static UniJSCallback mCallback ;
    /**
     * Built on the first request and reused after that. The settings inside the null check are
     * fixed from then on, while the settings after it are reapplied on every request.
     */
    public static LocationClientOption locationClientOption; // option
    /**
     在定位结果回调中根据定位结果获取经纬度。
     */
    static BDAbstractLocationListener myLocationListener = new BDAbstractLocationListener() {

        // 定位结果回调
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 单次定位
            bdLocationConverObject(location);
        }
    };

    @SneakyThrows
    public static void startOnceLocation(UniJSCallback uniJSCallback ){
        mCallback = uniJSCallback;
        if (locationClientOption == null){
            locationClientOption = new LocationClientOption();

            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClientOption.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);// 设置首次定位以速度为准
            locationClientOption.setIsNeedAltitude(true);
            locationClientOption.setIgnoreKillProcess(true);
            locationClientOption.setIsNeedLocationDescribe(true);
        }

        // A scan span of 0 together with setOnceLocation(true) asks for a single fix rather than
        // periodic updates. These values are reapplied on each call, so the current Constance
        // values are used at request time.
        locationClientOption.setScanSpan(0);// 设置发起定位请求的间隔
        locationClientOption.setTimeOut(Constance.locationTimeout);   // 设置超时时间
        locationClientOption.setIsNeedAddress(Constance.isNeedAddress);
        locationClientOption.setOnceLocation(true);
        locationClientOption.setCoorType(Constance.coorType);  // 设置坐标系
        locationClientOption.setNeedNewVersionRgc(true);

        // Nothing here sets GPS back to false, so once a request has had openGps on, the reused
        // option keeps it on for later requests.
        if (Constance.openGps){
            locationClientOption.setOpenGps(true);  // 设置是否开启gps
        }

        // The client is created with the application context, and setLocOption and listener
        // registration happen only at that point. Later requests change the same option object
        // without passing it to the client again.
        if (mLocationClient == null){
            mLocationClient = new LocationClient(ReflectUtils.getApplicationContext());
            mLocationClient.setLocOption(locationClientOption);
            mLocationClient.registerLocationListener(myLocationListener);
        }
        // Stopping before starting restarts the client, which issues a fresh one-shot request even
        // if the previous one is still running.
        mLocationClient.stop();
        mLocationClient.start();
    }

    /**
     * Called from the listener for each result. It clears the Constance GPS and GNSS flags so a
     * later request must set them again, then replies with invokeAndKeepAlive, which leaves the
     * script callback usable for further results.
     */
    public static void bdLocationConverObject(BDLocation location){
        JSONObject jsonObject = locationToJson(location);
        Constance.openGps = false;
        Constance.openGnss = false;
        // If no request has stored a callback yet, the result is converted and then discarded.
        if (mCallback != null){
            mCallback.invokeAndKeepAlive(jsonObject);
        }

    }

    /**
     * The result JSON of one location, also used by LocationUtils for continuous and keep-alive
     * updates.
     */
    static JSONObject locationToJson(BDLocation location){
        JSONObject jsonObject = new JSONObject();
        int intCode = location.getLocType();
        // Only network, GPS and offline fixes count as located, and they report code 200. Any
        // other location type is passed through as the code itself, so a failed request returns
        // its raw type and no coordinates.
        boolean located = intCode == BDLocation.TypeNetWorkLocation || intCode == BDLocation.TypeGpsLocation || intCode == BDLocation.TypeOffLineLocation;
        jsonObject.put("code", located ? 200 : intCode);

        if (located) {
            jsonObject.put("lat", location.getLatitude());
            jsonObject.put("lng", location.getLongitude());
            jsonObject.put("msg", "定位成功");
            // Address fields appear only when Constance.isNeedAddress is on and the SDK returned
            // an address. locationDescribe falls back to an empty string.
            if (location.getAddress() != null &&  Constance.isNeedAddress){
                Address address = location.getAddress();
                jsonObject.put("province", address.province);
                jsonObject.put("country", address.country);
                jsonObject.put("city", address.city);
                jsonObject.put("cityCode", address.cityCode);
                jsonObject.put("district", address.district);
                jsonObject.put("countryCode", address.countryCode);
                jsonObject.put("locationDescribe", location.getLocationDescribe() != null ? location.getLocationDescribe() : "");
                jsonObject.put("street", address.street);
                jsonObject.put("town", address.town);
                jsonObject.put("streetNumber", address.streetNumber);
            }

            jsonObject.put("radius", location.getRadius());
            jsonObject.put("has_altitude", location.hasAltitude());
            jsonObject.put("has_speed", location.hasSpeed());
            jsonObject.put("has_radius", location.hasRadius());
            jsonObject.put("has_addr", location.hasAddr());
            jsonObject.put("direction", location.getDirection());
            jsonObject.put("speed", location.getSpeed());
            jsonObject.put("altitude", location.getAltitude());
        }

        // loc_type and its description are added in every case, so callers can still read the raw
        // type after code has been mapped to 200.
        jsonObject.put("loc_type",intCode);
        jsonObject.put("loc_type_description",location.getLocTypeDescription());
        return jsonObject;
    }

    /**
     * Stops the client and forgets it, but keeps the option object and the stored callback. The
     * next startOnceLocation therefore creates a new client, applies the option and registers the
     * listener again.
     */
    public static void destory(){
        if (mLocationClient != null){
            mLocationClient.stop();
            mLocationClient = null;
        }
    }
}
