/*
 * Backend endpoint URLs, each built when the class loads by appending a path to a base read from a
 * string resource, so the utility library must be initialized before first access.
 */
package com.calbetor.smarthat.kinsfolk.model.constant;

import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;

/**
 * description :后台接口地址，根地址取自设置 config_backend_url
 */
public class ConstantUrl {

    /**
     * Read once; a trailing slash in the resource would put a double slash in every URL below.
     */
    public static final String BASE_URL = Utils.getApp().getString(R.string.config_backend_url);

    public static final String SEND_CODE = BASE_URL + "/login_code";
    public static final String AUTH_LOGIN = BASE_URL + "/login";
    public static final String REQUEST_CONTENT = BASE_URL + "/content";
    public static final String QUERY_BIND_DEVICE = BASE_URL + "/query_bind";
    public static final String BIND_DEVICE = BASE_URL + "/register_bind";
    public static final String UNBIND_DEVICE = BASE_URL + "/relieve_bind";
    public static final String UPDATE_HAT_INFO = BASE_URL + "/update_hat_info";
}
