/* Not an SDK class: the plain stand-in for the Baidu search servers. It reads the data file
   baidu_search_data.json from the class path (places, cities with their taxi tariff and traffic, districts with
   weather) and answers every search, as the SDK does, by handing the result to the listener on the main looper. */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class StandInServer {
    public static final String DATA_FILE = "baidu_search_data.json";
    private static JSONObject data;

    private StandInServer() {
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
                if (in == null) throw new IllegalStateException(DATA_FILE + " is not on the class path");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return data;
    }

    public static List<JSONObject> list(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data().getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) list.add(array.getJSONObject(i));
        }
        return list;
    }

    public static List<JSONObject> places() {
        return list("places");
    }

    public static JSONObject placeByUid(String uid) {
        for (JSONObject place : places()) {
            if (place.getString("uid").equals(uid)) return place;
        }
        return null;
    }

    /** The city of the data named so ("北京" or "北京市"), or null. */
    public static JSONObject cityNamed(String name) {
        for (JSONObject city : list("cities")) {
            if (sameCity(name, city.getString("name"))) return city;
        }
        return null;
    }

    public static JSONObject cityWithCode(int code) {
        for (JSONObject city : list("cities")) {
            if (city.getIntValue("cityCode") == code) return city;
        }
        return null;
    }

    /** Whether a city name as a caller writes it names the given city; a trailing 市 is optional. */
    public static boolean sameCity(String query, String city) {
        if (query == null || city == null) return false;
        return strip(query.trim()).equals(strip(city));
    }

    private static String strip(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    /** Whether a place answers a keyword: its name or tag holds it. */
    public static boolean matches(JSONObject place, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return false;
        String k = keyword.trim();
        return contains(place, "name", k) || contains(place, "tag", k);
    }

    private static boolean contains(JSONObject o, String key, String part) {
        String value = o.getString(key);
        return value != null && value.contains(part);
    }

    public static LatLng position(JSONObject o) {
        if (o == null || !o.containsKey("lat") || !o.containsKey("lng")) return null;
        return new LatLng(o.getDoubleValue("lat"), o.getDoubleValue("lng"));
    }

    public static double distance(LatLng a, LatLng b) {
        return DistanceUtil.getDistance(a, b);
    }

    /** The items within radius metres of p (radius < 0: all), nearest first. */
    public static List<JSONObject> around(LatLng p, List<JSONObject> items, double radius) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (radius < 0 || distance(p, position(item)) <= radius) found.add(item);
        }
        found.sort(Comparator.comparingDouble(item -> distance(p, position(item))));
        return found;
    }

    /** Items [pageNum * pageCapacity, +pageCapacity) of a list; empty past its end. */
    public static <T> List<T> page(List<T> all, int pageNum, int pageCapacity) {
        int from = Math.max(0, pageNum) * Math.max(1, pageCapacity);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, pageCapacity))));
    }

    /** Hands a reply to a listener the way the SDK does: later, on the main looper. */
    public static void answer(Runnable reply) {
        new Handler(Looper.getMainLooper()).post(reply);
    }
}
