/*
 * Shows the details of the currently bound hat and lets the user rename it, change its avatar,
 * make it ring or vibrate, and unbind it. Live status, battery, location and direction come from
 * MQTT events delivered by EventBus while the screen is resumed. The first event, if any, is
 * replayed from DeviceFragment2 in initView. The rename flow keeps mEditStatus current:
 * afterTextChanged compares the text with the stored name, and the save request's callbacks mark
 * the change as saved or unsaved. onLeftClick reads that flag when leaving, either asking for
 * confirmation or returning RESULT_OK.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sunfusheng.GlideImageView;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.HatStatus;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.model.event.MqttMsgEvent;
import com.calbetor.smarthat.kinsfolk.ui.mine.SelectDefaultAvatarAc;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailActivity extends BaseTitleBarActivity implements View.OnClickListener, TextWatcher {


    private EditText et_name;
    private GlideImageView iv_hat_avatar;
    private TextView tv_hat_status;

    /**
     * Last status shown for the hat; it starts unknown until a message arrives and is reset to
     * unknown when an event carries no message bean.
     */
    private HatStatus mHatStatus = HatStatus.HAT_STATUS_UNKNOW;

    /**
     * Written by afterTextChanged (0 or 1) and by the update request callbacks (2 on success, 1 on
     * error); onLeftClick reads it to decide whether to warn or report a result.
     */
    private int mEditStatus = 0; //0 -未改变,1 -已改变但未保存, 2-已改变已保存
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    /**
     * Subscribing only between onResume and onPause means MQTT updates are received only while
     * this screen is in the foreground; each register here is paired with the unregister in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called on the main thread by EventBus, and directly from initView, so it may touch views. It
     * chooses one of three cases: no message (status unknown), a message with power level 200
     * (offline), or a normal message that refreshes every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MqttMsgEvent event) {
        Log.d("wanglin", "onMessageEvent 111 :" + event);
        if (event == null || event.getMqttMsgBean() == null) {
            LogUtils.e("recive mqtt is disconnect");
            // A null event or a null bean is treated as a lost connection, and only the status row
            // is changed.
            mHatStatus = HatStatus.HAT_STATUS_UNKNOW;
            tv_hat_status.setText(mHatStatus.getDesc());
        } else {
            // A power level of exactly 200 is handled as the offline case and does not refresh the
            // other rows.
            if (event.getMqttMsgBean() != null && event.getMqttMsgBean().getPowerLevel() != 200) {
                HatStatus newHatStatus = event.getHatStatus();
                updateHatInfo(event.getMqttMsgBean());
                // This must run after updateHatInfo, because that method writes "在线" into the
                // status row and this line replaces it with the event's own status text.
                tv_hat_status.setText(newHatStatus.getDesc());

                if (newHatStatus == mHatStatus) {
                    return;
                }
                mHatStatus = newHatStatus;
            } else {
                mHatStatus = HatStatus.HAT_STATUS_OFFLINE;
                tv_hat_status.setText("已离线");
            }
        }


    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The stored hat id is rewritten for display only. DeviceInfoUtil still returns the raw
        // id, which the unbind and update requests send as sid.
        String hatName = DeviceInfoUtil.getHatName();
        String hatId = DeviceInfoUtil.getHatId();
        try {
            // Ids of length 5 or less are shown unchanged. Any exception while converting is
            // logged, and the id is shown in whatever state it reached.
            if (!StringUtils.isEmpty(hatId) && hatId.length() > 5) {
                String measurementIndicator = hatId.substring(0, 4);
                String upgradeIndication = hatId.substring(hatId.length() - 1);
                String measurement = numToLetter(measurementIndicator);
                String upgrade = numToLetter(upgradeIndication);
                // The first four characters pass through numToLetter, and String.replace
                // substitutes that text wherever it occurs in the id. The next line then rebuilds
                // the id with its converted last character.
                hatId = hatId.replace(measurementIndicator, measurement);
                hatId = hatId.substring(0, hatId.length() - 1) + upgrade;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(hatName);
        iv_hat_avatar = (GlideImageView) findViewById(R.id.iv_hat_avatar);

        int hatAavatar = DeviceInfoUtil.getHatAvatar();
        iv_hat_avatar.setImageResource(hatAavatar);
        // The value TextView of the status row is kept so that onMessageEvent can update it later
        // without looking it up again.
        tv_hat_status = updateItemKeyValue(R.id.ll_hat_status, "设备状态", mHatStatus.getDesc(), 0);
        updateItemKeyValue(R.id.ll_hat_electric, "剩余电量", "未知", 0);
        updateItemKeyValue(R.id.ll_hat_location, "当前位置", "", 0);
        updateItemKeyValue(R.id.ll_hat_navigation_status, "导航状态", "未导航", 0);
        updateItemKeyValue(R.id.ll_hat_direction, "方位", "未知", 0);
        updateItemKeyValue(R.id.ll_hat_id, "帽子编号", hatId, 0);

        et_name.addTextChangedListener(this);
        iv_hat_avatar.setOnClickListener(this);
        findViewById(R.id.ll_ring).setOnClickListener(this);
        findViewById(R.id.ll_virbrate).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        // If DeviceFragment2 already holds an event, it goes through the same handler so the rows
        // start filled instead of showing the placeholders above.
        if (DeviceFragment2.sMqttMsgEvent != null) {
            onMessageEvent(DeviceFragment2.sMqttMsgEvent);
        }



    }

    /**
     * 将每个字节加 49 后转换为字符
     */
    public static String numToLetter(String str) {
        // Works on the platform-default bytes of the string and shifts each byte by 49. For
        // example, "1" is byte 49 and becomes char 98, which is "b"; an empty string gives an
        // empty result.
        StringBuilder sb = new StringBuilder();
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            char letter = (char) (bytes[i] + 49);
            sb.append(letter);
            LogUtils.d(letter + "");
        }
        return sb.toString();

    }


    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        setTitle("详情");
        getNavigationBar().setRightTv("解除绑定");

        getNavigationBar().setOnRightClickListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("确定解绑当前设备吗?").setMessage("解绑后您将无法再收到天蝠帽的信息,如要继续使用请重新绑定。")
                    .setPositiveButton("确定", (dialog, which) -> requestUnBindDevice())
                    .setNegativeButton("取消", (dialog, which) -> {
                    });
            builder.show();
        });

    }

    /**
     * With unsaved changes (1) the user must confirm before leaving. With a saved change (2)
     * RESULT_OK tells the caller the name changed. Otherwise the screen simply closes.
     */
    @Override
    protected void onLeftClick() {
        if (mEditStatus == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("温馨提示?").setMessage("您尚未保存修改,是否放弃修改？")
                    .setPositiveButton("确定", (dialog, which) -> super.onLeftClick())
                    .setNegativeButton("取消", (dialog, which) -> {
                    });
            builder.show();
        } else if (mEditStatus == 2) {
            setResult(RESULT_OK);
            super.onLeftClick();
        } else {
            super.onLeftClick();
        }

    }

    /** 解绑定帽子 */
    private void requestUnBindDevice() {
        // Runs only after the user confirms the unbind dialog. It sends the login phone as kid,
        // plus the raw hat id and VId, and the waiting dialog is closed on both success and
        // failure.
        showWating("正在解除绑定...");
        String loginPhone = UserInfoUtil.getCurUserLoginPhone();
        String sid = DeviceInfoUtil.getHatId();
        String iv = DeviceInfoUtil.getVId();
        Map<String, Object> map = new HashMap<>();
        map.put("action_name", "relieve_bind");
        map.put("kid", loginPhone);
        map.put("sid", sid);
        map.put("iv", iv);
        HttpUtil.get(this, ConstantUrl.UNBIND_DEVICE, map, new ZHHttpCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(int code, String msg, BaseRespBean t) {
                closeDialog();
                if (t.isSuccess()) {
                    showToast(t.getDesc());
                    // On success the stored device data is cleared and DeviceEvent(false) is
                    // posted so that subscribers can react to the unbound state, then this screen
                    // finishes after a delay of 100.
                    DeviceInfoUtil.clear();
                    EventBus.getDefault().post(new DeviceEvent(false));
                    finishWithDelay(100);
                } else {
                    dealWithError(t);
                }
            }

            @Override
            public void onFailure(int httpCode, Throwable throwable, String msg, BaseRespBean baseResponse) {
                closeDialog();
                dealWithError(httpCode, throwable, msg, baseResponse);

            }
        });
    }

    /**
     * Sends the new name only when it differs from the stored one; otherwise it shows a toast and
     * makes no request.
     */
    private void requestUpdateHatInfo() {
        String oldName = DeviceInfoUtil.getHatName();
        String newName = et_name.getText().toString();
        // newName is also used by the callback below, which saves it locally on success.
        if (oldName.equals(newName)) {
            showToast("您尚未做任何修改");
            return;
        }

        showWating("正在修改...");
        String loginPhone = UserInfoUtil.getCurUserLoginPhone();
        String sid = DeviceInfoUtil.getHatId();
        String iv = DeviceInfoUtil.getVId();
        Map<String, Object> map = new HashMap<>();
        map.put("action_name", "update_hat_info");
        map.put("name", newName);
        map.put("kid", loginPhone);
        map.put("sid", sid);
        map.put("iv", iv);
        HttpUtil.get(this, ConstantUrl.UPDATE_HAT_INFO, map, new ZHHttpCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(int code, String msg, BaseRespBean t) {
                closeDialog();
                if (t.isSuccess()) {
                    showToast(t.getDesc());
                    // After a successful save the stored name becomes the new text, so a later
                    // afterTextChanged compares against it and flags only further edits.
                    mEditStatus = 2;
                    DeviceInfoUtil.saveHatName(newName);
                } else {
                    // A server-side rejection, like a network failure, leaves the edit marked as
                    // unsaved, so leaving the screen will still ask for confirmation.
                    mEditStatus = 1;
                    dealWithError(t);
                }
            }

            @Override
            public void onFailure(int httpCode, Throwable throwable, String msg, BaseRespBean baseResponse) {
                mEditStatus = 1;
                closeDialog();
                dealWithError(httpCode, throwable, msg, baseResponse);

            }
        });
    }

    /**
     * Fills the info rows from one MQTT bean. With a null bean every value is "未知", and the
     * battery row then reads "未知%". The navigation row is always "未导航".
     */
    private void updateHatInfo(MqttMsgBean bean) {
        String hatStatus = "未知";
        String hatElectricy = "未知";
        String hatDirection = "未知";
        String hatLocation = "未知";

        if (bean != null) {
            hatElectricy = bean.getPowerLevel() + "";
            hatDirection = bean.getDirection() + "";
            hatDirection = bean.getDirectionStr();
            hatLocation = bean.getLocationDesc();
            hatStatus = "在线";
        }


        updateItemKeyValue(R.id.ll_hat_status, "设备状态", hatStatus, 0);
        updateItemKeyValue(R.id.ll_hat_electric, "剩余电量", hatElectricy + "%", 0);
        updateItemKeyValue(R.id.ll_hat_location, "当前位置", hatLocation, 0);
        updateItemKeyValue(R.id.ll_hat_navigation_status, "导航状态", "未导航", 0);
        updateItemKeyValue(R.id.ll_hat_direction, "方位", hatDirection, 0);

    }

    /**
     * Looks up the item container by id and sets its child tv_key and tv_value, so each row layout
     * must contain both ids. A drawableRight of 0 means no icon. The value view is returned to
     * callers that need to update it later.
     */
    private TextView updateItemKeyValue(int id, String itemName, String itemValue, int drawableRight) {
        View itemViewContainer = findViewById(id);
        TextView tv_key = itemViewContainer.findViewById(R.id.tv_key);
        TextView tv_value = itemViewContainer.findViewById(R.id.tv_value);
        tv_key.setText(itemName);
        tv_value.setText(itemValue);
        if (drawableRight != 0) {
            tv_value.setCompoundDrawables(null, null, getDrawable(drawableRight), null);
        }
        return tv_value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hat_avatar:
                // Request code 1 is matched in onActivityResult to refresh the avatar.
                startActivityForResult(new Intent(this, SelectDefaultAvatarAc.class), 1);
                break;

            case R.id.ll_ring:
                MqttMsgPublishUtil.sendRingActor();
                break;

            case R.id.ll_virbrate:
                MqttMsgPublishUtil.sendVibrateActor();
                break;

            case R.id.tv_save:
                requestUpdateHatInfo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The new avatar is read back from DeviceInfoUtil rather than from the result Intent.
            // Values below 0 leave the current image as it is.
            int position = DeviceInfoUtil.getHatAvatar();
            if (position > -1) {
                iv_hat_avatar.setImageResource(position);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text leaves mEditStatus unchanged, so clearing the field neither marks nor clears
        // an edit.
        if (!StringUtils.isEmpty(s)) {
            String name = DeviceInfoUtil.getHatName();
            if (name.equals(s.toString())) {
                mEditStatus = 0;//未改变
            } else {
                mEditStatus = 1;//已改变
            }
        }
    }
}
