/*
 * Immutable event carrying whether the MQTT client is connected, fixed once in the constructor.
 */
package com.calbetor.smarthat.kinsfolk.model.event;

/**
 * mqtt 是否连接到服务器
 */
public class MqttStatusEvent {
    private boolean connected;

    public MqttStatusEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
