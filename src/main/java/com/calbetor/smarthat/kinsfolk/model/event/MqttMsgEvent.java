/*
 * Immutable carrier that pairs a hat status with the MQTT message bean it came with. Either part
 * may be null, and toString joins both with a space, printing "null" for a missing one.
 */
package com.calbetor.smarthat.kinsfolk.model.event;

import com.calbetor.smarthat.kinsfolk.model.bean.HatStatus;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;

/**
 * 帽子状态消息；bean 为空表示未收到有效状态
 */
public class MqttMsgEvent {
    private MqttMsgBean mqttMsgBean;
    private HatStatus hatStatus;

    public MqttMsgEvent(MqttMsgBean mqttMsgBean, HatStatus hatStatus) {
        this.mqttMsgBean = mqttMsgBean;
        this.hatStatus = hatStatus;
    }

    public MqttMsgBean getMqttMsgBean() {
        return mqttMsgBean;
    }

    public HatStatus getHatStatus() {
        return hatStatus;
    }

    @Override
    public String toString() {
        return hatStatus + " " + mqttMsgBean;
    }
}
