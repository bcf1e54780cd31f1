/*
 * Turns typing in an AutoCompleteTextView into Baidu POI keyword searches and lets the user pick
 * one of the places found. Each non-empty text change that matches no name from the last results
 * starts a city search. The SDK answers through onGetPoiResult, which stores the places in
 * mPoiInfoList and shows their names in a dropdown. A click on a row maps the name back to the
 * stored PoiInfo and passes it to the registered OnLocationSelectedListener. mPoiInfoList is the
 * state shared by the search callback, the text watcher and the click handler. onDestory must come
 * last, since it releases the search and nulls the list and the view.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduSearchHelper implements OnGetPoiSearchResultListener, TextWatcher {
    /**
     * Created in the constructor with this object as its listener, so every search result comes
     * back through onGetPoiResult.
     */
    private PoiSearch mPoiSearch;
    private AppCompatAutoCompleteTextView mAutoCompleteTextView;
    /**
     * Set to true when a row is picked or the text equals a result name, and back to false when
     * the text matches none of the stored names.
     */
    private boolean mTextChangedBySelect;
    /**
     * Holds the places of the most recent non-empty result, in the order the dropdown adapter was
     * built from.
     */
    private List<PoiInfo> mPoiInfoList = new ArrayList<>();
    private OnLocationSelectedListener mOnLocationSelectedListener;

    public BaiduSearchHelper(AppCompatAutoCompleteTextView autoCompleteTextView) {
        this.mAutoCompleteTextView = autoCompleteTextView;

        // A threshold of 1 lets the dropdown show from the first typed character.
        this.mAutoCompleteTextView.setThreshold(1);
        this.mAutoCompleteTextView.addTextChangedListener(this);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // The dropdown filters its rows by the typed text, so the row's name maps position back
        // to mPoiInfoList, which the adapter was built from in the same order.
        mAutoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            // If two places share a name, indexOf returns the first one, so that place is the one
            // reported.
            int index = getAddressList().indexOf(parent.getItemAtPosition(position));
            LogUtils.e("mAutoCompleteTextView did click item " + position + " address is " + mPoiInfoList.get(index).getAddress());
            mTextChangedBySelect = true;
            PoiInfo poi_item = mPoiInfoList.get(index);
            KeyboardUtils.hideSoftInput(mAutoCompleteTextView);
            if (null != mOnLocationSelectedListener) {
                mOnLocationSelectedListener.onLocationSelected(poi_item);
            }
        });
    }

    /**
     * Releases the SDK search object and drops the list and view references; a later text change
     * or result would reach a null list or view.
     */
    public void onDestory() {
        mPoiSearch.destroy();
        mPoiInfoList.clear();
        mPoiInfoList = null;
        mAutoCompleteTextView = null;
    }

    /**
     * Builds one string per place, holding only its name, in mPoiInfoList order; the click handler
     * relies on that order to turn a name back into an index.
     */
    private ArrayList<String> getAddressList() {
        ArrayList<String> addressList = new ArrayList();
        StringBuilder stringBuilder;
        for (PoiInfo poiInfo : mPoiInfoList) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(poiInfo.getName());
            addressList.add(stringBuilder.toString());
            LogUtils.e(stringBuilder.toString());
        }
        return addressList;
    }

    @Override
    /*返回poi搜索结果*/
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result and a not-found result end in the same toast; any other error code fails
        // the next check and is ignored.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtils.showShort("未找到结果");
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            // No new adapter is set for an empty result, so the list stays the one the dropdown shows.
            if (!ObjectUtils.isNotEmpty(allPoi)) return;
            mPoiInfoList = allPoi;
            // The adapter is rebuilt for each result rather than updated, and showDropDown opens
            // the list without waiting for more typing.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter(mAutoCompleteTextView.getContext(),
                    android.R.layout.simple_dropdown_item_1line,
                    getAddressList());
            mAutoCompleteTextView.setAdapter(arrayAdapter);
            mAutoCompleteTextView.showDropDown();
            return;
        }
    }

    @Override
    @Deprecated
    /*返回poi搜索详情结果*/
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    /*返回poi详情检索结果*/
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    /*返回PoiIndoorResult*/
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    public void setOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener) {
        mOnLocationSelectedListener = onLocationSelectedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cleared text starts no search and leaves the flag and the list as they are.
        if (StringUtils.isEmpty(s)) return;
        // When the text equals a stored name, as it does after a row's name is put into the field,
        // a new search would replace the list the user just chose from, so the method stops here.
        if (ObjectUtils.isNotEmpty(mPoiInfoList)) {
            for (PoiInfo item : mPoiInfoList) {
                if (item.getName().equals(s.toString())) {
                    LogUtils.e("text changed by select...stop to search pois...");
                    mTextChangedBySelect = true;
                    return;
                }
            }
            mTextChangedBySelect = false;
        }
        LogUtils.e("text changed by input...start to search pois...");
        // The search asks for the first page (pages count from 0), is always limited to 上海, and the
        // keyword is the whole current text, not just the changed part.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city("上海").keyword(s.toString()).pageNum(0));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(PoiInfo poiInfo);
    }
}
