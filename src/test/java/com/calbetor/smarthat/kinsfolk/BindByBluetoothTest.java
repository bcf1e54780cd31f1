/*
 * Drives the Bluetooth bind screen from start to finish with Robolectric's shadow adapter, devices
 * and socket, with the test playing both the user and the hat. It sends the discovery broadcasts
 * itself, reads the phone's BIND line from the socket's output sink and writes the hat's reply
 * into its input feeder. The bind outcome comes back through EventBus into the event field. The
 * test registers for it only after signIn, because the base class's freshProcess clears the
 * default bus. A second test drives BlueToothHelper directly through a proxy listener to show how
 * received lines are cut and which are dropped.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.reciever.BluetoothReciever.OnBlueToothListener;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.utils.bluetooth.BlueToothHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 bind by Bluetooth, and how BlueToothHelper reads the hat's lines. */
public class BindByBluetoothTest extends AppTest {

    /**
     * Null until a DeviceEvent arrives; waitFor polls it, so null means no outcome yet rather than
     * a failed bind.
     */
    private Boolean event;

    /**
     * EventBus finds this method by reflection and calls it only while this test instance is
     * registered.
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent e) {
        event = e.getResult();
    }

    /**
     * Builds a fake device with the given address, name and bond state; a null name stays null, so
     * the scan list's handling of nameless devices can be exercised.
     */
    private static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /** The hat's end of the RFCOMM link (Robolectric hands every connection the same socket). */
    private static ShadowBluetoothSocket link(BluetoothDevice hat) throws Exception {
        return shadowOf(hat.createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    /**
     * Polls available() through waitFor instead of blocking, so the main looper keeps running
     * while the app writes the line. A checked exception from available() is rethrown unchecked
     * because BooleanSupplier cannot throw one.
     */
    private static String readLine(InputStream fromPhone) throws Exception {
        waitFor("a line from the phone", () -> {
            try {
                return fromPhone.available() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Returns the text without its trailing newline, so callers compare it against the bare
        // command.
        return new BufferedReader(new InputStreamReader(fromPhone)).readLine();
    }

    @Test
    public void aFoundHatIsConnectedAskedForItsIdNamedAndBound() throws Exception {
        String phone = "13600000031";
        // Signing in first gives the phone number an account on the server, which the bind request
        // needs later.
        signIn(phone);
        EventBus.getDefault().register(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice hat = device("00:11:22:33:44:01", "SmartHat-01", BluetoothDevice.BOND_BONDED);
        // The bonded set holds the hat and a headset, so the list has to pick out hats rather than
        // show every bonded device.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(hat, device("00:11:22:33:44:09", "Headset", BluetoothDevice.BOND_BONDED))));
        ActivityController<BindDeviceActivity> bindScreen = Robolectric.buildActivity(BindDeviceActivity.class).setup();
        BindDeviceActivity bind = bindScreen.get();

        View next = bind.findViewById(R.id.tv_next);
        // Next moves the pager to its second page, hides the button, swaps the step image and
        // starts discovery, which the following asserts check in turn.
        next.performClick();
        assertEquals(1, ((ViewPager) bind.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(R.mipmap.bind_second, shadowOf(((ImageView) bind.findViewById(R.id.iv_steps)).getDrawable()).getCreatedFromResId());
        assertTrue(adapter.isDiscovering());

        // The test sends the discovery broadcasts itself, in the platform's order: started, one
        // ACTION_FOUND per device, then finished.
        bind.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        waitForToast("正在查找设备");
        // The found devices are the bonded hat, an unbonded hat and a device with no name; only
        // the two hats are expected in the list.
        for (BluetoothDevice found : new BluetoothDevice[]{hat, device("00:11:22:33:44:02", "SmartHat-02", BluetoothDevice.BOND_NONE), device("00:11:22:33:44:08", null, BluetoothDevice.BOND_NONE)}) {
            bind.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        bind.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        RecyclerView list = bind.findViewById(R.id.rv_bluetooth_device);
        // The refresh icon becomes visible when the scan ends, so its visibility marks the end of
        // the scan.
        waitFor("scan finished", () -> bind.findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE);
        waitFor("hats listed", () -> list.getChildCount() == 2);
        assertEquals("蓝牙名称：SmartHat-01", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("蓝牙名称：SmartHat-02", ((TextView) list.getChildAt(1)).getText().toString());

        // Tapping the first row asks the user to confirm binding that hat by name.
        list.getChildAt(0).performClick();
        clickButton(waitForDialog("确定与 SmartHat-01 绑定吗?"), DialogInterface.BUTTON_POSITIVE);
        ShadowBluetoothSocket link = link(hat);
        // The phone's first line on the link is BIND, the signed-in phone and the phone's id,
        // joined by '#'.
        assertEquals("BIND#" + phone + "#" + DeviceInfoUtil.getVId(), readLine(link.getOutputStreamSink()));
        // The hat's reply; the app takes the id as the text after the last '#', as the second test
        // shows.
        link.getInputStreamFeeder().write("SmartHat#BIND#OK#355287000473946\n".getBytes());
        AlertDialog naming = (AlertDialog) waitForDialog("该名称可随意输入，好记就行");
        // Pressing OK with an empty name only shows the toast and leaves the naming dialog open.
        clickButton(naming, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请输入设备昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());
        ((EditText) naming.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("爷爷的帽子");
        // Pressing OK again, now with a name typed, sends the bind to the server.
        clickButton(naming, DialogInterface.BUTTON_POSITIVE);

        waitFor("bind event", () -> event != null);
        assertTrue(event);
        assertEquals("355287000473946", DeviceInfoUtil.getHatId());
        assertEquals("爷爷的帽子", DeviceInfoUtil.getHatName());
        // The server stores the name the user typed, not a default name.
        assertEquals("爷爷的帽子", server().hats(phone).get("355287000473946").get("name"));
        // The latest dialog is the success notice; pressing its OK finishes the screen with
        // RESULT_OK.
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Destroying the screen closes the link, and the shared socket then reports itself as not
        // connected.
        bindScreen.destroy();
        assertFalse(hat.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
    }

    @Test
    public void theHatsIdIsTheTextAfterTheLastHashAndEmptyOrOverlongLinesAreDropped() throws Exception {
        List<String> replies = new ArrayList<>();
        // The proxy records only onConnectedMsgRecived; every other listener method does nothing
        // and returns null.
        OnBlueToothListener listener = (OnBlueToothListener) Proxy.newProxyInstance(OnBlueToothListener.class.getClassLoader(),
                new Class<?>[]{OnBlueToothListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnectedMsgRecived")) {
                        replies.add((String) args[0]);
                    }
                    return null;
                });
        BluetoothDevice hat = device("00:11:22:33:44:03", "SmartHat-03", BluetoothDevice.BOND_BONDED);
        BlueToothHelper helper = new BlueToothHelper(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        // Snapshot of the threads that already exist, so the helper's read thread can be told
        // apart from them later.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        helper.startConnect(hat);

        // 2046 nines plus "#7" makes 2048 characters, the longest line the helper still accepts.
        String longest = "9".repeat(2046) + "#7";
        // In order: the empty line is dropped; "9" plus longest is 2049 characters and is dropped
        // as too long; "A#B#42" gives "42"; "NOHASH" gives an empty reply; longest gives "7".
        link(hat).getInputStreamFeeder().write(("\n9" + longest + "\nA#B#42\nNOHASH\n" + longest + "\n").getBytes());
        waitFor("three replies", () -> replies.size() == 3);
        assertEquals(Arrays.asList("42", "", "7"), replies);

        // Closing the feeder ends the stream the helper reads from.
        link(hat).getInputStreamFeeder().close(); // the hat ends the link
        // Waits until no new thread has runConnectedWork on its stack, which means the read loop
        // has returned.
        waitFor("read loop ended", () -> Thread.getAllStackTraces().keySet().stream().filter(t -> !earlier.contains(t))
                .noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("runConnectedWork"))));
        // Once the link has ended, a write reaches nothing, so the sink stays empty.
        helper.writeMessage("BIND#1#2");
        assertEquals(0, link(hat).getOutputStreamSink().available());
    }
}
