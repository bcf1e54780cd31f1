/*
 * An activity that searches places by keyword and returns the one the user taps to the caller. A
 * non-empty "city" extra other than "未知" turns on city mode, which runs a paged city search;
 * otherwise a suggestion search runs. Both result callbacks turn the results into
 * LocationSearchResultBean lists and pass them to showData, which replaces or appends rows and
 * drives the load-more footer. mPageNum is the state they share: startSearch resets or advances
 * it, showData reads it, and the error branches roll it back. The search clients are created
 * lazily and destroyed on back or in onDestroy.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseUIActivity;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIEditText;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.LocationSearchResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位查询的搜索
 */
public class LocationSearchAc extends BaseUIActivity implements OnGetPoiSearchResultListener,
        View.OnClickListener,
        OnLoadMoreListener,
        BaseQuickAdapter.OnItemChildClickListener, OnGetSuggestionResultListener, UIEditText.OnEditTextChangeListener, TextView.OnEditorActionListener {

    private RecyclerView rv_content;
    private LocationAdapter mLocationAdapter;
    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Zero-based page index of the request in flight. Page 0 makes showData replace the list, and
     * any later page makes it append.
     */
    private int mPageNum = 0;
    /**
     * Serves two purposes: it is the page capacity sent to the city search, and it is the
     * threshold hasMoreData uses, so a page of fewer than 20 items is treated as the last one.
     */
    private final int PAGE_SIZE = 20;

    private SmartRefreshLayout refresh_layout;
    /**
     * Holds either a city name or the marker "未知". isUsingCitySearchMode, updateSelectedCity and
     * the city picker all read or write it.
     */
    String mSelectedCity;
    private TextView tv_selected_city;
    private UIEditText search_view;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing extra leaves this null, which keeps city mode off for as long as it stays
        // null.
        mSelectedCity = getIntent().getStringExtra("city");
        tv_selected_city = (TextView) findViewById(R.id.tv_cur_city);
        search_view = (UIEditText) findViewById(R.id.search_view);
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        rv_content.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // getLocationAdapter binds the adapter to rv_content, so rv_content must already be looked
        // up at this point.
        rv_content.setAdapter(getLocationAdapter());

        // Pull-to-refresh is off. The only trigger left is load-more at the bottom, which calls
        // onLoadMore and so requests the next page.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableAutoLoadMore(true);
        refresh_layout.setOnLoadMoreListener(this);
        tv_selected_city.setOnClickListener(this);
        search_view.setOnEditTextChangeListener(this);
        search_view.setOnEditorActionListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);

        // Outside city mode the city label is not updated here, and tapping it does nothing (see
        // onClick).
        if (isUsingCitySearchMode()) {
            // 用户之前是定位到了城市的，如果时间超过6小时，就提醒
            if (shouldShowUpdateDelayHint()) {
                showLastCityConfirmDialog();
            } else {
                updateSelectedCity();
            }
        }
    }

    /**
     * Compares now with the stored update time against 6 hours, which is 21,600,000 ms and fits in
     * an int. For example, an update 7 hours ago gives 25,200,000 ms, which is greater, so the
     * hint is shown.
     */
    private boolean shouldShowUpdateDelayHint(){
        long hatLastCityUpdateTime = DeviceInfoUtil.getHatLastCityUpdateTime();
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - hatLastCityUpdateTime;
        return diff > 6 * 3600 * 1000;
    }

    /**
     * Confirm keeps mSelectedCity and refreshes the label. Cancel leads the user to the city
     * picker instead.
     */
    private void showLastCityConfirmDialog() {
        String timeSpan = TimeUtils.getFriendlyTimeSpanByNow(DeviceInfoUtil.getHatLastCityUpdateTime());
        String msg = String.format("帽子上次定位城市是在%s，定位时间是%s，是否使用继续使用该城市作为搜索条件",
                mSelectedCity,timeSpan);

        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setNegativeButton("取消", (dialog, which) -> showSelectCityDialog())
                .setPositiveButton("确定", (dialog, which) -> updateSelectedCity())
                .show();
    }

    /**
     * 使用城市搜索或者推荐搜索. 定位到了，就是城市优先；没有定位到，就使用推荐模式
     */
    private boolean isUsingCitySearchMode() {
        // For example, "杭州" gives true, while null, "" or "未知" give false.
        return ObjectUtils.isNotEmpty(mSelectedCity) && !mSelectedCity.equals("未知");
    }

    /**
     * Confirm opens a picker with five hot cities and no located city. Only onPick changes
     * anything; cancelling the picker leaves mSelectedCity and the label as they were.
     */
    private void showSelectCityDialog() {
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("请选择目的地所在城市")
                .setPositiveButton("确定", (dialog, which) -> {
                    List<HotCity> hotCities = new ArrayList<>();
                    hotCities.add(new HotCity("北京", "北京", "101010100"));
                    hotCities.add(new HotCity("上海", "上海", "101020100"));
                    hotCities.add(new HotCity("广州", "广东", "101280101"));
                    hotCities.add(new HotCity("深圳", "广东", "101280601"));
                    hotCities.add(new HotCity("杭州", "浙江", "101210101"));
                    CityPicker cityPicker = CityPicker.from(this)//activity或者fragment
                            .enableAnimation(true)
                            .setLocatedCity(null)
                            .setHotCities(hotCities)
                            .setOnPickListener(new OnPickListener() {
                                @Override
                                public void onPick(int position, City data) {
                                    // The picked name replaces the current city, so the next
                                    // startSearch uses it.
                                    mSelectedCity = data.getName();
                                    updateSelectedCity();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onLocate() {
                                    //定位接口，需要APP自身实现
                                }
                            });
                    cityPicker.show();
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Normalizes a null or empty city to "未知", which also switches city mode off for later
     * searches. For example, null becomes "未知" and the label reads "请选择目的地".
     */
    final void updateSelectedCity() {
        if (StringUtils.isEmpty(mSelectedCity)) {
            mSelectedCity = "未知";
        }
        tv_selected_city.setText(mSelectedCity.equals("未知") ? "请选择目的地" : "目的地城市:" + mSelectedCity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_search;
    }


    /**
     * Passing true starts a new query at page 0, and passing false moves to the next page. The
     * waiting dialog opened here is closed by whichever result callback runs.
     */
    private void startSearch(boolean isStart) {
        if (isUsingCitySearchMode() && StringUtils.isEmpty(mSelectedCity)) {
            showSelectCityDialog();
            return;
        }
        LogUtils.i("start to search poi infos...");
        showWating("正在加载中...");

        // The counter is updated before the request, so when the response arrives showData sees
        // the index of the page it belongs to.
        if (isStart) mPageNum = 0;
        else mPageNum++;
        // The search button does not check for an empty keyword, so an empty string can be sent
        // from here.
        String searchWord = search_view.getText().toString();
        if (isUsingCitySearchMode()) {
            getPoiSearch().searchInCity(new PoiCitySearchOption()
                    .city(mSelectedCity)
                    .pageCapacity(PAGE_SIZE)
                    .pageNum(mPageNum)
                    .keyword(searchWord));
        } else {
            // The suggestion request names a fixed city but turns the city limit off, and it
            // carries no page number. Its list goes to showData like any page.
            getSuggestionSearch().requestSuggestion(new SuggestionSearchOption()
                    .city("上海")
                    .citylimit(false).keyword(searchWord));
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Created once and reused for every page. Registering this activity as the listener is what
     * routes responses to onGetPoiResult.
     */
    public PoiSearch getPoiSearch() {
        if (mPoiSearch == null) {
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(this);
        }
        return mPoiSearch;
    }

    /**
     * Same lazy pattern as getPoiSearch, with responses routed to onGetSuggestionResult.
     */
    public SuggestionSearch getSuggestionSearch() {
        if (mSuggestionSearch == null) {
            mSuggestionSearch = SuggestionSearch.newInstance();
            mSuggestionSearch.setOnGetSuggestionResultListener(this);
        }
        return mSuggestionSearch;
    }

    /**
     * Destroys both clients and nulls them, so a later getter call would create fresh instances.
     */
    private void stopSearch() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
    }

    /**
     * On page 0 the footer is re-armed only when a full page came back; otherwise it is marked as
     * having no more data.
     */
    private void showData(List<LocationSearchResultBean> datas) {
        if (mPageNum == 0) {
            mLocationAdapter.setNewData(datas);
            if (hasMoreData(datas)) {
                refresh_layout.setEnableAutoLoadMore(true);
                refresh_layout.setNoMoreData(false);
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // An empty later page leaves the list unchanged and only shows a toast.
            if (ObjectUtils.isNotEmpty(datas)) {
                mLocationAdapter.addData(datas);
            } else {
                showToast("没有更多数据");
            }

            // A full later page (20 or more items) keeps load-more open, and a shorter one closes
            // it. For example, 13 items close it.
            if (hasMoreData(datas)) {
                refresh_layout.finishLoadMore(true);
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * Accepts null. For example, null or 19 items give false, and 20 items give true.
     */
    private boolean hasMoreData(List data) {
        return ObjectUtils.isNotEmpty(data) && data.size() >= PAGE_SIZE;
    }


    /**
     * Created on first call only. The empty view appears whenever the adapter data is null or
     * empty, for instance after a not-found result or clearing the search text.
     */
    private LocationAdapter getLocationAdapter() {
        if (mLocationAdapter == null) {
            mLocationAdapter = new LocationAdapter(R.layout.item_poi_info);
            mLocationAdapter.bindToRecyclerView(rv_content);
            mLocationAdapter.setEmptyView(R.layout.empty_view);
            mLocationAdapter.setOnItemChildClickListener(this);
        }

        return mLocationAdapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both search clients when the activity goes away.
        stopSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.stopSearch();
                this.finish();
                break;
            case R.id.tv_search:
                // Focus is dropped from the search field before the new first-page search starts.
                search_view.clearFocus();
                startSearch(true);
                break;
            case R.id.tv_cur_city:
                // Outside city mode a tap on the city label is ignored.
                if (isUsingCitySearchMode())
                    showSelectCityDialog();
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("搜索出结果: " + poiResult);
        closeDialog();
        // A null or not-found result goes to showData(null). On page 0 that clears the list and
        // closes load-more; on a later page it shows a toast and closes load-more.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtils.showShort("未找到结果");
            showData(null);
            return;
        }

        // For any other error code, a toast is shown and the current list stays as it was.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> resultDatas = poiResult.getAllPoi();
            List<LocationSearchResultBean> datas = new ArrayList<>();
            // Copies the fields one by one, with area stored as district. When a POI has no
            // location, the coordinates keep whatever defaults the bean has.
            for (PoiInfo bean : resultDatas) {
                LocationSearchResultBean location = new LocationSearchResultBean();
                location.setName(bean.getName());
                location.setCity(bean.getCity());
                location.setProvince(bean.getProvince());
                location.setAddress(bean.getAddress());
                location.setDistrict(bean.getArea());
                LatLng latLng = bean.getLocation();
                if (latLng != null) {
                    location.setLongitude(latLng.longitude);
                    location.setLatitude(latLng.latitude);
                }
                datas.add(location);
            }

            showData(datas);
        } else {
            LogUtils.e("search error " + poiResult.error);
            showToast("搜索报错了");
            // The failed page is asked for again on the next load-more.
            if (mPageNum > 0) {
                // Rolling back and finishing load-more as failed keeps the footer usable and the
                // index on the last page that loaded.
                mPageNum--;
                refresh_layout.finishLoadMore(false);
            }
        }
    }


    /**
     * Follows the same flow as onGetPoiResult. The key becomes the name, pt gives the coordinates,
     * and the province is set to an empty string.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        LogUtils.d("搜索出结果: " + suggestionResult);
        closeDialog();
        if (suggestionResult == null || suggestionResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showToast("未找到结果");
            showData(null);
            return;
        }

        if (suggestionResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<SuggestionResult.SuggestionInfo> resultDatas = suggestionResult.getAllSuggestions();
            LogUtils.d(resultDatas);
            List<LocationSearchResultBean> finalData = new ArrayList<>();
            for (SuggestionResult.SuggestionInfo bean : resultDatas) {
                LocationSearchResultBean location = new LocationSearchResultBean();
                location.setName(bean.getKey());
                location.setCity(bean.getCity());
                location.setProvince("");
                location.setAddress(bean.getAddress());
                location.setDistrict(bean.getDistrict());
                LatLng latLng = bean.getPt();
                if (latLng != null) {
                    location.setLongitude(latLng.longitude);
                    location.setLatitude(latLng.latitude);
                }

                finalData.add(location);
            }

            showData(finalData);
        } else {
            LogUtils.e("search error " + suggestionResult.error);
            showToast("搜索报错了");
            // Applies the same rollback as the city search, so the next load-more retries the same
            // index.
            if (mPageNum > 0) {
                mPageNum--;
                refresh_layout.finishLoadMore(false);
            }
        }
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Fired by the refresh layout near the end of the list, and requests the next page of the
        // current keyword.
        startSearch(false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the adapter's current data. The chosen bean goes back under "data"
        // with RESULT_OK, and the activity closes.
        LocationSearchResultBean bean = getLocationAdapter().getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("data", bean);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onTextChanged(UIEditText view, CharSequence s) {
        // Clearing the field empties the list, which shows the empty view. Typing by itself never
        // starts a search.
        if (StringUtils.isEmpty(view.getText().toString())) {
            getLocationAdapter().setNewData(null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action is consumed even when the keyword is empty, but a search runs only for
        // non-empty text. Any other action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = search_view.getText().toString();
            if (!StringUtils.isEmpty(keyword))
                startSearch(true);
            return true;
        }
        return false;
    }
}
