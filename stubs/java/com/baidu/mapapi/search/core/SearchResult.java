/* Stand-in for the Baidu search SDK's SearchResult (the Baidu search servers: plain stand-in over the data file):
   the base of every result, carrying the error of the search. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    /** The outcome of the search; NO_ERROR when it found something. */
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR,
        PARAMER_ERROR,
        NO_ADVANCED_PERMISSION,
        INVALID_DISTRICT_ID,
        PERMISSION_UNFINISHED,
        NO_DATA_FOR_LATLNG
    }
}
