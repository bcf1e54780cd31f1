/*
 * Runs a video call screen on top of CallActivity: a remote video area with a sliding toolbar, a
 * map that follows GPS broadcasts, and buttons that send control broadcasts for direction,
 * infrared and zoom. onCreate finds the views, sizes the video area for the current orientation,
 * sets up the map, registers the GPS receiver and only then calls connectToCall. Touches on the
 * video container go through one GestureDetector: a single tap slides the toolbar in or out, and a
 * vertical drag changes music volume on the right side or window brightness on the left side.
 * Landscape hides the map and fills the screen with video, while portrait shows a 16:9 video strip
 * above the map. onDestroy cancels pending work, unregisters the receiver and tears down the map.
 */
package com.calbetor.webrtc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.calbetor.webrtc.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SourceLockedOrientationActivity")
public class WebRtcVideoActivity extends CallActivity {

    private final String ANYCHAT_BASE_PATH = "/AnyChat";
    private static final String TAG = "VideoActivity";
    /**
     * Action of the broadcast sent by notifyVideoState, which carries "code" and "message" extras.
     */
    private static final String VIDEO_STATE_TOKEN = "com.calbetor.videochat.statereport";

    /**
     * The only action the receiver is registered for; its latitude, longitude and direction string
     * extras are plotted on the map.
     */
    private static final String AYNCHAT_GPS_TOKEN = "com.calbetor.videochat.gps";
    private Dialog mDialog;
    private GifImageView iv_gif_loading;
    private Button btn_map;

    private AudioManager audiomanager;
    /**
     * maxVolume is read once in initView, while currentVolume is read again from AudioManager on
     * every volume scroll, so volume changes made elsewhere are picked up.
     */
    private int maxVolume, currentVolume;
    /**
     * -1 means not read yet; the first brightness drag replaces it with the window's brightness,
     * and later drags are all offset from that same base.
     */
    private float mBrightness = -1f; // 亮度
    /**
     * Given in dp and turned into pixels on each scroll, so the needed finger travel is the same
     * across screen densities.
     */
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
    /**
     * Chosen on the first scroll of a touch and cleared on ACTION_UP in mDelayHideTouchListener,
     * so one gesture adjusts only one thing.
     */
    private int GESTURE_FLAG = 0;// 0,无；2,调节音量；3,调节亮度
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    private ImageView gesture_iv_player_volume, gesture_iv_player_bright;
    private RelativeLayout gesture_volume_layout, gesture_bright_layout;
    private TextView geture_tv_volume_percentage, geture_tv_bright_percentage;// 音量、亮度百分比

    private View mVideoContainer;
    private View mMapContainer;
    private View mControlsContainer;
    private View mRemoteCtlContainer;
    private ImageButton mFullScreenImv;
    private ImageButton mBtnSpeakCtrl;
    private ImageButton mBtnCloseVideo;

    private ImageButton mBtnCtlRemote;
    private ImageButton mBtnLeftCtl;
    private ImageButton mBtnRightCtl;
    private ImageButton mBtnStopCtl;
    private ImageButton mBtnInfrared;
    private ImageButton mBtnZoomIn;
    private ImageButton mBtnZoomOut;
    /**
     * Size of the remote frame, set by updateToLandScape or updateToPortScape; onScroll uses the
     * width for its left and right zones and the height to scale brightness.
     */
    private int playerWidth;
    private int playerHeight;

