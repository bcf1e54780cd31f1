/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.sug): a suggestion answer. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(ERRORNO error, List<SuggestionInfo> suggestions) {
        super(error);
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() { return suggestions; }

    @Override
    public String toString() { return "SuggestionResult{" + error + ", " + suggestions.size() + " suggestions}"; }

    public static class SuggestionInfo {
        public String key, city, district, address, uid;
        public LatLng pt;

        public String getKey() { return key; }
        public String getCity() { return city; }
        public String getDistrict() { return district; }
        public String getAddress() { return address; }
        public LatLng getPt() { return pt; }
        public String getUid() { return uid; }

        @Override
        public String toString() { return key + " (" + city + district + ")"; }
    }
}
