/*
 * Exercises the hat detail screen and the default-avatar picker against the stub server. open()
 * signs in, registers one hat on the server under SID, stores its id and name locally and builds
 * DeviceDetailActivity. The first test covers the no-change save, the discard dialog, a save that
 * updates both local storage and the server, leaving with RESULT_OK, and unbinding. Unbinding
 * clears the local binding, posts a DeviceEvent with false and empties the server's list. The
 * second test covers the empty-confirm toast, single selection in a six-item grid and the result
 * handed back to the detail screen.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceDetailActivity;
import com.calbetor.smarthat.kinsfolk.ui.mine.SelectDefaultAvatarAc;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 device detail, J7 default avatar. */
public class DeviceDetailTest extends AppTest {

    /**
     * Used both as the key of the server's hat map and as the locally stored hat id.
     */
    private static final String SID = "355287000473946";
    /**
     * Last DeviceEvent result received; it stays null until the test registers with EventBus, so
     * null means no event.
     */
    private Boolean event;

    /**
     * EventBus calls this only after register(this), which happens just before the unbind step.
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent e) {
        event = e.getResult();
    }

    /** The phone has the hat bound on the server and stored, as the device tab leaves it. */
    private DeviceDetailActivity open(String phone) {
        signIn(phone);
        // The server entry's name matches the stored name, so the screen opens with no unsaved
        // change.
        server().hats(phone).put(SID, Map.of("sid", SID, "name", "爷爷", "iv", "ivtest"));
        DeviceInfoUtil.saveHatId(SID);
        DeviceInfoUtil.saveHatName("爷爷");
        return Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
    }

    /**
     * Compares images by the R.mipmap id the drawable was created from, not by pixels.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheHatRenamesOnTheServerAndUnbinds() {
        String phone = "13600000011";
        DeviceDetailActivity detail = open(phone);
        EditText name = detail.findViewById(R.id.et_name);
        assertEquals("爷爷", name.getText().toString());
        assertEquals("dffc8700047394g", ((TextView) detail.findViewById(R.id.ll_hat_id).findViewById(R.id.tv_value)).getText().toString());
        assertEquals(R.mipmap.default_hat_ic_online_brother, imageOf(detail.findViewById(R.id.iv_hat_avatar)));

        // Nothing is edited yet, so saving only shows a toast and sends no request.
        detail.findViewById(R.id.tv_save).performClick();
        assertEquals("您尚未做任何修改", ShadowToast.getTextOfLatestToast());
        name.setText("奶奶");
        // Pressing back with an edit pending opens a confirm dialog; the negative button keeps the
        // screen open with the edit.
        detail.getNavigationBar().getLeftLayout().performClick();
        clickButton(waitForDialog("您尚未保存修改,是否放弃修改？"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.tv_save).performClick();
        // The save goes over the network, so the test waits for the toast before checking storage
        // and the server map.
        waitForToast("修改成功");
        assertEquals("奶奶", DeviceInfoUtil.getHatName());
        assertEquals("奶奶", server().hats(phone).get(SID).get("name"));
        // After a successful save, back finishes at once with RESULT_OK and no dialog.
        detail.getNavigationBar().getLeftLayout().performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // A fresh detail screen is built for the unbind step, reading the renamed hat from local
        // storage.
        detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        // Registering only now means `event` can hold nothing but the unbind's result.
        EventBus.getDefault().register(this);
        detail.getNavigationBar().getRightLayout().performClick();
        clickButton(waitForDialog("解绑后您将无法再收到天蝠帽的信息"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("解绑成功");
        assertFalse(DeviceInfoUtil.hasBindDevice());
        assertEquals(Boolean.FALSE, event);
        assertTrue(server().hats(phone).isEmpty());
        // detail was reassigned, so it is not effectively final and the lambda needs this local
        // copy.
        DeviceDetailActivity closing = detail;
        waitFor("detail closes", closing::isFinishing);
    }

    @Test
    public void avatarIsChosenOneAtATimeAndShownOnTheDetail() {
        DeviceDetailActivity detail = open("13600000012");
        detail.findViewById(R.id.iv_hat_avatar).performClick();
        Intent pick = waitForStart(detail, SelectDefaultAvatarAc.class);
        SelectDefaultAvatarAc avatars = Robolectric.buildActivity(SelectDefaultAvatarAc.class, pick).setup().get();

        // Confirming before any pick shows a toast instead of finishing.
        avatars.findViewById(R.id.tv_confirm).performClick();
        assertEquals("您尚未选择默认头像", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = avatars.findViewById(R.id.rv_content);
        // The grid fills after layout, so the test waits for all six children before clicking.
        waitFor("six avatars", () -> grid.getChildCount() == 6);
        grid.getChildAt(1).performClick();
        waitFor("first choice", () -> imageOf(grid.getChildAt(1).findViewById(R.id.iv_avatar)) == R.mipmap.default_hat_ic_online_father);
        // Picking item 3 after item 1 shows item 3's selected icon and switches item 1 to its
        // other icon, so one item is selected at a time.
        grid.getChildAt(3).performClick();
        waitFor("second choice", () -> imageOf(grid.getChildAt(3).findViewById(R.id.iv_avatar)) == R.mipmap.default_hat_ic_online_sister);
        assertEquals(R.mipmap.default_hat_ic_onff_father, imageOf(grid.getChildAt(1).findViewById(R.id.iv_avatar)));

        avatars.findViewById(R.id.tv_confirm).performClick();
        assertTrue(avatars.isFinishing());
        // Confirming stores the offline variant of the chosen avatar as the hat avatar.
        assertEquals(R.mipmap.default_hat_ic_offline_sister, DeviceInfoUtil.getHatAvatar());
        // receiveResult delivers the picker's result code to the detail screen, which then redraws
        // its avatar from storage.
        shadowOf(detail).receiveResult(pick, shadowOf(avatars).getResultCode(), null);
        assertEquals(R.mipmap.default_hat_ic_offline_sister, imageOf(detail.findViewById(R.id.iv_hat_avatar)));
    }
}
