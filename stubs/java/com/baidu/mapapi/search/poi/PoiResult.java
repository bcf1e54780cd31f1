/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi): one page of a POI search. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Only the POI page and its counts are carried; the SDK's result also offers suggested cities and
 * address entries.
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;
    private final int totalPoiNum, currentPageNum, totalPageNum;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi, int totalPoiNum, int currentPageNum, int totalPageNum) {
        super(error);
        this.allPoi = allPoi;
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
    }

    public List<PoiInfo> getAllPoi() { return allPoi; }
    public int getTotalPoiNum() { return totalPoiNum; }
    public int getCurrentPageNum() { return currentPageNum; }
    public int getTotalPageNum() { return totalPageNum; }

    @Override
    public String toString() {
        return "PoiResult{" + error + ", page " + currentPageNum + "/" + totalPageNum + ", total " + totalPoiNum + "}";
    }
}
