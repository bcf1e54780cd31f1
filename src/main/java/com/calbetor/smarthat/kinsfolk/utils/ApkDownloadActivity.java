/*
 * Full-screen portrait activity that offers, downloads and installs a newer APK described by an
 * ApkVersionInfoBean passed in the launching Intent. Each resume compares the installed version
 * code with the bean and shows the update dialog when the bean is newer; confirming starts an
 * asynchronous HTTP download whose callbacks drive a progress dialog and a notification, and
 * cancelling finishes the activity. The downloaded bytes go to a fixed file, which is installed
 * only if the archive has this app's package name and identical signatures, and is otherwise
 * deleted. An EasyPermissions path can reopen the dialog after the user returns from the system
 * settings screen.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.LogUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpHelper;
import com.calbetor.smarthat.kinsfolk.common.utils.notify.NotifyUtil;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIHintDialog;
import com.calbetor.smarthat.kinsfolk.model.bean.ApkVersionInfoBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantPath;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ApkDownloadActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ApkDownloadHelper";

    private UIHintDialog mDownloadDialog;

    private final String[] permissions = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};

    private ApkVersionInfoBean mApkVersionInfoBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mApkVersionInfoBean = getIntent().getParcelableExtra("intent_parcelable");
        // Calling finish() inside onCreate makes the system skip onStart and onResume, so onResume
        // never reads a null bean.
        if (mApkVersionInfoBean == null) {
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the installer or the settings screen, so
        // the dialog reappears while the installed version is still older; an equal or higher
        // version code shows nothing and leaves the activity open.
        if (AppUtils.getAppVersionCode() < mApkVersionInfoBean.getVersionCode()) {
            showUpldateInfoDialog(mApkVersionInfoBean);
        }
    }

    @AfterPermissionGranted(1)
    private void confirmPermission() {
        // EasyPermissions calls this method again once the code-1 request is fully granted; while
        // the permission is still missing it asks again with the same code.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            // Have permission, do the thing!
            LogUtils.e(TAG, "有权限");
            showUpldateInfoDialog(mApkVersionInfoBean);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "需要使用蓝牙", 1, permissions);
        }
    }

    /**
     * 弹框提示更新信息
     *
     * @param model
     */
    private void showUpldateInfoDialog(final ApkVersionInfoBean model) {
        // Built once with the first model's title and changelog; later calls reuse the same dialog
        // and only replace its click listener.
        if (mDownloadDialog == null) {
            mDownloadDialog = new UIHintDialog(getActivity(),
                    "发现新版本(" + model.getVersionName() + ")",
                    model.getChangelog(),
                    false);
        }

        mDownloadDialog.setCancelable(true);
        mDownloadDialog.setOnDialogClickListener(new UIHintDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                downloadApk(model);
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
        mDownloadDialog.show();
    }

    private ProgressDialog mshowLoadingDialog;

    private void showDownloadDialog() {
        // Created lazily and kept, so the progress and failure paths can rely on it once onStart
        // has run; neither touch nor back dismisses it.
        if (mshowLoadingDialog == null) {
            // 使用ProgressDialog显示更新进度
            mshowLoadingDialog = new ProgressDialog(getActivity());
            mshowLoadingDialog.setTitle("下载中，请稍后");
            mshowLoadingDialog.setCanceledOnTouchOutside(false);
            mshowLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mshowLoadingDialog.setCancelable(false);
        }
        mshowLoadingDialog.show();
    }

    /**
     * 下载APK
     *
     * @param model
     */
    private void downloadApk(ApkVersionInfoBean model) {
        // The handler rejects responses whose Content-Type is not in this list and reports them
        // through onFailure.
        String[] allowedContentTypes = new String[]{"image/jpeg", "image/png",
                "application/octet-stream"
        };
        // 使用ProgressDialog显示更新进度
        ZHHttpHelper.getInstance().getAsyncHttpClient().get(model.getDownloadUrl(), new BinaryHttpResponseHandler(allowedContentTypes) {
            // Last reported percentage, used to throttle updates; it starts at 0 for each download
            // because every call creates a new handler.
            int lastCount = 0;

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onStart() {
                super.onStart();
                showDownloadDialog();
                showDownloadProgressNotify(0);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                LogUtils.e("devlog20", "onSuccess :" + statusCode);
                File downloadedApkFile = ConstantPath.getDownloadedApkFile();

                FileOutputStream outputStreamer = null;
                BufferedOutputStream bufferedOutput = null;

                try {
                    // Opening the stream overwrites any earlier file at the same path; the whole
                    // response is already in binaryData and is written in one call.
                    outputStreamer = new FileOutputStream(downloadedApkFile);
                    bufferedOutput = new BufferedOutputStream(outputStreamer);
                    bufferedOutput.write(binaryData);
                    bufferedOutput.flush();
                    outputStreamer.flush();
                    // Both streams are closed before the signature check so the archive is
                    // complete on disk when PackageManager parses it; the finally block closes
                    // them again quietly, which also covers the exception paths.
                    bufferedOutput.close();
                    outputStreamer.close();
                    // A file that fails the check is deleted and never handed to the installer.
                    if (!hasSameSignature(downloadedApkFile)) {
                        LogUtils.e(TAG, "apk signature mismatch");
                        downloadedApkFile.delete();
                        hideDownloadProgressNotify();
                        return;
                    }
                    installApk(downloadedApkFile);
                    hideDownloadProgressNotify();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideDownloadProgressNotify();
                } catch (IOException e) {
                    e.printStackTrace();
                    hideDownloadProgressNotify();
                } finally {
                    CloseUtils.closeIOQuietly(bufferedOutput, outputStreamer);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The percentage is computed in double and then truncated, so 3,000 of 20,000
                // bytes gives 15. An update fires when the value rises by more than 10 points over
                // the last report, or on every callback above 95; starting from 15, a value of 25
                // is skipped and 26 is reported.
                int countProgress = (int) (1.0d * bytesWritten / totalSize * 100);
                if (countProgress - lastCount > 10 || countProgress > 95) {
                    LogUtils.e(TAG, "已下载:" + countProgress + "%");
                    showDownloadProgressNotify(countProgress);
                    lastCount = countProgress;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable throwable) {
                LogUtils.e("devlog20", "onFailure :" + statusCode);
                hideDownloadProgressNotify();
            }
        });
    }

    /**
     * Requires mshowLoadingDialog to exist, which onStart ensures by calling showDownloadDialog
     * first; notification id 1 is shared with hideDownloadProgressNotify, so its cancel removes
     * this notification.
     */
    private void showDownloadProgressNotify(int progress) {
        mshowLoadingDialog.setProgress(progress);
        NotifyUtil.buildProgress(1, R.mipmap.ic_launcher, "正在下载新版本", progress, 100, "").show();
    }

    private void hideDownloadProgressNotify() {
        NotifyUtil.cancel(1);
        mshowLoadingDialog.dismiss();
    }

    /**
     * True only when the archive parses, declares this app's package name, carries at least one
     * signature, and its signature array equals the installed one element by element in the same
     * order; a NameNotFoundException for the installed package also yields false.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装APK
     *
     * @param file
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.calbetor.smarthat.kinsfolk.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, RESULT_OK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once everything for code 1 is granted, the
        // @AfterPermissionGranted(1) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        // Only a permanent denial opens the app settings dialog; the return from that screen
        // arrives in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored here; on return from settings, a granted permission
        // reopens the update dialog, and otherwise confirmPermission requests it again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                // Returned from the app settings screen with the permission granted
                LogUtils.e("已同意权限");
                showUpldateInfoDialog(mApkVersionInfoBean);
            } else {
                confirmPermission();
                LogUtils.e("没有同意权限");
            }
        }
    }

    /**
     * Returns this activity as the Context for dialogs, permission checks and the FileProvider
     * Uri.
     */
    private Activity getActivity() {
        return this;
    }
}
