/*
 * Wraps one token string, which the constructor sets and getReqToken returns as given.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class MqttOnlneMsgBean {
    String mToken = "";

    public MqttOnlneMsgBean(String token) {
        this.mToken = token;
    }

    public String getReqToken() {
        return mToken;
    }

}
