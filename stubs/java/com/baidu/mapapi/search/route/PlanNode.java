/* Stand-in for the Baidu search SDK's PlanNode (the Baidu search servers: plain stand-in over the data file): the
   start or end of a route, given as a position or as a city (name or code) and a place name, with an optional
   place uid. The route stand-in looks the place up in the data file. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    final LatLng location;
    final String cityName;
    final int cityCode;
    final String placeName;
    final String poiId;

    private PlanNode(LatLng location, String cityName, int cityCode, String placeName, String poiId) {
        this.location = location;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.placeName = placeName;
        this.poiId = poiId;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location, null, 0, null, null);
    }

    public static PlanNode withLocationAndPoiId(LatLng location, String poiId) {
        return new PlanNode(location, null, 0, null, poiId);
    }

    public static PlanNode withCityNameAndPlaceName(String cityName, String placeName) {
        return new PlanNode(null, cityName, 0, placeName, null);
    }

    public static PlanNode withCityNameAndPlaceNameAndPoiId(String cityName, String placeName, String poiId) {
        return new PlanNode(null, cityName, 0, placeName, poiId);
    }

    public static PlanNode withCityCodeAndPlaceName(int cityCode, String placeName) {
        return new PlanNode(null, null, cityCode, placeName, null);
    }

    public static PlanNode withCityCodeAndPlaceNameAndPoiId(int cityCode, String placeName, String poiId) {
        return new PlanNode(null, null, cityCode, placeName, poiId);
    }

    /** The position it was made with; null for a node named by city and place. */
    public LatLng getLocation() {
        return location;
    }
}
