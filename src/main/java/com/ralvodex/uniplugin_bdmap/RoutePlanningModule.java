package com.ralvodex.uniplugin_bdmap;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ralvodex.uniplugin_bdmap.utils.RoutePlanningUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RoutePlanningModule extends UniModule {

    private String TAG = "RoutePlanningModule";

    private RoutePlanSearch mSearch = null;    // 路线规划搜索模块


    /**
     * 配置路线规划
     */
    @UniJSMethod
    public void configRoutePlanning(){
        // Must be called before motoringRoutePlanning. Until then mSearch is null and driving
        // requests are dropped (see the check below).
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
    }

    /**
     * 步行
     */
    @UniJSMethod
    public void walkingRoutePlanning(JSONObject jsonObject, UniJSCallback callback){

    }

    /**
     * 公交
     */
    @UniJSMethod
    public void massTransitRoutePlanning(JSONObject jsonObject, UniJSCallback callback){

    }

    @UniJSMethod
    public void indoorRoutePlanning(JSONObject jsonObject, UniJSCallback callback){

    }

    /**
     * 驾驶
     */
    @UniJSMethod
    public void motoringRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        // Both plan nodes must be present and non-null. Otherwise the call returns without
        // searching or invoking the callback.
        if (jsonObject.containsKey("startPlanNode") && jsonObject.getJSONObject("startPlanNode") != null &&
                jsonObject.containsKey("endPlanNode") && jsonObject.getJSONObject("endPlanNode") != null
        ){
            PlanNode sn = RoutePlanningUtils.configPlanNode(jsonObject.getJSONObject("startPlanNode"));
            PlanNode en = RoutePlanningUtils.configPlanNode(jsonObject.getJSONObject("endPlanNode"));
            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
            // Recognized policy strings are time_first, avoid_jam, dis_first and fee_first. A
            // missing or unrecognized value leaves the time-first default.
            drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST); // 默认时间优先
            if (jsonObject.containsKey("policy") && jsonObject.getString("policy") != null){
                String policy = jsonObject.getString("policy");
                if (policy.equals("time_first")){
                    drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
                }else if (policy.equals("avoid_jam")) {
                    drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM);
                }else if (policy.equals("dis_first")) {
                    drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
                }else if (policy.equals("fee_first")) {
                    drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST);
                }
            }

            // Only "path_and_traffic" changes this. Any other value keeps the route-only default.
            drivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH); // 默认仅路线
            if (jsonObject.containsKey("trafficPolicy") && jsonObject.getString("trafficPolicy") != null){
                String trafficPolicy = jsonObject.getString("trafficPolicy");
                if (trafficPolicy.equals("path_and_traffic")){
                    drivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC); // 路线及路况
                }
            }

            drivingRoutePlanOption.from(sn);
            drivingRoutePlanOption.to(en);
            // currentCity is optional and is set only when it is present and non-null.
            if (jsonObject.containsKey("currentCity") && jsonObject.getString("currentCity") != null){
                drivingRoutePlanOption.currentCity(jsonObject.getString("currentCity"));
            }

            // Without a prior configRoutePlanning call there is no searcher, and the request is
            // skipped silently.
            if (mSearch != null){
                mSearch.drivingSearch(drivingRoutePlanOption);
            }
        }
    }

    /**
     * 骑行
     */
    @UniJSMethod
    public void bikingRoutePlanning(JSONObject jsonObject, UniJSCallback callback){

    }

    OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

        // 公交换乘结果回调
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        // 公共交通路线规划结果回调
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        // 步行路线规划结果回调
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        // 驾驶路线规划结果回调
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // Only NO_ERROR results are converted. Ambiguous start or end addresses and all other
            // errors produce no output.
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                JSONObject jsonObject = RoutePlanningUtils.drivingRouteResult2JSONObject(drivingRouteResult);
                Log.d(TAG, "onGetDrivingRouteResult: " + jsonObject);
            }
            else if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                // 起点或终点有歧义，暂不处理
            }
        }

        // 室内路线规划结果回调
        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        // 骑行路线规划结果回调
        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };






}
