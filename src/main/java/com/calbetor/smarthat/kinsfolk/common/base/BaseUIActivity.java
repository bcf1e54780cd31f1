/*
 * Activity base with a fixed start order: window feature and flags before super.onCreate, then the
 * status bar, the layout from getLayoutId, and finally initView. Subclasses supply getLayoutId and
 * may override initView; requestData is an empty hook that nothing here calls.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;

/**
 * 开启了沉浸式状态栏的Activity基类，提供了初始化方法
 */
public abstract class BaseUIActivity extends BaseActivity {

    private View mContentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature and window flags are set before any content view exists; the flags
        // keep the screen on and let the page show over and dismiss the lock screen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        // The status bar is set up before the layout, with dark text and 0.2 as the alpha setting.
        setupStatusBar();
        setContentView(getLayoutId());
        // initView runs last, so subclasses can find views in the layout that was just set.
        initView(savedInstanceState);
    }

    /**
     * 设置状态栏的样式
     */
    protected void setupStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity's ImmersionBar state after super.onDestroy.
        ImmersionBar.with(this).destroy();
    }

    /**
     * 获取布局文件id
     *
     * @return 布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化UI
     */
    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * 请求数据
     */
    protected void requestData() {
    }

}
