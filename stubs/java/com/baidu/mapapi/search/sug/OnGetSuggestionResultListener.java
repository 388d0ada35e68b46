/* Stand-in for the Baidu search SDK's OnGetSuggestionResultListener (the Baidu search servers: plain stand-in over
   the data file): receives suggestion results on the main looper. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult res);
}
