/*
 * Fragment for the second binding step that only inflates fragment_bind_second; initView sets
 * nothing up, and newInstance builds it without arguments.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;

/**
 * 第二步：
 */
public class BindSecondFragment extends BaseFragment {

    public BindSecondFragment() {
    }

    public static BindSecondFragment newInstance() {
        return new BindSecondFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_second;
    }

    @Override
    public void initView() {

    }
}
