/*
 * Exposes Baidu route planning for walking, mass transit, indoor, driving and biking to uni-app
 * scripts. configRoutePlanning creates the shared RoutePlanSearch and attaches one listener. Each
 * planning method then turns the start and end node JSON into PlanNodes through configPlanNodes,
 * stores the callback for its mode and starts an asynchronous search. The SDK calls the matching
 * listener method, which converts a successful result with RoutePlanningUtils and replies through
 * invoke. Requests made before configRoutePlanning, or with nodes that cannot be built, are
 * dropped without a reply.
 */
package com.ralvodex.uniplugin_bdmap;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorPlanNode;
import com.baidu.mapapi.search.route.IndoorRoutePlanOption;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ralvodex.uniplugin_bdmap.utils.RoutePlanningUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RoutePlanningModule extends UniModule {

    /**
     * Log tag, used here for the driving result dump.
     */
    private String TAG = "RoutePlanningModule";

    /**
     * Created, and replaced, only by configRoutePlanning.
     */
    private RoutePlanSearch mSearch = null;    // 路线规划搜索模块
    // Each mode answers the callback of its latest request.
    private UniJSCallback drivingCallback, walkingCallback, bikingCallback, massTransitCallback, indoorCallback;


    /**
     * 配置路线规划
     */
    @UniJSMethod
    public void configRoutePlanning(){
        // Must be called before motoringRoutePlanning. Until then mSearch is null and driving
        // requests are dropped (see the check below). A searcher made by an earlier call is released.
        if (mSearch != null) {
            mSearch.destroy();
        }
        // The listener is attached to each new searcher, so all modes share
        // onGetRoutePlanResultListener.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
    }

    /**
     * 步行
     */
    @UniJSMethod
    public void walkingRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        // Validation happens before the callback is stored, so a rejected request leaves the
        // previous walking callback in place.
        PlanNode[] nodes = configPlanNodes(jsonObject);
        if (nodes != null && mSearch != null){
            walkingCallback = callback;
            mSearch.walkingSearch(new WalkingRoutePlanOption().from(nodes[0]).to(nodes[1]));
        }
    }

    /**
     * 公交
     */
    @UniJSMethod
    public void massTransitRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        PlanNode[] nodes = configPlanNodes(jsonObject);
        if (nodes != null && mSearch != null){
            // The result of this search comes back through onGetMassTransitRouteResult.
            massTransitCallback = callback;
            mSearch.masstransitSearch(new MassTransitRoutePlanOption().from(nodes[0]).to(nodes[1]));
        }
    }

    /**
     * 室内
     */
    @UniJSMethod
    public void indoorRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        // Both nodes need a position (planNodeType location or locationAndPoiId); each node's
        // "floor" names its floor.
        PlanNode[] nodes = configPlanNodes(jsonObject);
        if (nodes != null && nodes[0].getLocation() != null && nodes[1].getLocation() != null && mSearch != null){
            indoorCallback = callback;
            // The floor strings are read straight from the raw node objects, which configPlanNodes
            // has already shown to be non-null. A missing floor is passed as null.
            mSearch.walkingIndoorSearch(new IndoorRoutePlanOption()
                    .from(new IndoorPlanNode(nodes[0].getLocation(), jsonObject.getJSONObject("startPlanNode").getString("floor")))
                    .to(new IndoorPlanNode(nodes[1].getLocation(), jsonObject.getJSONObject("endPlanNode").getString("floor"))));
        }
    }

    /**
     * 驾驶
     */
    @UniJSMethod
    public void motoringRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        // Both plan nodes must be present and buildable (configPlanNodes). Otherwise the call
        // returns without searching or invoking the callback.
        PlanNode[] nodes = configPlanNodes(jsonObject);
        if (nodes != null){
            PlanNode sn = nodes[0];
            PlanNode en = nodes[1];
            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
            // The policy starts as time-first, and a recognised string overrides it. For example,
            // "avoid_jam" selects ECAR_AVOID_JAM, while an unknown string such as "fastest", or a
            // missing key, keeps ECAR_TIME_FIRST.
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

            // Only "path_and_traffic" switches to ROUTE_PATH_AND_TRAFFIC. Any other value keeps
            // the path-only default.
            drivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH); // 默认仅路线
            if (jsonObject.containsKey("trafficPolicy") && jsonObject.getString("trafficPolicy") != null){
                String trafficPolicy = jsonObject.getString("trafficPolicy");
                if (trafficPolicy.equals("path_and_traffic")){
                    drivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC); // 路线及路况
                }
            }

            drivingRoutePlanOption.from(sn);
            drivingRoutePlanOption.to(en);
            // currentCity is set only when the caller supplies it.
            if (jsonObject.containsKey("currentCity") && jsonObject.getString("currentCity") != null){
                drivingRoutePlanOption.currentCity(jsonObject.getString("currentCity"));
            }

            // The option is built even when mSearch is null, but it is then discarded and
            // drivingCallback keeps its previous value.
            if (mSearch != null){
                drivingCallback = callback;
                mSearch.drivingSearch(drivingRoutePlanOption);
            }
        }
    }

    /**
     * 骑行
     */
    @UniJSMethod
    public void bikingRoutePlanning(JSONObject jsonObject, UniJSCallback callback){
        PlanNode[] nodes = configPlanNodes(jsonObject);
        if (nodes != null && mSearch != null){
            bikingCallback = callback;
            mSearch.bikingSearch(new BikingRoutePlanOption().from(nodes[0]).to(nodes[1]));
        }
    }

    /**
     * Both plan nodes must be present, non-null and built by RoutePlanningUtils.configPlanNode.
     * Otherwise returns null, and the caller returns without searching or invoking the callback.
     */
    private PlanNode[] configPlanNodes(JSONObject jsonObject){
        // Each key must be present and must hold a non-null object value before any node is built.
        if (jsonObject != null && jsonObject.containsKey("startPlanNode") && jsonObject.getJSONObject("startPlanNode") != null &&
                jsonObject.containsKey("endPlanNode") && jsonObject.getJSONObject("endPlanNode") != null
        ){
            PlanNode sn = RoutePlanningUtils.configPlanNode(jsonObject.getJSONObject("startPlanNode"));
            PlanNode en = RoutePlanningUtils.configPlanNode(jsonObject.getJSONObject("endPlanNode"));
            // If configPlanNode cannot build either node, both nodes are rejected together.
            if (sn != null && en != null){
                return new PlanNode[]{sn, en};
            }
        }
        return null;
    }

    OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

        // 公交换乘结果回调
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        // 公共交通路线规划结果回调
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
            if (massTransitRouteResult.error == SearchResult.ERRORNO.NO_ERROR && massTransitCallback != null){
                // invoke answers the script callback once, unlike the keep-alive calls used in the
                // POI and location code.
                massTransitCallback.invoke(RoutePlanningUtils.routeResult2JSONObject(massTransitRouteResult.getSuggestAddrInfo(), massTransitRouteResult.getRouteLines()));
            }
        }

        // 步行路线规划结果回调
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR && walkingCallback != null){
                walkingCallback.invoke(RoutePlanningUtils.routeResult2JSONObject(walkingRouteResult.getSuggestAddrInfo(), walkingRouteResult.getRouteLines()));
            }
        }

        // 驾驶路线规划结果回调
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // Only NO_ERROR results are converted and answered, as in every mode. Ambiguous start or
            // end addresses and all other errors produce no reply.
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                // Driving results use a dedicated converter, while the other modes share
                // routeResult2JSONObject.
                JSONObject jsonObject = RoutePlanningUtils.drivingRouteResult2JSONObject(drivingRouteResult);
                Log.d(TAG, "onGetDrivingRouteResult: " + jsonObject);
                if (drivingCallback != null){
                    drivingCallback.invoke(jsonObject);
                }
            }
            else if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                // 起点或终点有歧义，暂不处理
            }
        }

        // 室内路线规划结果回调
        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
            if (indoorRouteResult.error == SearchResult.ERRORNO.NO_ERROR && indoorCallback != null){
                // Indoor results pass null where the other modes pass suggested address info.
                indoorCallback.invoke(RoutePlanningUtils.routeResult2JSONObject(null, indoorRouteResult.getRouteLines()));
            }
        }

        // 骑行路线规划结果回调
        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            // A failed biking search sends nothing, as in the other modes.
            if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR && bikingCallback != null){
                bikingCallback.invoke(RoutePlanningUtils.routeResult2JSONObject(bikingRouteResult.getSuggestAddrInfo(), bikingRouteResult.getRouteLines()));
            }
        }
    };






}
