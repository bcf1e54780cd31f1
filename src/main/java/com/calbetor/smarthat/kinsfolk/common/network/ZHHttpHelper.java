/*
 * Eagerly created singleton that holds one AsyncHttpClient for all GET and POST calls, with
 * ZHHttpCallBack as the response handler. Parameters come as a raw Map and are wrapped in
 * RequestParams.
 */
package com.calbetor.smarthat.kinsfolk.common.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * description :全局唯一的网络请求客户端
 */
public class ZHHttpHelper {

    private static final ZHHttpHelper sInstance = new ZHHttpHelper();
    private final AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

    private ZHHttpHelper() {
        // 15 * 1000 = 15000 ms is set as the client's timeout for every request it sends.
        mAsyncHttpClient.setTimeout(15 * 1000);
    }

    public static ZHHttpHelper getInstance() {
        return sInstance;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return mAsyncHttpClient;
    }

    public void get(String url, Map params, ZHHttpCallBack callBack) {
        // A null map sends the request with no parameters.
        mAsyncHttpClient.get(url, params == null ? null : new RequestParams(params), callBack);
    }

    public void post(Context context, String url, Map params, ZHHttpCallBack callBack) {
        mAsyncHttpClient.post(context, url, params == null ? null : new RequestParams(params), callBack);
    }
}
