/* Stand-in for the Baidu search SDK's GeoCoder (the Baidu search servers: plain stand-in over the data file).
   geocode: the place of the data file in the given city whose address (or name) matches the given address, else
   RESULT_NOT_FOUND. reverseGeoCode: the nearest place (within 20 km, else RESULT_NOT_FOUND) gives the address, city
   code and business circle; the description says where the point lies from it; the places within 1 km come nearest
   first and their streets are the roads. Results reach the listener on the main looper. */
package com.baidu.mapapi.search.geocode;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoCoder {
    static final double COVERED_METRES = 20000;
    static final double AROUND_METRES = 1000;
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) return false;
        LatLng found = null;
        String address = option.address == null ? "" : option.address.trim();
        int best = 0;
        for (JSONObject place : StandInServer.places()) {
            if (address.isEmpty() || !StandInServer.sameCity(option.city, place.getString("city"))) continue;
            int score = score(place, address);
            if (score > best) {
                best = score;
                found = StandInServer.position(place);
            }
        }
        GeoCodeResult result = new GeoCodeResult(found);
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetGeoCodeResult(result);
        });
        return true;
    }

    /** 3: same address; 2: one address holds the other; 1: the address names the place; 0: no match. */
    private static int score(JSONObject place, String address) {
        String full = place.getString("address");
        String local = full.substring(full.indexOf(place.getString("city")) + place.getString("city").length());
        if (address.equals(full) || address.equals(local)) return 3;
        if (full.contains(address) || address.contains(local)) return 2;
        return address.contains(place.getString("name")) ? 1 : 0;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) return false;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng p = option.location;
        List<JSONObject> byDistance = p == null ? null : StandInServer.around(p, StandInServer.places(), -1);
        if (byDistance == null || byDistance.isEmpty()
                || StandInServer.distance(p, StandInServer.position(byDistance.get(0))) > COVERED_METRES) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            JSONObject nearest = byDistance.get(0);
            result.address = nearest.getString("address");
            result.cityCode = nearest.getIntValue("cityCode");
            result.businessCircle = nearest.getString("businessCircle");
            result.sematicDescription = describe(nearest, p);
            Map<String, Integer> roads = new LinkedHashMap<>();
            for (JSONObject place : byDistance) {
                int d = (int) Math.round(StandInServer.distance(p, StandInServer.position(place)));
                if (d > AROUND_METRES) break;
                result.poiList.add(new PoiInfo(place));
                String street = place.getString("street");
                if (street != null && !street.isEmpty()) roads.putIfAbsent(street, d);
            }
            for (Map.Entry<String, Integer> road : roads.entrySet()) {
                result.roadInfoList.add(new ReverseGeoCodeResult.RoadInfo(road.getKey(), road.getValue()));
            }
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    /** "故宫博物院南120米": the nearest place, the compass direction from it to the point and the distance. */
    static String describe(JSONObject place, LatLng p) {
        LatLng from = StandInServer.position(place);
        int d = (int) Math.round(StandInServer.distance(from, p));
        if (d < 10) return place.getString("name") + "内";
        double dy = p.latitude - from.latitude;
        double dx = (p.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        double bearing = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        return place.getString("name") + names[(int) Math.round(bearing / 45) % 8] + d + "米";
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
