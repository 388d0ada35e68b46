/* Stand-in for the Baidu search SDK's PoiChildrenInfo (the Baidu search servers: plain stand-in over the data
   file): a sub-place (gate, entrance...) of a place in the data file. */
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

public class PoiChildrenInfo {
    private final JSONObject child;
    private final JSONObject parent;

    public PoiChildrenInfo(JSONObject child, JSONObject parent) {
        this.child = child;
        this.parent = parent;
    }

    public String getUid() { return child.getString("uid"); }
    public String getName() { return child.getString("name"); }
    public String getTag() { return child.getString("tag"); }

    /** The child's own address, else its parent's. */
    public String getAddress() {
        return child.containsKey("address") ? child.getString("address") : parent.getString("address");
    }

    /** The name without the parent's name and the dash after it ("北京站-进站口" shows "进站口"). */
    public String getShowName() {
        String name = getName(), prefix = parent.getString("name");
        if (name != null && prefix != null && name.startsWith(prefix) && name.length() > prefix.length()) {
            return name.substring(prefix.length()).replaceFirst("^[-·\\s]+", "");
        }
        return name;
    }

    public LatLng getLocation() { return StandInServer.position(child); }
}
