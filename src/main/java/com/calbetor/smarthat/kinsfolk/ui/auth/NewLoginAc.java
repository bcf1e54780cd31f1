/*
 * Drives the phone-number login screen: the user requests an SMS code, enters it and logs in, and
 * two links open the policy and privacy texts. Tapping send checks the phone, calls the send-code
 * endpoint and, on success, starts a 60-second countdown that blocks resending. Tapping login
 * first makes sure every listed runtime permission is held, then checks both fields and calls the
 * login endpoint. A successful login stores the phone, the code and the server result through
 * UserInfoUtil, then replaces this screen with MainActivity. The agreement screens are opened for
 * result with request code 1000, and any result other than RESULT_OK closes this screen.
 */
package com.calbetor.smarthat.kinsfolk.ui.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseUIActivity;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIEditText;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.ContentBean;
import com.calbetor.smarthat.kinsfolk.model.bean.LoginRespBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * description: 新登录验证界面
 */

public class NewLoginAc extends BaseUIActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks,CompoundButton.OnCheckedChangeListener {

    private static final int RC_PERM = 123;
    private TextView tv_login, tv_send_code,tv_code_resend,tv_code_error;
    /**
     * Holds the running resend countdown; it is replaced on each successful send and cancelled in
     * onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * hasPermissions checks this whole array, so a single permission that is not granted keeps
     * login from going ahead.
     */
    private final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private UIEditText et_phone,et_code;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        et_phone = (UIEditText)findViewById(R.id.et_phone);
        et_code = (UIEditText)findViewById(R.id.et_code);
        tv_send_code = (TextView)findViewById(R.id.tv_send_code);
        tv_code_error = (TextView)findViewById(R.id.tv_code_error);
        tv_code_resend = (TextView)findViewById(R.id.tv_code_resend);
        tv_login = (TextView)findViewById(R.id.tv_login);

