/*
 * Handles phone-and-password sign-in and asks for the runtime permissions the device features
 * need. initView binds the fields and buttons and calls requestPerm at once. login validates input
 * through preLogin and posts the credentials to ConstantUrl.AUTH_LOGIN. On a successful reply it
 * stores the result and opens either a device-binding screen or MainActivity. The permission
 * callbacks pass results to EasyPermissions; for permanently denied permissions they send the user
 * to system settings and report the outcome on return.
 */
package com.calbetor.smarthat.kinsfolk.ui.auth;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseUIActivity;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIEditText;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.LoginRespBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.Constant;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseUIActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private UIEditText mPhoneEt;

    private UIEditText mPwdEt;
    private static final int RC_PERM = 123;//权限请求码
    /**
     * hasPermissions reports true only when all six are held. If any one is missing, requestPerm
     * asks for this whole list.
     */
    private final String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mPhoneEt = findViewById(R.id.id_phone_et);
        mPwdEt = findViewById(R.id.id_pwd_et);
        // Masks the typed password whatever the layout specifies.
        mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        TextView mRegisterTv = findViewById(R.id.id_register_tv);
        mRegisterTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下滑线
        mRegisterTv.setOnClickListener(this);

        findViewById(R.id.id_forget_tv).setOnClickListener(this);
        findViewById(R.id.id_login_btn).setOnClickListener(this);

        mPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key submits. Returning false for other actions leaves them to the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // Runs on every creation, so the permission prompt appears as soon as the screen opens if
        // anything is still missing.
        requestPerm();
    }

    private void login() {
        KeyboardUtils.hideSoftInput(mPwdEt);
        String phone = mPhoneEt.getText().toString();
        String pwd = mPwdEt.getText().toString();

        boolean isCanDo = preLogin(phone, pwd);

        // A failed check has already shown its own message in preLogin, so nothing more is done.
        if (!isCanDo) {
            return;
        }

        showWating("正在登陆");

        Map<String, Object> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", pwd);

        // Both callbacks close the waiting dialog opened above, so it is dismissed on success and
        // on failure alike.
        HttpUtil.post(LoginActivity.this, ConstantUrl.AUTH_LOGIN, params, new ZHHttpCallBack<BaseRespBean<LoginRespBean>>() {

            @Override
            public void onSuccess(int statusCode, String errorMsg, BaseRespBean<LoginRespBean> resultBean) {

                showLogE(resultBean);
                closeDialog();
                if (resultBean.isSuccess()) {
                    //存用户信息
                    UserInfoUtil.saveLoginResult(resultBean.getData());
                    // Without a bound device, the next screen depends on Constant.type_bind:
                    // TYPE_BIND_BLUETOOTH opens BindDeviceActivity, and any other value opens
                    // BindDeviceScanActivity.
                    if (!DeviceInfoUtil.hasBindDevice()) {
                        if (Constant.type_bind == Constant.TYPE_BIND.TYPE_BIND_BLUETOOTH)
                            //手机需要蓝牙配对
                            goToActivity(BindDeviceActivity.class);
                        else
                            //手机扫码绑定
                            goToActivity(BindDeviceScanActivity.class);
                    } else {
                        goToActivity(MainActivity.class);
                    }

                    // Finishing after navigation keeps Back from returning to the login form.
                    finish();
                } else {
                    // A reply that arrives but is not marked successful shows the server's
                    // description and leaves the form filled in for another try.
                    showError(resultBean.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorMsg, BaseRespBean<LoginRespBean> resultBean) {

                // Transport or parsing failures show errorMsg, and the user stays on this screen.
                showLogE(errorMsg);
                closeDialog();
                showError(errorMsg);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown. For
     * example, an empty phone reports that the number is required without looking at the password.
     * A well-formed phone with an empty password passes the first two checks and fails the third.
     */
    private boolean preLogin(String phone, String pwd) {

        if (StringUtils.isEmpty(phone)) {
            showInfo("手机号不能为空");
            return false;
        }

        if (!RegexUtils.isMobileSimple(phone)) {
            showInfo("请输入正确的手机号");
            return false;
        }

        if (StringUtils.isEmpty(pwd)) {
            showInfo("密码不能为空");
            return false;
        }

        return true;

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.id_login_btn) {
            login();

        } else if (i == R.id.id_register_tv) {
            goToActivity(RegisterActivity.class);

        } else if (i == R.id.id_forget_tv) {

            // The forgot-password link only shows a placeholder toast.
            showToast("敬请期待...");

        }
    }

    /**
     * EasyPermissions calls this method again once every permission for RC_PERM is granted. When
     * all are already held, it only logs.
     */
    @AfterPermissionGranted(RC_PERM)//请求码
    public void requestPerm() {

        if (EasyPermissions.hasPermissions(this, permissions)) {
            //具有权限
            Log.e(TAG, "有权限");
        } else {
            //请求权限
            EasyPermissions.requestPermissions(this, "需要使用蓝牙", RC_PERM, permissions);
        }
    }


    /**
     * Forwarding lets EasyPermissions sort the results and call onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override // 交给EasyPermissions处理
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults
                , this);
    }


    @Override // 成功申请到权限
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Partial grants also arrive here; this only logs the request code and the count.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override // 申请权限失败
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Only permissions denied with "don't ask again" lead to the settings dialog. An ordinary
        // denial just logs, and the prompt appears again the next time requestPerm runs.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //引导用户到设置中去进行设置
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override // 跳转到系统设置权限页面的返回
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen rechecks the whole list and reports with a toast
        // whether all are now granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                showToast("已同意权限");
            } else {
                showToast("没有同意权限");
            }
        }
    }

    private String getHatId(String phone) {
        // Maps three exact phone strings to fixed identifiers and returns an empty string for any
        // other input. Because equals is called on phone, a null argument throws
        // NullPointerException.
        if (phone.equals("13000000001")) {
            return "355287000473946";
        } else if (phone.equals("13000000002")) {
            return "355287000473953";
        } else if (phone.equals("13000000003")) {
            return "355287000473961";
        } else {
            return "";
        }
    }
}
