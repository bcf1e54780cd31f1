/*
 * Exercises the code login screen against BackendServer: sending a code, the resend countdown, the
 * permission request on login and the account it stores, the input checks, a wrong code, and the
 * two agreement pages. open runs after the base class's freshProcess, since JUnit runs a
 * superclass @Before first. It starts the server before each test builds a fresh screen. The click
 * helper idles the main looper so a toast or visibility change is readable at once; answers from
 * the server are awaited with waitFor.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.auth.PolicyAgreeActivity;
import com.calbetor.smarthat.kinsfolk.ui.auth.PrivacyAgreeActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 code login. */
public class CodeLoginTest extends AppTest {

    private NewLoginAc login;

    @Before
    public void open() {
        server();
        login = Robolectric.buildActivity(NewLoginAc.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click lets the main-thread work the click posts run before the next assert.
     */
    private void click(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeIsSentThenLoginAsksPermissionsAndStoresTheAccount() {
        String phone = "13900000002";
        type(R.id.et_phone, phone);
        click(R.id.tv_send_code);
        waitForToast("验证码已发送，请留意");
        TextView resend = login.findViewById(R.id.tv_code_resend);
        // One second into the countdown, the resend label shows the remaining seconds and the send
        // button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(resend.getText().toString().endsWith("s后重发"));
        assertFalse(login.findViewById(R.id.tv_send_code).isEnabled());

        // The correct code is read from the server for this phone.
        type(R.id.et_code, server().codeFor(phone));
        click(R.id.tv_login);
        // No permissions were granted in this test, unlike in signIn, so pressing login stops to
        // ask for them first.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(LOGIN_PERMISSIONS)));
        // The permissions are granted in the shadow application, then the result is delivered by
        // calling the callback directly, as a user accepting every request would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        waitForStart(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(phone, UserInfoUtil.getCurUserLoginPhone());
        assertEquals(server().codeFor(phone), UserInfoUtil.getCurUserLoginCode());
        // The MQTT account and password stored here are the ones the test server returns at login.
        assertEquals("mqttuser", UserInfoUtil.getCurUserMqttAccount());
        assertEquals("mqttpwd", UserInfoUtil.getCurUserMqttPwd());
        assertTrue(UserInfoUtil.hasLogin());

        // Sixty seconds later the countdown is over: the resend label is hidden and sending is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, resend.getVisibility());
        assertTrue(login.findViewById(R.id.tv_send_code).isEnabled());
    }

    @Test
    public void phoneAndCodeChecksAndTheServersRefusal() {
        // Permissions are granted up front, so a login here never stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOGIN_PERMISSIONS);
        // With the phone field empty, sending a code is refused with a toast.
        click(R.id.tv_send_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // "12345" fails the phone-number check.
        type(R.id.et_phone, "12345");
        click(R.id.tv_send_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, "13900000003");
        // Login with no code shows a toast and reveals the code error label.
        click(R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_code_error).getVisibility());

        click(R.id.tv_send_code);
        waitForToast("验证码已发送，请留意");
        // The wrong code is chosen to differ from the real one, whatever the server generated.
        String wrong = server().codeFor("13900000003").equals("000000") ? "111111" : "000000";
        type(R.id.et_code, wrong);
        click(R.id.tv_login);
        // The error label is hidden once a code has been entered, even though the code is wrong.
        assertEquals(View.GONE, login.findViewById(R.id.tv_code_error).getVisibility());
        // The server's refusal appears as a toast; nothing is stored and the login screen stays
        // open.
        waitForToast("验证码错误，请重新输入");
        assertFalse(UserInfoUtil.hasLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndRejectClosesLogin() {
        click(R.id.tv_privacy);
        Intent privacy = waitForStart(login, PrivacyAgreeActivity.class);
        assertTrue(privacy.getStringExtra("html").contains("隐私政策"));
        PrivacyAgreeActivity page = Robolectric.buildActivity(PrivacyAgreeActivity.class, privacy).setup().get();
        page.findViewById(R.id.tv_agree).performClick();
        // Agreeing to the privacy page returns to login, which stays open.
        shadowOf(login).receiveResult(privacy, shadowOf(page).getResultCode(), null);
        assertFalse(login.isFinishing());

        click(R.id.tv_policy);
        Intent policy = waitForStart(login, PolicyAgreeActivity.class);
        // The policy page is started for a result with request code 1000.
        assertEquals(1000, shadowOf(login).getNextStartedActivityForResult().requestCode);
        Activity policyPage = Robolectric.buildActivity(PolicyAgreeActivity.class, policy).setup().get();
        assertEquals("用户条款", ((TextView) policyPage.findViewById(R.id.id_title_tv)).getText().toString());
        // Rejecting the terms closes the policy page, and passing its result back makes login
        // finish too.
        policyPage.findViewById(R.id.tv_reject).performClick();
        assertTrue(policyPage.isFinishing());
        shadowOf(login).receiveResult(policy, shadowOf(policyPage).getResultCode(), null);
        assertTrue(login.isFinishing());
    }
}
