/*
 * Checks the POI search module by calling its methods by name through a UniHost and reading the
 * JSON each call hands to the callback. A successful reply carries code 200 and a result array. A
 * lookup that fails replies with an error code and a message instead. Cases that must get no reply
 * count host.callbacks(), because reply() would still show an older callback.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class PoiModuleTest {
    private static final String GUGONG = "c9b1d7e8f0a2b3c4d5e6f708";
    private final UniHost host = UniHost.start();

    /**
     * Reads the newest callback on every call, so assertions that call it again read the same
     * reply.
     */
    private JSONObject reply() {
        return (JSONObject) host.lastCallback();
    }

    /**
     * Fails the test unless the newest reply has code 200, and only then returns its result array.
     */
    private JSONArray result() {
        assertEquals(200, reply().getIntValue("code"));
        return reply().getJSONArray("result");
    }

    @Test
    public void suggestionsOfTheCityWithTheirChildren() {
        host.call("PoiModule", "requestSuggestion", "北京", "北京", UniHost.CALLBACK);
        assertEquals(2, result().size());
        assertEquals("北京站", result().getJSONObject(0).getString("key"));
        assertEquals("进站口", result().getJSONObject(0).getJSONArray("poiChildrenInfoList").getJSONObject(0).getString("showName"));
        assertEquals("北京西站", result().getJSONObject(1).getString("key"));
        host.call("PoiModule", "requestSuggestion", "北京", "不存在", UniHost.CALLBACK);
        assertEquals(1, host.callbacks().size());  // nothing found: no reply
    }

    @Test
    public void nearbyKeepsToTheRadiusAndPages() {
        // lat, lng and radius are accepted as numbers here and as strings in the second call.
        host.call("PoiModule", "searchNearby", JSON.parseObject("{lat:39.914,lng:116.41,keyword:'美食',radius:2000}"), UniHost.CALLBACK);
        assertEquals(3, result().size());
        assertEquals("星巴克(王府井店)", result().getJSONObject(0).getString("name"));
        // pageNum counts from zero. The search finds three results, and a page of two at index 1
        // holds only the third.
        host.call("PoiModule", "searchNearby",
                JSON.parseObject("{lat:'39.914',lng:'116.41',keyword:'美食',radius:'2000',pageNum:1,pageCapacity:2}"), UniHost.CALLBACK);
        assertEquals(1, result().size());
        assertEquals("星巴克(前门大街店)", result().getJSONObject(0).getString("name"));
    }

    @Test
    public void inCityKeepsToTheTag() {
        host.call("PoiModule", "searchInCity", JSON.parseObject("{city:'北京',keyword:'北京',tag:'火车站'}"), UniHost.CALLBACK);
        assertEquals(2, result().size());
        assertEquals("北京站", result().getJSONObject(0).getString("name"));
        host.call("PoiModule", "searchInCity", JSON.parseObject("{city:'北京',keyword:'北京',tag:'美食'}"), UniHost.CALLBACK);
        assertEquals(1, host.callbacks().size());  // nothing found: no reply
    }

    @Test
    public void detailByUid() {
        host.call("PoiModule", "searchPoiDetail", GUGONG, UniHost.CALLBACK);
        JSONObject detail = result().getJSONObject(0);
        assertEquals("北京市东城区景山前街4号", detail.getString("address"));
        assertEquals(110101, detail.getIntValue("adCode"));
        assertEquals(4210, detail.getIntValue("commentNum"));
        assertEquals("午门", detail.getJSONArray("poiChildrenInfoList").getJSONObject(0).getString("showName"));
    }

    @Test
    public void destroyedSearchersAreMadeAgainByTheNextRequest() {
        // Two searchers answer before destroy and again after it, four callbacks in all, so a
        // request after destroy has to build its searcher again.
        host.call("PoiModule", "requestSuggestion", "北京", "北京", UniHost.CALLBACK);
        host.call("PoiModule", "searchPoiDetail", GUGONG, UniHost.CALLBACK);
        host.call("PoiModule", "destroy");
        host.call("PoiModule", "requestSuggestion", "北京", "北京", UniHost.CALLBACK);
        host.call("PoiModule", "searchPoiDetail", GUGONG, UniHost.CALLBACK);
        assertEquals(4, host.callbacks().size());
    }

    @Test
    public void unknownUidRepliesWithTheError() {
        host.call("PoiModule", "searchPoiDetail", "000000000000000000000000", UniHost.CALLBACK);
        // Unlike the numeric 200, this error code is read as an object and compared as text.
        assertEquals("RESULT_NOT_FOUND", reply().get("code").toString());
        assertEquals("未检索到结果", reply().getString("msg"));
    }

    @Test
    public void blankRequestsGetNoReply() {
        // Each of these calls leaves its keyword or uid empty, and the test expects none of them
        // to reach the callback.
        host.call("PoiModule", "requestSuggestion", "北京", "", UniHost.CALLBACK);
        host.call("PoiModule", "searchNearby", JSON.parseObject("{lat:39.914,lng:116.41,keyword:''}"), UniHost.CALLBACK);
        host.call("PoiModule", "searchPoiDetail", "", UniHost.CALLBACK);
        assertTrue(host.callbacks().isEmpty());
    }
}
