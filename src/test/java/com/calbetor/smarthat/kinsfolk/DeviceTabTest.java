/*
 * Tests the device tab of MainActivity against the stub server. With a hat on the server, the tab
 * shows its name and avatar, opens the detail screen and switches to the location tab. When a
 * refresh fails or finds no hat, it shows the no-device hint and clears the local binding. Each
 * DeviceEvent result is recorded in order. The second test shows that a stored sid differing only
 * in case from the server's is treated as the same hat, posts no event and is replaced by the
 * lower-case form. The static Constant.type_bind is changed in one test and restored in a finally
 * block.
 */
package com.calbetor.smarthat.kinsfolk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.constant.Constant;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceDetailActivity;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceFragment2;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 device tab, and the sid comparison its query rests on. */
public class DeviceTabTest extends AppTest {

    /**
     * Every DeviceEvent result in arrival order; open() registers before the screen is built, so
     * the tab's first query is captured.
     */
    private final List<Boolean> events = new ArrayList<>();
    private MainActivity main;
    private View tab;

    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        events.add(event.getResult());
    }

    /** Signs in with the server holding this hat, opens the main screen and waits for the tab's first query. */
    private void open(String phone, String sid) {
        signIn(phone);
        // The server always holds the sid in lower case, so a test can store an upper-case id
        // locally and check case-insensitive matching.
        server().hats(phone).put(sid.toLowerCase(), Map.of("sid", sid.toLowerCase(), "name", "爷爷", "iv", "ivtest"));
        EventBus.getDefault().register(this);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = main.findFragment(DeviceFragment2.class).getView();
        // The first query is asynchronous, so the test waits until the hat name appears.
        waitFor("hat shown", () -> "爷爷".equals(((TextView) tab.findViewById(R.id.tv_hat_name)).getText().toString()));
    }

    /**
     * Synthesizes a downward drag at x=100: down at y=10, moves to 200 and 400, then up at 400,
     * all with one timestamp, to pull the refresh layout far enough to refresh.
     */
    private void pullToRefresh() {
        View layout = tab.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /**
     * The hint becoming visible is the signal; after it, the device block has to be gone and the
     * add button shown.
     */
    private void waitForNoDevice() {
        waitFor("no-device hint", () -> tab.findViewById(R.id.tv_no_hat_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_device).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_add_device).getVisibility());
    }

    @Test
    public void showsTheBoundHatOpensDetailAndLocationAndAFailedQueryClearsIt() {
        open("13600000001", "355287000473946");
        assertEquals("355287000473946", DeviceInfoUtil.getHatId());
        // One true event, because no hat was stored locally before the first query.
        assertEquals(Arrays.asList(true), events);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_no_hat_hint).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_add_device).getVisibility());
        ImageView avatar = tab.findViewById(R.id.iv_hat_avatar);
        assertEquals(R.mipmap.default_hat_ic_online_brother, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        avatar.performClick();
        waitForStart(main, DeviceDetailActivity.class);
        tab.findViewById(R.id.ll_hat_location).performClick();
        // Tapping the location row selects bottom tab 1 instead of starting a screen.
        assertEquals(1, main.getBottomNavigationBar().getCurrentSelectedPosition());

        // With the backend stopped, the refresh fails with the network toast, and the tab then
        // treats the hat as unbound.
        BackendServer.stop();
        pullToRefresh();
        waitForToast("当前网络不稳定，请稍后再试");
        waitForNoDevice();
        assertFalse(DeviceInfoUtil.hasBindDevice());

        // The add button routes by Constant.type_bind: the QR-code type opens the scan screen, and
        // the Bluetooth type opens BindDeviceActivity.
        tab.findViewById(R.id.tv_add_device).performClick();
        waitForStart(main, BindDeviceScanActivity.class);
        Constant.type_bind = Constant.TYPE_BIND.TYPE_BIND_BLUETOOTH;
        try {
            tab.findViewById(R.id.tv_add_device).performClick();
            waitForStart(main, BindDeviceActivity.class);
        } finally {
            // type_bind is static and shared by later tests, so it is put back to the QR-code type
            // even if the wait fails.
            Constant.type_bind = Constant.TYPE_BIND.TYPE_BIND_QRCODE;
        }
    }

    @Test
    public void theSameSidInAnyCaseIsNoNewBindingAndAnEmptyListUnbinds() {
        // Stored before open() so the first query finds the same sid in another case.
        DeviceInfoUtil.saveHatId("355287000ABCDEF");
        open("13600000002", "355287000ABCDEF");
        // No event, because a case-only difference is not a new binding.
        assertTrue(events.isEmpty());
        assertEquals("355287000abcdef", DeviceInfoUtil.getHatId());

        // Emptying the server list makes the next refresh find no hat, which unbinds and posts
        // false.
        server().hats("13600000002").clear();
        pullToRefresh();
        waitForNoDevice();
        assertFalse(DeviceInfoUtil.hasBindDevice());
        assertEquals(Arrays.asList(false), events);
    }
}
