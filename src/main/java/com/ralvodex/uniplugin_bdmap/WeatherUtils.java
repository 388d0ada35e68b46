/*
 * Converts Baidu weather search result objects into fastjson structures for the reply
 * WeatherModule sends to JavaScript. The two single-object converters return an empty JSONObject
 * for null input. The four list converters build one JSONObject per element, in list order, and
 * return an empty JSONArray for an empty list. They don't check for null, so callers test the list
 * first, as WeatherModule does. Every converter copies getter values unchanged under fixed keys,
 * and those keys, spelled as they stand, are the field names the callback receives.
 */
package com.ralvodex.uniplugin_bdmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.weather.WeatherLifeIndexes;
import com.baidu.mapapi.search.weather.WeatherSearchAlerts;
import com.baidu.mapapi.search.weather.WeatherSearchForecastForHours;
import com.baidu.mapapi.search.weather.WeatherSearchForecasts;
import com.baidu.mapapi.search.weather.WeatherSearchLocation;
import com.baidu.mapapi.search.weather.WeatherSearchRealTime;

import java.util.List;

public class WeatherUtils {
    /**
     * Copies all seventeen real-time readings, among them air quality, pollutants, temperature,
     * humidity, wind and visibility, into one flat object.
     */
    public static JSONObject weatherSearchRealTime2JSONObject(WeatherSearchRealTime weatherSearchRealTime) {
        JSONObject jsonObject = new JSONObject();
        // A null input yields an empty object rather than null, so the result is never null.
        if (weatherSearchRealTime == null) {
            return jsonObject;
        }

        jsonObject.put("air_quality_index", weatherSearchRealTime.getAirQualityIndex());
        jsonObject.put("clouds", weatherSearchRealTime.getClouds());
        // Pollutant keys keep upper case, e.g. CO and PM2_5, unlike the lower snake_case of the
        // other keys.
        jsonObject.put("CO", weatherSearchRealTime.getCO());
        jsonObject.put("hourly_precipitation", weatherSearchRealTime.getHourlyPrecipitation());
        jsonObject.put("NO2", weatherSearchRealTime.getNO2());
        jsonObject.put("O3", weatherSearchRealTime.getO3());
        jsonObject.put("phenomenon", weatherSearchRealTime.getPhenomenon());
        jsonObject.put("PM10", weatherSearchRealTime.getPM10());
        jsonObject.put("PM2_5", weatherSearchRealTime.getPM2_5());
        jsonObject.put("relative_humidity", weatherSearchRealTime.getRelativeHumidity());
        jsonObject.put("sensory_temp", weatherSearchRealTime.getSensoryTemp());
        jsonObject.put("SO2", weatherSearchRealTime.getSO2());
        jsonObject.put("temperature", weatherSearchRealTime.getTemperature());
        jsonObject.put("update_time", weatherSearchRealTime.getUpdateTime());
        jsonObject.put("visibility", weatherSearchRealTime.getVisibility());
        jsonObject.put("wind_direction", weatherSearchRealTime.getWindDirection());
        jsonObject.put("wind_power", weatherSearchRealTime.getWindPower());

        return jsonObject;
    }

    /**
     * Copies the place fields from country down to district; the district ID key is spelled
     * district_iD.
     */
    public static JSONObject weatherSearchLocation2JSONObject(WeatherSearchLocation weatherSearchLocation) {
        JSONObject jsonObject = new JSONObject();
        if (weatherSearchLocation == null) {
            return jsonObject;
        }

        jsonObject.put("country", weatherSearchLocation.getCountry());
        jsonObject.put("province", weatherSearchLocation.getProvince());
        jsonObject.put("city", weatherSearchLocation.getCity());
        jsonObject.put("district_iD", weatherSearchLocation.getDistrictID());
        jsonObject.put("district_name", weatherSearchLocation.getDistrictName());

        return jsonObject;
    }

    /**
     * Builds one object per daily forecast, with day and night values under separate keys; a list
     * of three days gives a three-element array in the same order.
     */
    public static JSONArray weatherSearchForecasts2JSONArray(List<WeatherSearchForecasts> weatherSearchForecastsList) {
        JSONArray jsonArray = new JSONArray();
        for (WeatherSearchForecasts weatherSearchForecasts : weatherSearchForecastsList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("air_quality_index", weatherSearchForecasts.getAirQualityIndex());
            jsonObject.put("date", weatherSearchForecasts.getDate());
            jsonObject.put("highest_temp", weatherSearchForecasts.getHighestTemp());
            jsonObject.put("lowest_temp", weatherSearchForecasts.getLowestTemp());
            jsonObject.put("phenomenon_day", weatherSearchForecasts.getPhenomenonDay());
            jsonObject.put("phenomenon_night", weatherSearchForecasts.getPhenomenonNight());
            jsonObject.put("week", weatherSearchForecasts.getWeek());
            jsonObject.put("wind_direction_day", weatherSearchForecasts.getWindDirectionDay());
            // The night wind direction goes out under the key wind_directionr_night, exactly as
            // written here.
            jsonObject.put("wind_directionr_night", weatherSearchForecasts.getWindDirectionNight());
            jsonObject.put("wind_power_day", weatherSearchForecasts.getWindPowerDay());
            jsonObject.put("wind_power_night", weatherSearchForecasts.getWindPowerNight());
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Builds one object per hourly forecast, each carrying its data_time from the SDK.
     */
    public static JSONArray weatherSearchForecastForHours2JSONArray(List<WeatherSearchForecastForHours> weatherSearchForecastForHoursList) {
        JSONArray jsonArray = new JSONArray();
        for (WeatherSearchForecastForHours weatherSearchForecastForHours : weatherSearchForecastForHoursList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clouds", weatherSearchForecastForHours.getClouds());
            jsonObject.put("data_time", weatherSearchForecastForHours.getDataTime());
            jsonObject.put("hourly_precipitation", weatherSearchForecastForHours.getHourlyPrecipitation());
            jsonObject.put("phenomenon", weatherSearchForecastForHours.getPhenomenon());
            jsonObject.put("relative_humidity", weatherSearchForecastForHours.getRelativeHumidity());
            jsonObject.put("temperature", weatherSearchForecastForHours.getTemperature());
            jsonObject.put("wind_direction", weatherSearchForecastForHours.getWindDirection());
            jsonObject.put("wind_power", weatherSearchForecastForHours.getWindPower());
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Each life index keeps only its name, brief and detail text.
     */
    public static JSONArray weatherLifeIndexes2JSONArray(List<WeatherLifeIndexes> weatherLifeIndexesList) {
        JSONArray jsonArray = new JSONArray();
        for (WeatherLifeIndexes weatherLifeIndexes : weatherLifeIndexesList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brief", weatherLifeIndexes.getBrief());
            jsonObject.put("detail", weatherLifeIndexes.getDetail());
            jsonObject.put("name", weatherLifeIndexes.getName());
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Each alert keeps its type, level, title and description; an empty alert list yields an empty
     * array, which WeatherModule still adds under weatherAlerts.
     */
    public static JSONArray weatherSearchAlerts2JSONArray(List<WeatherSearchAlerts> weatherSearchAlertsList) {
        JSONArray jsonArray = new JSONArray();
        for (WeatherSearchAlerts weatherSearchAlerts : weatherSearchAlertsList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("desc", weatherSearchAlerts.getDesc());
            jsonObject.put("level", weatherSearchAlerts.getLevel());
            jsonObject.put("title", weatherSearchAlerts.getTitle());
            jsonObject.put("type", weatherSearchAlerts.getType());
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }
}
