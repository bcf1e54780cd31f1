/*
 * Builds a progress notification with buildProgress and posts it with show; posting again with the
 * same id replaces the shown notification, and cancel(id) removes it. Both the builder and the
 * manager use Utils.getApp, so the utility library must be initialized before use.
 */
package com.calbetor.smarthat.kinsfolk.common.utils.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;

/**
 * 通知栏工具：进度通知
 */
public class NotifyUtil {

    private static final String CHANNEL_ID = "kinsfolk_default";

    private final int mId;
    private final NotificationCompat.Builder mBuilder;

    private NotifyUtil(int id, NotificationCompat.Builder builder) {
        mId = id;
        mBuilder = builder;
    }

    public static NotifyUtil buildProgress(int id, int smallIcon, String title, int progress, int max, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp(), CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true)
                .setOngoing(progress < max)
                .setProgress(max, progress, false);
        return new NotifyUtil(id, builder);
    }

    public void show() {
        NotificationManager manager = getManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the channel is created before every post; creating it again with the same
            // id does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(mId, mBuilder.build());
    }

    public static void cancel(int id) {
        getManager().cancel(id);
    }

    private static NotificationManager getManager() {
        return (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
