/*
 * Fragment base that, on every initView, looks up the nav_bar UINavigationBar in the inflated
 * view, throws if the layout lacks it, and calls setTitleBar, which here only writes one
 * error-level log line. Subclasses that override initView must call super so the bar field is set
 * before setTitle is used.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.support.annotation.CallSuper;

import com.blankj.utilcode.util.LogUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.widgets.UINavigationBar;

public abstract class BaseTitleBarFragment extends BaseFragment {

    private UINavigationBar mNavigationBar;

    @Override
    @CallSuper
    public void initView() {
        mNavigationBar = findViewById(R.id.nav_bar);
        if (mNavigationBar == null) {
            throw new NullPointerException("布局文件中需要有导航栏");
        }
        setTitleBar();
    }

    /**
     * 对导航栏进行相关设置
     */
    @SuppressWarnings("WeakerAccess")
    @CallSuper
    protected void setTitleBar() {
        LogUtils.e("setTitleBar 执行");
    }

    protected void setTitle(String title) {
        mNavigationBar.setTitle(title);
    }

    public UINavigationBar getNavigationBar() {
        return mNavigationBar;
    }
}
