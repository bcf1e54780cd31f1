/*
 * Runs as a started service. Each start command connects the MQTT singleton, and destruction
 * unregisters the control receiver and then disconnects. Control broadcasts are matched by action
 * name alone: the call-off action publishes a call-off, and every other action has the shared
 * prefix removed and is mapped to an infrared, zoom or remote-action publish.
 */
package com.calbetor.smarthat.kinsfolk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.utils.MqttHelper;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;

/**
 * 后台服务：保持 mqtt 连接，并把视频界面发出的控制广播转成发给帽子的指令
 */
public class MainService extends Service {

    private static final String CTL_PREFIX = "com.calbetor.smarthat.ctl.";
    private static final String ACTION_CALL_OFF = "com.calbetor.smarthat.calloff";
    /** 遥控按钮的 tag 与帽子端动作码 */
    private static final String[] REMOTE_TAGS = {"stop", "left", "right"};

    /**
     * Only actions added to the filter in onCreate arrive here, so every action other than
     * call-off starts with CTL_PREFIX and the substring stays in range.
     */
    private final BroadcastReceiver mCtlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i("MainService receive " + action);
            if (ACTION_CALL_OFF.equals(action)) {
                MqttMsgPublishUtil.sendCallOff();
                return;
            }
            String ctl = action.substring(CTL_PREFIX.length());
            switch (ctl) {
                case "infrared_on":
                case "infrared_off":
                    // infrared_on publishes true and infrared_off publishes false; in the zoom
                    // case below, zoom_in sends "in" and zoom_out sends "out" with the int "value"
                    // extra, or 0 when that extra is missing.
                    MqttMsgPublishUtil.InfraredAction(ctl.equals("infrared_on"));
                    break;
                case "zoom_in":
                case "zoom_out":
                    MqttMsgPublishUtil.ZoomAction(ctl.substring("zoom_".length()), intent.getIntExtra("value", 0));
                    break;
                default:
                    // The tag's array index is the action code sent, so stop sends 0, left sends 1
                    // and right sends 2; a tag not in the array sends nothing.
                    for (int i = 0; i < REMOTE_TAGS.length; i++) {
                        if (REMOTE_TAGS[i].equals(ctl)) {
                            MqttMsgPublishUtil.sendAction(i);
                        }
                    }
                    break;
            }
        }
    };

    public static void startService() {
        Context context = Utils.getApp();
        context.startService(new Intent(context, MainService.class));
    }

    public static void stopService() {
        Context context = Utils.getApp();
        context.stopService(new Intent(context, MainService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_CALL_OFF);
        for (String ctl : new String[]{"infrared_on", "infrared_off", "zoom_in", "zoom_out"}) {
            filter.addAction(CTL_PREFIX + ctl);
        }
        for (String tag : REMOTE_TAGS) {
            filter.addAction(CTL_PREFIX + tag);
        }
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // NOT_EXPORTED keeps other apps from delivering these controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCtlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCtlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start request, including a START_STICKY restart after the process is
        // killed, so connect() is called once per start.
        MqttHelper.getInstance().connect();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCtlReceiver);
        MqttHelper.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // stopService.
        return null;
    }
}
