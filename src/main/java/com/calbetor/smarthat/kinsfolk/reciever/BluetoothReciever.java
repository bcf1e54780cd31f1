/*
 * Turns Bluetooth adapter broadcasts into listener callbacks and collects the devices found during
 * one discovery run. A discovery start clears the collected list, each found device is appended
 * and announced, and discovery end hands over a copy of the list. The receiver gets each of these
 * callbacks only for the actions its registration includes: adapter state change, discovery
 * started, device found and discovery finished.
 */
package com.calbetor.smarthat.kinsfolk.reciever;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙广播：开关状态、扫描开始/发现设备/结束，转为 OnBlueToothListener 回调
 */
public class BluetoothReciever extends BroadcastReceiver {

    private final OnBlueToothListener mListener;
    /**
     * Devices of the current discovery run in arrival order; there is no de-duplication, so a
     * device reported twice appears twice.
     */
    private final List<BluetoothDevice> mFoundDevices = new ArrayList<>();

    public interface OnBlueToothListener {
        void onBlueToothOpened();

        void onBlueToothScanStarted();

        void onBlueToothScanDeviceFounded(BluetoothDevice device);

        void onScanFinished(List<BluetoothDevice> devices);

        void onBlueToothClosed();

        void onConnectStarted();

        void onConnectEnd(boolean isSuccess, Exception e);

        void onConnectedMsgRecived(String msg);
    }

    public BluetoothReciever(OnBlueToothListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (mListener == null || action == null) {
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Only the final ON and OFF states produce callbacks; turning-on, turning-off and
                // the ERROR default are dropped.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    mListener.onBlueToothOpened();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    mListener.onBlueToothClosed();
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                mFoundDevices.clear();
                mListener.onBlueToothScanStarted();
                break;
            case BluetoothDevice.ACTION_FOUND:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    mFoundDevices.add(device);
                    mListener.onBlueToothScanDeviceFounded(device);
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                // A copy is passed so the listener's list stays unchanged when the next discovery
                // start clears this one.
                mListener.onScanFinished(new ArrayList<>(mFoundDevices));
                break;
            default:
                break;
        }
    }
}
