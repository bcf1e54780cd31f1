/*
 * Video screen fragment that keeps the base title-bar setup unchanged and supplies fragment_video
 * as its layout id.
 */
package com.calbetor.smarthat.kinsfolk.ui.video;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarFragment;

public class VideoFragment extends BaseTitleBarFragment {

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }
}
