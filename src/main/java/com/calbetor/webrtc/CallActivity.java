package com.calbetor.webrtc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.webrtc.PeerConnectionClient;

/**
 * Base of the video call screen: joins the room named by the RoomID extra through the WebRTC
 * engine, reports the connection through onConnected() (on a background thread), toggles the
 * microphone, and ends the call on the stop broadcast, a remote hang-up or any finish. The result is
 * RESULT_OK when the call had been connected, RESULT_CANCELED otherwise.
 */
public class CallActivity extends Activity {
    private static final String TAG = "CallActivity";
    public static final String EXTRA_ROOMID = "RoomID";
    public static final String ACTION_STOP_CHAT = "com.calbetor.videochat.stopchat";

    private String roomId;
    private volatile boolean wasConnected;
    private final PeerConnectionClient client = new PeerConnectionClient(new PeerConnectionClient.Events() {
        @Override
        public void onConnected() {
            wasConnected = true;
            CallActivity.this.onConnected();
        }

        @Override
        public void onRemoteHangUp() {
            Log.d(TAG, "remote hang-up in room " + roomId);
            runOnUiThread(CallActivity.this::finish);
        }
    });
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_webrtc_video);
        roomId = getIntent().getStringExtra(EXTRA_ROOMID);
        registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP_CHAT), RECEIVER_NOT_EXPORTED);
    }

    /** Joins the room; the call ends at once when there is no room id or the room is full. */
    protected void connectToCall() {
        if (TextUtils.isEmpty(roomId) || !client.connect(roomId)) {
            Log.w(TAG, "cannot join room " + roomId);
            finish();
        }
    }

    /** Called on a background thread once the far side is in the room. */
    public void onConnected() {
        Log.d(TAG, "connected in room " + roomId);
    }

    /** Flips the local microphone and returns whether it is now enabled. */
    protected boolean onToggleMic() {
        client.setMicEnabled(!client.isMicEnabled());
        return client.isMicEnabled();
    }

    @Override
    public void finish() {
        client.disconnect();
        setResult(wasConnected ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopReceiver);
        client.disconnect();
        super.onDestroy();
    }
}
