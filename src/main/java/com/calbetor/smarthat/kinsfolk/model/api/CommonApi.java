/*
 * Fetches APK version info from a URL held in a string resource, without the request signing that
 * HttpUtil adds.
 */
package com.calbetor.smarthat.kinsfolk.model.api;

import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpHelper;
import com.calbetor.smarthat.kinsfolk.model.bean.ApkVersionInfoBean;

/**
 * description :一些通用Api,下载APK等不区分环境的
 */
public class CommonApi {


    public CommonApi() {
    }


    /**
     * Passes null parameters, so the GET goes out as the bare URL, and the callback receives the
     * result typed as ApkVersionInfoBean.
     */
    public static void requestVersionInfo(ZHHttpCallBack<ApkVersionInfoBean> callBack) {
        String url = Utils.getApp().getString(R.string.config_update_info_url);
        ZHHttpHelper.getInstance().get(url, null, callBack);
    }
}
