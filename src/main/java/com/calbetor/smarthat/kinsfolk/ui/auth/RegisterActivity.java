/*
 * Registration form with phone, name, password and confirmation fields, checked when the
 * id_login_btn button is tapped. A tap shows a waiting message, then runs the checks in a fixed
 * order that stops at the first failure and shows that failure's message through showInfo. All
 * four fields are read from UIEditText as plain text at the moment of the tap.
 */
package com.calbetor.smarthat.kinsfolk.ui.auth;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIEditText;

/**
 * description: 注册界面
 */

public class RegisterActivity extends BaseTitleBarActivity implements View.OnClickListener{

    private UIEditText mPhoneEt,mPwdEt,mPwd2Et,mNickEt;

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        // The title is set after the base title bar is set up, so it replaces whatever title the
        // base set.
        setTitle("注册");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mPhoneEt = (UIEditText)findViewById(R.id.id_phone_et);
        mNickEt = (UIEditText)findViewById(R.id.id_nick_et);
        mPwdEt = (UIEditText)findViewById(R.id.id_pwd_et);
        mPwd2Et = (UIEditText)findViewById(R.id.id_pwd_again_et);
        findViewById(R.id.id_login_btn).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_login_btn:
                registerClick();
                break;
        }
    }

    /**
     * The field values are passed as raw text with no trimming.
     */
    private void registerClick(){
        showWating("正在注册...");
        preRegister(mPhoneEt.getText().toString(),mNickEt.getText().toString(),mPwdEt.getText().toString(),mPwd2Et.getText().toString());
    }

    /**
     * Order: empty phone, phone format, empty name, empty password, empty confirmation, then
     * equality; for example, passwords "abc" and "abd" pass every emptiness check and fail only at
     * the final comparison, returning false.
     */
    private boolean preRegister(String phone,String name,String pwd,String pwdAgain){
        if (StringUtils.isEmpty(phone)){
            showInfo("请输入手机号");
            return false;
        }
        if (!RegexUtils.isMobileSimple(phone)){
            showInfo("请输入正确的手机号");
            return false;
        }

        if (StringUtils.isEmpty(name)){
            showInfo("请输入姓名");
            return false;
        }

        if (StringUtils.isEmpty(pwd)){
            showInfo("请输入密码");
            return false;
        }

        if (StringUtils.isEmpty(pwdAgain)){
            showInfo("请输入确认密码");
            return false;
        }

        //判断两次密码
        if (!pwd.equals(pwdAgain)){
            // The comparison is case-sensitive and exact, since String.equals is used.
            showInfo("两次密码不一致,请重新输入");
            return false;
        }
        return true;
    }
}
