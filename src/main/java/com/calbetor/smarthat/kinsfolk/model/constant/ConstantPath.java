/*
 * Gives the local path of the downloaded installer in the app's external files directory.
 */
package com.calbetor.smarthat.kinsfolk.model.constant;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * description :本地文件路径
 */
public class ConstantPath {

    /**
     * 下载的安装包，位于 FileProvider 暴露的 external-files-path "apk/" 下
     */
    public static File getDownloadedApkFile() {
        File dir = new File(Utils.getApp().getExternalFilesDir(null), "apk");
        // The mkdirs result is ignored; the same file path is returned whether the directory was
        // made or already existed.
        dir.mkdirs();
        return new File(dir, "smart_hat_kinsfolk.apk");
    }
}
