/*
 * Supplies empty implementations of every DisposeDataListener callback. Callers can subclass it
 * and override only the events they need, and each event is ignored by default.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

public class DisposeDataHandle<T> implements DisposeDataListener<T> {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {

    }

    @Override
    public void onSuccess(T response) {

    }

    @Override
    public void onFailure(Object error) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRetry(int retryNum) {

    }

    @Override
    public void onFinish() {

    }
}
