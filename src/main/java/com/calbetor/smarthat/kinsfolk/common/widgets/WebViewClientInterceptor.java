/*
 * Single-method callback that receives a URL string to handle.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

public interface WebViewClientInterceptor {
    void handleIntercept(String url);
}
