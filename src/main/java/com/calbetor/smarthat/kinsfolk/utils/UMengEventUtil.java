/*
 * Sends custom analytics events through MobclickAgent, with one public method per event id. Each
 * method builds a fresh string map of event values plus the login phone and, in most cases, the
 * hat details. It then calls composeCommonParams to add app and phone fields, and onEvent sends
 * the map with the application context.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.calbetor.smarthat.kinsfolk.App;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class UMengEventUtil {

    private static final String APP_VERSION = "app_version";
    private static final String ANYCHAT_ACCOUT = "anychat_accout";

    public static void onEventUserOnpenApp() {
        Map<String, String> map = new HashMap<>();
        // open_app carries an empty value; the key alone marks the event.
        map.put("open_app", "");
        map.put("login_account", UserInfoUtil.getCurUserLoginPhone());
        map.put("hat_id", DeviceInfoUtil.getHatId());
        map.put("hat_name", DeviceInfoUtil.getHatName());
        composeCommonParams(map);
        MobclickAgent.onEvent(App.getApplication().getApplicationContext(), "umeng_event_open_app", map);
    }

    public static void onEventAnyChatLogin(int errorCode, String errMsg) {
        Map<String, String> map = new HashMap<>();
        // The code is stored as text, so -1 becomes "-1".
        map.put("anychat_login_code", "" + errorCode);
        map.put("anychat_login_msg", errMsg);
        map.put("login_account", UserInfoUtil.getCurUserLoginPhone());
        // The account is the hat id with a Q prefix, so hat id 123 gives Q123.
        map.put(ANYCHAT_ACCOUT, "Q" + DeviceInfoUtil.getHatId());
        composeCommonParams(map);
        MobclickAgent.onEvent(App.getApplication().getApplicationContext(), "umeng_event_anychat_login", map);
    }

    public static void onEventMqttStatus(boolean status, Throwable throwable) {
        Map<String, String> map = new HashMap<>();
        map.put("mqtt_status", "" + status);
        // A null throwable is recorded as a fixed placeholder text rather than left out.
        map.put("mqtt_status_msg", throwable == null ? "未知" : throwable.toString());
        map.put("login_account", UserInfoUtil.getCurUserLoginPhone());
        map.put("hat_id", DeviceInfoUtil.getHatId());
        map.put("hat_name", DeviceInfoUtil.getHatName());
        composeCommonParams(map);
        MobclickAgent.onEvent(App.getApplication().getApplicationContext(), "umeng_event_mqtt_status", map);
    }

    public static void onEventMqttAction(String action, String actionResult) {
        Map<String, String> map = new HashMap<>();
        map.put("login_account", UserInfoUtil.getCurUserLoginPhone());
        map.put("hat_id", DeviceInfoUtil.getHatId());
        map.put("hat_name", DeviceInfoUtil.getHatName());
        map.put("mqtt_action", action);
        map.put("mqtt_action_result", actionResult);
        composeCommonParams(map);
        MobclickAgent.onEvent(App.getApplication().getApplicationContext(), "umeng_event_mqtt_action", map);
    }

    /**
     * Runs last in every event method, so its keys overwrite any entry with the same name.
     * app_version and app_version_name both receive the version name.
     */
    private static void composeCommonParams(Map<String, String> map) {
        map.put(APP_VERSION, AppUtils.getAppVersionName());
        map.put("phone_manufaturer", DeviceUtils.getManufacturer());
        map.put("phone_model", DeviceUtils.getModel());
        map.put("phone_android_id", DeviceUtils.getAndroidID());
        map.put("phone_android_sdk_name", DeviceUtils.getSDKVersionName());
        map.put("app_version_code", "" + AppUtils.getAppVersionCode());
        map.put("app_version_name", AppUtils.getAppVersionName());
    }
}
