package com.calbetor.smarthat.kinsfolk.common.network;

import com.calbetor.smarthat.kinsfolk.common.network.test.HttpCallBack;

import cz.msebera.android.httpclient.Header;

/**
 * description :请求回调。用匿名子类给出具体的 T，返回体按 HttpCallBack 的方式用 Gson 解析成 T
 */
public abstract class ZHHttpCallBack<T> extends HttpCallBack<T> {

    /**
     * @param httpCode http 状态码
     * @param rawBody  返回内容的字符串
     * @param response 解析后的实体
     */
    public abstract void onSuccess(int httpCode, String rawBody, T response);

    /**
     * @param httpCode 状态码，本地错误时为 HttpUtil 的错误码
     * @param message  返回内容的字符串或错误描述
     * @param response 能解析时为解析后的实体，否则为空
     */
    public abstract void onFailure(int httpCode, Throwable throwable, String message, T response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
        onSuccess(statusCode, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T response) {
        onFailure(statusCode, throwable, rawJsonData, response);
    }
}
