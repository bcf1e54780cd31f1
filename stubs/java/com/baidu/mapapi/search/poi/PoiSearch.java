/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi): POI search in a city, answered
 * from PlaceList (city match, keyword in name or address, paged) and delivered later on the main
 * thread, as the SDK delivers its server's answer. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {}

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    /** Returns false once destroyed; otherwise the answer follows through the listener. */
    public boolean searchInCity(PoiCitySearchOption o) {
        if (destroyed) return false;
        List<PoiInfo> found = new ArrayList<>();
        if (o.keyword != null && !o.keyword.isEmpty()) {
            for (PoiInfo p : PlaceList.places()) {
                if (PlaceList.sameCity(p.city, o.city) && (p.name.contains(o.keyword) || p.address.contains(o.keyword)))
                    found.add(p);
            }
        }
        PoiResult r;
        int size = Math.max(1, o.pageCapacity), page = Math.max(0, o.pageNum);
        if (found.isEmpty()) {
            r = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<>(), 0, page, 0);
        } else {
            int from = (int) Math.min((long) page * size, found.size()), to = Math.min(from + size, found.size());
            r = new PoiResult(SearchResult.ERRORNO.NO_ERROR, new ArrayList<>(found.subList(from, to)),
                    found.size(), page, (found.size() + size - 1) / size);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onGetPoiResult(r);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
