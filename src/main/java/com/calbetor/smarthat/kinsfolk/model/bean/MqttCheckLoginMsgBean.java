/*
 * Wraps one token string, which the constructor sets and getReqToken returns unchanged.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class MqttCheckLoginMsgBean {
    String mToken = "";

    public MqttCheckLoginMsgBean(String token) {
        this.mToken = token;
    }

    public String getReqToken() {
        return mToken;
    }

}
