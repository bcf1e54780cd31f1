/*
 * Title-bar activity base that uses the activity_base_webview layout, finds the UIWebView with id
 * wv_content after the navigation bar is set up, and lets subclasses load HTML text or a URL into
 * it. On destroy it detaches the web view from its parent, then stops, clears and destroys it
 * before calling super.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIWebView;

public abstract class BaseWebViewActivity extends BaseTitleBarActivity {

    private UIWebView wv_content;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // loadHtml and loadUrl rely on this lookup having found the view.
        wv_content = findViewById(R.id.wv_content);
    }

    protected void loadHtml(String htmlContent) {
        wv_content.loadHtml(htmlContent);
    }

    protected void loadUrl(String url) {
        wv_content.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_webview;
    }

    @Override
    protected void onDestroy() {
        // Detaching from the parent before destroy() means the view is no longer in the window
        // when it is torn down; the null check covers a page that closed before initView set the
        // field.
        if (wv_content != null) {
            ViewParent parent = wv_content.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(wv_content);
            }

            wv_content.stopLoading();
            wv_content.getSettings().setJavaScriptEnabled(false);
            wv_content.clearHistory();
            wv_content.clearView();
            wv_content.removeAllViews();
            wv_content.destroy();
        }

        // super.onDestroy runs after the web view cleanup, so the ImmersionBar state is released
        // last.
        super.onDestroy();
    }
}
