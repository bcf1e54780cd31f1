/*
 * Wraps one token string. A null constructor argument replaces the empty default.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class MqttConnectUserMsgBean {
    String mToken = "";

    public MqttConnectUserMsgBean(String token) {
        this.mToken = token;
    }

    public String getReqToken() {
        return mToken;
    }

}
