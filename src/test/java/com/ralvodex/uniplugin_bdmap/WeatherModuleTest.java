/*
 * Calls the weather search module and checks its JSON replies. Success gives code "200" with a
 * location and weather sections, and an error gives code "400" with a message. Queries go by
 * districtID or latLng, dataType limits which sections come back, and serverType with languageType
 * select the abroad server and English.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unihost.UniHost;

@RunWith(RobolectricTestRunner.class)
public class WeatherModuleTest {
    /**
     * Section keys in the order of dataType 1 to 5.
     */
    private static final String[] SECTIONS = {"realTimeWeather", "forecasts", "forecastHours", "lifeIndexes", "weatherAlerts"};
    private final UniHost host = UniHost.start();

    /**
     * Returns whatever callback is newest after the call.
     */
    private JSONObject weather(String options) {
        host.call("WeatherModule", "weatherSearch", JSON.parseObject(options), UniHost.CALLBACK);
        return (JSONObject) host.lastCallback();
    }

    @Test
    public void weatherOfADistrictById() {
        JSONObject w = weather("{districtID:'110101'}");
        assertEquals("200", w.getString("code"));
        assertEquals("东城区", w.getJSONObject("location").getString("district_name"));
        assertEquals(27, w.getJSONObject("realTimeWeather").getIntValue("temperature"));
        assertEquals(3, w.getJSONArray("forecasts").size());
        assertEquals("蓝色", w.getJSONArray("weatherAlerts").getJSONObject(0).getString("level"));
        for (String section : SECTIONS) assertTrue(section, w.containsKey(section));
    }

    @Test
    public void eachDataTypeAsksForItsSection() {
        for (int type = 1; type <= 5; type++) {
            // A position resolves to the same district the other tests query by id. dataType n
            // returns only SECTIONS[n - 1], so dataType 3, for example, gives forecastHours alone.
            JSONObject w = weather("{latLng:{lat:39.915,lng:116.404},dataType:" + type + "}");
            assertEquals("110101", w.getJSONObject("location").getString("district_iD"));
            for (int s = 0; s < SECTIONS.length; s++) assertEquals(SECTIONS[s], s == type - 1, w.containsKey(SECTIONS[s]));
        }
        assertTrue(weather("{districtID:'110101',dataType:7}").containsKey("lifeIndexes"));  // unknown: all
    }

    @Test
    public void searchesInFlightTogetherEachAnswerTheirOwnCaller() {
        // Calls the module directly, with one callback per search, so both searches are in flight
        // before either answers. Each callback fails if it is called twice, and idle lets both
        // searches finish.
        WeatherModule module = (WeatherModule) host.module("WeatherModule");
        JSONObject[] answers = new JSONObject[2];
        String[] options = {"{districtID:'110101'}", "{latLng:{lat:0,lng:0}}"};
        for (int i = 0; i < 2; i++) {
            int n = i;
            module.weatherSearch(JSON.parseObject(options[i]), new UniJSCallback() {
                @Override public void invoke(Object data) { assertNull(answers[n]); answers[n] = (JSONObject) data; }
                @Override public void invokeAndKeepAlive(Object data) { invoke(data); }
            });
        }
        host.idle(50);
        assertEquals("200", answers[0].getString("code"));
        // The search at lat 0, lng 0 is the one that fails, with the message the error test below
        // expects.
        assertEquals("400", answers[1].getString("code"));
    }

    @Test
    public void englishFromTheAbroadServer() {
        JSONObject w = weather("{districtID:'JPN13113',serverType:1,languageType:1}");
        assertEquals("200", w.getString("code"));
        assertEquals("Japan", w.getJSONObject("location").getString("country"));
        assertEquals("Light rain", w.getJSONObject("realTimeWeather").getString("phenomenon"));
    }

    @Test
    public void errorsReplyWithCode400AndTheirMessage() {
        JSONObject w = weather("{districtID:'JPN13113'}");  // abroad district asked of the default server
        assertEquals("400", w.getString("code"));
        assertEquals("天气服务查询的区域编码与约定的编码不符", w.getString("message"));
        assertEquals("纬度所在地区无数据覆盖", weather("{latLng:{lat:0,lng:0}}").getString("message"));
    }
}
