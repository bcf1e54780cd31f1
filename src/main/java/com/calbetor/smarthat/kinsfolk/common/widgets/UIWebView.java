/*
 * WebView with JavaScript on that can load an HTML string. A link whose URL is in the intercept
 * list goes to the WebViewClientInterceptor and is not loaded; other links load in this view. Both
 * shouldOverrideUrlLoading overloads route through intercept, covering older and newer API levels.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView：可加载 html 文本；点击的链接若在拦截列表中，交给 WebViewClientInterceptor 处理而不加载
 */
public class UIWebView extends WebView {

    /**
     * URLs compared by exact string match when a link is followed.
     */
    private final List<String> mInterceptUrls = new ArrayList<>();
    private WebViewClientInterceptor mInterceptor;

    public UIWebView(Context context) {
        this(context, null);
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Request-based overload used from API 24.
                return intercept(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // String overload used on older API levels.
                return intercept(url);
            }
        });
    }

    private boolean intercept(String url) {
        // Both an interceptor and an exact match are needed; a URL differing only by a trailing
        // slash or query loads normally.
        if (mInterceptor != null && mInterceptUrls.contains(url)) {
            mInterceptor.handleIntercept(url);
            return true;
        }
        return false;
    }

    public void addInterceptUrls(String url) {
        mInterceptUrls.add(url);
    }

    public void setUrlInterceptHandler(WebViewClientInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void loadHtml(String html) {
        // No base URL is given, so relative links in the HTML have nothing to resolve against; the
        // text is treated as utf-8 HTML.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
