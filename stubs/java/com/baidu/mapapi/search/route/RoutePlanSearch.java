/* Stand-in for the Baidu search SDK's RoutePlanSearch (the Baidu search servers: plain stand-in over the data file).
   Start and end come from the PlanNodes: a position as given (titled with the place of its uid, or a place of the
   data file within 50 m), or a place looked up in the named city by uid, exact name, then part of its name (several
   matches: AMBIGUOUS_ROURE_ADDR with the places; none in the city but some elsewhere: AMBIGUOUS_ROURE_ADDR with
   those cities; none at all: RESULT_NOT_FOUND; no node: PARAMER_ERROR). The route is one line whose length is the
   great-circle distance times the mode's detour factor and whose duration is that length at the mode's speed
   (driving: by policy, with the city's share of congested road at 10 km/h; its congested length is reported with
   ROUTE_PATH_AND_TRAFFIC only; a light every 1/lightsPerKm km; toll beyond 20 km unless fee-first; a taxi estimate
   with the start city's tariff). Indoor: both positions within 300 m of one place of the data file (else
   RESULT_NOT_FOUND), the floors between them adding 4.5 m each. Results reach the listener on the main looper. */
package com.baidu.mapapi.search.route;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInServer;
import com.baidu.mapapi.search.core.TaxiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoutePlanSearch {
    static final double NAMED_WITHIN_METRES = 50;
    static final double BUILDING_METRES = 300;
    static final double JAM_SPEED = 10 / 3.6;
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) return false;
        DrivingRouteResult result = new DrivingRouteResult();
        Trip trip = new Trip(option.from, option.to);
        result.error = trip.error;
        result.suggestAddrInfo = trip.suggestions;
        if (trip.error == SearchResult.ERRORNO.NO_ERROR) {
            double factor, speed; // detour factor and free-flow speed (m/s) of each policy
            switch (option.policy) {
                case ECAR_DIS_FIRST: factor = 1.2; speed = 30 / 3.6; break;
                case ECAR_AVOID_JAM: factor = 1.4; speed = 35 / 3.6; break;
                case ECAR_FEE_FIRST: factor = 1.35; speed = 32 / 3.6; break;
                default: factor = 1.3; speed = 40 / 3.6; break;
            }
            JSONObject city = trip.startCity != null ? trip.startCity : StandInServer.cityNamed(option.currentCity);
            if (city == null) city = trip.endCity;
            int distance = (int) Math.round(trip.straight * factor);
            double jammed = city == null ? 0 : distance * city.getDoubleValue("congestion")
                    * (option.policy == DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM ? 0.4 : 1);
            int duration = (int) Math.round((distance - jammed) / speed + jammed / JAM_SPEED);
            int congestion = option.trafficPolicy == DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC
                    ? (int) Math.round(jammed) : 0;
            int lights = city == null ? 0 : (int) Math.round(distance / 1000.0 * city.getDoubleValue("lightsPerKm"));
            int toll = option.policy == DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST
                    ? 0 : (int) Math.round(Math.max(0, distance / 1000.0 - 20) * 0.5);
            // Only one route line is ever added, built from straight-line distance times a factor.
            // The Baidu service can return several driving routes that follow the road network.
            result.routeLines.add(new DrivingRouteLine(trip.start, trip.end, distance, duration, congestion, lights, toll));
            if (city != null) {
                JSONObject taxi = city.getJSONObject("taxi");
                result.taxiInfos.add(new TaxiInfo(distance, duration, taxi.getFloatValue("startPrice"),
                        taxi.getFloatValue("startKm"), taxi.getFloatValue("perKmPrice")));
            }
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetDrivingRouteResult(result);
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) return false;
        WalkingRouteResult result = new WalkingRouteResult();
        Trip trip = new Trip(option.from, option.to);
        result.error = trip.error;
        result.suggestAddrInfo = trip.suggestions;
        if (trip.error == SearchResult.ERRORNO.NO_ERROR) {
            int distance = trip.length(1.25);
            result.routeLines.add(new WalkingRouteLine(trip.start, trip.end, distance, (int) Math.round(distance / 1.2)));
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetWalkingRouteResult(result);
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (destroyed || option == null) return false;
        BikingRouteResult result = new BikingRouteResult();
        Trip trip = new Trip(option.from, option.to);
        result.error = trip.error;
        result.suggestAddrInfo = trip.suggestions;
        if (trip.error == SearchResult.ERRORNO.NO_ERROR) {
            int distance = trip.length(1.25);
            result.routeLines.add(new BikingRouteLine(trip.start, trip.end, distance, (int) Math.round(distance / 4.0)));
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetBikingRouteResult(result);
        });
        return true;
    }

    /** Mass transit: 1.4 detour at 20 km/h plus 5 minutes of waiting. */
    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        if (destroyed || option == null) return false;
        MassTransitRouteResult result = new MassTransitRouteResult();
        Trip trip = new Trip(option.from, option.to);
        result.error = trip.error;
        result.suggestAddrInfo = trip.suggestions;
        if (trip.error == SearchResult.ERRORNO.NO_ERROR) {
            int distance = trip.length(1.4);
            // Mass transit gets one line with no legs or schemes. The Baidu service can return
            // several public-transport plans for the trip.
            result.routeLines.add(new MassTransitRouteLine(trip.start, trip.end, distance,
                    (int) Math.round(distance / (20 / 3.6) + 300)));
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetMassTransitRouteResult(result);
        });
        return true;
    }

    public boolean walkingIndoorSearch(IndoorRoutePlanOption option) {
        if (destroyed || option == null) return false;
        IndoorRouteResult result = new IndoorRouteResult();
        JSONObject building = null;
        if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
            result.error = SearchResult.ERRORNO.PARAMER_ERROR;
        } else {
            // The building is any place in the data file within 300 m of both ends. The Baidu
            // service plans indoor routes from its own indoor map data.
            for (JSONObject place : StandInServer.places()) {
                LatLng p = StandInServer.position(place);
                if (StandInServer.distance(p, option.from.location) <= BUILDING_METRES
                        && StandInServer.distance(p, option.to.location) <= BUILDING_METRES) {
                    building = place;
                    break;
                }
            }
            if (building == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        if (building != null) {
            int floors = Math.abs(floor(option.from.floor) - floor(option.to.floor));
            int distance = (int) Math.round(StandInServer.distance(option.from.location, option.to.location) * 1.2
                    + floors * 4.5);
            String name = building.getString("name"), uid = building.getString("uid");
            result.routeLines.add(new IndoorRouteLine(
                    new RouteNode(option.from.location, name + " " + option.from.floor, uid),
                    new RouteNode(option.to.location, name + " " + option.to.floor, uid),
                    distance, (int) Math.round(distance / 1.0)));
        }
        StandInServer.answer(() -> {
            if (!destroyed && listener != null) listener.onGetIndoorRouteResult(result);
        });
        return true;
    }

    /** "F3" or "3" is 3, "B1" is -1; anything else the ground floor. */
    static int floor(String floor) {
        Matcher m = Pattern.compile("^([BbFf]?)(\\d+)$").matcher(floor == null ? "" : floor.trim());
        if (!m.matches()) return 1;
        int n = Integer.parseInt(m.group(2));
        return m.group(1).equalsIgnoreCase("B") ? -n : n;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Start and end looked up in the data file, or why they can't be. */
    static final class Trip {
        SearchResult.ERRORNO error = SearchResult.ERRORNO.NO_ERROR;
        SuggestAddrInfo suggestions;
        RouteNode start, end;
        JSONObject startCity, endCity;
        double straight;

        Trip(PlanNode from, PlanNode to) {
            if (from == null || to == null) {
                error = SearchResult.ERRORNO.PARAMER_ERROR;
                return;
            }
            End s = new End(from), e = new End(to);
            if (s.node == null && s.places.isEmpty() && s.cities.isEmpty()
                    || e.node == null && e.places.isEmpty() && e.cities.isEmpty()) {
                error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else if (s.node == null || e.node == null) {
                error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
                suggestions = new SuggestAddrInfo();
                if (s.node == null) {
                    suggestions.suggestStartNode = s.places.isEmpty() ? null : s.places;
                    suggestions.suggestStartCity = s.cities.isEmpty() ? null : s.cities;
                }
                if (e.node == null) {
                    suggestions.suggestEndNode = e.places.isEmpty() ? null : e.places;
                    suggestions.suggestEndCity = e.cities.isEmpty() ? null : e.cities;
                }
            } else {
                start = s.node;
                end = e.node;
                startCity = s.city;
                endCity = e.city;
                straight = StandInServer.distance(start.getLocation(), end.getLocation());
            }
        }

        int length(double factor) {
            return (int) Math.round(straight * factor);
        }
    }

    /** One end: the node found, or the places (same city) or cities that could be meant. */
    static final class End {
        RouteNode node;
        JSONObject city;
        final List<PoiInfo> places = new ArrayList<>();
        final List<CityInfo> cities = new ArrayList<>();

        /**
         * Names and uids are matched only against the places in the data file. The Baidu service
         * resolves them against its own place database.
         */
        End(PlanNode plan) {
            JSONObject byUid = plan.poiId == null ? null : StandInServer.placeByUid(plan.poiId);
            if (plan.location != null) {
                JSONObject named = byUid;
                if (named == null) {
                    List<JSONObject> near = StandInServer.around(plan.location, StandInServer.places(), NAMED_WITHIN_METRES);
                    named = near.isEmpty() ? null : near.get(0);
                }
                List<JSONObject> nearest = StandInServer.around(plan.location, StandInServer.places(), -1);
                city = nearest.isEmpty() ? null : StandInServer.cityNamed(nearest.get(0).getString("city"));
                node = new RouteNode(plan.location, named == null ? null : named.getString("name"),
                        named == null ? plan.poiId : named.getString("uid"));
                return;
            }
            JSONObject inCity = plan.cityName != null ? StandInServer.cityNamed(plan.cityName)
                    : StandInServer.cityWithCode(plan.cityCode);
            String cityName = inCity == null ? null : inCity.getString("name");
            if (byUid != null && StandInServer.sameCity(cityName, byUid.getString("city"))) {
                take(byUid);
                return;
            }
            String name = plan.placeName == null ? "" : plan.placeName.trim();
            List<JSONObject> partly = new ArrayList<>();
            Map<String, Integer> elsewhere = new LinkedHashMap<>();
            for (JSONObject place : StandInServer.places()) {
                if (name.isEmpty() || !place.getString("name").contains(name)) continue;
                if (!StandInServer.sameCity(cityName, place.getString("city"))) {
                    elsewhere.merge(place.getString("city"), 1, Integer::sum);
                } else if (place.getString("name").equals(name)) {
                    take(place);
                    return;
                } else {
                    partly.add(place);
                }
            }
            if (partly.size() == 1) {
                take(partly.get(0));
            } else if (partly.size() > 1) {
                for (JSONObject place : partly) places.add(new PoiInfo(place));
            } else {
                for (Map.Entry<String, Integer> c : elsewhere.entrySet()) cities.add(new CityInfo(c.getKey(), c.getValue()));
            }
        }

        private void take(JSONObject place) {
            node = new RouteNode(StandInServer.position(place), place.getString("name"), place.getString("uid"));
            city = StandInServer.cityNamed(place.getString("city"));
        }
    }
}
