/*
 * Generic web page screen that shows either an HTML string or a URL passed as intent extras, with
 * the title bar text taken from the title extra. The two static launchers start it without
 * expecting a result. The agreement subclasses reuse its loading and title logic through their own
 * launchers.
 */
package com.calbetor.smarthat.kinsfolk.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.common.base.BaseWebViewActivity;

/**
 * description: 处理关于隐私政策、关于
 */

public class WebViewActivity extends BaseWebViewActivity {

    private String mUrl,mHtml;

    public static void showHtml(Activity context, String html,String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void showUrl(Activity context, String url,String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Intent intent = getIntent();
        String html = intent.getStringExtra("html");
        String url = intent.getStringExtra("url");
        // With neither extra present, only a toast is shown and nothing loads; when both are set,
        // HTML takes precedence over the URL.
        if (StringUtils.isEmpty(html) && StringUtils.isEmpty(url)){
            showToast("数据为空");
            return;
        }
        if (StringUtils.isEmpty(html)){
            loadUrl(url);
        }else{
            loadHtml(html);
        }
    }

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        // The title extra is read here, apart from initView; a missing extra gives null.
        setTitle(getIntent().getStringExtra("title"));
    }
}
