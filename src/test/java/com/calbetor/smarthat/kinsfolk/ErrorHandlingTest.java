/*
 * Checks how an expired session and failed requests reach the user. In the first test, the expired
 * server sessions make MainActivity's requests produce a re-login dialog. Its positive button
 * clears the login and the hat and starts NewLoginAc as a new, cleared task. The second test sends
 * HttpUtil.get requests through a callback that routes refusals and failures to
 * BaseActivity.dealWithError. It checks the toast for an unknown action, an empty URL, null and
 * empty parameters, an unreachable port and an HTML body.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calbetor.smarthat.kinsfolk.common.base.BaseActivity;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J15 expired login and errors. */
public class ErrorHandlingTest extends AppTest {

    @Test
    public void anExpiredLoginAsksToLogInAgainAndClearsUserAndHat() {
        signIn("13700000004");
        DeviceInfoUtil.saveHatId("355287000473946");
        // Expiring the sessions after sign-in makes the main screen's first signed request come
        // back as expired.
        server().expireSessions();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog relogin = waitForDialog("当前登陆信息已过期，请重新登录");
        clickButton(relogin, DialogInterface.BUTTON_POSITIVE);

        assertFalse(UserInfoUtil.hasLogin());
        assertFalse(DeviceInfoUtil.hasBindDevice());
        Intent login = waitForStart(main, NewLoginAc.class);
        // Both flags together make the login screen the only activity in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /** A screen's request handled as the screens do: refusals and failures go to dealWithError. */
    private static ZHHttpCallBack<BaseRespBean> screenCallBack(BaseActivity screen) {
        return new ZHHttpCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(int code, String raw, BaseRespBean bean) {
                if (!bean.isSuccess()) {
                    screen.dealWithError(bean);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable, String raw, BaseRespBean bean) {
                screen.dealWithError(code, throwable, raw, bean);
            }
        };
    }

    /**
     * The parameter map carries only the action name, which get needs for a valid request.
     */
    private static Map<String, Object> action(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put(HttpUtil.REQUEST_PARAM_ACTION_NAME, name);
        return params;
    }

    @Test
    public void refusalsShowTheServersTextAndLocalFailuresTheirOwn() throws Exception {
        signIn("13700000005");
        BaseActivity screen = Robolectric.buildActivity(NewLoginAc.class).setup().get();

        // The server refuses the unknown action, and the toast shows the server's own text naming
        // it.
        HttpUtil.get(screen, ConstantUrl.BASE_URL + "/no_such_action", action("no_such_action"), screenCallBack(screen));
        waitForToast("未知的请求 no_such_action");

        // An empty URL fails locally with its own toast before any request is sent.
        HttpUtil.get(screen, "", action("query_bind"), screenCallBack(screen));
        waitForToast("访问连接有误");
        // The cast selects the Map overload of get so that null can be passed as the parameters.
        HttpUtil.get(screen, ConstantUrl.QUERY_BIND_DEVICE, (Map<String, Object>) null, screenCallBack(screen));
        waitForToast("参数不正确");
        // An empty map has no action name, so it fails the same way as null.
        HttpUtil.get(screen, ConstantUrl.QUERY_BIND_DEVICE, new HashMap<>(), screenCallBack(screen));
        waitForToast("参数不正确");
        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // network toast is shown.
        HttpUtil.get(screen, "http://127.0.0.1:1/smarthat/query_bind", action("query_bind"), screenCallBack(screen));
        waitForToast("当前网络不稳定，请稍后再试");

        // The HTML body is not a JSON answer, and the toast shows it verbatim; the expected text
        // is the same file read from disk.
        HttpUtil.get(screen, "http://127.0.0.1:18080/files/about.html", action("about"), screenCallBack(screen));
        waitForToast(new String(Files.readAllBytes(Paths.get("stubs/server/files/about.html")), StandardCharsets.UTF_8));
    }
}
