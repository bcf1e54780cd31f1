/*
 * Static helpers that drive a separate call component only through explicit Intents. Each method
 * fills a fresh Intent with extras such as UserID, UserPWD, RoomID and ServID, points it at either
 * the WaitingService or the MainActivity class in the ANYCHAT_APK package, and starts it. Service
 * intents (start, stop, server-side calls) start nothing on screen, while activity intents (direct
 * calls, waiting, rooms) open that component's screen. No state is kept here, and any exception
 * from starting the component is printed and swallowed, so callers get no failure signal.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AnychatHelper {

    /**
     * Package of the target component; every ComponentName below pairs it with one of the two
     * class names that follow.
     */
    private static final String ANYCHAT_APK = "com.calbetor.smarthat.kinsfolk";
    private static final String ANYCHAT_ACTIVITY = "cn.com.ux.org.anycall.MainActivity";
    private static final String ANYCHAT_SERVICE = "cn.com.ux.org.anycall.WaitingService";

    /**
     * 启动Anychat服务
     * @param userId
     */
    public static void startAnyChatService(Context context, String userId) {
        Log.d("devlog20", "startAnyChatService...");
        // A null or empty userId returns without starting anything, so the service is never
        // started from here without a UserID extra.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent itt = new Intent();
        itt.putExtra("UserID", userId);
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_SERVICE));
        try {
            context.startService(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止Anychat服务
     */
    public static void stopAnyChatService(Context context) {
        Log.d("devlog20", "stopAnyChatService...");
        Intent itt = new Intent();
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Stopping goes through startService rather than stopService: the same service receives
        // the STOP extra and has to act on it itself.
        itt.putExtra("STOP", "STOP");
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_SERVICE));
        try {
            context.startService(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过服务端发起呼叫指定UserID
     *
     * @param callToId
     */
    public static void callUserIDFromSvr(Context context, int callToId) {
        Intent itt = new Intent();
        // Only ServID is put here, unlike the other service calls, which send UserID or RoomID.
        itt.putExtra("ServID", callToId);
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_SERVICE));

        try {
            context.startService(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端直接呼叫指定UserID
     *
     * @param servId
     * @param userId
     */
    public static void callUserID(Context context, int servId, String userId) {
        Intent itt = new Intent();
        itt.putExtra("UserID", userId);
        itt.putExtra("UserPWD", "xx");
        // RoomID -1 goes with a direct user call, while enterCallRoom sends a parsed room number
        // under the same key.
        itt.putExtra("RoomID", -1);
        itt.putExtra("ServID", servId);
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_ACTIVITY));
        try {
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始等待呼叫状态，以便被指定UserID呼叫
     *
     * @param userId
     */
    public static void waitingCall(Context context, String userId) {
        Intent itt = new Intent();
        itt.putExtra("UserID", userId);
        itt.putExtra("UserPWD", "xx");
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_ACTIVITY));
        try {
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过服务端发起呼叫指定的多方视频房间
     *
     * @param roomId
     * @param userId
     * @param servId
     */
    public static void enterCallRoomFromSvr(Context context, String roomId, String userId, String servId) {
        Intent itt = new Intent();
        // Integer.valueOf runs outside the try block, so a null or non-numeric roomId or servId
        // throws NumberFormatException to the caller before any Intent is sent; "12" becomes 12,
        // while "abc" throws.
        itt.putExtra("RoomID", Integer.valueOf(roomId));
        itt.putExtra("ServID", Integer.valueOf(servId));
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_SERVICE));
        try {
            context.startService(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端直接呼叫指定的多方视频房间
     *
     * @param roomId
     * @param userId
     * @param servId
     */
    public static void enterCallRoom(Context context, String roomId, String userId, String servId) {
        Intent itt = new Intent();
        itt.putExtra("UserID", userId);
        itt.putExtra("UserPWD", "xx");
        // Same parsing rule as enterCallRoomFromSvr: both strings must be decimal integers or the
        // exception escapes to the caller.
        itt.putExtra("RoomID", Integer.valueOf(roomId));
        itt.putExtra("ServID", Integer.valueOf(servId));
        itt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        itt.setComponent(new ComponentName(ANYCHAT_APK, ANYCHAT_ACTIVITY));
        try {
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
