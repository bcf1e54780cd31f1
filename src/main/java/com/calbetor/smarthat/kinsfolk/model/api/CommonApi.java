package com.calbetor.smarthat.kinsfolk.model.api;

import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpHelper;
import com.calbetor.smarthat.kinsfolk.model.bean.ApkVersionInfoBean;

/**
 * description :一些通用Api,下载APK等不区分环境的
 */
public class CommonApi {


    public CommonApi() {
    }


    public static void requestVersionInfo(ZHHttpCallBack<ApkVersionInfoBean> callBack) {
        String url = "http://appupdate.example:5000/smart_hat_kinsflok.info";
        ZHHttpHelper.getInstance().get(url, null, callBack);
    }
}
