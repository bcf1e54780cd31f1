/*
 * Gives the same type-to-search flow as the name-only helper, but each dropdown row shows a
 * place's name and address through BaiduSearchResultAdapter. Non-empty text that matches no stored
 * name starts a city keyword search. onGetPoiResult wraps the SDK places as PoiInfoExtend, stores
 * them in mPoiInfoList and sets a new adapter over that list. A row click takes the place at the
 * clicked position and hands it to the OnLocationSelectedListener. onDestory must be the last
 * call, since it nulls the list and the view.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;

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
import com.calbetor.smarthat.kinsfolk.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduSearchHelper2 implements OnGetPoiSearchResultListener, TextWatcher {
    private PoiSearch mPoiSearch;
    private AppCompatAutoCompleteTextView mAutoCompleteTextView;
    private boolean mTextChangedBySelect;
    /**
     * Shared by the result callback, the text watcher and the click handler; the current adapter
     * is built over this same list object.
     */
    private List<PoiInfoExtend> mPoiInfoList = new ArrayList<>();
    private OnLocationSelectedListener mOnLocationSelectedListener;

    /**
     * Receives the chosen place typed as PoiInfo, so callers work with the SDK type rather than
     * the wrapper.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(PoiInfo poiInfo);
    }

    public BaiduSearchHelper2(AppCompatAutoCompleteTextView autoCompleteTextView) {
        this.mAutoCompleteTextView = autoCompleteTextView;

        this.mAutoCompleteTextView.setThreshold(1);
        this.mAutoCompleteTextView.addTextChangedListener(this);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // The clicked position is used directly as the index into mPoiInfoList, the list the
        // current adapter was built on.
        mAutoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            LogUtils.e("mAutoCompleteTextView did click item " + position + " address is "
                    + mPoiInfoList.get(position).getAddress());
            mTextChangedBySelect = true;
            PoiInfo poiInfo = mPoiInfoList.get(position);
            KeyboardUtils.hideSoftInput(mAutoCompleteTextView);
            if (null != mOnLocationSelectedListener) {
                mOnLocationSelectedListener.onLocationSelected(poiInfo);
            }
        });
    }

    /**
     * The null check lets this run even without a search object; the list and view fields are null
     * afterwards.
     */
    public void onDestory() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        mPoiInfoList.clear();
        mPoiInfoList = null;
        mAutoCompleteTextView = null;
    }

    @Override
    /*返回poi搜索结果*/
    public void onGetPoiResult(PoiResult poiResult) {
        // A null or not-found result shows a toast; any other error code is ignored.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtils.showShort("未找到结果");
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            // The emptiness check is on the raw SDK list. An empty result sets no new adapter and
            // keeps the list that the shown dropdown was built from.
            if (!ObjectUtils.isNotEmpty(allPoi)) {
                return;
            }
            // mPoiInfoList and the new adapter share this list, which is what lets click positions
            // index the shown rows.
            mPoiInfoList = PoiInfoExtend.poiListToExtendList(allPoi);
            BaiduSearchResultAdapter adapter = new BaiduSearchResultAdapter(mPoiInfoList,
                    mAutoCompleteTextView.getContext(),
                    R.layout.item_poi_info);
            mAutoCompleteTextView.setAdapter(adapter);
            mAutoCompleteTextView.showDropDown();
        }
    }

    @SuppressWarnings("deprecation")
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
        if (StringUtils.isEmpty(s)) {
            return;
        }
        // Text equal to a stored place name, such as a picked row's name, ends here without a
        // search, so the shown results stay in place; any other text resets the flag and searches.
        if (ObjectUtils.isNotEmpty(mPoiInfoList)) {
            for (PoiInfoExtend item : mPoiInfoList) {
                if (item.getName().equals(s.toString())) {
                    LogUtils.e("text changed by select...stop to search pois...");
                    mTextChangedBySelect = true;
                    return;
                }
            }
            mTextChangedBySelect = false;
        }
        LogUtils.e("text changed by input...start to search pois...");
        // Asks for the first page (pages count from 0) of at most 100 results, keyed on the whole
        // current text and always limited to 上海.
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city("上海")
                .keyword(s.toString())
                .pageNum(0)
                .pageCapacity(100));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
