/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.sug): a suggestion query. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String city, keyword;
    boolean cityLimit;

    public SuggestionSearchOption city(String city) { this.city = city; return this; }
    /** True keeps answers to the city; false only ranks that city's places first. */
    public SuggestionSearchOption citylimit(Boolean limit) { cityLimit = limit != null && limit; return this; }
    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
}
