/* Stand-in for the Baidu search SDK's PoiDetailInfo (the Baidu search servers: plain stand-in over the data file):
   the detail of one place of the data file, with its children and its optional "detail" block. */
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailInfo {
    private final JSONObject place;
    private final JSONObject detail;

    public PoiDetailInfo(JSONObject place) {
        this.place = place;
        JSONObject d = place.getJSONObject("detail");
        this.detail = d != null ? d : new JSONObject();
    }

    public String getAddress() { return place.getString("address"); }
    public String getArea() { return place.getString("district"); }
    public int getAdCode() { return place.getIntValue("adcode"); }
    public String getCity() { return place.getString("city"); }
    public String getProvince() { return place.getString("province"); }

    /** Distance to the search's reference point: a search by uid has none, so 0. */
    public int getDistance() { return 0; }

    public String getDetailUrl() { return detail.getString("url"); }

    /** 1 when the place has a detail block in the data, else 0. */
    public int getDetail() { return place.containsKey("detail") ? 1 : 0; }

    public int getCheckinNum() { return detail.getIntValue("checkinNum"); }
    public int getCommentNum() { return detail.getIntValue("commentNum"); }
    public int getDiscountNum() { return detail.getIntValue("discountNum"); }
    public double getEnvironmentRating() { return detail.getDoubleValue("environmentRating"); }

    public List<PoiChildrenInfo> getPoiChildrenInfoList() {
        List<PoiChildrenInfo> list = new ArrayList<>();
        JSONArray children = place.getJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                list.add(new PoiChildrenInfo(children.getJSONObject(i), place));
            }
        }
        return list;
    }
}
