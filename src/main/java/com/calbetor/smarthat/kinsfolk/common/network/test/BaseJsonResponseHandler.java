/*
 * Adapts loopj's JSON callbacks to two abstract methods: a JSON object body goes to
 * onSuccess(JSONObject), while a JSON array body, a plain text body and every failure go to
 * onFailure(Throwable). Status codes and headers are dropped on the way, and subclasses use
 * mDataHandle and mDataType to pass results on.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * JSON 回调基类：把 loopj 的回调收拢成 onSuccess(JSONObject) / onFailure(Throwable)，结果交给 mDataHandle
 */
public abstract class BaseJsonResponseHandler extends JsonHttpResponseHandler {

    protected DisposeDataHandle mDataHandle;
    /**
     * Stays null when the one-argument constructor is used.
     */
    protected Class<?> mDataType;

    public BaseJsonResponseHandler(DisposeDataHandle handle) {
        this(handle, null);
    }

    public BaseJsonResponseHandler(DisposeDataHandle handle, Class<?> dataType) {
        mDataHandle = handle;
        mDataType = dataType;
    }

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // An array body counts as failure, with error code -3.
        onFailure(new LogicException(-3, "unexpected json array"));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A body that is not JSON becomes a LogicException with code -3 and the raw text as its
        // message.
        onFailure(new LogicException(-3, responseString));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The error body is discarded; only the throwable reaches the subclass.
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable);
    }
}
