/*
 * Shows a device's battery level, connection status and heading, and sends ring and vibrate
 * commands over MQTT when the matching rows are tapped. The host pushes data in: updatgeBasicInfo
 * takes an Intent carrying "power" and "direction" extras, and updateConnectStatus takes a
 * connected flag and a time text. Both update methods return early until initView has found the
 * views.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;

public class BasicInfoFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_power;
    private TextView tv_connect_status;
    private TextView tv_direction;


    @Override
    public void initView() {
        tv_power = (TextView) findViewById(R.id.tv_power);
        tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
        tv_direction = (TextView) findViewById(R.id.tv_direction);

        findViewById(R.id.ll_ring).setOnClickListener(this);
        findViewById(R.id.ll_virbrate).setOnClickListener(this);
    }

    /**
     * Power is shown as given with "%" added; the direction extra must parse as a float, or
     * parsing throws before the heading is set.
     */
    public void updatgeBasicInfo(Intent intent) {
        if (tv_power == null) {
            return;
        }
        tv_power.setText(intent.getStringExtra("power") + "%");
        float direction = Float.parseFloat(intent.getStringExtra("direction"));
        String directionDesc = "未知";
        showLog("方向 " + direction);
        // The heading is read as degrees clockwise from north; multiples of 45 get a named
        // direction, and other values get the nearer main direction plus an offset, e.g. 60 gives
        // 东偏北 90 - 60 = 30.0° and 200 gives 南偏西 200 - 180 = 20.0°.
        if (direction == 0) {
            directionDesc = "正北";
        } else if (direction > 0 && direction < 45) {
            directionDesc = "北偏东" + direction + "°";
        } else if (direction == 45) {
            directionDesc = "东北";
        } else if (direction > 45 && direction < 90) {
            directionDesc = "东偏北" + (90 - direction) + "°";
        } else if (direction == 90) {
            directionDesc = "正东";
        } else if (direction > 90 && direction < 135) {
            directionDesc = "东偏南" + (direction - 90) + "°";
        } else if (direction == 135) {
            directionDesc = "东南";
        } else if (direction > 135 && direction < 180) {
            directionDesc = "南偏东" + (180 - direction) + "°";
        } else if (direction == 180) {
            directionDesc = "正南";
        } else if (direction > 180 && direction < 225) {
            directionDesc = "南偏西" + (direction - 180) + "°";
        } else if (direction == 225) {
            directionDesc = "西南";
        } else if (direction > 225 && direction < 270) {
            directionDesc = "西偏南" + (270 - direction) + "°";
        } else if (direction == 270) {
            directionDesc = "正西";
        } else if (direction > 270 && direction < 315) {
            directionDesc = "西偏北" + (direction - 270) + "°";
        } else if (direction == 315) {
            directionDesc = "西北";
        } else if (direction > 315 && direction < 360) {
            directionDesc = "北偏西" + (360 - direction) + "°";
        }
        // Values below 0, from 360 up, or NaN match no branch and show 未知.
        tv_direction.setText(directionDesc);
    }

    public void updateConnectStatus(boolean connected, String timeDesc) {
        if (tv_connect_status == null) {
            return;
        }
        // A disconnected device shows its time text in red, a connected one in gray blue.
        if (!connected) {
            tv_connect_status.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_connect_status.setTextColor(getResources().getColor(R.color.gray_blue));
        }
        tv_connect_status.setText(timeDesc);

        //连接状态更新时,方向和电量重置为未知
        tv_direction.setText("未知");
        tv_power.setText("未知");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_basic;
    }

    @Override
    public void onClick(View v) {
        // The ids come from the two rows that initView gave this listener.
        switch (v.getId()) {

            //发送响铃指令
            case R.id.ll_ring:
                MqttMsgPublishUtil.sendRingActor();
                break;

            //发送震动指令
            case R.id.ll_virbrate:
                MqttMsgPublishUtil.sendVibrateActor();
                break;
        }
    }
}
