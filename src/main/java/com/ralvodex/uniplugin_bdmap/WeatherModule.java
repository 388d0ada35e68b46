/*
 * Bridges a Baidu map SDK weather search to uni-app JavaScript. weatherSearch checks the options
 * object, builds a WeatherSearchOption from it and starts an asynchronous request on a new
 * WeatherSearch. When the SDK answers, that search's lambda first stores the caller's callback in
 * the shared searchResultCallback field. It then passes the result to the single
 * onGetWeatherResultListener, which converts it with WeatherUtils into a JSON object with code,
 * message and weather sections and invokes the stored callback. The field must be written before
 * the shared listener runs, since the listener reads the callback only from it.
 */
package com.ralvodex.uniplugin_bdmap;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.base.LanguageType;
import com.baidu.mapapi.search.weather.OnGetWeatherResultListener;
import com.baidu.mapapi.search.weather.WeatherDataType;
import com.baidu.mapapi.search.weather.WeatherResult;
import com.baidu.mapapi.search.weather.WeatherSearch;
import com.baidu.mapapi.search.weather.WeatherSearchOption;
import com.baidu.mapapi.search.weather.WeatherServerType;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class WeatherModule extends UniModule {

    /**
     * The callback of the result being answered: each search sets its own call's callback before
     * the shared listener runs, so a second call made before the first result arrives doesn't take
     * the first result.
     */
    private UniJSCallback searchResultCallback;
    
    /**
     * Called from JavaScript with an options object; nothing is returned, and the only answer is
     * the result passed to callback after the request completes.
     */
    @UniJSMethod()
    public void weatherSearch(JSONObject options, UniJSCallback callback) {
        // A null options object ends the call without touching callback, so the JS side gets no
        // reply.
        if (options == null) {
            return;
        }

        // Either a non-null districtID or a latLng holding "lat" and "lng" is required. Otherwise the
        // method returns silently and the callback is never invoked.
        if (!(options.containsKey("districtID") && options.getString("districtID") != null) && 
            !(options.getJSONObject("latLng") != null && options.getJSONObject("latLng").containsKey("lat") && options.getJSONObject("latLng").containsKey("lng"))
        ) {
            return;
        }

        WeatherSearchOption weatherSearchOption = new WeatherSearchOption();

        // When both inputs are present the coordinates win: options {districtID: "a", latLng:
        // {lat: 39.9, lng: 116.4}} searches by location and ignores districtID.
        if (options.getJSONObject("latLng") != null && options.getJSONObject("latLng").containsKey("lat") && options.getJSONObject("latLng").containsKey("lng")) {
            JSONObject latLng = options.getJSONObject("latLng");
            weatherSearchOption.location(new LatLng(
                latLng.getDouble("lat"), 
                latLng.getDouble("lng")
            ));
        } else {
            // Reached only when the coordinates are incomplete, so the guard above has already
            // confirmed a non-null districtID.
            weatherSearchOption.districtID(options.getString("districtID"));
        }

        // dataType maps 1 to real-time, 2 to daily forecasts, 3 to hourly forecasts, 4 to life
        // indexes and 5 to alerts; 6, a missing key or any other number keeps all data, e.g.
        // dataType 9 falls to default and leaves ALL.
        WeatherDataType weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_ALL;
        if (options.containsKey("dataType")) {
            switch (options.getIntValue("dataType")) {
                case 1:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME;
                    break;

                case 2:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_DAY;
                    break;

                case 3:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_HOUR;
                    break;

                case 4:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_LIFE_INDEX;
                    break;

                case 5:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_ALERT;
                    break;

                case 6:
                    weatherDataType = WeatherDataType.WEATHER_DATA_TYPE_ALL;
                    break;
            
                default:
                    break;
            }
        }
        weatherSearchOption.weatherDataType(weatherDataType);

        WeatherServerType serverType = WeatherServerType.WEATHER_SERVER_TYPE_DEFAULT;
        // Only serverType 1 selects the abroad service; any other value or a missing key keeps the
        // default.
        if (options.containsKey("serverType") && options.getIntValue("serverType") == 1) {
            serverType = WeatherServerType.LANGUAGE_SERVER_TYPE_ABROAD;
        }
        weatherSearchOption.serverType(serverType);

        LanguageType languageType = LanguageType.LanguageTypeChinese;
        // Only languageType 1 switches to English; any other value or a missing key keeps Chinese.
        if (options.containsKey("languageType") && options.getIntValue("languageType") == 1) {
            languageType = LanguageType.LanguageTypeEnglish;
        }
        weatherSearchOption.languageType(languageType);

        // A new search object is made per call. All of them share one listener, which answers this
        // call's callback; the search is released once it has answered.
        WeatherSearch weatherSearch = WeatherSearch.newInstance();
        // The lambda captures this call's callback and search object, so each reply goes to its
        // own caller; destroy comes last so the result is converted and delivered before the
        // search is released.
        weatherSearch.setWeatherSearchResultListener(weatherResult -> {
            searchResultCallback = callback;
            onGetWeatherResultListener.onGetWeatherResultListener(weatherResult);
            weatherSearch.destroy();
        });
        // The request is asynchronous: weatherSearch returns here and the reply arrives later
        // through the listener set above.
        weatherSearch.request(weatherSearchOption);
    }

    /**
     * One listener instance serves every search of this module; it takes no callback parameter and
     * relies on searchResultCallback having just been set by the calling lambda.
     */
    OnGetWeatherResultListener onGetWeatherResultListener = new OnGetWeatherResultListener() {
        @Override
        public void onGetWeatherResultListener(WeatherResult weatherResult) {
            JSONObject result = new JSONObject();
            // Codes are strings: "400" is the starting value and only NO_ERROR replaces it with
            // "200", so every error case reports "400".
            result.put("code", "400");
            // On success message stays empty; each error case below sets its own fixed Chinese
            // text.
            String message = "";
            switch (weatherResult.error) {
                case NO_ERROR:
                    result.put("code", "200");
                    
                    // Each section is added only when the SDK returned it, so the keys present
                    // depend on the result and a consumer must treat every section as optional.
                    if (weatherResult.getRealTimeWeather() != null) {
                        result.put("realTimeWeather", WeatherUtils.weatherSearchRealTime2JSONObject(weatherResult.getRealTimeWeather()));
                    }
                    
                    if (weatherResult.getLocation() != null) {
                        result.put("location", WeatherUtils.weatherSearchLocation2JSONObject(weatherResult.getLocation()));
                    }
                    
                    if (weatherResult.getForecasts() != null) {
                        result.put("forecasts", WeatherUtils.weatherSearchForecasts2JSONArray(weatherResult.getForecasts()));
                    }
                    
                    if (weatherResult.getForecastHours() != null) {
                        result.put("forecastHours", WeatherUtils.weatherSearchForecastForHours2JSONArray(weatherResult.getForecastHours()));
                    }
                    
                    if (weatherResult.getLifeIndexes() != null) {
                        result.put("lifeIndexes", WeatherUtils.weatherLifeIndexes2JSONArray(weatherResult.getLifeIndexes()));
                    }
                    
                    if (weatherResult.getWeatherAlerts() != null) {
                        result.put("weatherAlerts", WeatherUtils.weatherSearchAlerts2JSONArray(weatherResult.getWeatherAlerts()));
                    }

                    break;

                case NO_ADVANCED_PERMISSION:
                    message = "没有高级权限";
                    break;

                case INVALID_DISTRICT_ID:
                    message = "天气服务查询的区域编码与约定的编码不符";
                    break;

                case PARAMER_ERROR:
                    message = "参数有误";
                    break;

                case PERMISSION_UNFINISHED:
                    message = "授权未完成";
                    break;

                case NO_DATA_FOR_LATLNG:
                    message = "纬度所在地区无数据覆盖";
                    break;
            
                // Any error value not listed above gets this generic message with code "400".
                default:
                    message = "错误";
                    break;
            }

            result.put("message", message);
            // The reply goes through the callback stored by the lambda that received this result.
            searchResultCallback.invoke(result);
        }
    };
}
