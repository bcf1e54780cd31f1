/*
 * Keeps the version code of the latest downloaded app package in its own SharedPreferences file,
 * apart from user and device data.
 */
package com.calbetor.smarthat.kinsfolk.model;

import com.blankj.utilcode.util.SPUtils;

/**
 * description :app全局配置工具类
 */

public class AppConfigUtil {

    private static final String LATEST_VERSION_CODE = "latest_version_code";
    private static final String SP_NAME             = "SP_APP_CONFIG";

    public static void setLatestDownloadVersionCode(int versionCode) {
        SPUtils.getInstance(SP_NAME).put(LATEST_VERSION_CODE, versionCode);
    }


    /**
     * Returns the SPUtils default of -1 until a code has been saved.
     */
    public static int getLatestDownloadVersionCode() {
        return SPUtils.getInstance(SP_NAME).getInt(LATEST_VERSION_CODE);
    }
}
