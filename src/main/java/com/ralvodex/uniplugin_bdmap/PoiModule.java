/*
 * Exposes Baidu POI search and input suggestions to uni-app scripts, and each reply is a JSON
 * object with code 200 and a result list. Each script-facing method validates its arguments,
 * stores the callback, lazily creates its searcher and starts an asynchronous request. The SDK
 * later calls one of the two listener objects, which convert each SDK item with the private
 * converters and answer through invokeAndKeepAlive. The nearby, city and detail searches share one
 * PoiSearch and one callback field, so only the callback of the latest POI request receives a
 * reply.
 */
package com.ralvodex.uniplugin_bdmap;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class PoiModule extends UniModule {

    /**
     * Created by poiConfig on the first POI request and set back to null by destroy.
     */
    private PoiSearch mPoiSearch;
    /**
     * Created by config on the first suggestion request and set back to null by destroy.
     */
    private SuggestionSearch mSuggestionSearch;
    private UniJSCallback requestSuggestionCallback ;    // 输入提示回调
    /**
     * Overwritten by every nearby, city and detail search, so a result from an older request still
     * in flight goes to the newest callback.
     */
    private UniJSCallback poiSearchCallback ;    // POI检索回调

    /**
     * Attached only once, in poiConfig, when the PoiSearch is created. Its handlers run whenever
     * the SDK delivers a POI result.
     */
    OnGetPoiSearchResultListener poiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            List<PoiInfo> poiInfoList = poiResult.getAllPoi();
            List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
            // The SDK gives no list when nothing is found.
            if (poiInfoList != null){
                for (PoiInfo poiInfo : poiInfoList){
                    jsonObjectList.add(poiInfoToJsonObject(poiInfo));
                }
            }
            // When the list is empty or missing no callback is made at all, so the script side gets
            // no reply for an empty search.
            if (poiSearchCallback != null && jsonObjectList.size() > 0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",200);
                jsonObject.put("result",jsonObjectList);
                poiSearchCallback.invokeAndKeepAlive(jsonObject);
            }
        }

        // This older PoiDetailResult overload only logs. Replies to scripts come from the
        // PoiDetailSearchResult overload below.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            Log.d("TAG", "onGetPoiDetailResult: ");
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            JSONObject jsonObject = new JSONObject();
            // On NO_ERROR each detail item is converted and sent with code 200. On any other error
            // the SDK error value is sent as code along with a not-found message, so unlike
            // onGetPoiResult a failed detail search does get a reply.
            if (poiDetailSearchResult.error == SearchResult.ERRORNO.NO_ERROR && poiDetailSearchResult != null){
                List<PoiDetailInfo> poiDetailInfos = poiDetailSearchResult.getPoiDetailInfoList();
                List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
                for (PoiDetailInfo poiDetailInfo : poiDetailInfos){
                    jsonObjectList.add(poiDetailInfoToJsonObject(poiDetailInfo));
                }

                // A successful search that returns an empty list still sends nothing.
                if (poiSearchCallback != null && jsonObjectList.size() > 0){
                    jsonObject.put("code",200);
                    jsonObject.put("result",jsonObjectList);
                    poiSearchCallback.invokeAndKeepAlive(jsonObject);
                }
            }else {
                if (poiSearchCallback != null){
                    // Here code holds the SDK's ERRORNO enum value rather than a number such as
                    // 200.
                    jsonObject.put("code",poiDetailSearchResult.error);
                    jsonObject.put("msg","未检索到结果");
                    poiSearchCallback.invokeAndKeepAlive(jsonObject);
                }
            }

            Log.d("TAG", "onGetPoiDetailResult: ");
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            Log.d("TAG", "onGetPoiIndoorResult: ");
        }
    };

    /**
     * Attached to the SuggestionSearch before every suggestion request, not once when the searcher
     * is created.
     */
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            List<SuggestionResult.SuggestionInfo> suggestionInfos = res.getAllSuggestions();
            List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
            if (suggestionInfos != null){
                for (SuggestionResult.SuggestionInfo suggestionInfo : suggestionInfos){
                    jsonObjects.add(suggestionToJsObject(suggestionInfo));
                }
            }
            // As with POI results, an empty or missing suggestion list produces no callback.
            if (requestSuggestionCallback != null && jsonObjects.size() > 0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",200);
                jsonObject.put("result",jsonObjects);
                requestSuggestionCallback.invokeAndKeepAlive(jsonObject);
            }

        }

    };

    /**
     * 请求输入提示实时反馈
     * @param city  城市
     * @param keyword 关键字
     * @param requestSuggestionCallback 结果回调
     */
    @UniJSMethod
    public void requestSuggestion(String city,String keyword,UniJSCallback requestSuggestionCallback){
        // An empty keyword or city ends the call silently: no request is made, and the callback is
        // neither stored nor invoked.
        if (keyword == null ||  TextUtils.isEmpty(keyword)) return;
        if (city == null || TextUtils.isEmpty(city)) return;
        // Stored before the request so the listener can find it. A later suggestion request
        // replaces it.
        this.requestSuggestionCallback = requestSuggestionCallback;
        config();
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // citylimit(true) restricts suggestions to the given city.
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .city(city)
                .citylimit(true)
                .keyword(keyword));
    }

    /**
     * 发起Poi附近检索
     * @param jsonObject
     * lat 必填数双精度数值
     * lng 必填数双精度数值
     * radius  选填 检索半径，默认1000
     * keyword 必填 搜索关键字
     * pageNum 选填 分页编号 单位整型 默认 0
     * pageCapacity 每页多少条数据 单位 整型 默认 10
     * @param poiSearchCallback 结果回调
     */
    @UniJSMethod
    public void searchNearby(JSONObject jsonObject,UniJSCallback poiSearchCallback){
        // A missing object, a missing lat, lng or keyword, or an empty keyword ends the call with
        // no reply.
        if (jsonObject == null) return;
        if (jsonObject.containsKey("lat") == false ||
                jsonObject.containsKey("lng") == false ||
                jsonObject.containsKey("keyword") == false
        )return;
        if (jsonObject.getString("keyword") == null || TextUtils.isEmpty(jsonObject.getString("keyword"))) return;
        this.poiSearchCallback = poiSearchCallback;
        poiConfig();

        // Values are read as strings and then parsed, so both numbers and numeric strings work. A
        // value that does not parse throws NumberFormatException before the search starts,
        // although the callback has already been stored by then.
        double lat = Double.parseDouble(jsonObject.getString("lat"));
        double lng = Double.parseDouble(jsonObject.getString("lng"));
        // Worked example: {lat:"39.9", lng:"116.4", keyword:"hotel"} searches with radius 1000,
        // page 0 and 10 items per page. Adding pageNum:"2" asks for the third page.
        int radius = 1000;
        if (jsonObject.containsKey("radius")){
            radius = Integer.parseInt(jsonObject.getString("radius"));
        }
        String keyword = jsonObject.getString("keyword");
        int pageNum = 0;
        if (jsonObject.containsKey("pageNum")){
            pageNum = Integer.parseInt(jsonObject.getString("pageNum"));
        }
        int pageCapacity = 10;
        if (jsonObject.containsKey("pageCapacity")){
            pageCapacity = Integer.parseInt(jsonObject.getString("pageCapacity"));
        }
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(lat,lng)).radius(radius).keyword(keyword).pageNum(pageNum).pageCapacity(pageCapacity));

    }


    /**
     * 城市内检索
     * @param jsonObject
     * city 必填 城市
     * keyword 必填，检索关键字
     * pageNum 非必填,  页码编号
     * tag 非必填，检索分类偏好，不同 POI 类型之间用英文逗号分隔；例如"旅游景点"、"酒店"、"房地产，美食"
     * @param poiSearchCallback 结果回调
     */
    @UniJSMethod
    public void searchInCity(JSONObject jsonObject,UniJSCallback poiSearchCallback){
        // Only the presence of city and keyword is checked, so unlike searchNearby an empty
        // keyword still starts a search.
        if (jsonObject == null) return;
        if (jsonObject.containsKey("city") == false ||
                jsonObject.containsKey("keyword") == false
        ) return;

        this.poiSearchCallback = poiSearchCallback;
        poiConfig();
        String keyword  =jsonObject.getString("keyword");
        int pageNum = 0;
        if (jsonObject.containsKey("pageNum")){
            pageNum = Integer.parseInt(jsonObject.getString("pageNum"));
        }
        int pageCapacity = 10;
        if (jsonObject.containsKey("pageCapacity")){
            pageCapacity = Integer.parseInt(jsonObject.getString("pageCapacity"));
        }

        // tag defaults to an empty string when it is absent or empty, so the option always
        // receives a non-null tag.
        String tag = "";
        if (jsonObject.containsKey("tag") && TextUtils.isEmpty(jsonObject.getString("tag")) == false){
            tag = jsonObject.getString("tag");
        }
        // cityLimit(true) keeps results inside the named city. pageNum and pageCapacity default to
        // 0 and 10, as in searchNearby.
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(jsonObject.getString("city"))
                .keyword(keyword)
                .pageNum(pageNum)
                .cityLimit(true)
                .tag(tag)
                .pageCapacity(pageCapacity));

    }

    /**
     * 详情页搜索
     * @param uid POI的uid
     * @param poiSearchCallback 结果回调
     */
    @UniJSMethod
    public void searchPoiDetail(String uid,UniJSCallback poiSearchCallback ){
        // Only a null or empty uid is rejected. Any other uid string is passed to poiUids
        // unchanged.
        if(uid == null || TextUtils.isEmpty(uid)) return;
        this.poiSearchCallback = poiSearchCallback;
        poiConfig();
        mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUids(uid));
    }

    /**
     * Creates the suggestion searcher once. Its listener is attached per request in
     * requestSuggestion.
     */
    private void config(){
        if (mSuggestionSearch == null){
            mSuggestionSearch = SuggestionSearch.newInstance();
        }
    }

    /**
     * Creates the POI searcher once and attaches poiSearchResultListener only at creation, so
     * every POI search shares that one listener.
     */
    private void poiConfig(){
        if (mPoiSearch == null){
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
        }
    }

    /**
     * Builds the JSON for one detail item. poiChildrenInfoList is present whenever the SDK list is
     * non-null, even when that list is empty.
     */
    private JSONObject poiDetailInfoToJsonObject(PoiDetailInfo poiDetailInfo){
        JSONObject json = new JSONObject();
        json.put("address",poiDetailInfo.getAddress());
        json.put("area",poiDetailInfo.getArea());
        json.put("adCode",poiDetailInfo.getAdCode());
        json.put("city",poiDetailInfo.getCity());
        json.put("distance",poiDetailInfo.getDistance());
        json.put("detailUrl",poiDetailInfo.getDetailUrl());
        json.put("province",poiDetailInfo.getProvince());
        if (poiDetailInfo.getPoiChildrenInfoList() != null){
            List<PoiChildrenInfo> poiChildrenInfoList = poiDetailInfo.getPoiChildrenInfoList();
            List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
            for (PoiChildrenInfo poiChildrenInfo : poiChildrenInfoList){
                JSONObject childJson = new JSONObject();
                childJson.put("address",poiChildrenInfo.getAddress());
                childJson.put("tag",poiChildrenInfo.getTag());
                childJson.put("name",poiChildrenInfo.getName());
                childJson.put("showName",poiChildrenInfo.getShowName());
                // A child with no location gets empty strings for lat and lng, so those fields may
                // hold either a number or a string.
                childJson.put("lat",poiChildrenInfo.getLocation() != null ? poiChildrenInfo.getLocation().latitude : "");
                childJson.put("lng",poiChildrenInfo.getLocation() != null ? poiChildrenInfo.getLocation().longitude : "");
                childJson.put("uid",poiChildrenInfo.getUid());
                jsonObjectList.add(childJson);
            }
            json.put("poiChildrenInfoList",jsonObjectList);
        }
        json.put("detail",poiDetailInfo.getDetail());
        json.put("checkinNum",poiDetailInfo.getCheckinNum());
        json.put("commentNum",poiDetailInfo.getCommentNum());
        json.put("discountNum",poiDetailInfo.getDiscountNum());
        json.put("environmentRating",poiDetailInfo.getEnvironmentRating());
        return json;
    }

    /**
     * Builds the JSON for one search item. Unlike the child entries, lat and lng are left out
     * entirely when the item has no location.
     */
    private JSONObject poiInfoToJsonObject(PoiInfo poiInfo){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("address",poiInfo.getAddress());
        jsonObject.put("city",poiInfo.getCity());
        jsonObject.put("area",poiInfo.getArea());
        jsonObject.put("name",poiInfo.getName());
        jsonObject.put("phoneNum",poiInfo.getPhoneNum());
        jsonObject.put("uid",poiInfo.getUid());
        jsonObject.put("province",poiInfo.getProvince());
        jsonObject.put("streetId",poiInfo.getStreetId());
        if (poiInfo.getLocation() != null){
            jsonObject.put("lat",poiInfo.getLocation().latitude);
            jsonObject.put("lng",poiInfo.getLocation().longitude);
        }
        return jsonObject;
    }

    /**
     * Builds the JSON for one suggestion. A missing point produces empty-string lat and lng.
     */
    private JSONObject suggestionToJsObject(SuggestionResult.SuggestionInfo suggestionInfo){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("address",suggestionInfo.getAddress());
        jsonObject.put("city",suggestionInfo.getCity());
        jsonObject.put("district",suggestionInfo.getDistrict());
        jsonObject.put("key",suggestionInfo.getKey());
        jsonObject.put("tag",suggestionInfo.getTag());
        jsonObject.put("uid",suggestionInfo.getUid());
        jsonObject.put("lat",suggestionInfo.getPt() != null ?suggestionInfo.getPt().latitude : "");
        jsonObject.put("lng",suggestionInfo.getPt() != null ? suggestionInfo.getPt().longitude : "");
        List<PoiChildrenInfo> poiChildrenInfoList = suggestionInfo.getPoiChildrenInfoList();
        List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
        // poiChildrenInfoList is added only when the SDK list has at least one child, so an empty
        // list is omitted rather than sent as [].
        if (poiChildrenInfoList != null && poiChildrenInfoList.size() > 0){
            for (PoiChildrenInfo poiChildrenInfo : poiChildrenInfoList){
                JSONObject json = new JSONObject();
                json.put("address",poiChildrenInfo.getAddress());
                json.put("tag",poiChildrenInfo.getTag());
                json.put("name",poiChildrenInfo.getName());
                json.put("showName",poiChildrenInfo.getShowName());
                json.put("lat",poiChildrenInfo.getLocation() != null ? poiChildrenInfo.getLocation().latitude : "");
                json.put("lng",poiChildrenInfo.getLocation() != null ? poiChildrenInfo.getLocation().longitude : "");
                json.put("uid",poiChildrenInfo.getUid());
                jsonObjectList.add(json);
            }
            jsonObject.put("poiChildrenInfoList",jsonObjectList);
        }

        return jsonObject;
    }

    /**
     * Releases whichever searchers have been created. Either one may still be null if it was never
     * used. The fields are nulled, so the next request creates a fresh searcher.
     */
    @UniJSMethod
    public  void destroy(){
        if (mSuggestionSearch != null){
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
        if (mPoiSearch != null){
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
    }


}
