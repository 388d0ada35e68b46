/* Stand-in for the Baidu search SDK's SuggestionSearch (the Baidu search servers: plain stand-in over the data
   file): suggests the places whose name holds the keyword, those of the city first (only those with citylimit),
   names starting with the keyword before the others, at most 10. Results reach the listener on the main looper. */
package com.baidu.mapapi.search.sug;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.StandInServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SuggestionSearch {
    static final int MAX = 10;
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null) return false;
        String keyword = option.keyword.trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : StandInServer.places()) {
            boolean inCity = StandInServer.sameCity(option.city, place.getString("city"));
            if (!keyword.isEmpty() && place.getString("name").contains(keyword) && (inCity || !option.citylimit)) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparing((JSONObject p) -> !StandInServer.sameCity(option.city, p.getString("city")))
                .thenComparing(p -> !p.getString("name").startsWith(keyword)));
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (JSONObject place : found.subList(0, Math.min(MAX, found.size()))) {
            suggestions.add(new SuggestionResult.SuggestionInfo(place));
        }
        SuggestionResult result = new SuggestionResult(suggestions);
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetSuggestionResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
