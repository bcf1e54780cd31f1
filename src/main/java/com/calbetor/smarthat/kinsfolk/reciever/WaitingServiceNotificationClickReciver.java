/*
 * Opens the main screen on any broadcast it receives, ignoring the intent's contents.
 */
package com.calbetor.smarthat.kinsfolk.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

/**
 * 点击视频服务的前台通知时，把主界面带到前台
 */
public class WaitingServiceNotificationClickReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context, and
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(main);
    }
}
