/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi): a listener parameter type; the
 * stand-in serves city searches only, so nothing produces this answer. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
    public PoiDetailSearchResult(ERRORNO error) { super(error); }
}
