/*
 * Links a single MQTT connection for the current hat to the rest of the app. connect subscribes,
 * through MqttUtil2, to five topics each formed as a prefix, a slash and the hat id. Arriving
 * messages return through the listener callbacks, are matched against the same topics rebuilt from
 * the current hat id, and each payload is parsed into a bean and posted on the EventBus. Status
 * payloads are also broadcast within this package as GPS extras, and connection outcomes go out
 * both as an EventBus event and as a broadcast. A successful subscription triggers a report
 * request.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.HatStatus;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttCheckLoginMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttConnectUserMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttDisconnectUserMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttOnlneMsgBean;
import com.calbetor.smarthat.kinsfolk.model.event.MqttMsgEvent;
import com.calbetor.smarthat.kinsfolk.model.event.MqttStatusEvent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MqttHelper implements MqttUtil2.OnMqttRelatedListener {

    /**
     * Eagerly created singleton; its constructor registers it as MqttUtil2's listener when the
     * class is first used, before connect is called.
     */
    private static MqttHelper sMqttHelper = new MqttHelper();
    public static final String INTENT_ACTION_MQTT_STATUS = "com.calbetor.smarthat.kinsfolk.action.mqtt_status";
    public static final String AYNCHAT_GPS_TOKEN = "com.calbetor.videochat.gps";
    private final String DEV_STATUS_TOPIC = "smartdev/pub/status"; //心跳
    private final String DEV_REQ_ONLINE_TOPIC = "smartdev/pub/callvideo"; //发起通话
    private final String DEV_REQ_CHECK_LOGIN_TOPIC = "smartdev/pub/checklogin"; //校验登录
    private final String DEV_REQ_CONNECT_TOPIC = "smartdev/pub/connectuser"; //接通通话
    private final String DEV_REQ_DISCONNECT_TOPIC = "smartdev/pub/disconnectuser"; //挂断通话


    private MqttHelper() {
        MqttUtil2.getInstance().setOnMqttRelatedListener(this);
    }

    public static MqttHelper getInstance() {
        return sMqttHelper;
    }

    public void connect() {
        String userName = UserInfoUtil.getCurUserMqttAccount();
        String pwd = UserInfoUtil.getCurUserMqttPwd();
        // Each topic is the prefix, a slash and the hat id read at this moment, such as
        // smartdev/pub/status/ followed by the id; if the hat id changes later, dispatchMessage
        // builds topics from the new id, so messages on the old subscriptions match none of them.
        String[] topic = {String.format("%s/%s", DEV_STATUS_TOPIC, getHatId()),
                String.format("%s/%s", DEV_REQ_ONLINE_TOPIC, getHatId()),
                String.format("%s/%s", DEV_REQ_CONNECT_TOPIC, getHatId()),
                String.format("%s/%s", DEV_REQ_DISCONNECT_TOPIC, getHatId()),
                String.format("%s/%s", DEV_REQ_CHECK_LOGIN_TOPIC, getHatId())
        };
        MqttUtil2.getInstance().connect(userName, pwd, topic);
    }

    public static boolean isConnected() {
        return MqttUtil2.getInstance().isConnected();
    }

    private String getHatId() {
        return DeviceInfoUtil.getHatId();
    }

    public void disconnect() {
        MqttUtil2.getInstance().disconnect();
    }

    public void publishMessage(String topic, String text) {
        MqttUtil2.getInstance().publishMessage(topic, text);
    }

    /**
     * Reports one outcome on two channels: a MqttStatusEvent on the EventBus and a broadcast
     * carrying status and msg extras.
     */
    private void sendMQTTConnectStatusMsg(boolean isSuccess, String msg) {
        EventBus.getDefault().post(new MqttStatusEvent(isSuccess));
        Intent intent = new Intent(INTENT_ACTION_MQTT_STATUS);
        intent.putExtra("status", isSuccess);
        intent.putExtra("msg", msg);
        Utils.getApp().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 分发消息到不同的接口处理
     *
     * @param topic       主题
     * @param mqttMessage 消息
     */
    private void dispatchMessage(String topic, MqttMessage mqttMessage) {
        byte[] payload = mqttMessage.getPayload();
        // Empty payloads are dropped before any topic matching, so no handler ever sees them.
        if (payload.length == 0) {
            LogUtils.w("$mDeviceID|MQTT Message with Empty payload!!!");
            return;
        }

        LogUtils.i("topic is " + topic + " ,and msg is " + new String(payload));

        // Topics are compared exactly, so a topic matches at most one of the five checks below; an
        // unmatched topic is logged and otherwise ignored.
        String statusTopic = String.format("%s/%s", DEV_STATUS_TOPIC, DeviceInfoUtil.getHatId());
        Log.d("devlog20", "topic :" + topic + " statusTopic:" + statusTopic);
        if (!StringUtils.isEmpty(topic) && topic.equals(statusTopic)) {
            onHatStatusMessage(new String(payload));
        }

        String onlineTopic = String.format("%s/%s", DEV_REQ_ONLINE_TOPIC, DeviceInfoUtil.getHatId());
        if (!StringUtils.isEmpty(topic) && topic.equals(onlineTopic)) {
            onReqOnlineMessage(new String(payload));
        }

        String connectTopic = String.format("%s/%s", DEV_REQ_CONNECT_TOPIC, DeviceInfoUtil.getHatId());
        if (!StringUtils.isEmpty(topic) && topic.equals(connectTopic)) {
            onReqConnectUserMessage(new String(payload));
        }

        String disconnectTopic = String.format("%s/%s", DEV_REQ_DISCONNECT_TOPIC, DeviceInfoUtil.getHatId());
        if (!StringUtils.isEmpty(topic) && topic.equals(disconnectTopic)) {
            onReqDisconnectUserMessage(new String(payload));
        }

        String checkLoginTopic = String.format("%s/%s", DEV_REQ_CHECK_LOGIN_TOPIC, DeviceInfoUtil.getHatId());
        if (!StringUtils.isEmpty(topic) && topic.equals(checkLoginTopic)) {
            onReqCheckUserLoginMessage(new String(payload));
        }
    }

    // 心跳
    private void onHatStatusMessage(String message) {
        if (StringUtils.isEmpty(message)) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
            return;
        }
        // The payload is comma separated: latitude, longitude, direction, power, location
        // description, then an optional city. Fewer than five fields marks the hat offline;
        // String.split drops trailing empty fields, so "1,2,3,4," yields four fields and counts as
        // offline.
        String[] gpsInfo = message.split(",");
        if (gpsInfo.length < 5) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
            return;
        }
        Intent itt = new Intent(AYNCHAT_GPS_TOKEN);
        itt.putExtra("latitude", gpsInfo[0]);
        itt.putExtra("longitude", gpsInfo[1]);
        itt.putExtra("direction", gpsInfo[2]);
        itt.putExtra("power", gpsInfo[3]);
        itt.putExtra("locationDesc", gpsInfo[4]);
        // A sixth field is both broadcast and stored as the hat's last city; fields after the
        // sixth are not used here.
        if (gpsInfo.length >= 6) {
            itt.putExtra("city", gpsInfo[5]);
            DeviceInfoUtil.setHatLastCity(gpsInfo[5]);
        }
        // Limiting the broadcast to this package keeps the location extras inside the app.
        itt.setPackage(Utils.getApp().getPackageName());
        Utils.getApp().getApplicationContext().sendBroadcast(itt);

        MqttMsgBean m = new MqttMsgBean(message);
        // A power level of 200 from the parsed bean is posted as offline, even though the GPS
        // broadcast above has already been sent.
        if (m.getPowerLevel() == 200) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
        } else {
            EventBus.getDefault().post(new MqttMsgEvent(m, HatStatus.HAT_STATUS_ONLINE));
        }
    }

    // 发起语音或者视频通话
    private void onReqOnlineMessage(String message) {
        // The call, connect, disconnect and check-login handlers follow one pattern: skip empty
        // text, parse it into the matching bean, and post the bean on the EventBus.
        if (TextUtils.isEmpty(message)) return;
        MqttOnlneMsgBean m = new MqttOnlneMsgBean(message);
        EventBus.getDefault().post(m);
    }

    private void onReqConnectUserMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        MqttConnectUserMsgBean m = new MqttConnectUserMsgBean(message);
        EventBus.getDefault().post(m);
        Log.d("devlog20", "onReqconnectOnlineMessage");
    }

    private void onReqDisconnectUserMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        MqttDisconnectUserMsgBean m = new MqttDisconnectUserMsgBean(message);
        EventBus.getDefault().post(m);
        Log.d("devlog20", "onReqconnectOnlineMessage");
    }

    private void onReqCheckUserLoginMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        MqttCheckLoginMsgBean m = new MqttCheckLoginMsgBean(message);
        EventBus.getDefault().post(m);
        Log.d("devlog20", "onReqCheckUserLoginMessage");
    }

    @Override
    public void onMqttConnectSucceed() {
        sendMQTTConnectStatusMsg(true, "连接成功");
    }

    @Override
    public void onMqttConnectFailed(Throwable ex) {
        // Besides the status event and broadcast, a failure is also recorded as an analytics event
        // with its exception.
        sendMQTTConnectStatusMsg(false, "连接失败" + ex);
        UMengEventUtil.onEventMqttStatus(false, ex);
    }

    @Override
    public void onMqttConnectStart() {

    }

    @Override
    public void onMqttDisconnectSucceed() {

    }

    @Override
    public void onMqttDisconnectFailed(Throwable ex) {
    }

    @Override
    public void onMqttDisconnectStart() {

    }

    @Override
    public void onMqttSubscribeSucceed() {
        // Runs only after subscription succeeds, so the report request is published once the
        // topics are subscribed.
        MqttMsgPublishUtil.sendRequireReport();
    }

    @Override
    public void onMqttSubscribeFailed(Throwable ex) {

    }

    @Override
    public void onMqttSubscribeStart() {

    }

    @Override
    public void onMqttMsgArrived(String topic, MqttMessage mqttMessage) {
        Log.d("devlog30", "onMqttMsgArrived topic :" + topic + " mqttMessage:" + mqttMessage);
        // A null message or an empty topic is ignored.
        if (!StringUtils.isEmpty(topic) && mqttMessage != null) {
            dispatchMessage(topic, mqttMessage);
        }
    }

    @Override
    public void onMqttPublishMsgStart(String topic, String payload) {

    }

    @Override
    public void onMqttPublishMsgSucceed(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    @Override
    public void onMqttPublishMsgFailed(String topic, String payload, Throwable ex) {
        // Publish failures are only recorded for analytics, keyed by topic and payload joined
        // together; nothing is retried.
        UMengEventUtil.onEventMqttAction(topic + payload, ex.getLocalizedMessage());
    }
}
