package com.calbetor.smarthat.kinsfolk.model.api;

/**
 * description :鉴权 && 登录
 */

public class AuthApi {

    public AuthApi() {
    }
}
