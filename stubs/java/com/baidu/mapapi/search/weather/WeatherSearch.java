/* Stand-in for the Baidu search SDK's WeatherSearch (the Baidu search servers: plain stand-in over the data file).
   The district is the one of the data file with the given id, or the nearest one within 100 km of the position;
   the default server knows only districts at home, the abroad server only those abroad. No position nor id:
   PARAMER_ERROR; an id it doesn't know: INVALID_DISTRICT_ID; no district near the position: NO_DATA_FOR_LATLNG.
   The result holds the district and the sections of the data type; in English, texts are translated with the data
   file's "english" table (texts it lacks stay as they are). Results reach the listener on the main looper. */
package com.baidu.mapapi.search.weather;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.base.LanguageType;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WeatherSearch {
    static final double COVERED_METRES = 100000;
    private OnGetWeatherResultListener listener;
    private boolean destroyed;

    private WeatherSearch() {
    }

    public static WeatherSearch newInstance() {
        return new WeatherSearch();
    }

    public void setWeatherSearchResultListener(OnGetWeatherResultListener listener) {
        this.listener = listener;
    }

    public boolean request(WeatherSearchOption option) {
        if (destroyed || option == null) return false;
        WeatherResult result = new WeatherResult();
        boolean abroad = option.serverType == WeatherServerType.LANGUAGE_SERVER_TYPE_ABROAD;
        List<JSONObject> served = new ArrayList<>();
        for (JSONObject d : StandInServer.list("districts")) {
            if (d.getBooleanValue("abroad") == abroad) served.add(d);
        }
        JSONObject district = null;
        if (option.location != null) {
            List<JSONObject> near = StandInServer.around(option.location, served, COVERED_METRES);
            if (near.isEmpty()) result.error = SearchResult.ERRORNO.NO_DATA_FOR_LATLNG;
            else district = near.get(0);
        } else if (option.districtID != null) {
            for (JSONObject d : served) {
                if (d.getString("districtID").equals(option.districtID.trim())) district = d;
            }
            if (district == null) result.error = SearchResult.ERRORNO.INVALID_DISTRICT_ID;
        } else {
            result.error = SearchResult.ERRORNO.PARAMER_ERROR;
        }
        if (district != null) {
            if (option.languageType == LanguageType.LanguageTypeEnglish) {
                district = (JSONObject) translate(district, StandInServer.data().getJSONObject("english"));
            }
            fill(result, district, option.weatherDataType);
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetWeatherResultListener(result);
        });
        return true;
    }

    private static void fill(WeatherResult result, JSONObject d, WeatherDataType type) {
        boolean all = type == WeatherDataType.WEATHER_DATA_TYPE_ALL;
        result.location = new WeatherSearchLocation(d);
        if ((all || type == WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME) && d.getJSONObject("realTime") != null) {
            result.realTimeWeather = new WeatherSearchRealTime(d.getJSONObject("realTime"));
        }
        if (all || type == WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_DAY) {
            result.forecasts = section(d.getJSONArray("forecasts"), WeatherSearchForecasts::new);
        }
        if (all || type == WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_HOUR) {
            result.forecastHours = section(d.getJSONArray("forecastHours"), WeatherSearchForecastForHours::new);
        }
        if (all || type == WeatherDataType.WEATHER_DATA_TYPE_LIFE_INDEX) {
            result.lifeIndexes = section(d.getJSONArray("lifeIndexes"), WeatherLifeIndexes::new);
        }
        if (all || type == WeatherDataType.WEATHER_DATA_TYPE_ALERT) {
            result.weatherAlerts = section(d.getJSONArray("alerts"), WeatherSearchAlerts::new);
        }
    }

    private static <T> List<T> section(JSONArray items, Function<JSONObject, T> make) {
        if (items == null) return null;
        List<T> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) list.add(make.apply(items.getJSONObject(i)));
        return list;
    }

    /** A copy of the value with every text found in the table replaced by its translation. */
    private static Object translate(Object value, JSONObject table) {
        if (value instanceof String) return table.containsKey(value) ? table.getString((String) value) : value;
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) copy.put(e.getKey(), translate(e.getValue(), table));
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (Object item : (JSONArray) value) copy.add(translate(item, table));
            return copy;
        }
        return value;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
