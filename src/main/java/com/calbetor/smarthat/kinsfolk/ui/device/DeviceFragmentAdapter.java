/*
 * Feeds a fragment pager from a list of fragments and a list of titles given at construction. A
 * null list gives zero pages or an empty title.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;

import java.util.List;

public class DeviceFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Stored as given, not copied, so later changes to the caller's list change the pages.
     */
    private List<BaseFragment> mFragmentList;
    private List<String> mTitleList;


    public DeviceFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> title) {
        super(fm);
        mFragmentList = fragments;
        mTitleList = title;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitleList == null)
            return "";
        // Indexed by page position, so the title list must be at least as long as the fragment
        // list.
        return mTitleList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragmentList == null)
            return null;
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
