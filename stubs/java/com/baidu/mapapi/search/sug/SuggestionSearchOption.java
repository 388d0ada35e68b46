/* Stand-in for the Baidu search SDK's SuggestionSearchOption (the Baidu search servers: plain stand-in over the data
   file): the typed keyword, the city and whether to stay in it. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;
    boolean citylimit;

    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public SuggestionSearchOption city(String city) { this.city = city; return this; }
    public SuggestionSearchOption citylimit(boolean citylimit) { this.citylimit = citylimit; return this; }
}
