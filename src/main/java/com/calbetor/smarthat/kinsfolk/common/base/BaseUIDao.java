/*
 * Interface for the UI feedback an activity offers: logs, toasts, waiting, info, success and error
 * dialogs, dialog closing, and a Context. BaseActivity forwards each call to a BaseUIDaoImpl.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.content.Context;

public interface BaseUIDao {
    void showLogD(Object content);

    void showLogE(Object content);

    void showToast(String text);

    void showToast(String text, long duration);

    void showWating(String text);

    void showWating(String text, boolean keepShow);

    void showInfo(String text);

    void showInfo(String text, long duration);

    void showSucceed(String text);

    void showSucceed(String text, long duration);

    void showError(String text);

    void closeDialog();

    /**
     * 获得上下文环境
     *
     * @return
     */
    Context getContext();
}
