/*
 * Passes each status-report broadcast to the analytics event helper and, when a message is
 * present, shows that message as a short toast.
 */
package com.calbetor.smarthat.kinsfolk.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calbetor.smarthat.kinsfolk.utils.UMengEventUtil;

/**
 * 视频通话服务的状态报告（com.calbetor.videochat.statereport：code、message）：上报并提示用户
 */
public class AnyChatStatusReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing code reads as 0, and the report is sent to the helper even when message is
        // null.
        int code = intent.getIntExtra("code", 0);
        String message = intent.getStringExtra("message");
        UMengEventUtil.onEventAnyChatLogin(code, message);
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
