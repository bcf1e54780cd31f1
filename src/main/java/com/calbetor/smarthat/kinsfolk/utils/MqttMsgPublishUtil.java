/*
 * Builds command messages for a hat device and publishes them over MQTT, one static method per
 * command. Every sender builds its topic from the fixed prefix plus DeviceInfoUtil.getHatId(),
 * read fresh on each call. Payloads come from Gson serialization, String.format templates, or a
 * JSONObject with a literal fallback. Publishing goes through the shared MqttHelper singleton.
 * Only sendRequireReport and sendNavigateActor can skip publishing: the first checks MqttUtil2's
 * connection state and the second checks whether a device is bound.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.event.HatAction;
import com.calbetor.smarthat.kinsfolk.model.event.HatNavAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: Mqtt消息发布相关的工具类
 */
public class MqttMsgPublishUtil {


    public static void sendAction(int actionCode) {
        // The action is wrapped in a HatAction with the fixed name "JDY10Action" and the given
        // code, then serialized by Gson.
        String jsonString = GsonUtils.toJson(new HatAction("JDY10Action",actionCode));

        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, jsonString);
    }

    private static MqttHelper getMqttHelper() {
        // Each publish goes through this one shared instance, so all commands use the same MQTT
        // client.
        return MqttHelper.getInstance();
    }


    public static void InfraredAction(boolean open) {

        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        // The boolean is formatted with %s, so true yields
        // {command:"InfraredActor",vars:{open:true}} with the value unquoted.
        String infraredString = String.format("{command:\"InfraredActor\",vars:{open:%s}}",open);
        getMqttHelper().publishMessage(pubTopic, infraredString);

    }

    public static void ZoomAction(String action,int value) {
        // For example, ("in", 3) yields {command:"ZoomActor",vars:{action:"in",value:3}}; the
        // action is quoted and the value is inserted as a plain integer.
        String zoomString = String.format("{command:\"ZoomActor\",vars:{action:\"%s\",value:%d}}",action,value);
        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, zoomString);
    }

    // 请求上报当前的设备数据
    public static void sendRequireReport() {

        // The connection check goes to MqttUtil2, not to the MqttHelper that publishes below; when
        // it reports no connection, nothing is sent.
        if(!MqttUtil2.getInstance().isConnected()){
            return;
        }

        JSONObject reportOrder = new JSONObject();
        String reportString = "{command:\"ReportActor\"}";
        try {
            // If put throws, reportString keeps the preset literal, so a payload is still
            // published.
            reportString = reportOrder.put("command", "ReportActor").toString();
        } catch (JSONException e) {
            // fall back to the preset string
        }
        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, reportString);
    }

    public static void sendRingActor() {
        JSONObject ringOrder = new JSONObject();
        String ringString = "{command:\"RingtoneActor\"}";
        try {
            // Same fallback as the report command: on a JSONException the literal string is sent.
            ringString = ringOrder.put("command", "RingtoneActor").toString();
        } catch (JSONException e) {
            // fall back to the preset string
        }

        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, ringString);
    }

    public static void sendVibrateActor() {
        JSONObject vibrateOrder = new JSONObject();
        String vibrateString = "{command:\"VibrateActor\"}";
        try {
            vibrateString = vibrateOrder.put("command", "VibrateActor").toString();
        } catch (JSONException e) {
            // fall back to the preset string
        }

        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, vibrateString);
    }

    public static void sendNavigateActor(HatNavAction action){
        String jsonString = GsonUtils.toJson(action);
        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        // The log runs before the bind check, so it appears even when the message is not
        // published.
        LogUtils.i(pubTopic + " >>><<<" + jsonString);
        // Without a bound device the method returns, and the message is dropped.
        if (!DeviceInfoUtil.hasBindDevice()){
            return;
        }
        getMqttHelper().publishMessage(pubTopic, jsonString);
    }

    public static void sendCallOff() {
        JSONObject callOffOrder = new JSONObject();
        String callOffString = "{command:\"CallOffActor\"}";
        try {
            callOffString = callOffOrder.put("command", "CallOffActor").toString();
        } catch (JSONException e) {
            // fall back to the preset string
        }

        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, callOffString);
    }

    public static void notifyUserLoginOn(String userId) {
        // userId is placed between quotes as is, with no escaping.
        String loginOnString = String.format("{command:\"UserLoginOnActor\",vars:{userId:\"%s\"}}",userId);
        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, loginOnString);
    }

    public static void notifyUserReceiveCall(String userId) {
        String receiveCallString = String.format("{command:\"CallReceiveActor\",vars:{userId:\"%s\"}}",userId);
        String pubTopic = "smartdev/sub/command/" + DeviceInfoUtil.getHatId();
        getMqttHelper().publishMessage(pubTopic, receiveCallString);
    }

}
