/*
 * Lists the hat states unknown, online, offline and navigating. Each state carries a numeric code
 * and a Chinese label, which getDesc returns.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public enum HatStatus {

    HAT_STATUS_UNKNOW(0, "未知"),
    HAT_STATUS_ONLINE(1, "在线"),
    HAT_STATUS_OFFLINE(2, "离线"),
    HAT_STATUS_LOCATING(3, "导航中");
    private int code;
    private String desc;

    HatStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
