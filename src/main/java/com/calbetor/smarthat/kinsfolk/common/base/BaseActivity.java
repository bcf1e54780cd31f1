/*
 * Base activity that locks pages to portrait, reports resume and pause to the MobclickAgent
 * analytics agent, and sends every logging, toast and dialog call to one lazily created
 * BaseUIDaoImpl. Network failures enter through the four-argument dealWithError, which parses the
 * raw response into a BaseRespBean when no bean is given and then hands it to the single-bean
 * overload. Code 1 there opens a single relogin dialog that clears stored user and device data and
 * restarts the login page in a new task. Touch dispatch hides the soft keyboard when a press lands
 * outside the focused EditText.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity implements BaseUIDao {

    /**
     * Holds the runtime subclass's simple name, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Created on first use by getBaseUIDao; every show and close method below goes through this
     * one instance.
     */
    private BaseUIDaoImpl mBaseUIDao;
    /**
     * Kept so that repeated code-1 responses reuse one dialog instead of stacking several.
     */
    private AlertDialog mRelogincDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Asks the helper to close its dialog before super.onPause, so a dialog opened through it
        // is dismissed whenever the page leaves the foreground.
        closeDialog();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Creates the helper on the first call, with a second null check inside a lock on the class,
     * and returns the same instance on every later call for this activity.
     */
    public BaseUIDaoImpl getBaseUIDao() {
        if (mBaseUIDao == null) {
            synchronized (BaseActivity.class) {
                if (mBaseUIDao == null) {
                    mBaseUIDao = new BaseUIDaoImpl(this);
                }
            }
        }
        return mBaseUIDao;
    }

    protected void goToActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    protected void finishWithDelay(long delay) {
        finishWithDelay(delay, false);
    }

    /**
     * Posts finish on a Handler bound to the calling thread's looper after delay milliseconds;
     * with setResult true the caller receives RESULT_OK first. Example: finishWithDelay(1500,
     * true) sets RESULT_OK and closes the page 1.5 s later.
     */
    protected void finishWithDelay(long delay, boolean setResult) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (setResult) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }, delay);
    }

    @Override
    public void showLogD(Object content) {
        getBaseUIDao().showLogD(content);
    }

    @Override
    public void showLogE(Object content) {
        getBaseUIDao().showLogE(content);
    }

    @Override
    public void showToast(String text) {
        getBaseUIDao().showToast(text);
    }

    @Override
    public void showToast(String text, long duration) {
        getBaseUIDao().showToast(text, duration);
    }

    @Override
    public void showWating(String text) {
        getBaseUIDao().showWating(text);
    }

    @Override
    public void showWating(String text, boolean keepShow) {
        getBaseUIDao().showWating(text, keepShow);
    }

    @Override
    public void showInfo(String text) {
        getBaseUIDao().showInfo(text);
    }

    @Override
    public void showInfo(String text, long duration) {
        getBaseUIDao().showInfo(text, duration);
    }

    @Override
    public void showSucceed(String text) {
        getBaseUIDao().showSucceed(text);
    }

    @Override
    public void showSucceed(String text, long duration) {
        getBaseUIDao().showSucceed(text, duration);
    }

    @Override
    public void showError(String text) {
        getBaseUIDao().showError(text);
    }

    @Override
    public void closeDialog() {
        getBaseUIDao().closeDialog();
    }

    /**
     * 处理BEAN逻辑错误
     *
     * @param bean
     */
    public void dealWithError(BaseRespBean bean) {
        // A null bean is treated as a network failure and shows the generic unstable-network
        // message.
        if (bean == null) {
            showError("当前网络不稳定，请稍后再试");
            return;
        }

        // Code 1 means the login has expired. The dialog is built once and shown again only if it
        // is not already visible. Any other code shows the server's desc text.
        if (bean.getCode() == 1) {
            // token过期
            if (mRelogincDialog == null) {
                // Not cancelable, so the only way out is the confirm button, which wipes saved
                // user and device info and opens the login page.
                mRelogincDialog = new AlertDialog.Builder(getContext())
                        .setTitle("温馨提示")
                        .setMessage("当前登陆信息已过期，请重新登录")
                        .setCancelable(false)
                        .setPositiveButton("确定", (dialog, which) -> {
                            UserInfoUtil.clear();
                            DeviceInfoUtil.clear();
                            Intent logincIntent = new Intent(BaseActivity.this, NewLoginAc.class);
                            // NEW_TASK with CLEAR_TASK removes every activity of the current task,
                            // so back cannot return to logged-in pages; from=1 is passed to the
                            // login page.
                            logincIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            logincIntent.putExtra("from", 1);
                            startActivity(logincIntent);
                        })
                        .create();
            }

            // The isShowing check keeps show from being called again when several requests fail
            // together.
            if (!mRelogincDialog.isShowing()) {
                mRelogincDialog.show();
            }
        } else {
            showError(bean.getDesc());
        }
    }

    /**
     * 处理异常
     *
     * @param statusCode    状态码
     * @param error
     * @param respStr       返回内容的字符串
     * @param respLoginBean 返回的BEAN实体类，为空时，再进行字符串的解析
     */
    public void dealWithError(int statusCode, Throwable error,
                              String respStr, BaseRespBean respLoginBean) {

        // Status 200 means the transport succeeded but the body carries a logic error. A bean that
        // is already parsed goes straight to the bean overload; otherwise respStr is parsed here.
        // Example: status 200, a null bean and JSON text whose code is 1 end in the relogin
        // dialog.
        if (statusCode == 200) {
            if (respLoginBean != null) {
                dealWithError(respLoginBean);
                return;
            }

            // 错误字符串是个json，则按照格式化
            BaseRespBean bean = null;
            try {
                // Gson's syntax errors extend JsonParseException, so malformed text is caught and
                // logged here instead of crashing.
                bean = new Gson().fromJson(respStr, BaseRespBean.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // fromJson returns null for a null or empty respStr, and plain text or malformed JSON
            // leaves bean null too: the raw string is then shown.
            if (bean != null) {
                dealWithError(bean);
            } else {
                // 不能解析，直接将错误字符串显示出来
                showError(respStr);
            }
        } else {
            // HttpUtil's two local codes have their own text. Every other code, including other HTTP
            // statuses, shows the generic network message.
            switch (statusCode) {

                case HttpUtil.ERROR_CODE_BAD_URL:
                    // 访问连接有误
                    showError("访问连接有误");
                    break;
                case HttpUtil.ERROR_CODE_BAD_PARAMS:
                    // 参数不正确
                    showError("参数不正确");
                    break;
                default:
                    // 其他错误都显示为不稳定
                    showError("当前网络不稳定，请稍后再试");
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden if the focused view is an EditText and the press
        // falls outside its bounds; the press still goes on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {

                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    // view is non-null here because isShouldHideInput returns false for null.
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Returns true only for an EditText whose window rectangle does not strictly contain the touch
     * point, so a touch exactly on an edge counts as outside. Example: an EditText at (100,200)
     * sized 300x80 spans x 100 to 400 and y 200 to 280; a touch at (50,250) returns true and hides
     * the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, which the helper and the relogin dialog builder use as
        // their Context.
        return this;
    }
}
