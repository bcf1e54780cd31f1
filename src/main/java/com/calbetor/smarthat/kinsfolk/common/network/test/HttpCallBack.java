/*
 * Extends the async-http BaseJsonHttpResponseHandler so the raw body is parsed into T with Gson.
 * The target type comes from the concrete subclass's generic superclass. Its success and failure
 * callbacks are empty, so subclasses override them to use the parsed value.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 描述：本工程网络请求基类
 */
public class HttpCallBack<T> extends BaseJsonHttpResponseHandler<T> {


    @Override
    protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

        // The isFailure flag is ignored, so an error body is parsed into T the same way.
        return new Gson().fromJson(rawJsonData, getSuperclassTypeParameter(getClass()));
    }

    /**
     * It works only for a subclass that fixes T, such as new HttpCallBack<Foo>() {}. Otherwise the
     * argument found is the unresolved variable T.
     */
    public static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("貌似类型不匹配啊");
        }
        ParameterizedType parameterizedType = (ParameterizedType) superclass;
        Type type = parameterizedType.getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T response) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {

    }
}
