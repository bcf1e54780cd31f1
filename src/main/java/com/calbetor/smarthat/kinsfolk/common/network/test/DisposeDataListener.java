/*
 * Declares the request lifecycle callbacks. onSuccess receives the typed result, while onFailure
 * takes a plain Object error.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

public interface DisposeDataListener<T> {

    void onStart();

    void onProgress(long bytesWritten, long totalSize);

    void onSuccess(T response);

    void onFailure(Object error);

    void onCancel();

    void onRetry(int retryNum);

    void onFinish();
}
