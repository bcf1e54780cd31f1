/*
 * UI feedback bound to one Activity: one reusable ProgressDialog for waiting, Toasts for messages
 * and LogUtils for logs. Info, success and error messages first close the waiting dialog so the
 * message is not left behind a spinner. Toasts and the waiting dialog are skipped once the
 * Activity is finishing.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;

/**
 * BaseUIDao 的实现：等待用一个 ProgressDialog，提示类消息关闭等待框后用 Toast 显示
 */
public class BaseUIDaoImpl implements BaseUIDao {

    /**
     * Duration threshold in ms: values of 2000 or more pick LENGTH_LONG and smaller values
     * LENGTH_SHORT, e.g. 0 gives short and 2000 long, since a Toast has only these two lengths.
     */
    private static final long LONG_TIP = 2000;
    private final Activity mActivity;
    /**
     * Created lazily by the first showWating and then reused, so each call resets its message and
     * cancelable state.
     */
    private ProgressDialog mWaitingDialog;

    public BaseUIDaoImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void showLogD(Object content) {
        LogUtils.d(content);
    }

    @Override
    public void showLogE(Object content) {
        LogUtils.e(content);
    }

    @Override
    public void showToast(String text) {
        showToast(text, 0);
    }

    @Override
    public void showToast(String text, long duration) {
        if (mActivity.isFinishing()) {
            return;
        }
        Toast.makeText(mActivity, text, duration >= LONG_TIP ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWating(String text) {
        showWating(text, false);
    }

    /**
     * @param keepShow 为 true 时不能被返回键取消
     */
    @Override
    public void showWating(String text, boolean keepShow) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(mActivity);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        // With keepShow true the back key cannot cancel it; outside taps are already disabled when
        // it is created.
        mWaitingDialog.setCancelable(!keepShow);
        mWaitingDialog.setMessage(text);
        mWaitingDialog.show();
    }

    @Override
    public void showInfo(String text) {
        showInfo(text, 0);
    }

    @Override
    public void showInfo(String text, long duration) {
        closeDialog();
        showToast(text, duration);
    }

    @Override
    public void showSucceed(String text) {
        showSucceed(text, 0);
    }

    @Override
    public void showSucceed(String text, long duration) {
        // Success messages behave exactly like info messages.
        showInfo(text, duration);
    }

    @Override
    public void showError(String text) {
        // Errors always use the long Toast length.
        closeDialog();
        showToast(text, LONG_TIP);
    }

    @Override
    public void closeDialog() {
        // Does nothing if the waiting dialog was never created or is already hidden.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
