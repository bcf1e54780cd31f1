/*
 * Bound-device record with getters only, so its fields are filled by whatever deserializes it and
 * stay null otherwise.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

/**
 * 已绑定的帽子：sid 帽子编号，name 名称，iv 手机端 vid
 */
public class BindedDeviceBean {
    private String sid;
    private String name;
    private String iv;

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getIv() {
        return iv;
    }
}
