/*
 * Runs MainActivity against a simulated hat over the MQTT broker. Before each test the phone signs
 * in with a hat and the main screen is built; after it, the hat is closed unless a test has
 * already closed it and set it to null. networkUp() sends a connectivity broadcast and waits until
 * MqttHelper is connected and the hat has been asked to report. The tests cover tabs, network loss
 * and back; status reports reaching the device tab, the detail screen and a GPS broadcast; ring
 * and vibrate commands; the cached-status window; incoming calls; and the ringtone being released
 * when the main screen is destroyed.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.service.MainService;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceDetailActivity;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceFragment2;
import com.calbetor.smarthat.kinsfolk.ui.device.LocationFragment;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.ui.mine.MineFragment;
import com.calbetor.smarthat.kinsfolk.utils.MqttHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.ux.org.anycall.wiget.NewCallDialog;
import hat.Hat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 main screen, the hat's status on the device screens, and J14 calls from the hat, over the broker. */
public class HatLinkTest extends AppTest {

    private Hat hat;
    /**
     * The controller is kept so a test can destroy the main screen and check what it releases.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void loggedInWithAHat() throws Exception {
        hat = signInWithHat("13500000009");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    @After
    public void hatOff() throws Exception {
        // A test that closes the hat itself sets the field to null so it is not closed twice.
        if (hat != null) {
            hat.close();
        }
    }

    /**
     * Tests wait for both the broker connection and the report request before they send hat
     * messages or expect status.
     */
    private void networkUp() {
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("mqtt connected", MqttHelper::isConnected);
        waitFor("report asked", () -> hat.commands().contains("{\"command\":\"ReportActor\"}"));
    }

    /**
     * Reads the text of a TextView nested inside one row of a screen.
     */
    private static String item(View screen, int item, int text) {
        return ((TextView) screen.findViewById(item).findViewById(text)).getText().toString();
    }

