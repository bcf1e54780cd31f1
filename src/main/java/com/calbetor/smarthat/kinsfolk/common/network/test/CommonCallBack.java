/*
 * Adapts a JSON response handler to a DisposeDataHandle. Lifecycle events are passed on unchanged.
 * A successful JSONObject is checked for a "ret" code, and when that code is 1 it is turned with
 * Gson into the type a subclass binds to T. Failures reach the handle as LogicException codes.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Use it through a subclass that fixes T, such as an anonymous new CommonCallBack<Foo>(handle) {},
 * because the target type is read from getClass()'s generic superclass.
 */
public class CommonCallBack<T> extends BaseJsonResponseHandler {

    public CommonCallBack(DisposeDataHandle handle) {
        super(handle);
    }

    public CommonCallBack(DisposeDataHandle handle, Class<?> dataType) {
        super(handle, dataType);
    }

    /**
     * 开始请求的准备工作
     */
    @Override
    public void onStart() {
        mDataHandle.onStart();
    }

    /**
     * 下载过程，可查看下载进度。
     */
    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        mDataHandle.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(JSONObject response) {
        handleResponse(response);
    }

    @Override
    public void onFailure(Throwable error) {
        // Transport errors are reported with code -1 and the throwable's message. The throwable
        // itself is not passed on.
        mDataHandle.onFailure(new LogicException(-1, error.getMessage()));
    }

    /**
     * 取消时的处理
     */
    @Override
    public void onCancel() {
        mDataHandle.onCancel();
    }

    @Override
    public void onRetry(int retryNum) {
        mDataHandle.onRetry(retryNum);
    }

    @Override
    public void onFinish() {
        mDataHandle.onFinish();
    }


    /**
     * 获取父类泛型的真实类型
     */
    public static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A plain CommonCallBack has a raw superclass, so getGenericSuperclass returns a Class and
        // this throws.
        if (superclass instanceof Class) {
            throw new RuntimeException("貌似类型不匹配啊");
        }
        ParameterizedType parameterizedType = (ParameterizedType) superclass;
        // Only the first type argument is used, and canonicalize makes it fit for Gson.fromJson.
        Type type = parameterizedType.getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    /**
     * Codes are -1 for a null response, -2 when Gson yields null, and -3 for "desc" without "ret"
     * or for any exception. Otherwise the server's own ret is used.
     */
    private void handleResponse(JSONObject obj) {
        if (obj == null) {
            mDataHandle.onFailure(new LogicException(-1, ""));
            return;
        }
        try {
            if (obj.has("ret")) {
                if (obj.optInt("ret") == 1) {
                    // The whole object is deserialised, so {"ret":1,...} becomes one T with "ret"
                    // among its fields.
                    Object responseObj = new Gson()
                            .fromJson(obj.toString(), getSuperclassTypeParameter(getClass()));
                    if (responseObj != null) {
                        mDataHandle.onSuccess(responseObj);
                    } else {
                        mDataHandle.onFailure(new LogicException(-2, ""));
                    }
                } else {
                    if (obj.has("desc")) {
                        // For example, {"ret":0,"desc":"bad"} gives LogicException(0, "bad").
                        mDataHandle.onFailure(new LogicException(obj.optInt("ret"), obj.optString("desc")));
                    } else {
                        mDataHandle.onFailure(new LogicException(obj.optInt("ret"), ""));
                    }
                }
            } else {
                // With neither "ret" nor "desc", no callback is made from here.
                if (obj.has("desc")) {
                    mDataHandle.onFailure(new LogicException(-3, obj.optString("desc")));
                }
            }
        } catch (Exception e) {
            // Gson errors and exceptions thrown by the handle's own onSuccess both end here with
            // code -3.
            mDataHandle.onFailure(new LogicException(-3, e.getMessage()));
            e.printStackTrace();
        }
    }


}
