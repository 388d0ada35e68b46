/* Stand-in for the Baidu search SDK's SuggestionResult (the Baidu search servers: plain stand-in over the data
   file): the places suggested for a typed keyword; no list and RESULT_NOT_FOUND when there are none. */
package com.baidu.mapapi.search.sug;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions.isEmpty() ? null : suggestions;
        if (suggestions.isEmpty()) error = ERRORNO.RESULT_NOT_FOUND;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /** One suggested place: its name is the key. */
    public static class SuggestionInfo {
        private final JSONObject place;

        SuggestionInfo(JSONObject place) {
            this.place = place;
        }

        public String getKey() { return place.getString("name"); }
        public String getUid() { return place.getString("uid"); }
        public String getAddress() { return place.getString("address"); }
        public String getCity() { return place.getString("city"); }
        public String getDistrict() { return place.getString("district"); }
        public String getTag() { return place.getString("tag"); }
        public LatLng getPt() { return StandInServer.position(place); }

        public List<PoiChildrenInfo> getPoiChildrenInfoList() {
            List<PoiChildrenInfo> list = new ArrayList<>();
            JSONArray children = place.getJSONArray("children");
            for (int i = 0; children != null && i < children.size(); i++) {
                list.add(new PoiChildrenInfo(children.getJSONObject(i), place));
            }
            return list;
        }
    }
}