    @Test
    public void mainScreenTabsNetworkAndBack() {
        // After selecting a tab, the looper is idled so the fragment switch completes before
        // visibility is checked.
        main.getBottomNavigationBar().selectTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findFragment(MineFragment.class).isSupportVisible());
        main.getBottomNavigationBar().selectTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findFragment(LocationFragment.class).isSupportVisible());
        assertFalse(main.findFragment(DeviceFragment2.class).isSupportVisible());

        networkUp();
        // SERVICE_STARTS records started service intents; once the network is up, MainService has
        // been started.
        assertTrue(SERVICE_STARTS.stream().anyMatch(i -> i.getComponent().getClassName().equals(MainService.class.getName())));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_network).getVisibility());

        // A null active network simulates losing connectivity; the broadcast makes the screen stop
        // MQTT, show the banner and show a toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("mqtt stopped", () -> !MqttHelper.isConnected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_network).getVisibility());
        assertEquals("请检查当前网络", ShadowToast.getTextOfLatestToast());

        // Back sends the user to the home screen and leaves the main screen running.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void hatStatusReachesTheDeviceScreensAndCommandsReachTheHat() {
        networkUp();
        View device = main.findFragment(DeviceFragment2.class).getView();
        waitFor("online", () -> item(device, R.id.ll_hat_status, R.id.tv_text).equals("在线"));
        ImageView battery = device.findViewById(R.id.ll_hat_electric).findViewById(R.id.iv_icon);
        // The battery icon comes from the hat's first report.
        assertEquals(R.mipmap.hat_electric_four, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals("上海", DeviceInfoUtil.getHatLastCity());

        // Status fields are comma-separated: latitude, longitude, 135, 60, place and city. The
        // detail screen below shows 60 as "60%" with the third battery icon, and 135 as its
        // direction text.
        hat.setStatus("39.9087,116.3975,135,60,天安门,北京");
        hat.report();
        waitFor("new place", () -> "北京".equals(DeviceInfoUtil.getHatLastCity()));
        assertEquals(R.mipmap.hat_electric_three, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The GPS broadcast carries the latitude as a string and is limited to the app's own
        // package.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.calbetor.videochat.gps".equals(i.getAction()) && "39.9087".equals(i.getStringExtra("latitude"))
                        && main.getPackageName().equals(i.getPackage())));

        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("在线", item(screen, R.id.ll_hat_status, R.id.tv_value));
        assertEquals("60%", item(screen, R.id.ll_hat_electric, R.id.tv_value));
        assertEquals("天安门", item(screen, R.id.ll_hat_location, R.id.tv_value));
        assertEquals("东南", item(screen, R.id.ll_hat_direction, R.id.tv_value));
        // Tapping the ring and vibrate rows each sends its command to the hat.
        detail.findViewById(R.id.ll_ring).performClick();
        detail.findViewById(R.id.ll_virbrate).performClick();
        waitFor("ring and vibrate", () -> hat.commands().contains("{\"command\":\"RingtoneActor\"}")
                && hat.commands().contains("{\"command\":\"VibrateActor\"}"));

        // With 200 in the fourth field, the detail screen shows an unknown status, the tab shows
        // offline and the battery row is hidden.
        hat.setStatus("39.9087,116.3975,135,200,天安门,北京");
        hat.report();
        waitFor("not online in detail", () -> item(screen, R.id.ll_hat_status, R.id.tv_value).equals("未知"));
        assertEquals("离线", item(device, R.id.ll_hat_status, R.id.tv_text));
        assertEquals(View.INVISIBLE, device.findViewById(R.id.ll_hat_electric).getVisibility());
    }

    @Test
    public void theCachedStatusCountsAsOnlineForTenMinutes() throws Exception {
        networkUp();
        View device = main.findFragment(DeviceFragment2.class).getView();
        waitFor("online", () -> item(device, R.id.ll_hat_status, R.id.tv_text).equals("在线"));
        // A status with only two fields is shown as offline.
        hat.setStatus("1,2");
        hat.report();
        waitFor("short line offline", () -> item(device, R.id.ll_hat_status, R.id.tv_text).equals("离线"));
        hat.close(); // the hat goes quiet: only the cached status is left
        hat = null;

        // After 9 minutes a freshly built main screen still shows online from the cached status;
        // after 11 minutes in total it shows offline.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        View again = Robolectric.buildActivity(MainActivity.class).setup().get().findFragment(DeviceFragment2.class).getView();
        assertEquals("在线", item(again, R.id.ll_hat_status, R.id.tv_text));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        View later = Robolectric.buildActivity(MainActivity.class).setup().get().findFragment(DeviceFragment2.class).getView();
        assertEquals("离线", item(later, R.id.ll_hat_status, R.id.tv_text));
    }

    /**
     * Returns the last shown NewCallDialog, or else a fresh unshown dialog, so callers can test
     * isShowing without null checks.
     */
    private static android.app.Dialog callDialog() {
        android.app.Dialog call = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            call = shown instanceof NewCallDialog ? shown : call;
        }
        return call == null ? new android.app.Dialog(RuntimeEnvironment.getApplication()) : call;
    }

    @Test
    public void callsFromTheHat() {
        networkUp();
        // A checklogin message opens the call dialog and is acknowledged to the hat with the
        // caller's user id.
        hat.send("checklogin", "u1");
        waitFor("call dialog", () -> callDialog().isShowing());
        waitFor("login acknowledged", () -> hat.commands().contains("{command:\"UserLoginOnActor\",vars:{userId:\"u1\"}}"));
        callDialog().findViewById(R.id.btn_accept_call).performClick();
        waitFor("accepted", () -> hat.commands().contains("{command:\"CallReceiveActor\",vars:{userId:\"u1\"}}"));

        hat.send("checklogin", "u2");
        waitFor("second call", () -> callDialog().isShowing());
        // Ending the call from the dialog sends CallOffActor to the hat.
        callDialog().findViewById(R.id.btn_end_call).performClick();
        waitFor("refused", () -> hat.commands().contains("{\"command\":\"CallOffActor\"}"));

        hat.send("checklogin", "u3");
        waitFor("third call", () -> callDialog().isShowing());
        // disconnectuser closes a ringing dialog and broadcasts stopchat.
        hat.send("disconnectuser", "room42");
        waitFor("hung up", () -> !callDialog().isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.calbetor.videochat.stopchat".equals(i.getAction())));

        // connectuser starts the video screen with the message's value as RoomID.
        hat.send("connectuser", "room42");
        Intent video = waitForStart(main, com.calbetor.webrtc.WebRtcVideoActivity.class);
        assertEquals("room42", video.getStringExtra("RoomID"));

        // Cleared so only the starts caused by callvideo are counted: first a start with the STOP
        // extra, then one with the user id.
        SERVICE_STARTS.clear();
        hat.send("callvideo", "token-1");
        waitFor("anychat restarted", () -> SERVICE_STARTS.size() == 2);
        assertEquals("STOP", SERVICE_STARTS.get(0).getStringExtra("STOP"));
        assertEquals("Q" + HAT, SERVICE_STARTS.get(1).getStringExtra("UserID"));
        hat.send("callvideo", "token-1");
        // A repeated callvideo with the same token starts nothing; the later checklogin's
        // acknowledgement shows that the repeat was processed.
        hat.send("checklogin", "u4");
        waitFor("later message", () -> hat.commands().contains("{command:\"UserLoginOnActor\",vars:{userId:\"u4\"}}"));
        assertEquals(2, SERVICE_STARTS.size());
    }

    @Test
    public void aRingingCallEndsWithTheMainScreen() throws Exception {
        // Every media source reports 3000 ms, so the shadow player can prepare the ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        networkUp();
        hat.send("checklogin", "u1");
        waitFor("call dialog", () -> callDialog().isShowing());
        // The ringtone player is read by field name so its state can be checked after the screen
        // is destroyed.
        MediaPlayer ringtone = (MediaPlayer) field(main, "mMediaPlaer");
        // Destroying the main screen dismisses the call dialog and moves the ringtone to the END
        // state.
        mainScreen.destroy();
        assertFalse(callDialog().isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
    }
}
