/* Stand-in for the Baidu search SDK's PoiDetailSearchResult (the Baidu search servers: plain stand-in over the data
   file): the details of the places found by uid; RESULT_NOT_FOUND and an empty list when none is known. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiDetailSearchResult extends SearchResult {
    private final List<PoiDetailInfo> poiDetailInfoList;

    PoiDetailSearchResult(List<PoiDetailInfo> poiDetailInfoList) {
        this.poiDetailInfoList = poiDetailInfoList;
        if (poiDetailInfoList.isEmpty()) error = ERRORNO.RESULT_NOT_FOUND;
    }

    public List<PoiDetailInfo> getPoiDetailInfoList() {
        return poiDetailInfoList;
    }
}
