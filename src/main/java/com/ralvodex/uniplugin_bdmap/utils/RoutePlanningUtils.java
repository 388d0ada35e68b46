/*
 * Converts between plugin JSON and Baidu map route-search types. configPlanNode reads a JSON
 * description into a PlanNode, and the other static methods turn SDK route results into nested
 * JSONObjects with snake_case keys. drivingRouteResult2JSONObject and routeResult2JSONObject build
 * each line with routeLine2JSONObject, which uses routeNode2JSONObject for its end points.
 * suggestAddrInfo2JSONObject hands its cities and places to cityInfo2JSONObject and
 * poiInfo2JSONObject. The class holds no state, and an SDK list that is null is left out of the
 * output rather than written as an empty list.
 */
package com.ralvodex.uniplugin_bdmap.utils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.TaxiInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.SuggestAddrInfo;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanningUtils {
    /**
     * Picks a PlanNode factory by the "planNodeType" string and returns null when the type is
     * absent, null or unrecognised, or when a key that type needs is missing. For example,
     * {"planNodeType":"location","latlng":{"lat":39.9,"lng":116.4}} yields
     * PlanNode.withLocation(new LatLng(39.9,116.4)).
     */
    public static PlanNode configPlanNode(JSONObject obj) {
        PlanNode node = null;
        // The key must be present and non-null, so a "planNodeType" mapped to null also ends in a
        // null node.
        if (obj.containsKey("planNodeType") && obj.getString("planNodeType") != null) {
            String planNodeType = obj.getString("planNodeType");
            if (planNodeType.equals("cityCodeAndPlaceName")) {
                // Keys here are only checked for presence, so a present but null cityCode reaches
                // the factory as 0 through getIntValue, and a null placeName passes through as
                // null.
                if (obj.containsKey("cityCode") && obj.containsKey("placeName")) {
                    node =  PlanNode.withCityCodeAndPlaceName(obj.getIntValue("cityCode"),obj.getString("placeName"));
                }
            } else if (planNodeType.equals("cityCodeAndPlaceNameAndPoiId")) {
                if (obj.containsKey("cityCode") && obj.containsKey("placeName") && obj.containsKey("poiId")) {
                    node = PlanNode.withCityCodeAndPlaceNameAndPoiId(obj.getIntValue("cityCode"),obj.getString("placeName"),obj.getString("poiId"));
                }
            } else if (planNodeType.equals("cityNameAndPlaceName")) {
                if (obj.containsKey("placeName") && obj.containsKey("cityName")) {
                    node = PlanNode.withCityNameAndPlaceName(obj.getString("cityName"),obj.getString("placeName"));
                }
            } else if (planNodeType.equals("cityNameAndPlaceNameAndPoiId")) {
                if (obj.containsKey("placeName") && obj.containsKey("cityName") && obj.containsKey("poiId")) {
                    node = PlanNode.withCityNameAndPlaceNameAndPoiId(obj.getString("cityName"),obj.getString("placeName"),obj.getString("poiId"));
                }
            } else if (planNodeType.equals("location")) {
                // "latlng" must be a nested JSON object holding both "lat" and "lng". A present
                // but null coordinate becomes 0.0 through getDoubleValue.
                if (obj.containsKey("latlng") && obj.getJSONObject("latlng") != null) {
                    JSONObject latlng = obj.getJSONObject("latlng");
                    if (latlng.containsKey("lat") && latlng.containsKey("lng")) {
                        node = PlanNode.withLocation(new LatLng(latlng.getDoubleValue("lat"),latlng.getDoubleValue("lng")));
                    }
                }
            } else if (planNodeType.equals("locationAndPoiId")) {
                if (obj.containsKey("latlng") && obj.getJSONObject("latlng") != null && obj.containsKey("poiId")) {
                    JSONObject latlng = obj.getJSONObject("latlng");
                    if (latlng.containsKey("lat") && latlng.containsKey("lng")) {
                        LatLng latLng = new LatLng(latlng.getDoubleValue("lat"),latlng.getDoubleValue("lng"));
                        // In this branch alone poiId must also be non-null. The other branches
                        // that use poiId check only that the key exists.
                        if (obj.getString("poiId") != null) {
                            node = PlanNode.withLocationAndPoiId(latLng,obj.getString("poiId"));
                        }
                    }
                }
            }
        }
        return node;
    }

    /**
     * Builds the JSON for a driving search. "suggest_addr_info", "taxi_infos" and "route_lines"
     * are each written only when the SDK value is non-null, so callers must treat every one of
     * them as optional.
     */
    public static JSONObject drivingRouteResult2JSONObject(DrivingRouteResult routeResult) {
        JSONObject res = new JSONObject();
        List<DrivingRouteLine> routeLines = routeResult.getRouteLines();
        SuggestAddrInfo suggestAddrInfo = routeResult.getSuggestAddrInfo();
        if (suggestAddrInfo != null) {
            res.put("suggest_addr_info", suggestAddrInfo2JSONObject(suggestAddrInfo));
        }
        // Each TaxiInfo becomes one object in the same order. An empty SDK list still writes
        // "taxi_infos" as an empty array.
        List<TaxiInfo> taxiInfoList = routeResult.getTaxiInfos();
        if (taxiInfoList != null) {
            List<JSONObject> taxiInfoList2JSON = new ArrayList<>();
            for (TaxiInfo taxiInfo : taxiInfoList) {
                taxiInfoList2JSON.add(taxiInfo2JSONObject(taxiInfo));
            }
            res.put("taxi_infos", taxiInfoList2JSON);
        }
        if (routeLines != null) {
            List<JSONObject> routeLineList = new ArrayList<>();
            for (DrivingRouteLine routeLine : routeLines) {
                JSONObject routeLineObj = routeLine2JSONObject(routeLine);
                // Each route keeps what routeLine2JSONObject copies of every mode's line, then its
                // congestion distance, light count, toll and waypoints. Steps are not copied.
                routeLineObj.put("congestion_distance",routeLine.getCongestionDistance());
                routeLineObj.put("light_num",routeLine.getLightNum());
                routeLineObj.put("toll",routeLine.getToll());
                // "way_points" is omitted when the SDK gives null but is written as [] when the
                // list is empty. Each waypoint uses the same node shape as "starting" and
                // "terminal".
                List<RouteNode> wayPoints = routeLine.getWayPoints();
                if (wayPoints != null) {
                    List<JSONObject> wayPointList = new ArrayList<>();
                    for (RouteNode node : wayPoints) {
                        wayPointList.add(routeNode2JSONObject(node));
                    }
                    routeLineObj.put("way_points",wayPointList);
                }
                routeLineList.add(routeLineObj);
            }
            res.put("route_lines",routeLineList);
        }
        return res;
    }

    /**
     * Converts a walking, biking, mass transit or indoor result the way drivingRouteResult2JSONObject
     * does, as far as such a result goes: "suggest_addr_info" when non-null (indoor results have
     * none, pass null) and "route_lines" when non-null, each line as routeLine2JSONObject gives it.
     */
    public static JSONObject routeResult2JSONObject(SuggestAddrInfo suggestAddrInfo, List<? extends RouteLine> routeLines) {
        JSONObject res = new JSONObject();
        if (suggestAddrInfo != null) {
            res.put("suggest_addr_info", suggestAddrInfo2JSONObject(suggestAddrInfo));
        }
        if (routeLines != null) {
            List<JSONObject> routeLineList = new ArrayList<>();
            for (RouteLine routeLine : routeLines) {
                routeLineList.add(routeLine2JSONObject(routeLine));
            }
            res.put("route_lines",routeLineList);
        }
        return res;
    }

    /**
     * What every mode's route line has: its distance in metres, its duration in seconds, and its
     * start and end nodes.
     */
    public static JSONObject routeLine2JSONObject(RouteLine routeLine) {
        JSONObject res = new JSONObject();
        res.put("distance",routeLine.getDistance());
        res.put("duration",routeLine.getDuration());
        res.put("starting",routeNode2JSONObject(routeLine.getStarting()));
        res.put("terminal",routeNode2JSONObject(routeLine.getTerminal()));
        return res;
    }

    /**
     * Flattens a node to latitude, longitude, title and uid. Both the node and its location must
     * be non-null, because location is dereferenced with no check, unlike in poiInfo2JSONObject.
     */
    public static JSONObject routeNode2JSONObject(RouteNode node) {
        JSONObject nodeObj = new JSONObject();
        nodeObj.put("latitude",node.getLocation().latitude);
        nodeObj.put("longitude",node.getLocation().longitude);
        nodeObj.put("title",node.getTitle());
        nodeObj.put("uid",node.getUid());
        return nodeObj;
    }

    /**
     * Copies the six suggestion lists, each under its own key and only when non-null. The two
     * waypoint lists keep their list-of-lists nesting. For example, an outer list of two inner
     * lists with three cities each becomes [[{…},{…},{…}],[{…},{…},{…}]].
     */
    public static JSONObject suggestAddrInfo2JSONObject(SuggestAddrInfo addrInfo) {
        JSONObject res = new JSONObject();
        List<CityInfo> endCityArr = addrInfo.getSuggestEndCity();
        if (endCityArr != null) {
            List<JSONObject> endCityList = new ArrayList<>();
            for (CityInfo endCity : endCityArr) {
                endCityList.add(cityInfo2JSONObject(endCity));
            }
            res.put("suggest_end_city",endCityList);
        }
        List<CityInfo> startCityArr = addrInfo.getSuggestStartCity();
        if (startCityArr != null) {
            List<JSONObject> startCityList = new ArrayList<>();
            for (CityInfo startCity : startCityArr) {
                startCityList.add(cityInfo2JSONObject(startCity));
            }
            res.put("suggest_start_city",startCityList);
        }
        List<PoiInfo> endNodeArr = addrInfo.getSuggestEndNode();
        if (endNodeArr != null) {
            List<JSONObject> endNodeList = new ArrayList<>();
            for (PoiInfo endNode : endNodeArr) {
                endNodeList.add(poiInfo2JSONObject(endNode));
            }
            res.put("suggest_end_node",endNodeList);
        }
        List<PoiInfo> startNodeArr = addrInfo.getSuggestStartNode();
        if (startNodeArr != null) {
            List<JSONObject> startNodeList = new ArrayList<>();
            for (PoiInfo startNode : startNodeArr) {
                startNodeList.add(poiInfo2JSONObject(startNode));
            }
            res.put("suggest_start_node",startNodeList);
        }
        List<List<CityInfo>> wpCityArr = addrInfo.getSuggestWpCity();
        if (wpCityArr != null) {
            List<List<JSONObject>> wpCityList = new ArrayList<>();
            // Each inner list is iterated directly, so every inner list must be non-null even
            // though the outer list is checked.
            for (List<CityInfo> wpCityArrItem : wpCityArr) {
                List<JSONObject> wpCityArrItemList = new ArrayList<>();
                for (CityInfo city : wpCityArrItem) {
                    wpCityArrItemList.add(cityInfo2JSONObject(city));
                }
                wpCityList.add(wpCityArrItemList);
            }
            res.put("suggest_wp_city",wpCityList);
        }
        List<List<PoiInfo>> wpNodeArr = addrInfo.getSuggestWpNode();
        if (wpNodeArr != null) {
            List<List<JSONObject>> wpNodeList = new ArrayList<>();
            for (List<PoiInfo> wpNodeArrItem : wpNodeArr) {
                List<JSONObject> wpNodeArrItemList = new ArrayList<>();
                for (PoiInfo node : wpNodeArrItem) {
                    wpNodeArrItemList.add(poiInfo2JSONObject(node));
                }
                wpNodeList.add(wpNodeArrItemList);
            }
            res.put("suggest_wp_node",wpNodeList);
        }
        return res;
    }

    /**
     * "describe_contents" is the Parcelable describeContents flag, not a text description. "city"
     * and "num" are copied from the public fields as they stand.
     */
    public static JSONObject cityInfo2JSONObject(CityInfo cityInfo) {
        JSONObject res = new JSONObject();
        res.put("city",cityInfo.city);
        res.put("describe_contents",cityInfo.describeContents());
        res.put("num",cityInfo.num);
        return res;
    }

    /**
     * Copies the string fields as returned, nulls included. Latitude and longitude are written
     * only when a location exists, so a missing location shows as absent keys rather than 0,0.
     */
    public static JSONObject poiInfo2JSONObject(PoiInfo poiInfo) {
        JSONObject res = new JSONObject();
        res.put("address",poiInfo.getAddress());
        res.put("city",poiInfo.getCity());
        res.put("area",poiInfo.getArea());
        res.put("name",poiInfo.getName());
        res.put("phone_num",poiInfo.getPhoneNum());
        res.put("uid",poiInfo.getUid());
        res.put("province",poiInfo.getProvince());
        res.put("street_id",poiInfo.getStreetId());
        if (poiInfo.getLocation() != null) {
            res.put("latitude",poiInfo.getLocation().latitude);
            res.put("longitude",poiInfo.getLocation().longitude);
        }
        return res;
    }

    /**
     * Values are copied unconverted from the TaxiInfo getters. "describe_contents" is again the
     * Parcelable flag.
     */
    public static JSONObject taxiInfo2JSONObject(TaxiInfo taxiInfo) {
        JSONObject res = new JSONObject();
        res.put("describe_contents",taxiInfo.describeContents());
        res.put("desc",taxiInfo.getDesc());
        res.put("distance",taxiInfo.getDistance());
        res.put("duration",taxiInfo.getDuration());
        res.put("per_km_price",taxiInfo.getPerKMPrice());
        res.put("start_price",taxiInfo.getStartPrice());
        res.put("total_price",taxiInfo.getTotalPrice());
        return res;
    }
}
