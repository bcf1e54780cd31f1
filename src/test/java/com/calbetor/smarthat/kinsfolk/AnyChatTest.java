/*
 * Robolectric tests for the AnyChat calling flow. Each test starts a call screen or the waiting
 * service the way the app does, has the host build it from the captured intent, and drives the
 * other side through a Remote client. Results are read from the status line and its colour, from
 * dialogs and toasts, from broadcasts the app sends, from the remote's call events, and from
 * private fields of the screen or service read by reflection. The main looper is idled before
 * service state is read so that posted work has run.
 */
package com.calbetor.smarthat.kinsfolk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.reciever.AnyChatStatusReciever;
import com.calbetor.smarthat.kinsfolk.service.AnyChatSwitchService;
import com.calbetor.smarthat.kinsfolk.utils.AnychatHelper;
import com.daimajia.androidanimations.library.BaseViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.com.ux.org.anycall.BaseAnyChatActivity;
import cn.com.ux.org.anycall.InCallActivity;
import cn.com.ux.org.anycall.MainActivity;
import cn.com.ux.org.anycall.WaitingService;
import cn.com.ux.org.anycall.common.VideoConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17-J20 AnyChat calling. The test plays the remote user (the hat) with its own client of the
 * in-process AnyChat cloud; the host runs the services the app starts and knows the ringtone's length.
 */
