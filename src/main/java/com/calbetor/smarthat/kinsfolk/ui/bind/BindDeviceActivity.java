/*
 * Drives a step-by-step device binding screen: two fragments sit in a ViewPager with swiping
 * turned off, so the page changes only when the next button is tapped. Each page change is
 * reported back through onPageSelected, which hides the next button on the last page and swaps the
 * step picture shown above the pages.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.common.widgets.UINoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备绑定
 */
public class BindDeviceActivity extends BaseTitleBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView iv_steps;
    private TextView tv_next;
    private UINoScrollViewPager vp_content;
    private BindDeviceAdapter mAdapter;
    /**
     * Page order for the adapter; its size also tells onPageSelected which page is last, so adding
     * a page here moves the point where the next button disappears.
     */
    private List<Fragment> mFragmentList;



    @Override
    protected void setTitleBar() {
        super.setTitleBar();

        setTitle("绑定设备");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        iv_steps = (ImageView) findViewById(R.id.iv_steps);
        tv_next = (TextView) findViewById(R.id.tv_next);
        vp_content = (UINoScrollViewPager) findViewById(R.id.vp_content);
        // With scrolling off, onClick is the only way forward, which keeps the step picture and
        // the button state in line with the page shown.
        vp_content.setNoScroll(true);
        tv_next.setOnClickListener(this);

        BindFirstFragment firstFragment = BindFirstFragment.newInstance();
        BindThirdFragment thirdFragment = BindThirdFragment.newInstance();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(firstFragment);
        mFragmentList.add(thirdFragment);

        mAdapter = new BindDeviceAdapter(getSupportFragmentManager(), mFragmentList);
        vp_content.setAdapter(mAdapter);
        vp_content.addOnPageChangeListener(this);
    }

    /**
     * Maps a page index to its step picture: 0, 1 and 2 each have one, and any other index leaves
     * imageResId at 0 so the current picture stays untouched.
     */
    private void changeImageStep(int position) {
        int imageResId = 0;
        switch (position) {
            case 0:
                imageResId = R.mipmap.bind_first;
                break;
            case 1:
                imageResId = R.mipmap.bind_second;
                break;
            case 2:
                imageResId = R.mipmap.bind_third;
                break;
            default:
                break;
        }

        if(imageResId != 0) {
            iv_steps.setImageResource(imageResId);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_next){
            // Moves one page on; the button is gone on the last page, so with two pages a tap on
            // page 0 goes to page 1 and no further.
            vp_content.setCurrentItem(vp_content.getCurrentItem()+1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(position < mFragmentList.size()-1){   //不是最后一页时显示 下一步按钮
            tv_next.setVisibility(View.VISIBLE);
        }else{   //最后一页不显示 下一步按钮
            tv_next.setVisibility(View.GONE);
        }
        changeImageStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }
}
