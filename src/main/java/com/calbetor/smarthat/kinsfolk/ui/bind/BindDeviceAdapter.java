/*
 * Serves the bind-step fragments by position from a list the caller supplies. The list is kept by
 * reference, not copied, so the page count follows later changes to it.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 绑定步骤页面，按列表顺序排列
 */
public class BindDeviceAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    public BindDeviceAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragmentList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
