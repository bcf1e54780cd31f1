/*
 * Wraps ZHHttpHelper GET and POST calls and signs their parameters first. A signed request gains
 * timestamp, phone and signstr entries. signstr is an MD5 over the action name, timestamp, phone
 * and a key derived from the stored login code. Any map that already holds signstr is forwarded
 * untouched. An empty URL or a null map is reported through onFailure with a negative code instead
 * of being thrown.
 */
package com.calbetor.smarthat.kinsfolk.model.api;

import android.content.Context;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpHelper;
import com.calbetor.smarthat.kinsfolk.common.network.test.CommonCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.test.CommonClient;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;

import java.util.Map;

/**
 * description :网络请求工具类
 */

public class HttpUtil {

    public static final String REQUEST_PARAM_KEY_PHONE     = "phone";
    public static final String REQUEST_PARAM_KEY_TIMESTAMP = "timestamp";
    public static final String REQUEST_PARAM_KEY_SIGN_STR  = "signstr";
    public static final String  REQUEST_PARAM_ACTION_NAME="action_name";
    /**
     * Local validation codes, passed to onFailure before any network call is made.
     */
    public static final int ERROR_CODE_BAD_URL      = -10;
    public static final int ERROR_CODE_BAD_PARAMS   = -11;


    public static void post(Context context, String url, Map<String, Object> params, ZHHttpCallBack callBack) {
        if (StringUtils.isEmpty(url)) {
            callBack.onFailure(ERROR_CODE_BAD_URL, new Throwable("请检查接口地址"), "请检查接口地址", null);
            return;
        }
        if (params == null) {
            callBack.onFailure(ERROR_CODE_BAD_PARAMS, new Throwable("params 参数为空"), "params 参数为空", null);
            return;
        }
        if (!params.containsKey(REQUEST_PARAM_KEY_SIGN_STR)) {
            // The action keeps its leading slash: ".../user/login" gives "/login". A URL with no
            // slash is rejected.
            int lastSymbolPos = url.lastIndexOf("/");
            if (lastSymbolPos == -1) {
                callBack.onFailure(ERROR_CODE_BAD_PARAMS, new Throwable("接口地址action_name 找不到"), "接口地址action_name 找不到", null);
                return;
            }
            String actionName = url.substring(lastSymbolPos);
            long timeStamp = System.currentTimeMillis();
            String phone = UserInfoUtil.getCurUserLoginPhone();
            String sign = generateSign(actionName, timeStamp);

            // These entries go into the caller's own map; if that map is reused, signstr is
            // already present, so the old signature is sent again.
            params.put(REQUEST_PARAM_KEY_TIMESTAMP, String.valueOf(timeStamp));
            params.put(REQUEST_PARAM_KEY_PHONE, phone);
            params.put(REQUEST_PARAM_KEY_SIGN_STR, sign);
        }
        ZHHttpHelper.getInstance().post(context, url, params, callBack);
    }


    /**
     * desc :签名字段，由 action、时间戳、手机号和 session key 拼接后取 MD5
     */
    private static String generateSign(String action, long timeStamp) {
        // With a stored login code, the key is generateSessionKey(timeStamp, code), so it changes
        // with every request time; otherwise the fixed default key is used. For example, action
        // "/login", time 1000, phone "138" and key K hash "/login1000138K" to lowercase MD5 hex.
        String key = UserInfoUtil.getCurUserLoginCode();
        if (!StringUtils.isEmpty(key)) {
            //key为登录成功的code值
            key = generateSessionKey(timeStamp, key);
        } else {
            key = "YOUR_DEFAULT_SIGN_KEY";
        }
        String phone = UserInfoUtil.getCurUserLoginPhone();
        String sign = String.format("%s%d%s%s", action, timeStamp, phone, key);
        sign = EncryptUtils.encryptMD5ToString(sign);
        sign = sign.toLowerCase();
        return sign;
    }


    /**
     * Returns an empty string for an empty key; otherwise the lowercase MD5 hex of "SESSIONKEY" +
     * key + timestamp, so key "ab" at time 5 hashes "SESSIONKEYab5".
     */
    public static String generateSessionKey( final long timestamp, String secureKey) {
        if( StringUtils.isEmpty(secureKey))
            return "";
        String sessionKey = String.format("SESSIONKEY%s%d", secureKey, timestamp);
        sessionKey = EncryptUtils.encryptMD5ToString(sessionKey);
        return sessionKey.toLowerCase();
    }


    /**
     * Joins the stored login code as "SKEY&code&timestamp" and returns the hash in the case
     * EncryptUtils produces, without lowercasing it; returns an empty string when no code is
     * stored.
     */
    public static String generateSKey(long timestamp) {
        String sKey = UserInfoUtil.getCurUserLoginCode();

        if(StringUtils.isEmpty(sKey) )
            return "";

        sKey = String.format("SKEY&%s&%d", sKey, timestamp);
        sKey = EncryptUtils.encryptMD5ToString(sKey);
        return sKey;
    }


    /**
     * Goes through CommonClient with RequestParams built from the map, with no validation or
     * signing.
     */
    public static void get(Context context, String url, Map paraMap, CommonCallBack callBack) {
        CommonClient.get(context, url, new RequestParams(paraMap), callBack);
    }


    /**
     * Sends the map as given to ZHHttpHelper, with no validation or signing.
     */
    public static void getRaw(Context context, Map paraMap, String url, ZHHttpCallBack callBack) {
        ZHHttpHelper.getInstance().get(url, paraMap, callBack);
    }


    public static void get(Context context, String url, Map<String, Object> paramMap, ZHHttpCallBack callback) {
        if (StringUtils.isEmpty(url)) {
            callback.onFailure(ERROR_CODE_BAD_URL, new Throwable("请检查接口地址"), "请检查接口地址", null);
            return;
        }
        if (paramMap == null) {
            callback.onFailure(ERROR_CODE_BAD_PARAMS, new Throwable("params 参数为空"), "params 参数为空", null);
            return;
        }
        if (!paramMap.containsKey(REQUEST_PARAM_KEY_SIGN_STR)) {
            // Unlike post, the action name comes from the action_name entry rather than the URL,
            // and that entry stays in the map and is sent with the other parameters.
            if (!paramMap.containsKey(REQUEST_PARAM_ACTION_NAME)) {
                callback.onFailure(ERROR_CODE_BAD_PARAMS, new Throwable("params 要含有action name"), "params 要含有action name", null);
                return;
            }
            String actionName = (String) paramMap.get(REQUEST_PARAM_ACTION_NAME);
            long timeStamp = System.currentTimeMillis();
            String phone = UserInfoUtil.getCurUserLoginPhone();
            String sign = generateSign(actionName, timeStamp);

            paramMap.put(REQUEST_PARAM_KEY_TIMESTAMP, String.valueOf(timeStamp));
            paramMap.put(REQUEST_PARAM_KEY_PHONE, phone);
            paramMap.put(REQUEST_PARAM_KEY_SIGN_STR, sign);
        }
        ZHHttpHelper.getInstance().get(url, paramMap, callback);
    }
}