public class AnyChatTest extends AppTest {
    private static final int GREEN = 0x5cb85c, RED = 0xd9534f;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshCloud() {
        AnyChatCoreSDK.resetCloud();
        // Every media source gets a 3000 ms duration and no preparation delay, so the ringtone can
        // start playing at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The remote user: logged in on its own client, keeping the call events that reach it. */
    static class Remote implements AnyChatBaseEvent, AnyChatVideoCallEvent {
        final AnyChatCoreSDK sdk = AnyChatCoreSDK.newClient();
        final List<int[]> calls = new ArrayList<>();
        int id;

        Remote(String name) {
            sdk.SetBaseEvent(this);
            sdk.SetVideoCallEvent(this);
            sdk.InitSDK(35, 0);
            sdk.Connect("cloud.anychat.cn", 8906);
            sdk.Login(name, "");
            // id is set only by a login message with error 0, so a refused login leaves it at 0
            // and this wait is never satisfied.
            waitFor(name + " logged in", () -> id != 0);
        }

        /** The next call event of this type: {type, user, error, param}. */
        int[] next(int type) {
            // Events of other types stay queued, and removing the match means repeated calls
            // return events of one type in arrival order.
            waitFor("call event " + type, () -> calls.stream().anyMatch(c -> c[0] == type));
            int[] event = calls.stream().filter(c -> c[0] == type).findFirst().get();
            calls.remove(event);
            return event;
        }

        public void OnAnyChatLoginMessage(int user, int error) { if (error == 0) id = user; }
        public void OnAnyChatVideoCallEvent(int type, int user, int error, int flags, int param, String s) {
            calls.add(new int[]{type, user, error, param});
        }
        public void OnAnyChatConnectMessage(boolean ok) { }
        public void OnAnyChatEnterRoomMessage(int room, int error) { }
        public void OnAnyChatOnlineUserMessage(int num, int room) { }
        public void OnAnyChatUserAtRoomMessage(int user, boolean enter) { }
        public void OnAnyChatLinkCloseMessage(int error) { }
    }

    /** A screen of the app starts the call screen through AnychatHelper; the host creates it. */
    private static ActivityController<MainActivity> callScreen(Consumer<Activity> start) {
        // The start helper runs against a bare set-up Activity, and its next started intent must
        // target the anycall MainActivity, which is then built and set up with that same intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        Intent sent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, sent).setup();
    }

    private static void waitForStatus(Activity screen, String text, int colour) {
        TextView line = screen.findViewById(R.id.log_txv);
        waitFor("status " + text, () -> line.getText().toString().equals(text));
        Spanned s = (Spanned) line.getText();
        // The colour comes from the first ForegroundColorSpan, with alpha masked off so it can be
        // compared with GREEN or RED.
        assertEquals(colour, s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor() & 0xffffff);
    }

    private static void back(Activity screen) {
        // Sends only the key-down event of the back key.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Dialog waitForPrompt() {
        // Uses the most recent dialog, so a prompt from an earlier call that is still showing also
        // satisfies the wait.
        waitFor("call prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast the application sent; it throws when none was sent.
        return sent.get(sent.size() - 1);
    }

    /** The host runs the service the app started, with the intent the app sent. */
    private ServiceController<WaitingService> runService() {
        // Takes the next service the app asked to start, checks that it is WaitingService, and
        // creates it with that intent as start id 1.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(WaitingService.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildService(WaitingService.class, sent).create().startCommand(0, 1);
    }

    private void deliver(ServiceController<WaitingService> service) {
        // Passes the next intent the app sent to the running service as start id 2, so stop
        // requests and new logins reach the same instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    private static int state(ServiceController<WaitingService> service) throws ReflectiveOperationException {
        // Idles the main looper so posted callbacks have updated mLastOperState before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (int) field(service.get(), "mLastOperState");
    }

    @Test
    public void callScreenCallsTheUserWhoAnswersAndEndsWhenTheMeetingStarts() {
        Remote ant = new Remote("Ant");
        ActivityController<MainActivity> screen = callScreen(c -> AnychatHelper.callUserID(c, ant.id, "Q355287000473946"));
        // Element 1 of the type-1 event is the calling screen's own user id.
        int me = ant.next(1)[1];
        waitForStatus(screen.get(), "登陆成功 SelfID:" + me + ",呼叫用户ID:" + ant.id, GREEN);

        // Ant replies with a type-2 control and error 0, and the type-3 event that follows carries
        // the room number in its param slot.
        ant.sdk.VideoCallControl(2, me, 0, 0, 0, "");
        int room = ant.next(3)[3];
        waitForStatus(screen.get(), "成功进入房间:" + room + "等待客服接入..", GREEN);
        ant.sdk.EnterRoom(room, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling plus a pause-resume cycle runs the screen's pending work before finishing is
        // checked.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void replyCodesShowTheirTextsARefusalEndsBackCancelsAndFailuresShowTheirText() {
        Remote ant = new Remote("Ant");
        MainActivity screen = callScreen(c -> AnychatHelper.callUserID(c, ant.id, "Q1")).get();
        int me = ant.next(1)[1];
        // Reply code 100101 + i must show texts[i], so 100103 shows 对方正忙; index 3 is null because
        // 100104 is the refusal tested further down.
        String[] texts = {"用户取消呼叫", "对方不在线", "对方正忙", null, "呼叫超时", "网络已断开"};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                ant.sdk.VideoCallControl(2, me, 100101 + i, 0, 0, "");
                waitForDialog(texts[i]);
            }
        }
        ant.sdk.VideoCallControl(2, me, 100107, 0, 0, "");
        shadowOf(Looper.getMainLooper()).idle();
        // 100107 has no text in the table, and the dialog count staying at the five texts shows
        // that it added no dialog and did not close the screen.
        assertEquals(5, ShadowDialog.getShownDialogs().size());
        assertFalse(screen.isFinishing());
        ant.sdk.VideoCallControl(2, me, 100104, 0, 0, "");
        waitForToast("用户拒绝被呼叫");
        assertTrue(screen.isFinishing());

        MainActivity calling = callScreen(c -> AnychatHelper.callUserID(c, ant.id, "Q2")).get();
        ant.next(1);
        back(calling);
        // Backing out of a ringing call must send Ant a type-2 event with error 100101, the code
        // shown above as 用户取消呼叫, and broadcast the OVER action.
        assertEquals(100101, ant.next(2)[2]);
        assertEquals("CN.COM.UX.ORG.ANYCALL.OVER", lastBroadcast().getAction());
        assertTrue(calling.isFinishing());

        // With Q3 refused, the waiting screen must report login error 200 in red; with the cloud
        // unreachable, the next screen must show a connection failure in red.
        AnyChatCoreSDK.refusedNames.add("Q3");
        waitForStatus(callScreen(c -> AnychatHelper.waitingCall(c, "Q3")).get(), "登录失败，errorCode：200", RED);
        AnyChatCoreSDK.setCloudReachable(false);
        waitForStatus(callScreen(c -> AnychatHelper.waitingCall(c, "Q4")).get(), "连接服务器失败，自动重连，请稍后...", RED);
    }

    @Test
    public void waitingScreenAnswersACallAndServIdZeroMeetsAnt() {
        MainActivity waiting = callScreen(c -> AnychatHelper.waitingCall(c, "Q1")).get();
        // The first user to log in to a fresh cloud is expected to get id 1001, which is the id
        // Ant calls below.
        waitForStatus(waiting, "登陆成功 SelfID:1001,等待呼叫！", GREEN);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.progressWaiting).getVisibility());
        Remote ant = new Remote("Ant");
        // Ant requests a call to 1001 with type 1, and accepting the prompt must bring Ant a
        // type-3 event with the room.
        ant.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        waitForPrompt().findViewById(R.id.btn_accept_call).performClick();
        int room = ant.next(3)[3];
        waitForStatus(waiting, "成功进入房间:" + room + "等待客服接入..", GREEN);

