/*
 * Settings screen on the title-bar base activity, supplying 0 as its layout id.
 */
package com.calbetor.smarthat.kinsfolk.ui.mine;

import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;

public class SettingActivity extends BaseTitleBarActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }
}
