/*
 * Runs the app's three-tab main screen and steers its background connections and incoming calls.
 * Tab selection shows one of three fragments held in a list, and the selected index is kept in the
 * saved bundle. Network callbacks from NetBroadcastReceiver, device bind events and MQTT message
 * beans delivered by EventBus start and stop the MQTT service, the video-chat service and a WebRTC
 * call screen. A check-login message shows a ringing call dialog whose buttons reply over MQTT or
 * end the call, and the call screen's result clears the running flag. onDestroy unregisters what
 * initView registered and stops both services.
 */
package com.calbetor.smarthat.kinsfolk.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.ux.org.anycall.wiget.NewCallDialog;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;
import com.calbetor.smarthat.kinsfolk.common.base.BaseUIActivity;
import com.calbetor.smarthat.kinsfolk.common.utils.permission.FloatWindowManager;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttCheckLoginMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttConnectUserMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttDisconnectUserMsgBean;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttOnlneMsgBean;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.reciever.AnyChatStatusReciever;
import com.calbetor.smarthat.kinsfolk.reciever.NetBroadcastReceiver;
import com.calbetor.smarthat.kinsfolk.reciever.WaitingServiceNotificationClickReciver;
import com.calbetor.smarthat.kinsfolk.service.AnyChatSwitchService;
import com.calbetor.smarthat.kinsfolk.service.MainService;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceFragment2;
import com.calbetor.smarthat.kinsfolk.ui.device.LocationFragment;
import com.calbetor.smarthat.kinsfolk.ui.mine.MineFragment;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;
import com.calbetor.smarthat.kinsfolk.utils.VersionCheckingHelper;
import com.calbetor.webrtc.util.WebrtcConnectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseUIActivity implements BottomNavigationBar.OnTabSelectedListener, NetBroadcastReceiver.OnNetWorkChangeListener ,Utils.OnAppStatusChangedListener{

    /**
     * Position of the visible tab in mFragmentList; stored under "intent_int" on save so that
     * recreation selects the same tab.
     */
    private int mCurTabIndex;
    private BottomNavigationBar mBottomNavigationBar;
    /**
     * Holds device, location and mine in that order, which matches the order of the bar items, so
     * a tab position indexes it directly.
     */
    private List<BaseFragment> mFragmentList;

    /**
     * Last network type reported by the receiver; it is set to NETWORK_NO in initView and is only
     * logged.
     */
    private NetworkUtils.NetworkType mNetworkType;
    private TextView tv_no_network;

    private final int NET_STATE_OK = 1;
    private final int NET_STAET_UNKNOW = -1;
    /**
     * NET_STATE_OK after a connected callback, NET_STAET_UNKNOW at start and after a disconnect;
     * MQTT is started on the change from unknown to connected, and on a bind event only while the
     * state is OK.
     */
    private int mNetState = NET_STAET_UNKNOW;
    /**
     * Request token of the last online message that restarted video chat. The check uses contains,
     * so with "abc123" stored, a new token "123" does not cause a restart.
     */
    private String mLastOnlineToken = "--";

    /**
     * Set once the call screen launches and cleared by its result, by stopWebrtc and by onDestroy;
     * while set, OnShowCallDialog shows nothing.
     */
    private boolean isWebrtcRunning = false;

    /**
     * One dialog shared by both incoming-call paths, created on first use and kept for reuse.
     */
    private NewCallDialog mInCallDialog;

    private WaitingServiceNotificationClickReciver mServiceNotificationClickReciver;
    private AnyChatStatusReciever mAnyChatStatusReciever;
    private NetBroadcastReceiver mNetReceiver;

    /**
     * Lets onActivityResult recognise the return from the WebRTC call screen.
     */
    private static final int REQUEST_CODE_DIAL_FAMILY = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The bar is built before the bundle is read, so setFirstSelectedPosition sees index 0
        // here; the restore branch then moves the bar to the saved tab.
        initBottomBar();

        initFragments(savedInstanceState);

        if (savedInstanceState != null) {
            mCurTabIndex = savedInstanceState.getInt("intent_int");
            LogUtils.i("savedInstanceState not null, restore views here..."+mFragmentList);
            mBottomNavigationBar.selectTab(mCurTabIndex);
        } else {
            LogUtils.i("savedInstanceState is null, init views here...");

            // On a fresh start all three fragments are added to the container with index 0
            // visible; later tab changes only show or hide them.
            loadMultipleRootFragment(R.id.id_container_fl, 0, mFragmentList.get(0), mFragmentList.get(1), mFragmentList.get(2));
        }

        mNetworkType = NetworkUtils.NetworkType.NETWORK_NO;
        tv_no_network = findViewById(R.id.tv_no_network);

        // Each registration here has a matching release in onDestroy.
        registerNetBroadcast();
        registerAnycChatForegrundServiceClickBroadcast();
        registerAnychatStatusBroadcast();
        EventBus.getDefault().register(this);
        AppUtils.registerAppStatusChangedListener(this);

        checkVersion();
    }

    /**
     * Builds the list in tab order, creating new fragments on a fresh start and otherwise looking
     * up the ones restored with the activity so that no second copy is added.
     */
    private void initFragments(Bundle bundle) {
        mFragmentList = new ArrayList<>();
        DeviceFragment2 deviceFragment = null;
        LocationFragment locationFragment = null;
        MineFragment mineFragment = null;

        if (bundle == null) {
            deviceFragment = new DeviceFragment2();
            locationFragment = new LocationFragment();
            mineFragment = new MineFragment();
        } else {
            deviceFragment = findFragment(DeviceFragment2.class);
            locationFragment = findFragment(LocationFragment.class);
            mineFragment = findFragment(MineFragment.class);
        }

        mFragmentList.add(deviceFragment);
        mFragmentList.add(locationFragment);
        mFragmentList.add(mineFragment);
    }

    private void initBottomBar(){
        mBottomNavigationBar = findViewById(R.id.id_tab_bar);
        BottomNavigationItem itemDevice = getTabItem(R.mipmap.tab_device_selected,
                R.mipmap.tab_device_normal,
                "设备", R.color.system_blue_nomal);

        BottomNavigationItem itemLocation = getTabItem(R.mipmap.tab_location_selected,
                R.mipmap.tab_location_normal,
                "定位", R.color.system_blue_nomal);

        BottomNavigationItem itemMine = getTabItem(R.mipmap.tab_mine_selected,
                R.mipmap.tab_mine_normal,
                "我的", R.color.system_blue_nomal);

        // The order of addItem fixes tab positions 0, 1 and 2, which onTabSelected uses as indexes
        // into mFragmentList.
        mBottomNavigationBar.addItem(itemDevice)
                .addItem(itemLocation)
                .addItem(itemMine)
                .initialise();
        mBottomNavigationBar.setTabSelectedListener(this);
        mBottomNavigationBar.setFirstSelectedPosition(mCurTabIndex);
    }

    private void checkVersion(){
        LogUtils.i("start to check new version");
        VersionCheckingHelper helper = new VersionCheckingHelper();
        helper.getVersionInfo();
    }

    /*
    *通知后台Service开启Mqtt连接
     */
    private void startMqttConnect(){
        // Started again on each network connect, bind event and return to the foreground.
        MainService.startService();
    }

    private void stopMqttConnect(){
        MainService.stopService();
    }

    private void startAnyChat(){
        Log.d("calltrace20","startAnyChat...");
        AnyChatSwitchService.open();
    }

    /**
     * After 500 ms, launches the call screen through an implicit intent carrying the room id as
     * the "RoomID" extra, for a result so that onActivityResult can clear the flag. A null id
     * becomes the text "null". If no activity matches, the exception is caught and the flag stays
     * false.
     */
    private void startWebrtc(String roomId){
        LogUtils.d("startWebrtc roomId ...."+roomId);
        // The no-argument Handler posts to the calling thread's looper; callers here are
        // main-thread EventBus subscribers and dialog clicks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent i = new Intent();
                Log.d("calltrace20","callUserID serverID:"+roomId);
                i.putExtra("RoomID",roomId+"");
                i.setAction("com.calbetor.webrtc");
                i.addCategory("android.intent.category.DEFAULT");
                try {
                    startActivityForResult(i, REQUEST_CODE_DIAL_FAMILY);
                    isWebrtcRunning = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("calltrace20", "REQUEST_CODE_DIAL_FAMILY with exp:" + e);
                }
            }
        }, 500);
    }

    /**
     * Asks the call screen to hang up through a broadcast and marks the call as not running.
     */
    private void stopWebrtc(String roomdId){
        sendBroadcast(new Intent("com.calbetor.videochat.stopchat"));
        isWebrtcRunning = false;
    }

    private void stopAnyChat(){
        Log.d("calltrace20","stopAnyChat...");
        //通知挂断视频
        AnyChatSwitchService.close();
    }

    /*
    * 注册网络状态变化的监听
     */
    private void registerNetBroadcast(){
        // The receiver delivers network changes to listeners in its static list, so this activity
        // is added there as well as registering the receiver; onDestroy removes both.
        mNetReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NetBroadcastReceiver.NET_CHANGE_ACTION);
        registerReceiver(mNetReceiver, filter);
        NetBroadcastReceiver.mListeners.add(this);
    }

    private void registerAnycChatForegrundServiceClickBroadcast(){
    }

    /**
     * The receiver is created only once, so registering again reuses the same instance.
     */
    private void registerAnychatStatusBroadcast(){
        if(mAnyChatStatusReciever == null){
            mAnyChatStatusReciever = new AnyChatStatusReciever();
        }
        IntentFilter intentFilter = new IntentFilter("com.calbetor.videochat.statereport");
        // From Android 14 an app's own broadcast needs the export flag, or registering throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mAnyChatStatusReciever, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAnyChatStatusReciever,intentFilter);
        }
    }

    /**
     * Ringtone player; null whenever no ringtone is active.
     */
    private MediaPlayer mMediaPlaer = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the float-window request is made each time the screen returns.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receivers are unregistered only when their field is set, then both services are stopped and
     * the dialog is dismissed, which also silences the ringtone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("main activity onDesctroy invoked,start to close sth....");
        isWebrtcRunning = false;
        if(mNetReceiver != null){
            unregisterReceiver(mNetReceiver);
            NetBroadcastReceiver.mListeners.remove(this);
        }
        if(mAnyChatStatusReciever != null) {
            unregisterReceiver(mAnyChatStatusReciever);
        }

        if(mServiceNotificationClickReciver != null){
            unregisterReceiver(mServiceNotificationClickReciver);
        }

        stopMqttConnect();
        stopAnyChat();
        dismissCallDialogIf();
        AppUtils.unregisterAppStatusChangedListener(this);
        EventBus.getDefault().unregister(this);
        LogUtils.i("main activity onDesctroy invoked, close sth finished....");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceEvent event){
        if(event.getResult()){
            LogUtils.i("device bind ok,start anychat and mqtt....");
			if(mNetState == NET_STATE_OK) {
				atNetWorkON();
			}
        }else{
            LogUtils.i("device unbind ok,stop anychat and mqtt....");
            stopMqttConnect();
            stopAnyChat();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MqttOnlneMsgBean onlneMsgBean) {
        LogUtils.e("anychat video call recived,should start anychat...mLastOnlineToken is "+mLastOnlineToken+" and newToken is "+onlneMsgBean.getReqToken());
        if(!mLastOnlineToken.contains(onlneMsgBean.getReqToken())) {
            LogUtils.e("anychat video call recived,start anychat...");
            mLastOnlineToken = onlneMsgBean.getReqToken();
            stopAnyChat();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnyChat();
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MqttConnectUserMsgBean connectUserMsgBean){
        String userId = connectUserMsgBean.getReqToken();
        Log.d("calltrace30","onMessageEvent connectUserMsgBean roomId:"+userId);
        startWebrtc(userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MqttCheckLoginMsgBean checkLoginMsgBean){
        String userId = checkLoginMsgBean.getReqToken();
        Log.d("calltrace30","onMessageEvent checkLoginMsgBean userId:"+userId);
        MqttMsgPublishUtil.notifyUserLoginOn(userId);

        OnShowCallDialog(userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MqttDisconnectUserMsgBean disconnectUserMsgBean){
        final String roomId = disconnectUserMsgBean.getReqToken();
        Log.d("calltrace30","onMessageEvent disconnectUserMsgBean roomId:"+roomId);

        //通知挂断视频
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissCallDialogIf();

                stopWebrtc(roomId);
            }
        }, 500);
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return mBottomNavigationBar;
    }

    /**
     * The first icon is shown when the tab is active, the second when it is inactive; the colour
     * applies to the active state.
     */
    private BottomNavigationItem getTabItem(int selectIconRes, int unSelectIconRes, String text, int colorRes){
        return new BottomNavigationItem(selectIconRes, text)
                .setInactiveIconResource(unSelectIconRes).setActiveColorResource(colorRes);
    }

    @Override
    public void onBackPressedSupport() {
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(mHomeIntent);
        LogUtils.i("user tap back key,should return launcher...");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so that the index is part of the state handed to the framework.
        outState.putInt("intent_int", mCurTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.i("onRestoreInstanceState");
        // initView has already read the same key; this keeps the field in step if the framework
        // restores later.
        mCurTabIndex = savedInstanceState.getInt("intent_int");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onTabSelected(int position) {
        // Shows the chosen fragment and hides the others, then records the index for
        // onSaveInstanceState.
        showHideFragment(mFragmentList.get(position));
        mCurTabIndex = position;
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onNetWorkChanged(NetworkUtils.NetworkType networkType) {
        LogUtils.i("networkType changed,mNetworkType is " + mNetworkType + "; and new type is " + networkType);
        mNetworkType = networkType;

        if(NetworkUtils.isConnected()){
            LogUtils.i("network is available,start any chat and mqtt...");
            doRefreshDeviceInfo();
            tv_no_network.setVisibility(View.GONE);
            if(mNetState == NET_STAET_UNKNOW) {
                atNetWorkON();
            }
			mNetState = NET_STATE_OK;
        }else{
            LogUtils.i("network is unavailable,stop anychat and mqtt...");
            showInfo("请检查当前网络");
            tv_no_network.setVisibility(View.VISIBLE);
			mNetState = NET_STAET_UNKNOW;
            atNetWorkOFF();
        }
    }

    private void doRefreshDeviceInfo(){
        // Does nothing if the device fragment is not present.
        DeviceFragment2 deviceFragment2 = findFragment(DeviceFragment2.class);

        if(deviceFragment2 != null){
            deviceFragment2.requestBindedDevice();
        }
    }

    /**
     * Also called from the bind handler; only MQTT starts here, while video chat is opened by
     * online messages.
     */
    public void atNetWorkON(){
        LogUtils.i("NetWork Event ON");
        startMqttConnect();
    }

    /**
     * Stops video chat as well, since it is not usable while offline.
     */
    public void atNetWorkOFF(){
        LogUtils.i("NetWork Event OFF");
        stopMqttConnect();
        stopAnyChat();
    }

    @Override
    public void onForeground(android.app.Activity activity) {
        LogUtils.i("app became foreground");
        if(NetworkUtils.isConnected()){
            if(tv_no_network != null && tv_no_network.getVisibility() == View.VISIBLE){
                tv_no_network.setVisibility(View.GONE);
            }
        }
        startMqttConnect();
    }

    @Override
    public void onBackground(android.app.Activity activity) {
        LogUtils.i("app became background");
    }

    /**
     * Releases any ringtone already playing first. MediaPlayer.create returns null on failure, in
     * which case nothing plays. The completion listener starts playback again, so the sound loops
     * until stopSessionMusic.
     */
    private void playCallReceivedMusic(Context context) {
        // A ringtone still playing is released first.
        stopSessionMusic();
        mMediaPlaer = MediaPlayer
                .create(context, R.raw.call);
        if (mMediaPlaer != null) {
            // loop the ringtone until it is stopped
            mMediaPlaer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaPlaer != null) {
                        mMediaPlaer.start();
                    }
                }
            });
            mMediaPlaer.start();
        }
    }

    /**
     * Pauses if playing, then stops and releases the player and clears the field, so a second call
     * returns at once; errors are only logged.
     */
    public void stopSessionMusic() {
        if(mMediaPlaer == null){
            return;
        }
        try {
            if (mMediaPlaer.isPlaying()) {
                mMediaPlaer.pause();
            }
            mMediaPlaer.stop();
            mMediaPlaer.release();
            mMediaPlaer = null;
        } catch (Exception e) {
            Log.e("media-stop", "er");
        }
    }

    /**
     * Unlike OnShowCallDialog there is no early return: a dialog that is already showing is
     * dismissed and shown again, and answering opens the call screen directly.
     */
    public void OnWebrtcVideoCallRequest(final String userId){
        NewCallDialog.wakeUpAndUnlock(this);
        playCallReceivedMusic(this);
        if (mInCallDialog == null) {
            mInCallDialog = new NewCallDialog(this);
        }
        if (mInCallDialog.isShowing()) {
            mInCallDialog.dismiss();
        }
        mInCallDialog.setNoClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopSessionMusic();
                //拒接来电
                WebrtcConnectionUtil.endCallByClient(MainActivity.this);
            }
        });
        mInCallDialog.setYesClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopSessionMusic();
                //接听
                startWebrtc(userId);
            }
        });
        mInCallDialog.show();
    }

    /**
     * Returns without action if the dialog is already showing or a call is running, so repeated
     * check-login messages never stack dialogs or ringtones. Answering only publishes a
     * receive-call message over MQTT and does not open the call screen here. Rejecting ends the
     * call through WebrtcConnectionUtil.
     */
    public void OnShowCallDialog(final String userId){
        if(mInCallDialog != null && mInCallDialog.isShowing()){
            return;
        }
        if(isWebrtcRunning){
            return;
        }
        NewCallDialog.wakeUpAndUnlock(this);
        playCallReceivedMusic(this);
        if (mInCallDialog == null) {
            mInCallDialog = new NewCallDialog(this);
        }
        mInCallDialog.setNoClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopSessionMusic();
                //拒接来电
                WebrtcConnectionUtil.endCallByClient(MainActivity.this);
            }
        });
        mInCallDialog.setYesClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopSessionMusic();
                //接听
                MqttMsgPublishUtil.notifyUserReceiveCall(userId);
            }
        });
        mInCallDialog.show();
    }

    /**
     * The ringtone is stopped only when a showing dialog is dismissed.
     */
    public void dismissCallDialogIf(){
        if(mInCallDialog != null && mInCallDialog.isShowing()) {
            mInCallDialog.dismiss();
            stopSessionMusic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("calltrace20", "requestCode: " + requestCode + " resultCode:" + resultCode);

        switch (requestCode) {
            case REQUEST_CODE_DIAL_FAMILY:
                isWebrtcRunning = false;
                break;
            default:
                break;
        }
    }
}
