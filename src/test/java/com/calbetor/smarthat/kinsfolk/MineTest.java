/*
 * Tests the mine tab, version checking, the update download and the overlay permission prompt
 * shown by MainActivity. serverFile rewrites a file under stubs/server and records its first
 * content, or its absence, in changed, so restoreServerFiles can put every file back after each
 * test. offerVersion uses serverFile to publish update info with a chosen versionCode and
 * updateRange. mineTab signs in, opens MainActivity on tab 2 and idles the main looper before
 * returning MineFragment. click also idles after each click, so the activities started and dialogs
 * shown are recorded before the checks.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantPath;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.auth.WebViewActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.ui.mine.MineFragment;
import com.calbetor.smarthat.kinsfolk.utils.ApkDownloadActivity;
import com.calbetor.smarthat.kinsfolk.utils.VersionCheckingHelper;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 mine tab, J13 app update, and the overlay permission asked at MainActivity's resume. */
public class MineTest extends AppTest {

    private static final String APK_URL = "http://127.0.0.1:18080/files/smart_hat_kinsfolk.apk";
    /**
     * Maps each touched file to its bytes before the first change, or to null if the file did not
     * exist.
     */
    private final Map<File, byte[]> changed = new HashMap<>();

    /** Plays the server's side: changes one of its files for this test only. */
    private void serverFile(String name, String text) throws Exception {
        File file = new File("stubs/server", name);
        // Only the first change records the original, so a second edit in the same test still
        // restores the content from before the test.
        if (!changed.containsKey(file)) {
            changed.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void restoreServerFiles() throws Exception {
        for (Map.Entry<File, byte[]> e : changed.entrySet()) {
            // A file that the test created is deleted rather than left behind.
            if (e.getValue() == null) {
                e.getKey().delete();
            } else {
                Files.write(e.getKey().toPath(), e.getValue());
            }
        }
    }

    private void offerVersion(int versionCode, int updateRange) throws Exception {
        // The JSON values come from the format arguments, e.g. offerVersion(2, 1) publishes
        // versionCode 2 and updateRange 1 with APK_URL as the download link.
        serverFile("update/smart_hat_kinsflok.info", String.format("{\"versionCode\": %d, \"versionName\": \"1.1\","
                + " \"changelog\": \"修复已知问题\", \"updateRange\": %d, \"downloadUrl\": \"%s\"}", versionCode, updateRange, APK_URL));
    }

    private static MineFragment mineTab(String phone) {
        signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigationBar().selectTab(2);
        // Idling runs the posted work, so the tab's views are filled in before the fragment is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findFragment(MineFragment.class);
    }

    private static void click(MineFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Width of the avatar's bitmap: the placeholder's own, or a loaded image circle-cropped to the view. */
    private static int avatarWidth(ImageView avatar) {
        // Assumes the drawable is a BitmapDrawable; any other drawable type would throw
        // ClassCastException.
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void mineTabShowsTheUserTakesAPickedAvatarChecksTheVersionAndLogsOut() throws Exception {
        offerVersion(1, 1);
        MineFragment mine = mineTab("13600000001");
        MainActivity main = (MainActivity) mine.getActivity();
        assertEquals("13600000001", ((TextView) mine.getView().findViewById(R.id.tv_phone)).getText().toString());
        ImageView avatar = mine.getView().findViewById(R.id.iv_avatar);
        // Before a photo is picked, the bitmap is the placeholder, whose width differs from the
        // view's width.
        assertNotEquals(avatar.getWidth(), avatarWidth(avatar));

        click(mine, R.id.iv_avatar);
        // Robolectric records launches instead of running them, so the picker is built from the
        // recorded intent. Results are then passed back with receiveResult in two steps: from the
        // system picker to the picker, then from the picker to main.
        Intent toPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MatisseActivity.class, toPicker).setup().get();
        Intent systemPick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, systemPick.getAction());
        File photo = File.createTempFile("photo", ".png");
        // A real 64x48 PNG is written so the image loader has a file to decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(picker).receiveResult(systemPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Uri.fromFile(photo).toString(), UserInfoUtil.getCurUserAvatar());
        // The loaded image is circle-cropped to the view, so equal widths show that the photo has
        // replaced the placeholder.
        waitFor("the picked photo as avatar", () -> avatarWidth(avatar) == avatar.getWidth());

        click(mine, R.id.ll_questions);
        Intent page = waitForStart(main, WebViewActivity.class);
        assertEquals("常见问题", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("html").contains("帽子显示离线"));

        // With versionCode 1 offered, the check reports that the app is up to date.
        click(mine, R.id.ll_version);
        waitForToast("已是最新版本");

        click(mine, R.id.ll_exit);
        // Confirming logout clears the login, opens NewLoginAc and finishes main.
        clickButton(waitForDialog("确定要退出登录吗？"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfoUtil.hasLogin());
        waitForStart(main, NewLoginAc.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void contentCellsFetchTheirTypesAndALinkWinsOverHtml() throws Exception {
        MineFragment mine = mineTab("13600000002");
        Activity main = mine.getActivity();
        // The three arrays run in parallel: cell i must open a page titled titles[i] whose html
        // contains pages[i]. A null entry means the page is expected as a URL instead.
        int[] cells = {R.id.ll_questions, R.id.ll_help, R.id.ll_about, R.id.ll_policy_agree, R.id.ll_privacy_agree};
        String[] titles = {"常见问题", "帮助", "关于我们", "用户条款", "隐私政策"};
        String[] pages = {"帽子显示离线", "添加并绑定帽子", null, "使用前请阅读本协议", "我们仅收集"};
        // type 4 has a link; with html beside it the link still wins
        serverFile("content/4.html", "<p>内嵌的关于页</p>");
        for (int i = 0; i < cells.length; i++) {
            click(mine, cells[i]);
            Intent page = waitForStart(main, WebViewActivity.class);
            assertEquals(titles[i], page.getStringExtra("title"));
            // The about cell must carry only the url extra and no html.
            if (pages[i] == null) {
                assertEquals("http://127.0.0.1:18080/files/about.html", page.getStringExtra("url"));
                assertNull(page.getStringExtra("html"));
            } else {
                assertTrue(page.getStringExtra("html").contains(pages[i]));
            }
        }
        // With help's html emptied, the same cell toasts "暂无数据" instead of opening a page.
        serverFile("content/3.html", "");
        click(mine, R.id.ll_help);
        waitForToast("暂无数据");
    }

    @Test
    public void aNewerVersionIsDownloadedButAnApkNotSignedAsTheAppIsNotInstalled() throws Exception {
        offerVersion(2, 1);
        signIn("13600000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With versionCode 2 and range 1 offered, MainActivity starts the download screen by
        // itself.
        Intent toUpdate = waitForStart(main, ApkDownloadActivity.class);
        ApkDownloadActivity update = Robolectric.buildActivity(ApkDownloadActivity.class, toUpdate).setup().get();
        AlertDialog ask = (AlertDialog) waitForDialog("修复已知问题");
        assertEquals("发现新版本(1.1)", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // step through the download's messages to see the notification it shows while it runs
        NotificationManager notifications = (NotificationManager) update.getSystemService(Context.NOTIFICATION_SERVICE);
        int progress = -1;
        long end = System.currentTimeMillis() + 15000;
        // Runs main-looper tasks one at a time until a ProgressDialog is the latest dialog and no
        // longer showing. When the looper is idle, the loop sleeps 5 ms so background download
        // work can post more tasks, and 15 seconds caps the wait.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("download timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Notification 1 is read after every task, so the highest progress it ever showed is
            // captured before it is cancelled.
            Notification shown = shadowOf(notifications).getNotification(1);
            if (shown != null) {
                assertEquals("正在下载新版本", shown.extras.getString(Notification.EXTRA_TITLE));
                progress = Math.max(progress, shown.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertEquals(100, progress);
        // After the download the notification is gone and no APK file is left behind.
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(ConstantPath.getDownloadedApkFile().exists());
        // Drains every started intent; none may be an ACTION_VIEW request.
        for (Intent next; (next = shadowOf(update).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }

        // A second download screen built from the same intent asks again, and its negative button
        // finishes it.
        ApkDownloadActivity again = Robolectric.buildActivity(ApkDownloadActivity.class, toUpdate).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void updateRangesDecideWhoIsToldAndWhetherTheDownloadScreenOpens() throws Exception {
        server();
        Activity screen = Robolectric.buildActivity(NewLoginAc.class).setup().get();
        // Parallel arrays: told[i] is what the listener should hear for ranges[i]. A null entry
        // means the listener is never called and the download screen opens directly.
        int[] ranges = {1, 2, 3, 0};
        Boolean[] told = {true, null, false, false};
        for (int i = 0; i < ranges.length; i++) {
            offerVersion(2, ranges[i]);
            // A one-element array lets the lambda store the answer.
            Boolean[] heard = {null};
            VersionCheckingHelper helper = new VersionCheckingHelper();
            helper.setOnVersionCheckResultListener(isNew -> heard[0] = isNew);
            helper.getVersionInfo();
            if (told[i] == null) {
                waitForStart(screen, ApkDownloadActivity.class);
                assertNull(heard[0]);
            } else {
                waitFor("range " + ranges[i] + " told", () -> heard[0] != null);
                assertEquals(told[i], heard[0]);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // On the told path only range 1 also starts ApkDownloadActivity; ranges 3 and 0
                // start nothing.
                assertEquals(ranges[i] == 1, next != null && next.getComponent().getClassName().equals(ApkDownloadActivity.class.getName()));
            }
        }
    }

    @Test
    public void overlayPermissionIsAskedOnlyWhileNotGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the overlay permission, MainActivity asks at resume; the positive button opens
        // the system overlay settings for this package.
        clickButton(waitForDialog("来电提醒需要悬浮窗权限"), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // With the permission granted and the dialog record cleared, a new MainActivity must show
        // no dialog that mentions overlays.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs without the standard message view are skipped by the null check.
            TextView message = shown.findViewById(android.R.id.message);
            assertFalse(message != null && message.getText().toString().contains("悬浮窗"));
        }
    }
}
