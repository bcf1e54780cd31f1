/*
 * Shows either the bound hat's card or a prompt to add a hat, and keeps the card's status, battery
 * and location in step with MQTT reports. Pull-to-refresh asks the server for the bound device,
 * saves it through DeviceInfoUtil and redraws. MQTT messages arrive through EventBus and are
 * cached on disk under "mqtt_last". The hat counts as online only while the cached message's
 * timestamp is under 10 minutes old. A connected-status event starts a one-thread scheduler that
 * re-checks this every 9 minutes, and a disconnect or view destruction stops it.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseLogicFragment;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.BindedDeviceBean;
import com.calbetor.smarthat.kinsfolk.model.bean.HatStatus;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.Constant;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.model.event.MqttMsgEvent;
import com.calbetor.smarthat.kinsfolk.model.event.MqttStatusEvent;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment2 extends BaseLogicFragment implements View.OnClickListener {

    /**
     * Request code for both binding flows; on RESULT_OK, onActivityResult queries the server again
     * so the new binding is loaded.
     */
    public static final int REQ_CODE_BIND_DEVICE = 1;//绑定设备

    /**
     * Request code for the detail screen; on RESULT_OK only the avatar and name are redrawn, with
     * no server query.
     */
    private final int REQ_CODE_DEVICE_DETAIL = 2;//设备详情


    private SmartRefreshLayout refresh_layout; //下拉刷新
    private ImageView iv_hat_avatar;    //设备图标
    private TextView tv_hat_name;   //设备名称
    private TextView tv_no_hat_hint; //未绑定提示
    private FrameLayout fl_device;  //设备布局
    private TextView tv_add_device; //添加绑定设备
    /**
     * Disk cache named "DEVICE_BIND"; the only key used here is "mqtt_last", written by
     * saveMqttMsg and read by loadMqttMsg.
     */
    private CacheDiskUtils mDataCache;//保存mqtt_last有效期为15分钟
    /**
     * Set from each MQTT event, or to offline when the event has no message; updateHatStateUI uses
     * it to choose a label only when the cached message is still fresh.
     */
    private HatStatus mHatStatus;   //记录帽子状态
    /**
     * Public and static, so it outlives this instance until onDestroyView clears it; it stores
     * every event, including empty ones.
     */
    public static MqttMsgEvent sMqttMsgEvent;
    /**
     * Stays null until the first connected-status event; startScheduleExecutor replaces it
     * whenever it has been shut down.
     */
    private ScheduledExecutorService mScheduledExecutorService;//定时检查最后一次消息时间
    private RefreshCheckRunnable mRefreshCheckRunnable;

    /**
     * 540000 ms period, shorter than the 10-minute window, so a message that goes stale is noticed
     * within at most 9 minutes.
     */
    private static final int SCHDULED_TIME = 9 * 60 * 1000;
    /**
     * 600000 ms; a cached message at least this old makes checkHatOnline return false.
     */
    private static final int ONLINE_TIME_INTERVAL = 10 * 60 * 1000;


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Redraws the bound or unbound layout from stored binding state each time the page is
        // shown.
        showDeviceView();
    }

    @Override
    public void initView() {
        // Must be set before updateHatStateUI below, which reads this cache through
        // checkHatOnline.
        mDataCache = CacheDiskUtils.getInstance("DEVICE_BIND");
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        tv_no_hat_hint = (TextView) findViewById(R.id.tv_no_hat_hint);
        fl_device = (FrameLayout) findViewById(R.id.ll_device);
        iv_hat_avatar = (ImageView) findViewById(R.id.iv_hat_avatar);
        tv_hat_name = fl_device.findViewById(R.id.tv_hat_name);// 因为tv_hat_name在fl_device中
        tv_add_device = getView().findViewById(R.id.tv_add_device);

        refresh_layout.setEnableRefresh(true);
        refresh_layout.setEnableLoadMore(false);
        // finishRefresh is called in both the success and failure callbacks of
        // requestBindedDevice, which ends the spinner.
        refresh_layout.setOnRefreshListener(refreshLayout -> {
            LogUtils.i("start refresh device list info...");
            requestBindedDevice();
        });

        iv_hat_avatar.setOnClickListener(this);
        tv_add_device.setOnClickListener(this);
        //填充控件内容
        updateHatItemIconAndText(R.id.ll_hat_location, R.mipmap.hat_location, "定位");
        // Shows the status from the cached message, so a recent report appears as online before
        // any new MQTT event arrives.
        updateHatStateUI();
        // Fires the refresh listener after 200 ms, which runs requestBindedDevice.
        refresh_layout.autoRefresh(200);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, because both subscribers touch views that exist
        // only between these callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sMqttMsgEvent = null;
        EventBus.getDefault().unregister(this);
        // Stops the periodic check so it does not keep running after the view is gone.
        stopScheduleExecutor();
    }

    /**
     * 接收mqtt消息同时刷新UI上 帽子的状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MqttMsgEvent event) {
        sMqttMsgEvent = event;
        Log.d("wanglin20", "onMessageEvent :" + event);
        // Offline branch: hides the battery item and returns without touching the cache or calling
        // updateHatStateUI.
        if (event == null || event.getMqttMsgBean() == null) {
            //未获得详情报文，可能是未连接或未收到最近的信息就离线了
            LogUtils.e("mqtt is disconnect ,want to reconnect ...");
            mHatStatus = HatStatus.HAT_STATUS_OFFLINE;
            updateHatItemIconAndText(R.id.ll_hat_status, R.mipmap.hat_offline, "离线");
            setHatItemIconVisable(R.id.ll_hat_electric, View.INVISIBLE);
            return;
        }

        Log.d("wanglin20", "refresh UI 1:");
        // Shows the items again, since the offline branch or updateHatStateUI may have hidden the
        // battery item.
        setHatItemIconVisable(R.id.ll_hat_status, View.VISIBLE);
        setHatItemIconVisable(R.id.ll_hat_electric, View.VISIBLE);

        mHatStatus = event.getHatStatus();
        MqttMsgBean mqttMsgBean = event.getMqttMsgBean();
        if (mqttMsgBean != null) {                  //更新帽子数据
            Log.d("wanglin20", "refresh UI 2:");
            updateElectricity(mqttMsgBean.getPowerLevel());
            updateLocation(mqttMsgBean);
            // Must run before updateHatStateUI below, so that checkHatOnline judges this message's
            // timestamp rather than an older one.
            saveMqttMsg(mqttMsgBean);   //消息落地
        }

        updateHatStateUI();
    }


    /**
     * 接收mqtt连接消息是否链接到服务器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MqttStatusEvent event) {
        // A null event is treated as a disconnect.
        if (event != null && event.isConnected()) {
            LogUtils.e("mqtt is connected ,start scheduled excutor ...");
            startScheduleExecutor();
        } else {
            LogUtils.e("mqtt is disconnected ,stop scheduled excutor ...");
            stopScheduleExecutor();
        }
    }


    /**
     * 更新item的图标与文字并设置点击监听
     *
     * @return 设备布局
     */
    private View updateHatItemIconAndText(int id, int icon, String text) {
        Log.d("wanglin", "updateHatItemIconAndText");
        // Looks the container up from the root view on each call, so getView must be non-null; the
        // container is returned, not the item.
        View deviceLayout = getView().findViewById(R.id.ll_device);
        View item = deviceLayout.findViewById(id);
        ImageView iv_icon = item.findViewById(R.id.iv_icon);
        TextView tv_text = item.findViewById(R.id.tv_text);
        iv_icon.setImageResource(icon);
        tv_text.setText(text);
        // Every item updated here becomes clickable, and onClick routes it by id.
        item.setOnClickListener(this);
        return deviceLayout;
    }

    private void setHatItemIconVisable(int id, int visibility) {
        getView().findViewById(R.id.ll_device)
                .findViewById(id)
                .setVisibility(visibility);
    }


    /**
     * 启动定时器 每隔9分钟检查一下最后接收到mqtt的详情时间
     */
    private void startScheduleExecutor() {
        // A running check is stopped first, so only one is ever scheduled.
        stopScheduleExecutor();
        // The runnable is created only with the first executor and is reused on every later
        // restart.
        if (mScheduledExecutorService == null) {
            LogUtils.d("start a Scheduled Service to observe the mqtt msg...");
            mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
            mRefreshCheckRunnable = new RefreshCheckRunnable(this);
        }

        // A shut-down executor rejects new tasks; since the stop call above shuts down any running
        // one, every restart after the first builds a fresh executor here.
        if (mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        LogUtils.i("start a schedule service to check mqtt msg...");
        // First check 1 s after connection, then every 540000 ms.
        mScheduledExecutorService.scheduleAtFixedRate(mRefreshCheckRunnable, 1000, SCHDULED_TIME, TimeUnit.MILLISECONDS);

    }

    /**
     * 停止定时器
     */
    private void stopScheduleExecutor() {
        if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
            LogUtils.i("shut down schedule service ...");
            // shutdownNow cancels the periodic task, and this executor cannot be reused.
            mScheduledExecutorService.shutdownNow();
        }
    }

    /**
     * 更新地图定位
     */
    private void updateLocation(MqttMsgBean location) {
        if (location == null)
            return;
        // Pushes the position to LocationFragment only if that fragment is present; otherwise the
        // position is used only for the cache.
        LocationFragment fragment = findFragment(LocationFragment.class);
        if (fragment != null) {
            fragment.updateLocation(location.getLocation());
        }
    }

    /**
     * 根据帽子的绑定状态来显示主页面2
     */
    private void showDeviceView() {
        // Views are still null before initView, and onSupportVisible may arrive before then.
        if (tv_no_hat_hint == null)
            return;

        if (DeviceInfoUtil.hasBindDevice()) {
            tv_no_hat_hint.setVisibility(View.GONE);
            fl_device.setVisibility(View.VISIBLE);
            tv_add_device.setVisibility(View.GONE);
            updateBasicInfo();
        } else {
            tv_no_hat_hint.setVisibility(View.VISIBLE);
            fl_device.setVisibility(View.GONE);
            tv_add_device.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 更新帽子图标与名字
     */
    private void updateBasicInfo() {
        if (!DeviceInfoUtil.hasBindDevice() || iv_hat_avatar == null)
            return;
        int hatAvatar = DeviceInfoUtil.getHatAvatar();
        iv_hat_avatar.setImageResource(hatAvatar);
        tv_hat_name.setText(DeviceInfoUtil.getHatName());
    }


    /**
     * 根据mqtt消息结果来显示帽子的状态
     */
    private void updateHatStateUI() {
        Log.d("wanglin20", "updateHatStateUI:" + mHatStatus + "  ONLINE:" + checkHatOnline());
        // Freshness decides online or offline, and mHatStatus only picks the online label. For
        // example, a locating status with a 3-minute-old message shows the locating label, while
        // the same message at 12 minutes shows offline and hides the battery. A null or other
        // status shows online.
        if (checkHatOnline()) {
            if (mHatStatus == HatStatus.HAT_STATUS_ONLINE) {
                updateHatItemIconAndText(R.id.ll_hat_status, R.mipmap.hat_online, "在线");
            } else if (mHatStatus == HatStatus.HAT_STATUS_LOCATING) {
                updateHatItemIconAndText(R.id.ll_hat_status, R.mipmap.hat_locating, "导航中");
            } else {
                updateHatItemIconAndText(R.id.ll_hat_status, R.mipmap.hat_online, "在线");
            }
        } else {
            updateHatItemIconAndText(R.id.ll_hat_status, R.mipmap.hat_offline, "离线");
            setHatItemIconVisable(R.id.ll_hat_electric, View.INVISIBLE);
        }
        //状态更新后播放Tada!动画
        YoYo.with(Techniques.Tada)
                .duration(700)
                .playOn(findViewById(R.id.ll_hat_status));
    }


    /**
     * 更新电池电量
     */
    private void updateElectricity(int electricity) {
        int icon = R.mipmap.hat_electric_one;
        // Ranges: below 25 gives one bar, 25–49 two, 50–74 three, 75 and up four; for example, 60
        // gives three. Negative values give one bar, and values over 100 give four.
        if (electricity < 25) {
            icon = R.mipmap.hat_electric_one;
        } else if (electricity < 50) {
            icon = R.mipmap.hat_electric_two;
        } else if (electricity < 75) {
            icon = R.mipmap.hat_electric_three;
        } else {
            icon = R.mipmap.hat_electric_four;
        }
        updateHatItemIconAndText(R.id.ll_hat_electric, icon, "电量");

    }

    /**
     * 向服务器查询已绑定的设备
     */
    public void requestBindedDevice() {
        // The waiting dialog is closed at the start of both callbacks.
        showWating("正在查询已绑定设备");
        Map<String, Object> map = new HashMap<>();
        map.put("action_name", "query_bind");
        // 开始查询设备
        HttpUtil.get(getActivity(), ConstantUrl.QUERY_BIND_DEVICE, map, new ZHHttpCallBack<BaseRespBean<List<BindedDeviceBean>>>() {
            @Override
            public void onSuccess(int statusCode, String result, BaseRespBean<List<BindedDeviceBean>> bean) {
                closeDialog();
                Log.d("wanglin", "QUERY_BIND_DEVICE :" + result);
                refresh_layout.finishRefresh();
                if (bean.isSuccess()) {
                    if (bean.hasData()) {
                        // Only the first device in the list is used.
                        BindedDeviceBean device = bean.getData().get(0);
                        // Read before saveBindedDevice overwrites the stored binding, so the old
                        // and new ids can be compared.
                        boolean hasDevice = DeviceInfoUtil.hasBindDevice();
                        String oldSid = DeviceInfoUtil.getHatId();
                        DeviceInfoUtil.saveBindedDevice(device);
                        updateBasicInfo();

                        // Same id, compared case-insensitively, asks the hat for a fresh report
                        // over MQTT. A new or first binding posts DeviceEvent(true) instead.
                        if (hasDevice && oldSid.equalsIgnoreCase(device.getSid())) {
                            MqttMsgPublishUtil.sendRequireReport();
                        } else {
                            sendDeviceNotification(true);
                        }
                    } else {
                        // An empty list clears the stored binding and posts DeviceEvent(false)
                        // only if a binding was stored, so repeated refreshes post it once.
                        if (DeviceInfoUtil.hasBindDevice()) {
                            DeviceInfoUtil.clear();
                            sendDeviceNotification(false);
                        }
                    }
                    showDeviceView();
                } else {
                    LogUtils.i("request binded device fail,cuz " + bean);
                    // Server-side failure: the stored binding is kept and the layout is not
                    // redrawn.
                    dealWithError(bean);
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String result, BaseRespBean<List<BindedDeviceBean>> bean) {
                closeDialog();
                refresh_layout.finishRefresh();
                // A network failure clears the stored binding, so the page falls back to the
                // add-device prompt.
                DeviceInfoUtil.clear();
                showDeviceView();
                dealWithError(statusCode, throwable, result, bean);
            }
        });
    }


    /**
     * 发送设备绑定通知
     */
    private void sendDeviceNotification(boolean bind) {
        // Posted on the default EventBus: true when a new binding is saved, false when one is
        // removed.
        EventBus.getDefault().post(new DeviceEvent(bind));
    }

    /**
     * 将mqtt_last消息落库 有效时间为15分钟
     */
    private void saveMqttMsg(MqttMsgBean mqttMsgBean) {
        // 15 × 60 = 900 s lifetime. After it expires, loadMqttMsg returns null and the hat shows
        // offline whatever the timestamp was.
        mDataCache.put("mqtt_last", mqttMsgBean, 15 * 60);
        LogUtils.d("SaveMqttMsg");
    }

    private MqttMsgBean loadMqttMsg() {

        // Read back as a Parcelable through MqttMsgBean.CREATOR.
        MqttMsgBean mqttMsgBean = mDataCache.getParcelable("mqtt_last", MqttMsgBean.CREATOR);
        LogUtils.d("LoadMqttMsg :" + mqttMsgBean);
        return mqttMsgBean;
    }


    /**
     * 判断最后一次推送mqtt消息是否在10分钟之内 是则判定为在线
     */
    private boolean checkHatOnline() {
        MqttMsgBean mqttMsgBean = loadMqttMsg();
        // Nothing cached, or an expired entry, counts as offline.
        if (mqttMsgBean == null) {
            return false;
        }
        long timeToken = mqttMsgBean.getTimeToken();
        long curTime = System.currentTimeMillis();
        Log.d("wanglin20", "checkHatOnline:" +(curTime - timeToken));
        // Strict comparison: a message 9 minutes old (540000 ms) is online, while one exactly 10
        // minutes old (600000 ms) is offline.
        return (curTime - timeToken < ONLINE_TIME_INTERVAL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("wanglin20", "222 requestCode: " + requestCode + " resultCode:" + resultCode);
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_BIND_DEVICE:
                    LogUtils.e("绑定成功回调");
                    requestBindedDevice();
                    break;
                case REQ_CODE_DEVICE_DETAIL:
                    LogUtils.e("操作成功回调");
                    updateBasicInfo();
                    break;
                default:
                    break;

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hat_avatar:    //设备详情
            case R.id.ll_hat_status:
            case R.id.ll_hat_electric:
                // The avatar, status and battery items all open the detail screen with the same
                // request code.
                startActivityForResult(new Intent(getActivity(), DeviceDetailActivity.class), REQ_CODE_DEVICE_DETAIL);
                break;
            case R.id.ll_hat_location:  //设备定位
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    // Switches the main bottom bar to tab index 1; nothing happens if the host
                    // activity is gone.
                    activity.getBottomNavigationBar().selectTab(1);//详情位置
                }

                break;
            case R.id.tv_add_device:
                // Constant.type_bind chooses the Bluetooth flow or the scan flow; both return
                // through REQ_CODE_BIND_DEVICE.
                if (Constant.type_bind == Constant.TYPE_BIND.TYPE_BIND_BLUETOOTH) {
                    startActivityForResult(new Intent(getActivity(), BindDeviceActivity.class), REQ_CODE_BIND_DEVICE);
                } else {
                    startActivityForResult(new Intent(getActivity(), BindDeviceScanActivity.class), REQ_CODE_BIND_DEVICE);
                }

                break;
        }
    }




    @Override
    public int getLayoutId() {
        return R.layout.fragment_device2;
    }

    /**
     * Static nested class with a weak reference, so the executor thread does not keep the fragment
     * alive.
     */
    private static class RefreshCheckRunnable implements Runnable {
        private long timeInterval;

        //使用弱引用解决引用Activity/Fragment 造成的内存泄漏
        private WeakReference<DeviceFragment2> mWeakReference;

        public RefreshCheckRunnable(DeviceFragment2 fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }


        @Override
        public void run() {
            DeviceFragment2 fragment2 = mWeakReference.get();
            // Skipped when the fragment has been collected or is not visible, so a hidden page is
            // not redrawn.
            if (fragment2 == null || !fragment2.isSupportVisible()) {
                return;
            }

            // Runs on the executor thread; the disk read happens here, and the UI redraw is posted
            // to the activity's main thread.
            MqttMsgBean mqttMsgBean = fragment2.loadMqttMsg();
            LogUtils.i("check mqtt lst msg is  " + mqttMsgBean);
            if (mqttMsgBean == null) {
                return;
            }

            timeInterval = System.currentTimeMillis() - mqttMsgBean.getTimeToken();
            LogUtils.i("check mqtt msg time interval = " + timeInterval);
            // Both branches post the same redraw; the interval changes only what is logged, and
            // updateHatStateUI repeats the freshness check itself.
            if (mqttMsgBean != null && timeInterval > ONLINE_TIME_INTERVAL) {
                LogUtils.i("check mqtt msg time interval which is abnormal...");
                fragment2.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment2.updateHatStateUI();
                    }
                });

            } else {
                LogUtils.i("check mqtt msg time interval which is normal...");
                fragment2.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment2.updateHatStateUI();
                    }
                });
            }
        }
    }
}
