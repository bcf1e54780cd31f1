/*
 * Keeps the signed-in user's MQTT credentials, login phone, login code and avatar in one
 * SharedPreferences file. Login state is taken from the stored MQTT account alone, so
 * saveLoginResult is what makes hasLogin true and clear is what makes it false. The phone and
 * login code are saved separately, and HttpUtil reads them when it signs requests.
 */
package com.calbetor.smarthat.kinsfolk.model;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.model.bean.LoginRespBean;

/**
 * description :当前用户的信息
 */

public class UserInfoUtil {

    private static final String CUR_USER_MQTT_ACCOUNT = "user_mqtt_account";
    private static final String CUR_USER_MQTT_PWD = "user_mqtt_pwd";
    private static final String CUR_USER_LOGIN_PHONE = "user_login_phone";
    private static final String CUR_USER_LOGIN_CODE = "user_login_code";
    private static final String CUR_USER_AVATAR = "user_avatar";
    private static final String SP_NAME = "SP_CUR_USER";


    /**
     * Stores only the MQTT account and password; the phone and login code must be saved through
     * their own setters.
     */
    public static void saveLoginResult(LoginRespBean loginResp) {
        getSPUtils().put(CUR_USER_MQTT_ACCOUNT, loginResp.getMqttuser());
        getSPUtils().put(CUR_USER_MQTT_PWD, loginResp.getMqttpwd());
    }


    public static void saveUserLoginPhone(String loginPhone) {
        getSPUtils().put(CUR_USER_LOGIN_PHONE, loginPhone);
    }


    /**
     * HttpUtil uses this code as the secret from which it derives its session key and SKey values.
     */
    public static void saveUserLoginCode(String loginCode) {
        getSPUtils().put(CUR_USER_LOGIN_CODE, loginCode);
    }


    public static String getCurUserMqttAccount() {
        return getSPUtils().getString(CUR_USER_MQTT_ACCOUNT);
    }


    public static String getCurUserMqttPwd() {
        return getSPUtils().getString(CUR_USER_MQTT_PWD);
    }


    public static String getCurUserLoginPhone() {
        return getSPUtils().getString(CUR_USER_LOGIN_PHONE);
    }


    public static String getCurUserLoginCode() {
        return getSPUtils().getString(CUR_USER_LOGIN_CODE);
    }


    public static void saveCurUserAvatar(String avatarId) {
        getSPUtils().put(CUR_USER_AVATAR, avatarId);
    }


    public static String getCurUserAvatar() {
        return getSPUtils().getString(CUR_USER_AVATAR);
    }


    /**
     * A missing account reads back as an empty string and counts as logged out, whatever phone or
     * code is stored.
     */
    public static boolean hasLogin() {
        return !StringUtils.isEmpty(getCurUserMqttAccount());
    }


    public static void clear() {
        getSPUtils().clear();
        // Reads the values back after clearing, so the log confirms that each one is now empty.
        LogUtils.e("UserInfo clear ok >> " + new StringBuffer("getCurUserMqttAccount = ").append(getCurUserMqttAccount()).append("\n").append("getCurUserMqttPwd = ").append(getCurUserMqttPwd()).append(
                "\n").append("getCurUserLoginPhone = ").append(getCurUserLoginPhone()).append("\n").append("getCurUserLoginCode = ").append(getCurUserLoginCode()));
    }


    private static SPUtils getSPUtils() {
        return SPUtils.getInstance(SP_NAME);
    }
}
