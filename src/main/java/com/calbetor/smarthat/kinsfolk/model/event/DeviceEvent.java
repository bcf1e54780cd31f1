/*
 * Immutable event with one flag: true after a device is bound, false after it is unbound.
 */
package com.calbetor.smarthat.kinsfolk.model.event;

/**
 * 设备绑定(true)/解绑(false)通知
 */
public class DeviceEvent {
    private boolean result;

    public DeviceEvent(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }
}
