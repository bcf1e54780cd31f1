/*
 * Static helper that sends GET requests through one AsyncHttpClient shared by all callers, passing
 * the context along and using CommonCallBack as the handler.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 使用 CommonCallBack 的请求客户端
 */
public class CommonClient {

    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, CommonCallBack callBack) {
        sClient.get(context, url, params, callBack);
    }
}
