/*
 * Wraps one token string, fixed at construction and read back through getReqToken.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class MqttDisconnectUserMsgBean {
    String mToken = "";

    public MqttDisconnectUserMsgBean(String token) {
        this.mToken = token;
    }

    public String getReqToken() {
        return mToken;
    }

}
