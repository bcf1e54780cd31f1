/*
 * Hosts the current-device screen as two tabs, basic info at index 0 and location at index 1, in a
 * ViewPager with swiping disabled. While resumed, it registers a receiver for the GPS broadcast.
 * Each broadcast is parsed into a BDLocation for the location tab, and the raw Intent is forwarded
 * to the basic-info tab. The helper methods reach the tabs by these fixed list positions.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.LogUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarFragment;
import com.calbetor.smarthat.kinsfolk.common.widgets.UINoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 当前设备Fragment
 */
public class DeviceFragment extends BaseTitleBarFragment implements TabLayout.BaseOnTabSelectedListener {

    private TabLayout mTabLayout;
    private UINoScrollViewPager mViewPager;
    private DeviceFragmentAdapter mAdapter;

    /**
     * Its order must match the title list and the casts in updatgeBasicInfo (index 0) and
     * updateLocation (index 1).
     */
    private List<BaseFragment> mFragmentList;
    private MqttMsgReciver mMqttMsgReciver;


    /**
     * Android recreates fragments through a public no-argument constructor, so this must remain.
     */
    public DeviceFragment() {
    }

    @Override
    public void initView() {
        super.initView();
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);


        BasicInfoFragment basicInfoFragment = new BasicInfoFragment();
        LocationFragment locationFragment = new LocationFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(basicInfoFragment);
        mFragmentList.add(locationFragment);

        List<String> title = new ArrayList<>();
        title.add("基本信息");
        title.add("位置");
        mAdapter = new DeviceFragmentAdapter(getChildFragmentManager(),mFragmentList,title);
        mViewPager.setAdapter(mAdapter);
        // With swiping turned off, pages change only through the tabs, which setupWithViewPager
        // links to the adapter's titles.
        mViewPager.setNoScroll(true);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        getNavigationBar().getLeftLayout().setVisibility(View.GONE);
        setTitle("当前设备");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts arrive only
        // while this fragment is resumed.
        initRecevier();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReciver();
    }


    private void initRecevier() {

        if(mMqttMsgReciver == null){
            mMqttMsgReciver = new MqttMsgReciver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbetor.videochat.gps");
        // From API 33 (TIRAMISU) a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mMqttMsgReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mMqttMsgReciver, filter);
        }
    }

    private void unregisterReciver() {
        if(mMqttMsgReciver != null ){
            // The receiver object is kept after unregistering and is reused by the next
            // initRecevier call.
            getActivity().unregisterReceiver(mMqttMsgReciver);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Maps the selected tab's position directly to the ViewPager page, which relies on both
        // using the same order.
        mViewPager.setCurrentItem(tab.getPosition());
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 基本信息更新
     */
    private void updatgeBasicInfo(Intent intent) {
        // Forwards only when both tabs exist, since the list is built with both in initView.
        if(mFragmentList !=null && mFragmentList.size()>1){
            BasicInfoFragment basicInfoFragment =(BasicInfoFragment) mFragmentList.get(0);
            basicInfoFragment.updatgeBasicInfo(intent);
        }
    }

    /**
     * 更新位置信息
     * @param location
     */
    private void updateLocation(BDLocation location) {
        // The same guard as updatgeBasicInfo: a list with both tabs means index 1 is the
        // LocationFragment.
        if (mFragmentList!=null && mFragmentList.size() > 1) {
            ((LocationFragment) mFragmentList.get(1)).updateLocation(location);
        }
    }

    /**
     * 接收mqtt消息数据
     *
     */
    private class MqttMsgReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils.e("LocationFragment Action Receiver:" + action);
                // The latitude, longitude and direction extras must be numeric strings.
                // parseDouble and parseFloat throw on null or malformed values, and nothing in
                // this method catches the exception.
                if (action.contentEquals("com.calbetor.videochat.gps")) {
                    // 帽子经纬度位置

                    double lat = Double.parseDouble(intent.getStringExtra("latitude"));
                    double lon = Double.parseDouble(intent.getStringExtra("longitude"));
                    float direction = Float.parseFloat(intent.getStringExtra("direction"));


                    LogUtils.e("location fragment receive location with lon =" + lon +" lat = "+ lat);


                    /**
                     * 设置地图位置
                     */
                    BDLocation location = new BDLocation();
                    // Only coordinates and direction are set on this BDLocation; it is built
                    // solely to pass the hat's position to the location tab.
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    location.setDirection(direction);
                    updateLocation(location);



                    /** 基本信息更新 */
                    updatgeBasicInfo(intent);


                }
            }
        }

    }
}