        tv_send_code.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        // The number passed here selects the server content and, in requestContent's switch, which
        // agreement screen opens: 1 opens PolicyAgreeActivity and 6 opens PrivacyAgreeActivity.
        findViewById(R.id.tv_policy).setOnClickListener(v -> requestContent(1));
        findViewById(R.id.tv_privacy).setOnClickListener(v -> requestContent(6));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
        // changing this activity's views after it is destroyed.
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Login passes through the permission gate first; field checks and the request
                // itself happen inside requestPerm.
                requestPerm();
                break;
            case R.id.tv_send_code:
                // A send happens only for a non-empty phone that matches
                // RegexUtils.isMobileSimple; the check shows its own toast when it fails.
                if (hasPhoneInputed()){
                    requestSendCode();
                }
                break;
        }
    }


    /**
     * Checks the phone first and the code second, stopping at the first failure, so with a bad
     * phone the code error label keeps its previous state.
     */
    private boolean checkParams(){
        if (!hasPhoneInputed()){
            return false;
        }
        if (!hasCodeInputed()){
            return false;
        }
        return true;
    }

    /**
     * 是否已经输入过手机号
     */
    private boolean hasPhoneInputed(){
        String phone = et_phone.getText().toString();
        if (StringUtils.isEmpty(phone)){
            showToast("请输入手机号");
            return false;
        }
        // The empty check runs first, so a blank field gets the missing-number message rather than
        // the format message.
        if (!RegexUtils.isMobileSimple(phone)){
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 是否已经输验证码
     */
    private boolean hasCodeInputed(){
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(code)){
            showToast("请输入验证码");
            // Only this check shows the error label, and it hides the label again once a non-empty
            // code passes; any non-empty text passes, with no length or digit check.
            tv_code_error.setVisibility(View.VISIBLE);
            return false;
        }else {
            tv_code_error.setVisibility(View.GONE);
            return true;
        }
    }

    private void requestContent(final int type){

        showWating("正在加载中...");
        // Builds, for example, REQUEST_CONTENT followed by "?type=6" for the privacy link.
        String url = String.format("%s?type=%d",ConstantUrl.REQUEST_CONTENT,type);
        Log.d("dev_user01","请求内容链接是:" + url);
        showLogD("请求内容链接是 " + url);
        HttpUtil.getRaw(getContext(), null,url, new ZHHttpCallBack<BaseRespBean<ContentBean>>() {
            @Override
            public void onSuccess(int statusCode, String msg, BaseRespBean<ContentBean> bean) {
                closeDialog();
                // A successful response without data closes the dialog and shows nothing.
                if (bean.isSuccess()){
                    if (bean.hasData()){
                        ContentBean data = bean.getData();
                        String link = data.getLink();
                        Log.d("dev_user01","请求内容链接是 222:" + link);
                        String content = data.getContent();
                        Log.d("dev_user01","请求内容链接是 333:" + content);
                        // Nothing opens only when both link and content are empty; otherwise a
                        // non-empty link wins over content, so an empty link with content present
                        // opens the HTML variant.
                        if (StringUtils.isEmpty(link) && StringUtils.isEmpty(content)){
                            showToast("暂无数据");
                        }else {
                            switch (type){
                                case 1:
                                    if (StringUtils.isEmpty(link)){
                                        PolicyAgreeActivity.showHtml(NewLoginAc.this,content,data.getTitle(type));
                                    }else {
                                        PolicyAgreeActivity.showUrl(NewLoginAc.this,link,data.getTitle(type));
                                    }
                                    break;
                                case 6:
                                    if (StringUtils.isEmpty(link)){
                                        PrivacyAgreeActivity.showHtml(NewLoginAc.this,content,data.getTitle(type));
                                    }else {
                                        PrivacyAgreeActivity.showUrl(NewLoginAc.this,link,data.getTitle(type));
                                    }
                                    break;
                            }
                        }
                    }
                }else {
                    showError(bean.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg, BaseRespBean<ContentBean> bean) {
                dealWithError(statusCode, throwable, msg, bean);
            }
        });
    }

    /**
     * 请求发送验证码
     */
    private void requestSendCode(){
        showWating("正在发送验证码");
        // A single timestamp value is both sent and signed, so both uses must come from this one
        // read.
        long timestamp = System.currentTimeMillis();
        String phone = et_phone.getText().toString();
        Map<String, Object> data = new HashMap<>();
        data.put("timestamp", String.valueOf(timestamp));
        data.put("phone", phone);
        // The signature is the MD5 hex of "login_code" + timestamp + phone + a fixed suffix; for
        // example, timestamp 1000 and phone 13800000000 sign "login_code100013800000000" followed
        // by the suffix.
        data.put("signstr", EncryptUtils.encryptMD5ToString("login_code" + timestamp + phone + "YOUR_SIGN_SECRET"));
        data.put("phone", phone);
        data.put("timestamp", String.valueOf(timestamp));
        HttpUtil.get(this, ConstantUrl.SEND_CODE, data, new ZHHttpCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(int statusCode, String msg, BaseRespBean bean) {
                closeDialog();
                if (bean.isSuccess()){
                    showToast("验证码已发送，请留意");
                    onCodeSended();
                }else {
                    showError(bean.getDesc());
                    // When a send is rejected, the resend label is hidden and the send button is
                    // enabled again, so the user can retry at once.
                    tv_code_resend.setVisibility(View.GONE);
                    tv_send_code.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg, BaseRespBean bean) {
                dealWithError(statusCode, throwable, msg, bean);
            }
        });
    }

    private void onCodeSended(){
        // Runs 60,000 ms in total with a 1,000 ms interval; CountDownTimer calls onTick at the
        // start and about once a second after that, then calls onFinish when the full period ends.
        mCountDownTimer = new CountDownTimer(60*1000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                tv_code_resend.setVisibility(View.VISIBLE);
                // The send button stays disabled from the first tick until onFinish enables it
                // again.
                tv_send_code.setEnabled(false);
                // Integer division truncates, so 59,400 ms remaining shows "59s后重发".
                tv_code_resend.setText(millisUntilFinished / 1000 + "s后重发");
            }

            @Override
            public void onFinish() {
                tv_code_resend.setVisibility(View.GONE);
                tv_send_code.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 请求登录
     */
    private void requestLogin(){
        // Captured as finals so the callback stores exactly the phone and code that were signed
        // and sent, even if the fields are edited while the request runs.
        final String phone = et_phone.getText().toString();
        final String code = et_code.getText().toString();
        showWating("正在登录中");
        long timestamp = System.currentTimeMillis();
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("phone", phone);
        data.put("timestamp", String.valueOf(timestamp));
        // Unlike the send-code signature, the trailing part comes from HttpUtil.generateSessionKey
        // over the same timestamp and the entered code, and the MD5 hex is lowercased.
        data.put("signstr", EncryptUtils.encryptMD5ToString("login" + timestamp + phone + HttpUtil.generateSessionKey(timestamp, code)).toLowerCase());

        HttpUtil.get(this, ConstantUrl.AUTH_LOGIN, data, new ZHHttpCallBack<BaseRespBean<LoginRespBean>>() {
            @Override
            public void onSuccess(int statusCode, String msg, BaseRespBean<LoginRespBean> bean) {
                closeDialog();
                if (bean.isSuccess()){
                    // Stored before leaving the screen; the finish() that follows removes this
                    // login screen from the back stack.
                    UserInfoUtil.saveUserLoginPhone(phone);
                    UserInfoUtil.saveUserLoginCode(code);
                    UserInfoUtil.saveLoginResult(bean.getData());
                    goToActivity(MainActivity.class);
                    finish();
                }else {
                    showError(bean.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg, BaseRespBean<LoginRespBean> bean) {
                dealWithError(statusCode, throwable, msg, bean);
            }
        });
    }

    private void requestTRTCSign(){
    }

    /**
     * 请求权限
     */
    @AfterPermissionGranted(RC_PERM)
    public void requestPerm() {
        // Runs on the tap and, through @AfterPermissionGranted, again once EasyPermissions reports
        // every permission granted, so a first-time grant still goes on to the checks and login.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Log.e(TAG, "有权限");
            if (checkParams()){
                requestLogin();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "需要使用蓝牙", RC_PERM, permissions);
        }
    }

    /**
     * 授权结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is needed for EasyPermissions to call onPermissionsGranted or
        // onPermissionsDenied and to re-run the annotated requestPerm.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs; going on to login is left to the annotated requestPerm.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Once a permission is permanently denied, the system prompt can no longer appear, so the
        // user is sent to the app settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings only reports the permission state with a toast; the user must
        // tap login again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                showToast("已同意权限");
            } else {
                showToast("没有同意权限");
            }
        }

        // 1000 is the request code both agreement screens use; any result other than RESULT_OK,
        // including a back press, closes this screen.
        if (requestCode == 1000){
            if (resultCode != RESULT_OK){
                finish();
            }
        }
    }

    /**
     * 是否选中了协议
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}
