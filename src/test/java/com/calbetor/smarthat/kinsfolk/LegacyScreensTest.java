/*
 * Drives the older login, register and instructions screens through Robolectric by typing into
 * fields and reading the toast that each button click produces. The checks follow the order in
 * which each screen validates its fields, so filling one field moves the failure to the next rule.
 * The one test that needs a network answer calls server() first and waits for its toast instead of
 * reading it right away.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calbetor.smarthat.kinsfolk.ui.InstructionsActivity;
import com.calbetor.smarthat.kinsfolk.ui.auth.LoginActivity;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.auth.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21 legacy screens, started by intent. */
public class LegacyScreensTest extends AppTest {

    /**
     * The click runs synchronously, so the toast it triggers is already the latest one when read.
     */
    private static String clickAndRead(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void loginScreenChecksItsFields() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("手机号不能为空", clickAndRead(login, R.id.id_login_btn));
        // Seven digits: the field is no longer empty but too short, so the phone format check
        // fires next.
        type(login, R.id.id_phone_et, "1390000");
        assertEquals("请输入正确的手机号", clickAndRead(login, R.id.id_login_btn));
        // An eleven-digit number passes the format check, leaving the empty password as the next
        // failure.
        type(login, R.id.id_phone_et, "13900000006");
        assertEquals("密码不能为空", clickAndRead(login, R.id.id_login_btn));
    }

    @Test
    public void loginWithPhoneAndPasswordShowsTheServersAnswer() {
        // The login request goes to the stub server, so the reply comes later and the toast is
        // awaited.
        server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.id_phone_et, "13812345678");
        type(login, R.id.id_pwd_et, "secret1");
        login.findViewById(R.id.id_login_btn).performClick();
        waitForToast("验证码错误，请重新输入");
    }

    @Test
    public void registerButtonReachesItsChecks() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("请输入手机号", clickAndRead(register, R.id.id_login_btn));
        type(register, R.id.id_phone_et, "13900000007");
        assertEquals("请输入姓名", clickAndRead(register, R.id.id_login_btn));
        type(register, R.id.id_nick_et, "家人");
        type(register, R.id.id_pwd_et, "secret");
        assertEquals("请输入确认密码", clickAndRead(register, R.id.id_login_btn));
        // The trailing space makes the confirmation differ from "secret", which triggers the
        // mismatch message.
        type(register, R.id.id_pwd_again_et, "secret ");
        assertEquals("两次密码不一致,请重新输入", clickAndRead(register, R.id.id_login_btn));
    }

    @Test
    public void agreeingEnablesNextWhichOpensTheLogin() {
        Activity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        // Next stays disabled until the agree box is ticked; ticking it enables Next, and clicking
        // Next opens NewLoginAc.
        assertFalse(instructions.findViewById(R.id.tv_next).isEnabled());
        ((CheckBox) instructions.findViewById(R.id.cb_agree)).setChecked(true);
        assertTrue(instructions.findViewById(R.id.tv_next).isEnabled());
        instructions.findViewById(R.id.tv_next).performClick();
        waitForStart(instructions, NewLoginAc.class);
    }
}
