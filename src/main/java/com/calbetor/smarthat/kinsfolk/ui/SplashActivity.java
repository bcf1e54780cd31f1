/*
 * Decides where the app starts. If the privacy agreement was accepted earlier, a runnable posted
 * on mHandler waits SPLASH_DELAY (2000 ms). It then routes logged-in users to MainActivity and
 * everyone else to NewLoginAc, and finishes. Otherwise a PolicyPrivacyConfirmDialog is shown.
 * Declining closes the dialog and the activity. Accepting records the agreement through
 * PolicyPrivacyAgreeUtils and routes the same way at once, without the delay.
 */
package com.calbetor.smarthat.kinsfolk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseUIActivity;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.utils.PolicyPrivacyAgreeUtils;
import com.calbetor.smarthat.kinsfolk.widget.PolicyPrivacyConfirmDialog;

/**
 * 启动页面
 */
public class SplashActivity extends BaseUIActivity {

    private final int SPLASH_DELAY = 2 * 1000;
    PolicyPrivacyConfirmDialog dialog;
    /**
     * Created during construction on the main thread, so it is bound to the main looper and the
     * delayed routing runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        if (PolicyPrivacyAgreeUtils.hasAgreed(this)) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    /**
                     * 根据是否已经登陆，跳转到相对应的页面
                     */
                    if (UserInfoUtil.hasLogin()) {
                        if (DeviceInfoUtil.hasBindDevice()) {
                            goToActivity(MainActivity.class);
                        } else {
                            goToActivity(MainActivity.class);
                        }
                    } else {
                        goToActivity(NewLoginAc.class);
                    }
                    // Finishing removes the splash from the back stack, so pressing Back on the
                    // next screen does not return here.
                    finish();
                }
            }, SPLASH_DELAY);
        } else {
            dialog =  new PolicyPrivacyConfirmDialog(SplashActivity.this);
            dialog.setNoClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener's parameter named dialog hides the field, so the field is
                    // reached through SplashActivity.this.
                    SplashActivity.this.dialog.dismiss();
                    SplashActivity.this.finish();
                }
            });

            dialog.setYesClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                         SplashActivity.this.dialog.dismiss();
                    // The flag is saved before navigating, so the next launch skips the dialog and
                    // takes the delayed path instead.
                    PolicyPrivacyAgreeUtils.setAgreed(SplashActivity.this, true);
                    if (UserInfoUtil.hasLogin()) {
                        if (DeviceInfoUtil.hasBindDevice()) {
                            goToActivity(MainActivity.class);
                        } else {
                            goToActivity(MainActivity.class);
                        }
                    } else {
                        goToActivity(NewLoginAc.class);
                    }
                    SplashActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen within the delay cancels the routing.
        mHandler.removeCallbacksAndMessages(null);
    }
}
