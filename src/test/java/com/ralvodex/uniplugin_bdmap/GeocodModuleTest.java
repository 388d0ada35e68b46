/*
 * Calls GeocodModule through a UniHost by module and method name, then reads the JSONObject handed
 * to the most recent callback. The tests cover forward and reverse geocoding, a coder that is
 * destroyed and then used again, inputs that produce no reply, and a reverse lookup that fails.
 * Every test gets its own host, because JUnit builds a new test object for each one.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class GeocodModuleTest {
    private final UniHost host = UniHost.start();

    private JSONObject reply() {
        return (JSONObject) host.lastCallback();
    }

    @Test
    public void geocodeFindsTheAddressInTheCity() {
        host.call("GeocodModule", "geoCodeWithAddress", "北京", "北京市东城区景山前街4号", UniHost.CALLBACK);
        assertEquals(200, reply().getIntValue("code"));
        // Coordinates are compared to within 1e-6 degrees, not exactly.
        assertEquals(39.924091, reply().getDoubleValue("lat"), 1e-6);
        assertEquals(116.403414, reply().getDoubleValue("lng"), 1e-6);
    }

    @Test
    public void reverseGeocodeDescribesTheNearestPlaceAndWhatIsAround() {
        host.call("GeocodModule", "reverseGeoCodeWithLatLng", 39.9228, 116.4036, UniHost.CALLBACK);
        assertEquals(200, reply().getIntValue("code"));
        assertEquals("北京市东城区景山前街4号", reply().getString("address"));
        assertEquals(131, reply().getIntValue("adCode"));
        assertEquals("故宫博物院", reply().getJSONArray("poiList").getJSONObject(0).getString("name"));
        assertEquals("天安门", reply().getJSONArray("poiList").getJSONObject(1).getString("name"));
        assertEquals("景山前街", reply().getJSONArray("roads").getJSONObject(0).getString("name"));
    }

    @Test
    public void destroyedCoderIsMadeAgainByTheNextRequest() {
        host.call("GeocodModule", "geoCodeWithAddress", "上海", "世纪大道1号", UniHost.CALLBACK);
        host.call("GeocodModule", "destroyGeoCode");
        host.call("GeocodModule", "geoCodeWithAddress", "上海", "世纪大道1号", UniHost.CALLBACK);
        // Two callbacks means both geocode requests were answered, so destroyGeoCode does not
        // block the request made after it.
        assertEquals(2, host.callbacks().size());
        assertEquals(31.245414, reply().getDoubleValue("lat"), 1e-6);
    }

    @Test
    public void unknownAddressAndBlankInputGetNoReply() {
        host.call("GeocodModule", "geoCodeWithAddress", "北京", "不存在路99号", UniHost.CALLBACK);
        // An empty city with an otherwise known address is expected to produce no reply at all.
        host.call("GeocodModule", "geoCodeWithAddress", "", "景山前街4号", UniHost.CALLBACK);
        assertTrue(host.callbacks().isEmpty());
    }

    @Test
    public void reverseGeocodeWithNothingThereRepliesWithTheError() {
        host.call("GeocodModule", "reverseGeoCodeWithLatLng", 0.0, 0.0, UniHost.CALLBACK);
        // The code is compared through toString, so the check passes whether the reply holds it as
        // a string or as another object.
        assertEquals("RESULT_NOT_FOUND", reply().get("code").toString());
        assertEquals("未检索到结果", reply().getString("msg"));
        ((GeocodModule) host.module("GeocodModule")).listener.onGetReverseGeoCodeResult(null);  // the SDK gives no result
        // The null result passed to the listener just above still produces a second reply, and
        // that reply carries the same not-found code.
        assertEquals(2, host.callbacks().size());
        assertEquals("RESULT_NOT_FOUND", reply().get("code").toString());
    }
}
