/*
 * Lets uni-app script run Baidu geocoding: a city plus an address becomes coordinates, and
 * coordinates become an address with nearby POIs and roads. Both requests go through one GeoCoder,
 * built on first use, and one shared listener. Each request saves its script callback in a field,
 * and the listener reads that field when the result arrives. Replies use invokeAndKeepAlive, so
 * the callback stays usable for later replies. destroyGeoCode frees the coder until the next
 * request builds another.
 */
package com.ralvodex.uniplugin_bdmap;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class GeocodModule extends UniModule {

    private GeoCoder mCoder;
    /**
     * Holds the forward-lookup callback. A newer geoCodeWithAddress call overwrites it, so a
     * result still pending for an earlier call goes to the newer callback.
     */
    private UniJSCallback mGecodCall;

    /**
     * Kept apart from the forward callback so that one request of each kind can be pending at
     * once.
     */
    private UniJSCallback mReverseGecodCall;

    @UniJSMethod
    public void geoCodeWithAddress(String city, String address, final UniJSCallback call) {
        // A null or empty city or address returns before any lookup starts, and the callback is
        // never invoked for that call.
        if (address == null || TextUtils.isEmpty(address) || city == null || TextUtils.isEmpty(city)) {
            return;
        }
        mGecodCall = call;
        config();
        // Set on every request, not only when the coder is created, so a coder rebuilt after
        // destroyGeoCode still reports to this listener.
        mCoder.setOnGetGeoCodeResultListener(listener);
        mCoder.geocode(new GeoCodeOption().city(city).address(address));
    }

    @UniJSMethod
    public void reverseGeoCodeWithLatLng(double lat, double lng, final UniJSCallback call) {
        mReverseGecodCall = call;
        config();
        mCoder.setOnGetGeoCodeResultListener(listener);
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)).newVersion(1));
    }

    private void config() {
        if (mCoder == null) {
            mCoder = GeoCoder.newInstance();
        }
    }

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

            JSONObject jsonObject = new JSONObject();
            // With no result or no location, nothing is sent, so the script gets no reply for that
            // request.
            if (result == null || result.getLocation() == null) {
            } else {
                // Success replies with code 200 plus lat and lng. Any other outcome replies with
                // the SDK's ERRORNO value as code, e.g. RESULT_NOT_FOUND.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    double lat = result.getLocation().latitude;
                    double lng = result.getLocation().longitude;
                    if (mGecodCall != null) {
                        jsonObject.put("code", 200);
                        jsonObject.put("msg", "地理编码成功");
                        jsonObject.put("lat", lat);
                        jsonObject.put("lng", lng);
                        mGecodCall.invokeAndKeepAlive(jsonObject);
                    }
                } else {
                    if (mGecodCall != null) {
                        jsonObject.put("code", result.error);
                        jsonObject.put("msg", "未检索到结果");
                        mGecodCall.invokeAndKeepAlive(jsonObject);
                    }
                }
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            JSONObject jsonObject = new JSONObject();
            // Failures reply and stop here, so only an error-free result reaches the field copying
            // below.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                if (mReverseGecodCall != null) {
                    // No result at all reads as nothing found.
                    jsonObject.put("code", result == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : result.error);
                    jsonObject.put("msg", "未检索到结果");
                    mReverseGecodCall.invokeAndKeepAlive(jsonObject);
                }
                return;
            }

            String address = result.getAddress();
            int cityCode = result.getCityCode();
            if (mReverseGecodCall != null) {
                jsonObject.put("code", 200);
                jsonObject.put("msg", "逆地理编码成功");
                jsonObject.put("address", address);
                // The adCode key carries the result's city code.
                jsonObject.put("adCode", cityCode);
                jsonObject.put("sematicDescription", result.getSematicDescription());
                jsonObject.put("businessCircle", result.getBusinessCircle());

                // poiList and roads are added only when the SDK supplied those lists, so script
                // must treat both keys as optional.
                if (result.getPoiList() != null) {
                    List<JSONObject> poiList = new ArrayList<>();
                    for (PoiInfo poiInfo : result.getPoiList()) { // 返回附近poi列表
                        poiList.add(poiInfoToJsonObject(poiInfo));
                    }
                    jsonObject.put("poiList", poiList);
                }

                if (result.getRoadInfoList() != null) {
                    List<JSONObject> roadList = new ArrayList<>();
                    for (ReverseGeoCodeResult.RoadInfo roadInfo : result.getRoadInfoList()) { // 返回附近包含的道路
                        roadList.add(roadInfoToJsonObject(roadInfo));
                    }
                    jsonObject.put("roads", roadList);
                }
                mReverseGecodCall.invokeAndKeepAlive(jsonObject);
            }
        }
    };

    private JSONObject roadInfoToJsonObject(ReverseGeoCodeResult.RoadInfo roadInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", roadInfo.name);
        jsonObject.put("distance", roadInfo.distance);
        return jsonObject;
    }

    private JSONObject poiInfoToJsonObject(PoiInfo poiInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("address", poiInfo.getAddress());
        jsonObject.put("city", poiInfo.getCity());
        jsonObject.put("area", poiInfo.getArea());
        jsonObject.put("name", poiInfo.getName());
        jsonObject.put("phoneNum", poiInfo.getPhoneNum());
        jsonObject.put("uid", poiInfo.getUid());
        jsonObject.put("province", poiInfo.getProvince());
        jsonObject.put("streetId", poiInfo.getStreetId());
        // A POI without a location gets no lat or lng keys. The other keys are always written,
        // with whatever their getters return.
        if (poiInfo.getLocation() != null) {
            jsonObject.put("lat", poiInfo.getLocation().latitude);
            jsonObject.put("lng", poiInfo.getLocation().longitude);
        }
        return jsonObject;
    }

    @UniJSMethod
    public void destroyGeoCode() {
        // The field is cleared after destroy so that config builds a fresh coder rather than
        // reusing the destroyed one.
        if (mCoder != null) {
            mCoder.destroy();
            mCoder = null;
        }
    }
}
