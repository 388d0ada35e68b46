/* Stand-in for the Baidu search SDK's PoiSearch (the Baidu search servers: plain stand-in over the data file).
   Nearby: the places whose name or tag holds the keyword within the radius, nearest first, paged. In city:
   the same match among the places of the city (with cityLimit false, other cities' places follow), kept to those
   whose tag holds one of the preferred tags when some are given, paged. Detail: the places with the given uids.
   Results reach the listener on the main looper. */
package com.baidu.mapapi.search.poi;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) return false;
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject place : StandInServer.places()) {
            if (StandInServer.matches(place, option.keyword)) matching.add(place);
        }
        answer(StandInServer.page(StandInServer.around(option.location, matching, option.radius),
                option.pageNum, option.pageCapacity));
        return true;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) return false;
        List<JSONObject> inCity = new ArrayList<>();
        List<JSONObject> elsewhere = new ArrayList<>();
        for (JSONObject place : StandInServer.places()) {
            if (!StandInServer.matches(place, option.keyword) || !hasTag(place, option.tag)) continue;
            if (StandInServer.sameCity(option.city, place.getString("city"))) inCity.add(place);
            else if (!option.cityLimit) elsewhere.add(place);
        }
        inCity.addAll(elsewhere);
        answer(StandInServer.page(inCity, option.pageNum, option.pageCapacity));
        return true;
    }

    private static boolean hasTag(JSONObject place, String tags) {
        if (tags == null || tags.trim().isEmpty()) return true;
        for (String tag : tags.split("[,，]")) {
            if (!tag.trim().isEmpty() && place.getString("tag").contains(tag.trim())) return true;
        }
        return false;
    }

    private void answer(List<JSONObject> places) {
        List<PoiInfo> infos = new ArrayList<>();
        for (JSONObject place : places) infos.add(new PoiInfo(place));
        PoiResult result = new PoiResult(infos);
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetPoiResult(result);
        });
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.poiUids == null) return false;
        List<PoiDetailInfo> details = new ArrayList<>();
        for (String uid : option.poiUids.split(",")) {
            JSONObject place = StandInServer.placeByUid(uid.trim());
            if (place != null) details.add(new PoiDetailInfo(place));
        }
        PoiDetailSearchResult result = new PoiDetailSearchResult(details);
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetPoiDetailResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
