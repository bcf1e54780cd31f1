/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.core): base of every search answer. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, KEY_ERROR, NETWORK_ERROR, NETWORK_TIME_OUT }

    public ERRORNO error;

    public SearchResult(ERRORNO error) { this.error = error; }
}
