/*
 * First page of the binding wizard: a fragment that only inflates fragment_bind_first, with
 * nothing to set up in initView; newInstance creates it without arguments.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;

/**
 * 第一步：
 */
public class BindFirstFragment extends BaseFragment {

    public BindFirstFragment() {
    }

    public static BindFirstFragment newInstance() {
        return new BindFirstFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_first;
    }

    @Override
    public void initView() {
    }
}
