/*
 * Shows the user agreement screen. A checkbox controls whether the next button is enabled, and
 * tapping next opens NewLoginAc. initView wires both views to this activity, which acts as their
 * listener.
 */
package com.calbetor.smarthat.kinsfolk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;

/**
 * 使用协议
 */
public class InstructionsActivity extends BaseTitleBarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox cb_agree;
    private TextView tv_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instructions;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        cb_agree = findViewById(R.id.cb_agree);
        tv_next = findViewById(R.id.tv_next);

        cb_agree.setOnCheckedChangeListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        setTitle("用户协议");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // From the first check change onward, the button's enabled state follows the checkbox;
        // before any change it has whatever state the layout gives it.
        tv_next.setEnabled(isChecked);
    }

    @Override
    public void onClick(View v) {
        // Only tv_next is registered for clicks, so no view id check is needed.
        goToActivity(NewLoginAc.class);
    }
}
