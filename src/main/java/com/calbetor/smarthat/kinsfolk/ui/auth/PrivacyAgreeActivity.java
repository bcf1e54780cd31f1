/*
 * Shows the privacy text, either as HTML or from a URL through WebViewActivity, with agree and
 * reject buttons, and returns the choice to its launcher. It shares the policy screen's layout.
 * Both launchers use request code 1000, so NewLoginAc handles its result the same way: only agree
 * gives RESULT_OK.
 */
package com.calbetor.smarthat.kinsfolk.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.R;

/**
 * description: 带有（同意、拒绝）行为的webview
 */

public class PrivacyAgreeActivity extends WebViewActivity implements View.OnClickListener{

    private View ll_action;
    private TextView tv_agree,tv_reject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_policy_agree must provide tv_agree and tv_reject here too, otherwise
        // setOnClickListener is called on null and throws.
        ll_action = findViewById(R.id.ll_action);
        tv_agree = (TextView)findViewById(R.id.tv_agree);
        tv_reject = (TextView)findViewById(R.id.tv_reject);

        tv_agree.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
    }

    @Override
    public void onBackPressedSupport() {
        // Pure delegation; backing out leaves the default canceled result, which closes
        // NewLoginAc.
        super.onBackPressedSupport();
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
    }

    public static void showHtml(Activity context, String html,String title) {
        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        context.startActivityForResult(intent,1000);
    }

    /**
     * Only the url extra is set, so the inherited initView loads the page from this address rather
     * than from HTML.
     */
    public static void showUrl(Activity context, String url,String title) {
        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivityForResult(intent,1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_policy_agree;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_agree://同意
                // Setting the result before finish lets RESULT_OK reach the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_reject://拒绝
                finish();
                setResult(RESULT_CANCELED);
                break;
        }
    }
}
