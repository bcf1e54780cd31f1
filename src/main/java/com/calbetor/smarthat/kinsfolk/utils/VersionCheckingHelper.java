/*
 * Asks the server for the latest app version and acts on the answer. getVersionInfo sends the
 * request. A non-null reply goes to calToUpdate, which compares the server's versionCode with the
 * installed one. Depending on the update range, it then opens the download screen on the top
 * activity, reports to the listener, or both. A failed request or a null reply reports false. The
 * listener sits in one field, so it must be set before the reply arrives for the result to be
 * seen.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.api.CommonApi;
import com.calbetor.smarthat.kinsfolk.model.bean.ApkVersionInfoBean;

/**
 *  Describe: 版本检查工具类
 */
public class VersionCheckingHelper {
    /**
     * Single receiver of check results. Null is allowed and every call site checks it, so results
     * are then simply dropped.
     */
    private OnVersionCheckResultListener mOnVersionCheckResultListener;

    public void setOnVersionCheckResultListener(OnVersionCheckResultListener onVersionCheckResultListener) {
        mOnVersionCheckResultListener = onVersionCheckResultListener;
    }

    /**
     * 功能: 去获取版本信息
     */
    public void getVersionInfo() {
        // The request is asynchronous: getVersionInfo returns at once, and results come back only
        // through the listener.
        CommonApi.requestVersionInfo(new ZHHttpCallBack<ApkVersionInfoBean>() {
            @Override
            public void onSuccess(int code, String message, ApkVersionInfoBean apkVersionInfoBean) {
                if (apkVersionInfoBean != null) {
                    LogUtils.i("get apk update message okay:" + apkVersionInfoBean);
                }
                // A null bean counts as no update: the server message is logged and false is
                // reported.
                if (apkVersionInfoBean != null) {
                    calToUpdate(apkVersionInfoBean);
                } else {
                    LogUtils.e(message);
                    if (mOnVersionCheckResultListener != null) {
                        mOnVersionCheckResultListener.hasNewVersion(false);
                    }
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable, String message, ApkVersionInfoBean apkVersionInfoBean) {
                // A failed request is reported the same way as an up-to-date app, with
                // hasNewVersion(false).
                if (mOnVersionCheckResultListener != null) {
                    mOnVersionCheckResultListener.hasNewVersion(false);
                }
                LogUtils.e(message);
            }
        });
    }

    /**
     * Example: server versionCode 12 and installed 10 gives 10 < 12, so the update range decides.
     * With 12 or higher installed, it reports false.
     */
    private void calToUpdate(ApkVersionInfoBean dataBean) {
        int newCode = dataBean.getVersionCode();  //获取从服务器获取的app最新版本
        int curCode = AppUtils.getAppVersionCode();  //获取当前的app版本
        LogUtils.i("apk update curCode :" + curCode);
        if (curCode < newCode) {
            LogUtils.i("there is a new version apk for update...");
            // Range 1 reports true and then opens the download screen. Range 2 opens the screen
            // but never calls the listener. Range 3 and any other value report false and open
            // nothing.
            switch (dataBean.getUpdateRange()) {
                case 1: // 强制更新
                    if (mOnVersionCheckResultListener != null) {
                        mOnVersionCheckResultListener.hasNewVersion(true);
                    }
                    //弹出新版本信息
                    toUpdate(dataBean);
                    break;
                case 2: // 间隔时间更新：
                    toUpdate(dataBean);
                    break;
                case 3: // 只提示有新版本
                    if (mOnVersionCheckResultListener != null) {
                        mOnVersionCheckResultListener.hasNewVersion(false);
                    }
                    break;
                default:
                    if (mOnVersionCheckResultListener != null) {
                        mOnVersionCheckResultListener.hasNewVersion(false);
                    }
                    break;
            }
        } else {
            LogUtils.i("已经是最新版本");
            if (mOnVersionCheckResultListener != null) {
                mOnVersionCheckResultListener.hasNewVersion(false);
            }
        }
    }

    /**
     * Launches ApkDownloadActivity from whatever activity is on top, with the bean under the key
     * "intent_parcelable". If no activity is on top, nothing is started.
     */
    private void toUpdate(ApkVersionInfoBean dataBean) {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            LogUtils.e("start an activity to update...");
            Intent intent = new Intent(topActivity, ApkDownloadActivity.class);
            intent.putExtra("intent_parcelable", dataBean);
            topActivity.startActivity(intent);
        }
    }


    /**
     * Single flag result: true only for a newer version whose update range is 1.
     */
    public interface OnVersionCheckResultListener {
        void hasNewVersion(boolean isNew);
    }
}
