/*
 * Drives a classic Bluetooth RFCOMM link to a device. The constructor registers a receiver that
 * forwards adapter and device broadcasts to the listener, and startScan/stopScan control
 * discovery. startConnect bonds if needed, then connects on a background thread. Once connected,
 * that thread reads newline-terminated text and passes each line, plus connect success or failure,
 * to mHandler, which calls the listener on the thread that built the helper. writeMessage sends
 * bytes only while mConnectStatus is CONNECT_OK. The helper holds one socket and stream set at a
 * time, and onDestroy unregisters the receiver and closes the socket.
 */
package com.calbetor.smarthat.kinsfolk.utils.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.reciever.BluetoothReciever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BlueToothHelper {
    private static final String TAG = "BlueToothHelper";
    /**
     * Message codes for mHandler. mConnectStatus reuses CONNECT_OK and CONNECT_FAIL as its own
     * state values.
     */
    private static final int CONNECT_OK = 0x01;
    private static final int CONNECTING = 0x02;
    private static final int CONNECT_FAIL = 0x03;
    private static final int CONNECT_MSG = 0x04;
    /**
     * Written by the connect/read thread and read by writeMessage and the read loop. It stays 0,
     * which matches none of the codes, until the first connect attempt finishes.
     */
    private int mConnectStatus;


    private BluetoothAdapter mBlueToothAdapter;
    private Activity mActivity;
    private BluetoothReciever mBluetoothReciever;
    private BluetoothReciever.OnBlueToothListener mOnBlueToothListener;
    private BluetoothSocket mBluetoothSocket;
    /**
     * UUID passed to createRfcommSocketToServiceRecord. The remote device must offer a service
     * with this UUID for the first connect path to succeed.
     */
    private final UUID MY_UUID = UUID.fromString("fa87f0d0-a0ac-11de-8a39-0800200c9a66");
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private BufferedReader mBufferedReader;
    private BluetoothStatus mBluetoothStatus;

    /**
     * The activity is kept so the receiver can be registered now and unregistered in onDestroy.
     */
    public BlueToothHelper(Activity activity, BluetoothReciever.OnBlueToothListener onBlueToothListener) {
        mActivity = activity;
        mOnBlueToothListener = onBlueToothListener;
        initBlueToothStateListener();
    }

    private void initBlueToothStateListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mBluetoothReciever = new BluetoothReciever(mOnBlueToothListener);
        // Registering here means broadcasts reach the listener from construction until onDestroy.
        mActivity.registerReceiver(mBluetoothReciever, filter);
    }

    /**
     * Lazily caches the default adapter. On a device without Bluetooth it is null, stays null, and
     * is looked up again on each call.
     */
    public BluetoothAdapter getBlueToothAdapter() {
        if (mBlueToothAdapter == null) {
            mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBlueToothAdapter;
    }

    public void startScan() {
        mBlueToothAdapter = getBlueToothAdapter();
        if (mBlueToothAdapter == null) {
            LogUtils.e("当前设备不支持蓝牙");
            return;
        }
        // enable() can return before the radio is on, so right after it the second check may still
        // fail and startScan must be called again later.
        if (!mBlueToothAdapter.isEnabled()) {
            mBlueToothAdapter.enable();
        }
        if (!mBlueToothAdapter.isEnabled()) {
            LogUtils.e("需要打开蓝牙才能查找设备");
            return;
        }
        // Skipping when discovery is already running leaves that scan going instead of restarting
        // it.
        if (!mBlueToothAdapter.isDiscovering()) {
            mBlueToothAdapter.startDiscovery();
        }
    }

    public void stopScan() {
        // Acts only once startScan or getBlueToothAdapter has filled mBlueToothAdapter.
        if (mBlueToothAdapter != null && mBlueToothAdapter.isDiscovering()) {
            mBlueToothAdapter.cancelDiscovery();
        }
    }

    /**
     * onConnectStarted fires at once, before any bonding. The outcome arrives later through
     * onConnectEnd via mHandler.
     */
    public void startConnect(BluetoothDevice device) {
        if (mOnBlueToothListener != null) {
            mOnBlueToothListener.onConnectStarted();
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            connect(device);
        } else {
            try {
                // createBond is reached by reflection. It starts pairing and returns without
                // waiting, so delayConnect polls the bond state. Any exception here is reported as
                // CONNECT_FAIL.
                Method createBondMethod = device.getClass().getMethod("createBond");
                createBondMethod.invoke(device);
                delayConnect(device);
            } catch (Exception exception) {
                LogUtils.e("connect error" + exception);
                sendConnectStatus(CONNECT_FAIL, exception);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Number of one-second bond checks in the current delayConnect chain. It is reset to 0 on
     * success or after 20 checks.
     */
    private int waiteDelay = 0;

    /**
     * Checks once per second. Bonded means connect; otherwise it schedules another check. Example:
     * bonding finishes at 3.5 s, so the checks at 0, 1, 2 and 3 s see unbonded and the one at 4 s
     * connects. After 20 unbonded checks the counter resets and polling stops.
     */
    private void delayConnect(final BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            waiteDelay = 0;
            connect(bluetoothDevice);
            return;
        } else {
            waiteDelay++;
            // new Handler() binds to the looper of the thread calling startConnect, which must
            // have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waiteDelay < 20) {
                        delayConnect(bluetoothDevice);
                    } else {
                        waiteDelay = 0;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Only mHandler messages are removed. Polls posted by delayConnect use their own Handler and
     * still run. Closing the socket ends the read loop.
     */
    public void onDestroy() {
        if (mBlueToothAdapter != null) {
            mBlueToothAdapter.cancelDiscovery();
        }
        if (mBluetoothReciever != null) {
            mActivity.unregisterReceiver(mBluetoothReciever);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
    }


    /**
     * Ignored unless connected. String.getBytes() uses the platform default charset and adds no
     * line terminator, so the caller supplies any framing the device expects.
     */
    public void writeMessage(String msg) {
        if(mConnectStatus != CONNECT_OK){
            return;
        }
        byte[] msgBuffer = msg.getBytes();
        if (mOutputStream != null) {
            try {
                mOutputStream.write(msgBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e("send msg to hat error " + e);
            }
        }

    }

    private void sendConnectStatus(int status, Exception e) {
        // May run on the connect thread, but mHandler delivers the status on its own thread.
        // msg.obj carries the exception, or null for success.
        Message msg = mHandler.obtainMessage(status);
        msg.obj = e;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on a new thread because BluetoothSocket.connect() blocks. It first tries the
     * service-record socket for MY_UUID. On an IOException it falls back to the hidden
     * createRfcommSocket on channel 1. After success, the same thread stays in runConnectedWork
     * reading until the link ends.
     */
    private void connect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                    if (mBluetoothSocket != null) {
                        mBluetoothSocket.connect();
                        mConnectStatus = CONNECT_OK;
                    } else {
                        mConnectStatus = CONNECT_FAIL;
                        sendConnectStatus(CONNECT_FAIL, new NullPointerException("createRfcommSocketToServiceRecord get null socket"));
                    }
                } catch (UnsupportedEncodingException uee) {
                    LogUtils.e(uee);
                    mConnectStatus = CONNECT_FAIL;
                    sendConnectStatus(CONNECT_FAIL, uee);
                    uee.printStackTrace();
                } catch (IOException ioe) { // 通过反射去获取连接，失败再尝试
                    try {
                        // The first socket is closed before the fallback replaces it.
                        if (mBluetoothSocket != null) {
                            mBluetoothSocket.close();
                        }
                        // Reflection on createRfcommSocket with channel 1 skips the UUID lookup.
                        // Any failure here, including the method not existing, goes to the catch
                        // below.
                        Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        mBluetoothSocket = (BluetoothSocket) m.invoke(device, 1);
                        mBluetoothSocket.connect();
                        mConnectStatus = CONNECT_OK;
                    } catch (Exception e) {
                        Log.e("BLUE", ioe.toString());
                        try {
                            mBluetoothSocket.close();
                            mConnectStatus = CONNECT_FAIL;
                            sendConnectStatus(CONNECT_FAIL, e);
                        } catch (IOException se) {
                            mConnectStatus = CONNECT_FAIL;
                            sendConnectStatus(CONNECT_FAIL, se);
                            ioe.printStackTrace();
                        }
                    }
                }
                // Success is reported only after connect() returns, and this same thread then runs
                // the read loop.
                if (mConnectStatus == CONNECT_OK) {
                    sendConnectStatus(CONNECT_OK, null);
                    runConnectedWork(mBluetoothSocket);
                }
            }
        }).start();
    }

    /**
     * Opens both streams, then reads lines until mConnectStatus leaves CONNECT_OK. If a stream
     * cannot be opened, the socket is closed.
     */
    private void runConnectedWork(BluetoothSocket bluetoothSocket) {
        try {
            mInputStream = bluetoothSocket.getInputStream();
            mOutputStream = bluetoothSocket.getOutputStream();
            // InputStreamReader without a charset decodes with the platform default.
            mBufferedReader = new BufferedReader(new InputStreamReader(
                    mInputStream));
        } catch (IOException ex) {
            LogUtils.e(ex);
            ex.printStackTrace();
        }
        if (mInputStream == null || mOutputStream == null) {
            Log.e(TAG, "Open BlueTooth Stream Error ");
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                LogUtils.e(e);
                mConnectStatus = CONNECT_FAIL;
                sendConnectStatus(CONNECT_FAIL, e);
                e.printStackTrace();
            }
        }

        while (mConnectStatus == CONNECT_OK) {
            String msg = null;
            if (mBufferedReader != null) {
                try {
                    // Blocks until a full line arrives. An IOException, such as the one raised
                    // when the socket is closed, or the end of the stream when the device closes
                    // the link, ends the loop.
                    msg = mBufferedReader.readLine();
                    if (msg == null) {
                        mConnectStatus = CONNECT_FAIL;
                    }
                } catch (IOException e) {
                    LogUtils.e(e);
                    mConnectStatus = CONNECT_FAIL;
                    e.printStackTrace();
                }
            } else {
                continue;
            }

            // Empty lines, null from end of stream, and lines longer than 2048 characters are
            // dropped. Every other line goes to mHandler.
            if (!StringUtils.isEmpty(msg) && msg.length() <= 2048) {
                onMessageProcess(msg);
            }
        }
    }

    /**
     * Wraps the line in a Bundle under the key MESSAGE so it reaches mHandler's thread.
     */
    private void onMessageProcess(String msg) {
        Message m = mHandler.obtainMessage(CONNECT_MSG);
        Bundle b = new Bundle();
        b.putString("MESSAGE", msg);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread that constructs BlueToothHelper. All connection callbacks to the
     * listener run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_OK:
                    if (mOnBlueToothListener != null) {
                        mOnBlueToothListener.onConnectEnd(true, null);
                    }

                    break;
                case CONNECT_FAIL:
                    if (mOnBlueToothListener != null) {
                        mOnBlueToothListener.onConnectEnd(false, (Exception) msg.obj);
                    }
                    break;
                case CONNECTING:
                    if (mOnBlueToothListener != null) {
                        mOnBlueToothListener.onConnectStarted();
                    }
                    break;
                case CONNECT_MSG:
                    Bundle b = msg.getData();
                    String content = b.getString("MESSAGE");
                    LogUtils.e("收到帽子信息"+ content);
                    // Keeps only the text after the last '#'. Example: "T#07#36.5" gives "36.5". A
                    // line with no '#' gives an empty string, which is still passed on.
                    int lastIndex = content.lastIndexOf("#");
                    String msgContent = "";
                    if(lastIndex != -1){
                        msgContent = content.substring(lastIndex +1);
                    }
                    if (mOnBlueToothListener != null) {
                        mOnBlueToothListener.onConnectedMsgRecived(msgContent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
