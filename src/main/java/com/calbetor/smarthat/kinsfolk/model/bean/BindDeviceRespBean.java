/*
 * Carries an MQTT user name and password pair through plain getters and setters, with no checks on
 * either value.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class BindDeviceRespBean {
    private String mqttuser;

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

    private String mqttpwd;
}
