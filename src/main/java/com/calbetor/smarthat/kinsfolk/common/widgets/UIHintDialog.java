/*
 * Wraps a framework AlertDialog with a confirm button and an optional cancel button. Confirm calls
 * onConfirmClick; the cancel button and the back key both go through the cancel listener to
 * onCancelClick. The click handlers read the listener field only when a click happens, so it can
 * be set after construction.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：标题、内容，确定/取消两个按钮（onlyConfirm 为 true 时只有确定）
 */
public class UIHintDialog {

    private final AlertDialog mDialog;
    private OnDialogClickListener mOnDialogClickListener;

    public interface OnDialogClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public UIHintDialog(Context context, String title, String content, boolean onlyConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (mOnDialogClickListener != null) {
                        // The positive button closes the dialog by itself without cancelling, so
                        // onCancelClick is not called.
                        mOnDialogClickListener.onConfirmClick();
                    }
                });
        if (!onlyConfirm) {
            // dialog.cancel is used so the button goes through the same OnCancelListener as the
            // back key.
            builder.setNegativeButton("取消", (dialog, which) -> dialog.cancel());
        }
        mDialog = builder.create();
        // 取消按钮、返回键都按取消处理
        mDialog.setOnCancelListener((DialogInterface dialog) -> {
            if (mOnDialogClickListener != null) {
                mOnDialogClickListener.onCancelClick();
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        // With false the back key no longer cancels, so onCancelClick comes only from the cancel
        // button; with onlyConfirm the dialog then closes only through confirm or dismiss.
        mDialog.setCancelable(cancelable);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
