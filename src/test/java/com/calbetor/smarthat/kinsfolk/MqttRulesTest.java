/*
 * Checks MqttMsgBean on its own, then MqttHelper.onMqttMsgArrived feeding EventBus with this test
 * instance as subscriber, then MqttUtil2.connect against a live broker through a proxy listener
 * that records callback names. Dispatch needs DeviceInfoUtil.saveHatId first, since the bound id
 * decides which topics count. Connect outcomes are read only from the order and count of recorded
 * callbacks.
 */
package com.calbetor.smarthat.kinsfolk;

import android.os.Parcel;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttConnectUserMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;
import com.calbetor.smarthat.kinsfolk.model.event.MqttMsgEvent;
import com.calbetor.smarthat.kinsfolk.utils.MqttHelper;
import com.calbetor.smarthat.kinsfolk.utils.MqttUtil2;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the hat link rests on: the status line, headings, topic dispatch and MqttUtil2.connect's checks. */
public class MqttRulesTest extends AppTest {

    /**
     * Fields are latitude, longitude, heading, power, place and city. Heading 100 reads 东偏南10.0°
     * because 100 − 90 = 10 degrees past east toward south.
     */
    @Test
    public void statusLinesParseOnlyWithSixFieldsAndHeadingsNameTheirSector() {
        MqttMsgBean full = new MqttMsgBean("30.1,120.2,100,80,人民广场,上海");
        assertEquals("30.1", full.getLatitude());
        assertEquals(80, full.getPowerLevel());
        assertEquals("人民广场", full.getLocationDesc());
        assertEquals("东偏南10.0°", full.getDirectionStr());
        assertEquals(120.2, full.getLocation().getLongitude(), 0);

        // A trailing comma with an empty city, or no commas at all, counts as incomplete and
        // leaves latitude null.
        assertNull(new MqttMsgBean("a,b,c,d,e,").getLatitude());
        assertNull(new MqttMsgBean("no fields").getLatitude());
        // A non-numeric power keeps the heading before it but leaves the place after it null.
        MqttMsgBean badPower = new MqttMsgBean("30.1,120.2,100,x,人民广场,上海");
        assertEquals("100", badPower.getDirection());
        assertNull(badPower.getLocationDesc());

        Parcel parcel = Parcel.obtain();
        full.writeToParcel(parcel, 0);
        // Rewinding is needed after writing, and the copy must keep the original's time token.
        parcel.setDataPosition(0);
        MqttMsgBean cached = MqttMsgBean.CREATOR.createFromParcel(parcel);
        assertEquals(full.getTimeToken(), cached.getTimeToken());
        assertEquals("人民广场", cached.getLocationDesc());

        // Multiples of 45 get a bare name, and 10 reads ten degrees east of north. 360 and −1 both
        // read 未知, so only 0 up to below 360 is valid.
        String[] expected = {"正北", "北偏东10.0°", "东北", "正东", "东南", "南偏东10.0°", "正南", "西南", "正西", "西北", "北偏西44.0°", "未知", "未知"};
        float[] headings = {0, 10, 45, 90, 135, 145, 180, 225, 270, 315, 359, 360, -1};
        for (int i = 0; i < headings.length; i++) {
            assertEquals(expected[i], MqttMsgBean.getDirectionStr(headings[i]));
        }
    }

    /**
     * Both subscribers add to this list, in arrival order.
     */
    final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(MqttMsgEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(MqttConnectUserMsgBean event) {
        events.add(event.getReqToken());
    }

    /**
     * H2's status and the empty connectuser payload must both be dropped. Field 3 of 1,2,3,4,5,6
     * gives power 4.
     */
    @Test
    public void messagesAreDispatchedOnlyFromTheBoundHatsTopics() {
        DeviceInfoUtil.saveHatId("H1");
        EventBus.getDefault().register(this);
        MqttHelper.getInstance().onMqttMsgArrived("smartdev/pub/status/H2", new MqttMessage("1,2,3,4,5,6".getBytes()));
        MqttHelper.getInstance().onMqttMsgArrived("smartdev/pub/connectuser/H1", new MqttMessage(new byte[0]));
        assertTrue(events.isEmpty());
        MqttHelper.getInstance().onMqttMsgArrived("smartdev/pub/connectuser/H1", new MqttMessage("room7".getBytes()));
        MqttHelper.getInstance().onMqttMsgArrived("smartdev/pub/status/H1", new MqttMessage("1,2,3,4,5,6".getBytes()));
        assertEquals("room7", events.get(0));
        assertEquals(4, ((MqttMsgEvent) events.get(1)).getMqttMsgBean().getPowerLevel());
    }

    @Test
    public void connectRefusesMissingAccountsAndDoesNotReconnectTheSameUser() {
        mqttHost();
        List<String> calls = new ArrayList<>();
        MqttUtil2.getInstance().setOnMqttRelatedListener((MqttUtil2.OnMqttRelatedListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MqttUtil2.OnMqttRelatedListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        String[] topics = {"smartdev/pub/status/H1", "smartdev/pub/callvideo/H1", "smartdev/pub/connectuser/H1",
                "smartdev/pub/disconnectuser/H1", "smartdev/pub/checklogin/H1"};
        MqttUtil2.getInstance().connect("", "mqttpwd", topics);
        MqttUtil2.getInstance().connect("mqttuser", null, topics);
        // An empty topic list is refused with no callback at all, so only two failures are
        // recorded.
        MqttUtil2.getInstance().connect("mqttuser", "mqttpwd", new String[0]);
        assertEquals(List.of("onMqttConnectFailed", "onMqttConnectFailed"), calls);

        MqttUtil2.getInstance().connect("mqttuser", "mqttpwd", topics);
        waitFor("subscribed", () -> calls.contains("onMqttSubscribeSucceed"));
        // After the first success, the same user and topics again must add no callback.
        int settled = calls.size();
        MqttUtil2.getInstance().connect("mqttuser", "mqttpwd", topics);
        assertEquals(settled, calls.size());

        MqttUtil2.getInstance().connect("nobody", "mqttpwd", topics); // another user: the broker checks its account
        // An index past the snapshot means a new failure, not one of the first two.
        waitFor("refused", () -> calls.lastIndexOf("onMqttConnectFailed") > settled);
        int refused = calls.size();
        MqttUtil2.getInstance().connect("mqttuser", "mqttpwd", Arrays.copyOf(topics, 4));
        waitFor("four topics subscribed", () -> calls.lastIndexOf("onMqttSubscribeSucceed") > refused);
    }
}
