/*
 * Holds the MQTT user name, password and iv strings through plain getters and setters. No value is
 * checked, decoded or transformed here.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class LoginRespBean {
    private String mqttuser;
    private String mqttpwd;
    private String iv;

    public String getMqttuser() {
        return mqttuser;
    }

    public void setMqttuser(String mqttuser) {
        this.mqttuser = mqttuser;
    }

    public String getMqttpwd() {
        return mqttpwd;
    }

    public void setMqttpwd(String mqttpwd) {
        this.mqttpwd = mqttpwd;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