    /**
     * Created during field setup on the UI thread, so posted runnables run there; onDestroy
     * removes everything still pending.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Flipped only in the animation end callbacks, so a tap while the toolbar is still sliding
     * sees the old value.
     */
    private boolean mToolBtnVisible = true;
    private final Runnable mHideToolBtnRunnable = new Runnable() {
        @Override
        public void run() {
            hideToolBtn();
        }
    };
    /**
     * Every event is forwarded to the detector, whose onDown returns true so the container keeps
     * getting the rest of the gesture; ACTION_UP also hides the volume and brightness overlays.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d("wanglin21", "onTouch ... > " + motionEvent.getAction());
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或亮度的标志
                /** 隐藏声音和亮度的显示界面 */
                gesture_volume_layout.setVisibility(View.GONE);
                gesture_bright_layout.setVisibility(View.GONE);
            }
            return gestureDetector.onTouchEvent(motionEvent);
        }
    };

    private GestureDetector gestureDetector;
    /**
     * One listener is shared by the left, right and stop buttons; each button's tag picks the
     * broadcast it repeats.
     */
    private final MyRemoteCtlTouchListener remoteCtlTouch = new MyRemoteCtlTouchListener();
    private final MyGesListener gestureListener = new MyGesListener();
    private TextureMapView mMapView = null;
    private BaiduMap baiduMap;
    private boolean isFirst = false;
    /**
     * Only the first GPS fix moves the map camera; later fixes just move the location marker.
     */
    private boolean isFirstLocation = true;
    /**
     * Heading taken from the last GPS broadcast and passed into the map's location data.
     */
    private float driection = 0.0f;
    /**
     * 1 means the mic is on and 0 means off; refreshAV redraws the speak icon from this value.
     */
    private int mSelefSpeakCtrl = 1;
    private MyActionReceiver mActionRecevier = null;
    /**
     * All toolbar buttons share this listener, which branches on the view id; the checks are
     * separate ifs, but a view has only one id, so only one branch runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.btn_speakControl){
                // The return value of onToggleMic is taken as the new mic state and picks both the
                // icon and the stored flag.
                if(onToggleMic()){
                    mBtnSpeakCtrl.setImageResource(R.mipmap.speak_on);
                    mSelefSpeakCtrl = 1;
                }else{
                    mBtnSpeakCtrl.setImageResource(R.mipmap.speak_off);
                    mSelefSpeakCtrl = 0;
                }
            }

            if(id == R.id.btn_Fullscreen){
                requestChangeOrientation();
            }

            if(id == R.id.btn_closevideo){
                requestCloseVideo();
            }

            // This toggle is only visible in landscape, so the remote panel can only be opened
            // there.
            if(id == R.id.btn_remote_ctl){
                if(mRemoteCtlContainer.getVisibility()==View.VISIBLE){
                    mRemoteCtlContainer.setVisibility(View.GONE);
                }else{
                    mRemoteCtlContainer.setVisibility(View.VISIBLE);
                }
            }

            if(id == R.id.btn_Infrared){
                requestInfraredOper();
            }

            if(id == R.id.btn_ZoomIn){
                // Zoom moves in steps of 2 within 0 to 10; for example 8 becomes 10, and 10 stays
                // 10, but the broadcast is still sent.
                zoomScale = zoomScale+2;
                if(zoomScale > 10){
                    zoomScale = 10;
                }
                requestZoomOper("in");
            }

            if(id == R.id.btn_ZoomOut){
                zoomScale = zoomScale -2 ;
                if(zoomScale < 0){
                    zoomScale = 0;
                }
                requestZoomOper("out");
            }
        }
    };

    /**
     * Kept only on this side; each press flips it before the on or off broadcast is sent.
     */
    private boolean isInfraredOpend = false;
    private int zoomScale = 0;


    /**
     * Set on the UI thread by the remote touch listener and read on the Timer thread; null means
     * no remote button is held.
     */
    View actionView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first because initVideoView uses mBtnSpeakCtrl and initBaiduMap uses
        // mMapView, and the map must exist before the receiver can deliver GPS fixes into it.
        super.onCreate(savedInstanceState);
        initView();
        initVideoView();
        initBaiduMap();
        iniRecevier();
        connectToCall();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lays out the screen again for the new orientation; any orientation that is not landscape
        // takes the portrait path.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "configure changed ...");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateToLandScape();
        } else {
            updateToPortScape();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The location layer is turned on here and turned off only in onDestroy, not in onStop.
        baiduMap.setMyLocationEnabled(true);
        Log.i(TAG, "onStart videoActivity ..");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen comes back, the speak icon is redrawn from the stored mic flag.
        refreshAV();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must be told about resume and pause so its own rendering follows the
        // activity lifecycle.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup stops every source of later work: pending toolbar hides, GPS broadcasts and the
        // repeating remote-control timer; then the map is destroyed and freeAnyCall runs its hook.
        super.onDestroy();
        Log.d(TAG, "destroy videoActivity");
        mHideHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mActionRecevier);
        if (remoteCtlTimer != null) {
            remoteCtlTimer.cancel();
        }

        baiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        freeAnyCall();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Back does not reach super.onKeyDown here; it opens the confirm dialog instead, and
            // the screen closes only through the dialog's positive button.
            case KeyEvent.KEYCODE_BACK:
                requestCloseVideo();
                return  false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        // The looping loading animation stays on screen until onConnected hides it.
        iv_gif_loading = (GifImageView) findViewById(R.id.iv_gif_loading);
        iv_gif_loading.setSource(R.mipmap.loading);
        iv_gif_loading.setLoop(true);

        mMapView = (TextureMapView) findViewById(R.id.bmapView);

        mVideoContainer = findViewById(R.id.video_session_container);
        mMapContainer = findViewById(R.id.map_container);
        mControlsContainer = findViewById(R.id.control_btn_container);
        mFullScreenImv = (ImageButton) findViewById(R.id.btn_Fullscreen);
        mBtnSpeakCtrl = (ImageButton) findViewById(R.id.btn_speakControl);
        mBtnCloseVideo = (ImageButton) findViewById(R.id.btn_closevideo);
        mBtnInfrared = (ImageButton)findViewById(R.id.btn_Infrared);
        mBtnZoomIn = (ImageButton)findViewById(R.id.btn_ZoomIn);
        mBtnZoomOut = (ImageButton)findViewById(R.id.btn_ZoomOut);

        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        gesture_iv_player_bright = (ImageView) findViewById(R.id.gesture_iv_player_bright);
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_bright_layout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        geture_tv_bright_percentage = (TextView) findViewById(R.id.geture_tv_bright_percentage);

        mBtnSpeakCtrl.setOnClickListener(onClickListener);
        mVideoContainer.setOnTouchListener(mDelayHideTouchListener);
        mFullScreenImv.setOnClickListener(onClickListener);
        mBtnCloseVideo.setOnClickListener(onClickListener);
        mBtnInfrared.setOnClickListener(onClickListener);
        mBtnZoomIn.setOnClickListener(onClickListener);
        mBtnZoomOut.setOnClickListener(onClickListener);

        mRemoteCtlContainer = findViewById(R.id.video_remote_ctl);
        // The remote panel and its toggle start hidden; adjustVideoFrame below shows the toggle
        // when the screen starts in landscape.
        mRemoteCtlContainer.setVisibility(View.GONE);
        mBtnCtlRemote = (ImageButton)findViewById(R.id.btn_remote_ctl);
        mBtnCtlRemote.setVisibility(View.GONE);
        mBtnCtlRemote.setOnClickListener(onClickListener);
        mBtnLeftCtl = (ImageButton)findViewById(R.id.btn_remote_left);
        mBtnRightCtl = (ImageButton)findViewById(R.id.btn_remote_right);
        mBtnStopCtl = (ImageButton)findViewById(R.id.btn_remote_stop);

        mBtnLeftCtl.setOnTouchListener(remoteCtlTouch);
        mBtnRightCtl.setOnTouchListener(remoteCtlTouch);
        mBtnStopCtl.setOnTouchListener(remoteCtlTouch);
        // Called after all views are found, because the layout update also changes mBtnCtlRemote
        // and mRemoteCtlContainer.
        adjustVideoFrame();

        // 获取系统音频控制
        audiomanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC is used both for reading and for setting volume, so the gesture and the
        // percentage shown refer to the same stream.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音频值
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        gestureDetector = new GestureDetector(this, gestureListener);
        // Long press is enabled, but onLongPress only logs.
        gestureDetector.setIsLongpressEnabled(true);
    }

    private void initVideoView() {
        refreshAV();
    }

    private void refreshAV(){
        // Picks the speak icon from mSelefSpeakCtrl, so the icon matches the stored state on
        // create and on restart.
        mBtnSpeakCtrl.setImageResource(mSelefSpeakCtrl==1?R.mipmap.speak_on:R.mipmap.speak_off);
    }

    private void initBaiduMap() {
        baiduMap = mMapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 隐藏缩放控件
        View zoom = mMapView.getChildAt(1);
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
    }

    private void iniRecevier() {
        mActionRecevier = new MyActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AYNCHAT_GPS_TOKEN);
        // From Android 13 on, the receiver must be registered with an export flag;
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app's own UID through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mActionRecevier, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mActionRecevier, intentFilter);
        }
    }

    /**
     * The choice depends on mToolBtnVisible, which changes only when a slide animation finishes.
     */
    private void toggleToolBtn() {
        Log.d("wanglin21", "toggleToolBtn :"+mToolBtnVisible);
        if (mToolBtnVisible) {
            hideToolBtn();
        } else {
            showToolBtn();
        }
    }

    private void hideToolBtn() {

        // Slides the container from its own position down by its own full height over one second.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        animation.setDuration(1000);
        // Clearing first drops any slide that is still running, so show and hide never overlap.
        mControlsContainer.clearAnimation();
        mControlsContainer.setAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The container is removed from layout and the flag is flipped only after the
                // slide ends.
                mControlsContainer.setVisibility(View.GONE);
                mToolBtnVisible = false;
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showToolBtn() {

        // Slides the container up from one own-height below into its normal place over one second.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(1000);
        mControlsContainer.clearAnimation();
        // A GONE view never draws, so it is shown first for the animation to run.
        mControlsContainer.setVisibility(View.VISIBLE);
        mControlsContainer.setAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                mControlsContainer.setVisibility(View.VISIBLE);
                mToolBtnVisible = true;
            }
        });
    }

    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideToolBtnRunnable);
        mHideHandler.postDelayed(mHideToolBtnRunnable, delayMillis);
    }

    /**
     * The positive button finishes the activity, which triggers the cleanup in onDestroy; the
     * negative button just closes the dialog.
     */
    private void requestCloseVideo() {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定要退出视频聊天吗？").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Flips the local state, then broadcasts the action ending in "infrared_on" or "infrared_off"
     * and updates the icon; for example the first press goes from false to true and sends "_on".
     */
    private void requestInfraredOper(){
        isInfraredOpend = !isInfraredOpend;
        String switchOper = isInfraredOpend?"on":"off";
        String infraredAction = String.format("com.calbetor.smarthat.ctl.infrared_%s",switchOper);
        Log.i(TAG,"Infrared ACTION:"+switchOper);
        Intent tmpIntent = new Intent(infraredAction);
        sendBroadcast(tmpIntent);
        mBtnInfrared.setImageResource(isInfraredOpend?R.mipmap.ic_infrared_on:R.mipmap.ic_infrared_off);
    }

    /**
     * Broadcasts the action ending in "zoom_in" or "zoom_out", with the already clamped zoomScale
     * as the "value" extra.
     */
    private void requestZoomOper(String zoomVal){
        String zoomAction = String.format("com.calbetor.smarthat.ctl.zoom_%s",zoomVal);
        Intent tmpIntent = new Intent(zoomAction);
        tmpIntent.putExtra("value",zoomScale);
        Log.i(TAG,"Zoom ACTION:"+zoomVal);
        sendBroadcast(tmpIntent);
    }

	/**
	 * Asks for the opposite orientation; the new layout is applied when onConfigurationChanged
	 * runs, and any orientation that is neither landscape nor portrait is ignored.
	 */
	private void requestChangeOrientation(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFullScreenImv.setImageResource(R.mipmap.full_screen_back);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFullScreenImv.setImageResource(R.mipmap.full_screen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Same choice as in onConfigurationChanged, but based on the current configuration, so the
     * first layout matches the orientation the screen starts in.
     */
    private void adjustVideoFrame() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateToLandScape();
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateToPortScape();
        }
    }

    /**
     * In landscape the screen goes fullscreen, the map is hidden and the video container takes the
     * full display size, while the remote frame stays 16:9 of the width.
     */
    private void updateToLandScape(){
        mFullScreenImv.setImageResource(R.mipmap.full_screen_back);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mBtnCtlRemote.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mMapContainer.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        mVideoContainer.setLayoutParams(layoutParams);

        LinearLayout frameRemoteArea = (LinearLayout)findViewById(R.id.frame_remote_area);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) frameRemoteArea.getLayoutParams();
        layoutParams2.width = dm.widthPixels;
        // Integer math with the multiply done first: a width of 1920 gives 1920*9/16 = 1080, plus
        // 5 makes 1085.
        layoutParams2.height = dm.widthPixels * 9 / 16 +5;
        frameRemoteArea.setLayoutParams(layoutParams2);

        // The player size comes from the remote frame, not the container, so gesture zones follow
        // the video area.
        playerWidth = layoutParams2.width;
        playerHeight = layoutParams2.height;
    }

    private void updateToPortScape(){
        mFullScreenImv.setImageResource(R.mipmap.full_screen);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mBtnCtlRemote.setVisibility(View.GONE);
        // The remote panel is hidden together with its toggle, so after going back to landscape it
        // stays closed until it is toggled again.
        mRemoteCtlContainer.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Worked in ints before widening to float: a width of 1080 gives 9720/16 = 607, since the
        // .5 is dropped, plus 5 makes 612.
        float videoHeight = dm.widthPixels * 9 / 16 +5;//默认为16:9 的比例

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = (int)videoHeight;
        mVideoContainer.setLayoutParams(layoutParams);
        mMapContainer.setVisibility(View.VISIBLE);

        LinearLayout frameRemoteArea = (LinearLayout)findViewById(R.id.frame_remote_area);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) frameRemoteArea.getLayoutParams();
        layoutParams2.width = dm.widthPixels;
        layoutParams2.height = (int)videoHeight;
        frameRemoteArea.setLayoutParams(layoutParams2);

        playerWidth = layoutParams2.width;
        playerHeight = layoutParams2.height;
    }

    /**
     * Every call updates the marker with the accuracy radius from local and the heading from
     * driection, in compass mode with direction shown; only the first call also centers the map at
     * zoom 18.
     */
    public void setPosition2Center(BaiduMap map,
                                   BDLocation local) {
        MyLocationData data = new MyLocationData.Builder().accuracy(
                local.getRadius()).direction(driection)
                .latitude(local.getLatitude())
                .longitude(local.getLongitude()).build();

        map.setMyLocationData(data);
        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS,true,null));

        if (isFirstLocation) {
            isFirstLocation = false;
            LatLng ll = new LatLng(local.getLatitude(), local.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                    .build()));
        }
    }

    /**
     * Empty hook that freeAnyCall calls during onDestroy; subclasses can override it.
     */
    protected void notifyQuitVideoCall() {
    }

    /**
     * While a remote button is pressed, a Timer sends its broadcast right away and then every 300
     * ms; returning false leaves the button's own touch handling, such as its pressed state, in
     * place.
     */
    public class MyRemoteCtlTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                actionView = v;
                // Any earlier timer is cancelled first, so only one repeating task runs at a time.
                if(remoteCtlTimer != null ){
                    remoteCtlTimer.cancel();
                }
                remoteCtlTimer = new Timer();
                // With no delay and a 300 ms period, holding a button for one second sends about
                // four broadcasts, at 0, 300, 600 and 900 ms.
                remoteCtlTimer.schedule(new MyRemoteTimerTask(),0,300);
            }

            if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                // Clearing actionView as well stops a task that is already running from sending
                // once more.
                actionView = null;
                if(remoteCtlTimer != null ){
                    remoteCtlTimer.cancel();
                }
                remoteCtlTimer = null;
            }
            return false;
        }
    }

    /**
     * At most one timer is alive at a time; touch release and onDestroy both cancel it.
     */
    Timer remoteCtlTimer = null;

    public class MyRemoteTimerTask extends TimerTask{

        @Override
        public void run() {

            // Copied to a local first, because the UI thread can set the field to null between the
            // null check and its use.
            View view = actionView;
            if(view == null)
                return;

            Object tag = view.getTag();
            if(tag != null && tag instanceof String){

                // The view's tag string is added to the action prefix as is, so each button's
                // layout tag chooses its command.
                String action = String.format("com.calbetor.smarthat.ctl.%s",tag);
                Log.i(TAG,"REMOTE ACTION:"+action);

                Intent tmpIntent = new Intent(action);
                sendBroadcast(tmpIntent);

            }
        }
    }

    public class MyGesListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown ... > " + e.getAction());
            // Marks that the next onScroll is the first of this touch and should choose volume or
            // brightness.
            firstScroll = true;// 设定是触摸屏幕后第一次scroll的标志
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("wanglin21", "onLongPress ... > " + e.getAction());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // e1 is the gesture's down event, so mOldX and mOldY are where the touch started,
            // while y is the current position.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getY();
            if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
                // 纵向的变化大则调整音量或亮度
                if (Math.abs(distanceX) <= Math.abs(distanceY)) {
                    if (mOldX > playerWidth * 3.0 / 5 ) {// 音量
                        gesture_volume_layout.setVisibility(View.VISIBLE);
                        gesture_bright_layout.setVisibility(View.GONE);
                        GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                    } else if (mOldX < playerWidth * 2.0 / 5) {// 亮度
                        gesture_volume_layout.setVisibility(View.GONE);
                        gesture_bright_layout.setVisibility(View.VISIBLE);
                        GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                    }
                }
            }
            if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME ) {
                currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                // distanceY is the movement since the previous onScroll call, so the volume
                // changes at most one level per call, and only when that call moves at least step
                // pixels.
                int step = DensityUtil.dip2px(WebRtcVideoActivity.this, STEP_VOLUME);

                if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
                    // distanceY is the previous Y minus the current Y, so it is positive when the
                    // finger moves up.
                    if (distanceY >= step) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但横向向上滑动时distanceY为正
                        if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                            currentVolume++;
                        }
                        gesture_iv_player_volume.setImageResource(R.mipmap.souhu_player_volume);
                    } else if (distanceY <= -step) {// 音量调小
                        if (currentVolume > 0) {
                            currentVolume--;
                            // The silence icon is set on reaching zero, and the normal icon comes
                            // back only on the next volume increase.
                            if (currentVolume == 0) {// 静音，设定静音独有的图片
                                gesture_iv_player_volume.setImageResource(R.mipmap.souhu_player_silence);
                            }
                        }
                    }
                    // Integer percentage: with a maxVolume of 15 and a current value of 7, 700/15
                    // gives 46%; FLAG_SHOW_UI also brings up the system volume panel.
                    int percentage = (currentVolume * 100) / maxVolume;
                    geture_tv_volume_percentage.setText(percentage + "%");
                    Log.d("wanglin21", "setStreamVolume currentVolume:"+currentVolume);
                    audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                }
            }
            if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT ) {
                gesture_iv_player_bright.setImageResource(R.mipmap.souhu_player_bright);
                // A window brightness of zero or below, including the -1 that means the system
                // setting, is replaced by 0.5; values above 0 but under 0.01 are raised to 0.01.
                if (mBrightness < 0) {
                    mBrightness = getWindow().getAttributes().screenBrightness;
                    if (mBrightness <= 0.00f)
                        mBrightness = 0.50f;
                    if (mBrightness < 0.01f)
                        mBrightness = 0.01f;
                }
                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                // The total drag from the touch start is scaled by playerHeight; for example a
                // base of 0.5 and a 150 px upward drag on a 600 px player gives 0.75, kept within
                // 0.01 to 1.0.
                lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                getWindow().setAttributes(lpa);

                geture_tv_bright_percentage.setText(((int) (lpa.screenBrightness * 100)) + "%");
            }
            // After this the mode stays fixed for the rest of the touch, even if the finger
            // changes direction.
            firstScroll = false;// 第一次scroll执行完成，修改标志

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed and do nothing.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("wanglin21", "onSingleTapUp ... > " + e.getAction());
            // A tap without a drag slides the toolbar in or out.
            toggleToolBtn();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

    }


    /**
     * Called from onDestroy; it only logs and then runs the notifyQuitVideoCall hook.
     */
    protected void freeAnyCall(){
        Log.d(TAG,"free anycall sdk");
        notifyQuitVideoCall();
    }

    /**
     * Reports a call state to other components with a broadcast whose "code" and "message" extras
     * are set from the arguments.
     */
    protected void notifyVideoState(int code,String result){
        Intent newIntent = new Intent();
        newIntent.setAction(VIDEO_STATE_TOKEN);
        newIntent.putExtra("code",code);
        newIntent.putExtra("message",result);
        sendBroadcast(newIntent);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can update the map
     * directly.
     */
    public class MyActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;

            String action = intent.getAction();
            Log.d(TAG,"VideoActivity Action Receiver:"+action);
            // If any of the three extras is missing or not a number, the whole update is dropped
            // and the map stays as it was.
            if(action.contentEquals(AYNCHAT_GPS_TOKEN)){
                String latitudeExtra = intent.getStringExtra("latitude");
                String longitudeExtra = intent.getStringExtra("longitude");
                String directionExtra = intent.getStringExtra("direction");
                if(latitudeExtra == null || longitudeExtra == null || directionExtra == null)
                    return;
                double latitude;
                double longitude;
                float direction;
                try {
                    latitude = Double.parseDouble(latitudeExtra);
                    longitude = Double.parseDouble(longitudeExtra);
                    direction = Float.parseFloat(directionExtra);
                } catch (NumberFormatException e) {
                    Log.w(TAG,"invalid gps data");
                    return;
                }
                // The heading is stored in the field before the call, because setPosition2Center
                // reads driection and not the location.
                driection = direction;
                // Only latitude and longitude are set on this location; the accuracy radius keeps
                // whatever default BDLocation has.
                BDLocation location = new BDLocation();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                setPosition2Center(baiduMap,location);
            }
        }
    }

    /**
     * After the parent's handling, waits 500 ms and then hides the loading animation; an interrupt
     * during the wait is ignored and the indicator is hidden anyway.
     */
    @Override
    public void onConnected() {
        Log.d("wanglin20", "onConnected。。。");
        super.onConnected();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        //避免对ui的非正常线程访问
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_gif_loading.pause();
                iv_gif_loading.setVisibility(View.GONE);
            }
        });
    }
}