        // Room 7 with servId "0": Bob entering must leave the meeting open, and only Ant's entry
        // must end it.
        ActivityController<MainActivity> meeting = callScreen(c -> AnychatHelper.enterCallRoom(c, "7", "Q2", "0"));
        waitForStatus(meeting.get(), "成功进入房间:7等待客服接入..", GREEN);
        new Remote("Bob").sdk.EnterRoom(7, "");
        shadowOf(Looper.getMainLooper()).idle();
        meeting.pause().resume();
        assertFalse(meeting.get().isFinishing());
        ant.sdk.EnterRoom(7, "");
        shadowOf(Looper.getMainLooper()).idle();
        meeting.pause().resume();
        assertTrue(meeting.get().isFinishing());
    }

    @Test
    public void aRingingCallStopsWhenTheWaitingScreenCloses() throws Exception {
        ActivityController<MainActivity> waiting = callScreen(c -> AnychatHelper.waitingCall(c, "Q1"));
        waitForStatus(waiting.get(), "登陆成功 SelfID:1001,等待呼叫！", GREEN);
        new Remote("Ant").sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        waitForPrompt();
        // The ringtone player is read through the private field mMediaPlaer declared in
        // BaseAnyChatActivity.
        Field player = BaseAnyChatActivity.class.getDeclaredField("mMediaPlaer");
        player.setAccessible(true);
        MediaPlayer ringtone = (MediaPlayer) player.get(waiting.get());
        assertTrue(ringtone.isPlaying());
        waiting.destroy();
        // Destroying the screen must release the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
    }

    @Test
    public void waitingServiceAnswersACallEntersAndLeavesItsRoomAndStops() throws Exception {
        // open() reads this stored id, so the service must log in as "Q" + id, which
        // GetUserName(1001) confirms below.
        DeviceInfoUtil.saveHatId("355287000473946");
        AnyChatSwitchService.open();
        ServiceController<WaitingService> service = runService();
        // The expected mLastOperState is 1 after login, 2 after accepting, 3 once the caller has
        // entered the room, and 1 again after the service leaves.
        assertEquals(1, state(service));
        Remote hat = new Remote("Ant");
        assertEquals("Q355287000473946", hat.sdk.GetUserName(1001));

        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        Dialog prompt = waitForPrompt();
        // The prompt raised by the service must use an application overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, prompt.getWindow().getAttributes().type);
        assertTrue(((MediaPlayer) field(service.get(), "mMediaPlaer")).isPlaying());
        prompt.findViewById(R.id.btn_accept_call).performClick();
        int room = hat.next(3)[3];
        // Accepting must stop the ringtone and clear the player field.
        assertNull(field(service.get(), "mMediaPlaer"));
        assertEquals(2, state(service));
        hat.sdk.EnterRoom(room, "");
        assertEquals(3, state(service));
        assertEquals(1001, hat.sdk.GetOnlineUser()[0]);

        // A type-4 control carrying the room number makes the service leave, and the online list
        // becoming empty shows that it has gone.
        hat.sdk.VideoCallControl(4, 1001, 0, 0, room, "");
        waitFor("service leaving the room", () -> hat.sdk.GetOnlineUser().length == 0);
        assertEquals(1, state(service));

        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        prompt = waitForPrompt();
        MediaPlayer ringtone = (MediaPlayer) field(service.get(), "mMediaPlaer");
        // Closing reaches the service as another start intent, and delivering that intent must
        // make the service stop itself.
        AnyChatSwitchService.close();
        deliver(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(prompt.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        hat.next(2); // the call that was ringing ends with the service
        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        // Once the service is gone, a new call must fail with 100102, the code the screen shows as
        // 对方不在线.
        assertEquals(100102, hat.next(2)[2]);
    }

    @Test
    public void serviceFailuresReachTheAppsStatusReceiverAndResetTheService() throws Exception {
        // Registering the app's receiver lets failure reports from the service appear as toasts.
        app.registerReceiver(new AnyChatStatusReciever(), new IntentFilter("com.calbetor.videochat.statereport"));
        AnyChatCoreSDK.refusedNames.add("Q1");
        AnychatHelper.startAnyChatService(app, "Q1");
        ServiceController<WaitingService> service = runService();
        waitForToast("登陆视频服务器失败...");
        assertEquals(-1, state(service));

        AnyChatCoreSDK.refusedNames.clear();
        AnychatHelper.callUserIDFromSvr(app, 1002);
        deliver(service);
        // callUserIDFromSvr with 1002 must store 1002 as mServID and log in again, which brings
        // the state back from -1 to 1.
        assertEquals(1002, field(service.get(), "mServID"));
        assertEquals(1, state(service));
        Remote hat = new Remote("Ant");
        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        Dialog prompt = waitForPrompt();
        // A type-2 control with 100101 while the call is ringing must show the cancel text as a
        // toast and dismiss the prompt.
        hat.sdk.VideoCallControl(2, 1001, 100101, 0, 0, "");
        waitForToast("用户取消呼叫");
        assertFalse(prompt.isShowing());

        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        waitForPrompt().findViewById(R.id.btn_end_call).performClick();
        // Pressing end on the prompt must send the caller error 100104, the refusal code.
        assertEquals(100104, hat.next(2)[2]);

        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        waitForPrompt().findViewById(R.id.btn_accept_call).performClick();
        // Cutting the cloud after accepting must fail the room entry with a toast and state -1.
        AnyChatCoreSDK.setCloudReachable(false);
        waitForToast("登陆视频房间失败...");
        assertEquals(-1, state(service));

        // A fresh start while the cloud is still unreachable must report a connection failure and
        // leave state 0.
        AnychatHelper.startAnyChatService(app, "Q1");
        deliver(service);
        waitForToast("连接服务器失败，自动重连，请稍后...");
        assertEquals(0, state(service));
    }

    @Test
    public void overHandsTheCallsBackToTheLoggedInService() throws Exception {
        AnychatHelper.startAnyChatService(app, "Q1");
        ServiceController<WaitingService> service = runService();
        assertEquals(1, state(service));
        // The screen logs in with the service's own name Q1 and is expected to get the same id
        // 1001.
        MainActivity screen = callScreen(c -> AnychatHelper.waitingCall(c, "Q1")).get();
        waitForStatus(screen, "登陆成功 SelfID:1001,等待呼叫！", GREEN);
        back(screen);
        Remote hat = new Remote("Ant");
        hat.sdk.VideoCallControl(1, 1001, 0, 0, 0, "");
        // Once the screen has backed out, an incoming call must be prompted by the service in an
        // overlay window rather than by the screen.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, waitForPrompt().getWindow().getAttributes().type);
    }

    @Test
    public void incomingCallPromptShowsOverTheLockScreenSwingsAndAnswers() throws Exception {
        // The four window flags every prompt must carry; the mask ignores any other flags that are
        // set.
        int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        String[] actions = {InCallActivity.ACTION_IN_CALL_CONFIRM, InCallActivity.ACTION_IN_CALL_REFUSE};
        int[] buttons = {R.id.btn_accept_call, R.id.btn_end_call};
        // Run 0 presses accept and expects the confirm broadcast; run 1 presses end and expects
        // the refuse broadcast.
        for (int i = 0; i < 2; i++) {
            ActivityController<InCallActivity> shown = Robolectric.buildActivity(InCallActivity.class,
                    new Intent(app, InCallActivity.class).putExtra("data", 1001 + i)).setup();
            Activity prompt = shown.get();
            assertEquals(overLock, prompt.getWindow().getAttributes().flags & overLock);
            // Robolectric plays a repeating animation through at once; the swing is read from its animator.
            BaseViewAnimator yoyo = (BaseViewAnimator) field(field(prompt, "rope"), "animator");
            ObjectAnimator swing = (ObjectAnimator) yoyo.getAnimatorAgent().getChildAnimations().get(0);
            assertEquals(prompt.findViewById(R.id.imageview_01), swing.getTarget());
            assertEquals("rotation", swing.getPropertyName());
            assertEquals(ValueAnimator.INFINITE, shadowOf(swing).getActualRepeatCount());
            if (i == 1) {
                shown.newIntent(new Intent(app, InCallActivity.class).putExtra("data", 2002)); // a later caller
            }
            prompt.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], lastBroadcast().getAction());
            // The broadcast must carry the newest caller's id, so run 1 reports 2002 instead of
            // 1002.
            assertEquals(i == 1 ? 2002 : 1001, lastBroadcast().getIntExtra("data", 0));
            assertTrue(prompt.isFinishing());
        }
    }

    @Test
    public void presetsAreStoredLoadedWithTheirDefaultAndAppliedToTheSdk() {
        // With nothing stored, the index defaults to 2.
        assertEquals(2, VideoConfig.LoadConfigIndex(app));
        VideoConfig.SaveConfig(app, 0);
        VideoConfig.SaveConfig(app, 3);
        VideoConfig.SaveConfig(app, -1);
        // Saving 3 and then -1 must leave index 0 stored, so both of those values are rejected.
        assertEquals(0, VideoConfig.LoadConfigIndex(app));
        VideoConfig.ApplyVideoConfig(app);
        // Each pair is an SDK option number and the value that preset 0 must set.
        int[][] options = {{30, 800000}, {31, 4}, {33, 15}, {32, 60}, {38, 1280}, {39, 720}, {34, 4}, {35, 1}, {40, 1}, {3, 1}, {98, 0}};
        for (int[] o : options) {
            assertEquals("option " + o[0], o[1], AnyChatCoreSDK.GetSDKOptionInt(o[0]));
        }

        app.getSharedPreferences("featuresConfig", 0).edit().putInt("ConfigIndex", 7).commit();
        // A stored 7 reads back as the default 2, and applying it sets option 38 to 720 and option
        // 30 to 300000 instead of preset 0's 1280 and 800000.
        assertEquals(2, VideoConfig.LoadConfigIndex(app));
        VideoConfig.ApplyVideoConfig(app);
        assertEquals(720, AnyChatCoreSDK.GetSDKOptionInt(38));
        assertEquals(300000, AnyChatCoreSDK.GetSDKOptionInt(30));
    }
}
