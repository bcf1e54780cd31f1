/*
 * Activity base whose layout must contain a UINavigationBar with id nav_bar. initView, which
 * BaseUIActivity.onCreate runs after setContentView, finds the bar, throws if it is absent, then
 * calls setTitleBar, which routes the left button to onLeftClick and by default to onBackPressed.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.widgets.UINavigationBar;

public abstract class BaseTitleBarActivity extends BaseUIActivity {

    private UINavigationBar mNavigationBar;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mNavigationBar = findViewById(R.id.nav_bar);
        if (mNavigationBar == null) {
            // Fails early with a clear message, because setTitle and the left-button wiring both
            // dereference the bar.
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
        // Subclasses that override setTitleBar must call super, or the left button loses its back
        // behavior.
        mNavigationBar.setOnLeftClickListener(new UINavigationBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                BaseTitleBarActivity.this.onLeftClick();
            }
        });
    }

    /**
     * 左边按钮点击
     */
    protected void onLeftClick() {
        onBackPressed();
    }

    protected void setTitle(String title) {
        mNavigationBar.setTitle(title);
    }

    public UINavigationBar getNavigationBar() {
        return mNavigationBar;
    }
}
