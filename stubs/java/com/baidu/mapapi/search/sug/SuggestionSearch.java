/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.sug): place suggestions for a keyword,
 * answered from PlaceList (keyword in the name; the option's city first, or only, when limited) and
 * delivered later on the main thread. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {}

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    /** Returns false once destroyed; otherwise the answer follows through the listener. */
    public boolean requestSuggestion(SuggestionSearchOption o) {
        if (destroyed) return false;
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>(), others = new ArrayList<>();
        if (o.keyword != null && !o.keyword.isEmpty()) {
            for (PoiInfo p : PlaceList.places()) {
                if (!p.name.contains(o.keyword)) continue;
                boolean here = PlaceList.sameCity(p.city, o.city);
                if (!here && o.cityLimit) continue;
                SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                s.key = p.name;
                s.city = p.city;
                s.district = p.area;
                s.address = p.address;
                s.pt = p.location;
                s.uid = p.uid;
                (here ? inCity : others).add(s);
            }
        }
        inCity.addAll(others);
        SuggestionResult r = new SuggestionResult(inCity.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR, inCity);
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onGetSuggestionResult(r);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
