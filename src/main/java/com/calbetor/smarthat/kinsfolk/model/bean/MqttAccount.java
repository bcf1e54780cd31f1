/*
 * Immutable MQTT login holder with user name, password and client id set once in the constructor.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

/**
 * mqtt 账号
 */
public class MqttAccount {
    private String name;
    private String passwd;
    private String clientId;

    public MqttAccount(String name, String passwd, String clientId) {
        this.name = name;
        this.passwd = passwd;
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getClientId() {
        return clientId;
    }
}
