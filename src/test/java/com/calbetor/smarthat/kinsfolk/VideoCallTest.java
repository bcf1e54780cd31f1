/*
 * Drives WebRtcVideoActivity under Robolectric in two ways. The main test runs end to end: a Hat
 * client on the broker sends connectuser, MainActivity starts the screen, and the far
 * PeerConnectionClient joins the same room as the hat's video. Controls and hang-ups are then
 * checked at the hat and at the far side. The other tests open the screen directly with a RoomID
 * extra and check only local effects: broadcasts recorded by Robolectric, the map's state, window
 * flags and layout sizes.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.utils.MqttHelper;
import com.calbetor.webrtc.WebRtcVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.PeerConnectionClient;
import org.webrtc.RoomServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import hat.Hat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 the video screen: a call the hat starts, the controls reaching the hat, and the screen's rules. */
public class VideoCallTest extends AppTest {

    /**
     * Counts onRemoteHangUp calls on the far side. It is atomic so that waitFor's polling sees
     * increments made on whatever thread calls back.
     */
    private final AtomicInteger farHangUps = new AtomicInteger();
    /** The far side of the call (the hat's video), played by the test. */
    private final PeerConnectionClient far = new PeerConnectionClient(new PeerConnectionClient.Events() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onRemoteHangUp() {
            farHangUps.incrementAndGet();
        }
    });

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so
     * callers can rotate or destroy the screen later.
     */
    private static ActivityController<WebRtcVideoActivity> open(Intent start) {
        return Robolectric.buildActivity(WebRtcVideoActivity.class, start).setup();
    }

    private static ActivityController<WebRtcVideoActivity> open(String room) {
        return open(new Intent("com.calbetor.webrtc").putExtra("RoomID", room));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void rotate(ActivityController<?> screen, String orientation) {
        // The + prefix adds the orientation to the current qualifiers rather than replacing them.
        // configurationChange then hands the new configuration to the screen, which callers keep
        // using as the same instance.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        screen.configurationChange();
    }

    /** The hat asks for a call: the screen joins its room, the far side joins, the loading animation goes. */
    private ActivityController<WebRtcVideoActivity> call(MainActivity main, Hat hat, String room) {
        // The connectuser payload is the room id. Robolectric does not launch started activities,
        // so the Intent that MainActivity started is built into a screen here.
        hat.send("connectuser", room);
        ActivityController<WebRtcVideoActivity> screen = open(waitForStart(main, WebRtcVideoActivity.class));
        View loading = screen.get().findViewById(R.id.iv_gif_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The far side joins only after loading is seen shown, so the test observes it both before
        // and after the peer arrives.
        far.connect(room);
        waitFor("loading hidden", () -> loading.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void videoCallFromTheHat() throws Exception {
        Hat hat = signInWithHat("13500000016");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A connectivity change is posted to MainActivity. The test then waits for an MQTT
            // connection and for the report request sent to the hat.
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("mqtt connected", MqttHelper::isConnected);
            // The hat logs payloads verbatim, so each expected command must match byte for byte.
            // This one quotes its keys, while the Infrared and Zoom ones below do not.
            waitFor("report asked", () -> hat.commands().contains("{\"command\":\"ReportActor\"}"));

            ActivityController<WebRtcVideoActivity> screen = call(main, hat, "room16");
            WebRtcVideoActivity video = screen.get();
            // The screen's own client joined room16 before the far side, so it is the first peer
            // listed.
            PeerConnectionClient mine = RoomServer.peers("room16").get(0);
            assertTrue(mine.isConnected() && mine != far);

            ImageButton mic = video.findViewById(R.id.btn_speakControl);
            // One click mutes the screen's own client and swaps the icon to speak_off.
            mic.performClick();
            assertFalse(mine.isMicEnabled());
            assertEquals(R.mipmap.speak_off, shadowOf(mic.getDrawable()).getCreatedFromResId());

            BaiduMap map = ((TextureMapView) video.findViewById(R.id.bmapView)).getMap();
            // A status line with heading 135 goes out as a report. Its latitude must reach the
            // marker and its longitude the map centre.
            hat.setStatus("39.9087,116.3975,135,60,天安门,北京");
            hat.report();
            waitFor("hat on the map", () -> map.getLocationData() != null && map.getLocationData().latitude == 39.9087);
            assertEquals(116.3975, map.getMapStatus().target.longitude, 1e-9);

            // These steps turn infrared on, make a first zoom-in (value 2 from 0) and go full
            // screen, then rotate so the remote button shows. Holding left must repeat JDY10Action
            // at least twice before the release below.
            video.findViewById(R.id.btn_Infrared).performClick();
            video.findViewById(R.id.btn_ZoomIn).performClick();
            video.findViewById(R.id.btn_Fullscreen).performClick();
            rotate(screen, "land");
            video.findViewById(R.id.btn_remote_ctl).performClick();
            View left = video.findViewById(R.id.btn_remote_left);
            touch(left, MotionEvent.ACTION_DOWN, 5, 5);
            waitFor("commands at the hat", () -> hat.commands().contains("{command:\"InfraredActor\",vars:{open:true}}")
                    && hat.commands().contains("{command:\"ZoomActor\",vars:{action:\"in\",value:2}}")
                    && Collections.frequency(hat.commands(), "{\"command\":\"JDY10Action\",\"vars\":{\"action\":1}}") >= 2);
            touch(left, MotionEvent.ACTION_UP, 5, 5);

            // Back needs both down and up to raise the exit dialog. The negative button keeps the
            // call. The close button asks the same question, and its positive answer finishes with
            // RESULT_OK and hangs up the far side exactly once.
            video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            clickButton(waitForDialog("确定要退出视频聊天吗"), AlertDialog.BUTTON_NEGATIVE);
            assertFalse(video.isFinishing());
            video.findViewById(R.id.btn_closevideo).performClick();
            clickButton(waitForDialog("确定要退出视频聊天吗"), AlertDialog.BUTTON_POSITIVE);
            assertTrue(video.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
            waitFor("far side hears the hang-up", () -> farHangUps.get() == 1);
            screen.destroy();

            // A second call in room17 ends from the hat: disconnectuser with the same room
            // finishes the screen with RESULT_OK.
            WebRtcVideoActivity second = call(main, hat, "room17").get();
            hat.send("disconnectuser", "room17");
            waitFor("stopped by the hat", second::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

            WebRtcVideoActivity third = call(main, hat, "room18").get();
            // The third call ends when the far side leaves, and its result code is not checked.
            far.disconnect();
            waitFor("remote hang-up ends the call", third::isFinishing);
        } finally {
            // Closing in finally stops the hat's MQTT client and timer even when an assertion
            // fails.
            hat.close();
        }
    }

    /** A remote-control button repeats its command while held, and stops when the touch ends or is cancelled. */
    @Test
    public void aHeldRemoteButtonRepeatsUntilTheTouchIsCancelled() throws Exception {
        // The screen is opened without a hat, so the held button is checked through the broadcasts
        // it sends.
        WebRtcVideoActivity video = open("room1").get();
        View left = video.findViewById(R.id.btn_remote_left);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        waitFor("repeated", () -> remoteCommands() >= 2);
        // CANCEL, not UP, must stop the repeat as well.
        touch(left, MotionEvent.ACTION_CANCEL, 5, 5);
        // The first sleep lets a repeat already under way land before the count is taken. The
        // count must then stay fixed for 700 ms more.
        Thread.sleep(400);
        long stopped = remoteCommands();
        Thread.sleep(700);
        assertEquals(stopped, remoteCommands());
    }

    /**
     * Counts broadcasts carrying the left-control action. The list is copied first so the stream
     * reads a fixed snapshot while repeats may still be added.
     */
    private static long remoteCommands() {
        return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> "com.calbetor.smarthat.ctl.left".equals(i.getAction())).count();
    }

    /** The zoom value sent with each press stays within 0..10, two steps a press. */
    @Test
    public void zoomStaysWithinZeroToTen() {
        // Starting at 0, zoom-out stays at 0. Six zoom-ins give 2, 4, 6, 8 and 10, then 10 again
        // at the cap, and the last zoom-out gives 8.
        WebRtcVideoActivity video = open("room1").get();
        video.findViewById(R.id.btn_ZoomOut).performClick();
        for (int i = 0; i < 6; i++) {
            video.findViewById(R.id.btn_ZoomIn).performClick();
        }
        video.findViewById(R.id.btn_ZoomOut).performClick();
        // substring(31) cuts off com.calbetor.smarthat.ctl.zoom_, which is 31 characters long,
        // leaving in or out. A -1 would show a missing value extra.
        List<String> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.calbetor.smarthat.ctl.zoom_"))
                .map(i -> i.getAction().substring(31) + i.getIntExtra("value", -1)).collect(Collectors.toList());
        assertEquals("[out0, in2, in4, in6, in8, in10, in10, out8]", sent.toString());
    }

    /** Full screen asks for landscape; the turned screen hides the map and offers the remote control, and back. */
    @Test
    public void fullScreenSwitchesOrientationAndLayout() {
        ActivityController<WebRtcVideoActivity> screen = open("room1");
        WebRtcVideoActivity video = screen.get();
        View remote = video.findViewById(R.id.btn_remote_ctl);
        View remotePad = video.findViewById(R.id.video_remote_ctl);
        View videoArea = video.findViewById(R.id.video_session_container);
        // The click only requests landscape, and the layout changes arrive with the rotation.
        video.findViewById(R.id.btn_Fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        rotate(screen, "land");
        assertEquals(View.GONE, video.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(video.getResources().getDisplayMetrics().heightPixels, videoArea.getLayoutParams().height);
        remote.performClick();
        assertEquals(View.VISIBLE, remotePad.getVisibility());

        video.findViewById(R.id.btn_Fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        rotate(screen, "port");
        int width = video.getResources().getDisplayMetrics().widthPixels;
        assertEquals(View.VISIBLE, video.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.GONE, remote.getVisibility());
        // The remote pad opened in landscape is hidden again on the return to portrait.
        assertEquals(View.GONE, remotePad.getVisibility());
        assertEquals(0, video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Multiplying before dividing matters here: a 320-pixel width gives 2880 / 16 = 180, plus
        // 5 is 185.
        assertEquals(width * 9 / 16 + 5, videoArea.getLayoutParams().height);
    }

    /** The hat's gps broadcast places the marker, centres the map on the first fix only; bad extras are ignored. */
    @Test
    public void gpsMovesTheMapAndBadExtrasAreIgnored() {
        WebRtcVideoActivity video = open("room1").get();
        BaiduMap map = ((TextureMapView) video.findViewById(R.id.bmapView)).getMap();
        // A null direction or a non-numeric longitude makes the whole broadcast ignored, so no
        // location data is set.
        String[][] bad = {{"31.2", "121.4", null}, {"31.2", "x", "90"}};
        for (String[] extras : bad) {
            gps(video, extras[0], extras[1], extras[2]);
        }
        assertNull(map.getLocationData());
        // The first valid fix sets the marker, heading and map centre, with zoom 18.
        gps(video, "31.2304", "121.4737", "90");
        assertEquals(31.2304, map.getLocationData().latitude, 1e-9);
        assertEquals(90f, map.getLocationData().direction, 0);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        // A later fix moves the marker and heading, but the centre stays on the first fix.
        gps(video, "31.3", "121.5", "180");
        assertEquals(121.5, map.getLocationData().longitude, 1e-9);
        assertEquals(180f, map.getLocationData().direction, 0);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
    }

    /** A vertical swipe on the right of the video sets the volume, on the left the brightness, each with its percentage. */
    @Test
    public void swipesSetVolumeAndBrightness() {
        WebRtcVideoActivity video = open("room1").get();
        View area = video.findViewById(R.id.video_session_container);
        float width = video.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // On the right side, an upward move of 100 pixels raises music volume by one step. The
        // percentage floors: step 6 of 15 shows 6 × 100 / 15 = 40%.
        touch(area, MotionEvent.ACTION_DOWN, width * 0.9f, 200);
        touch(area, MotionEvent.ACTION_MOVE, width * 0.9f, 100);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((volume + 1) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%",
                ((TextView) video.findViewById(R.id.geture_tv_volume_percentage)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.gesture_volume_layout).getVisibility());
        touch(area, MotionEvent.ACTION_UP, width * 0.9f, 100);
        assertEquals(View.GONE, video.findViewById(R.id.gesture_volume_layout).getVisibility());

        // On the left side, a 20-pixel upward move adds 20 / video-area height to brightness,
        // starting from 0.5. With width 320 the height is 185, so 0.5 + 20 / 185 ≈ 0.608, shown
        // truncated as 60%.
        touch(area, MotionEvent.ACTION_DOWN, width * 0.1f, 200);
        touch(area, MotionEvent.ACTION_MOVE, width * 0.1f, 180);
        float bright = 0.5f + 20f / ((int) width * 9 / 16 + 5);
        assertEquals(bright, video.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals((int) (bright * 100) + "%", ((TextView) video.findViewById(R.id.geture_tv_bright_percentage)).getText().toString());
    }

    /**
     * Extras go as strings, and the receiver runs on the main looper, so the looper is idled
     * before the asserts read the map.
     */
    private static void gps(Activity video, String latitude, String longitude, String direction) {
        video.sendBroadcast(new Intent("com.calbetor.videochat.gps").putExtra("latitude", latitude)
                .putExtra("longitude", longitude).putExtra("direction", direction));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
