/*
 * Singleton that checks the draw-over-other-apps permission and, if it is missing, shows one
 * dialog whose confirm button opens the system overlay-permission page for this package. It does
 * not wait for the user's choice, so callers must check the permission again later.
 */
package com.calbetor.smarthat.kinsfolk.common.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * 悬浮窗权限：来电提示需要在其他应用上层显示，未授权时引导到设置页
 */
public class FloatWindowManager {

    private static final FloatWindowManager sInstance = new FloatWindowManager();
    /**
     * Keeps the last dialog so that repeated calls while it is showing do not stack a second one.
     */
    private AlertDialog mDialog;

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    public boolean checkPermission(Context context) {
        // Settings.canDrawOverlays exists from API 23.
        return Settings.canDrawOverlays(context);
    }

    public void applyOrShowFloatWindow(Context context) {
        if (checkPermission(context)) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("来电提醒需要悬浮窗权限，请在设置中开启")
                .setPositiveButton("去开启", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK is set because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .create();
        mDialog.show();
    }
}
