/*
 * A started Android service that logs into an AnyChat video server under the user name from its
 * start intent and then waits for incoming video calls. On a call it rings, shows an
 * accept/decline dialog, enters the room the server names, and leaves that room when the call
 * ends. SDK callbacks move the shared field mLastOperState from trying-login to logged-in, in-room
 * and in-call. Login or room failures reset it to unknown, so only a later start command logs in
 * again. Failures are broadcast to the UI as a code plus a message. onDestroy stops the ringtone,
 * closes the dialog, releases the SDK and unregisters the receiver that onCreate registered.
 */
package cn.com.ux.org.anycall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ux.org.anycall.common.VideoStateCode;
import cn.com.ux.org.anycall.wiget.NewCallDialog;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;

public class WaitingService extends Service implements AnyChatBaseEvent,
		AnyChatVideoCallEvent, AnyChatTextMsgEvent {
	private static String TAG = WaitingService.class.getSimpleName();

	/**
	 * Passed as the value of SDK option 98 in initSDK to turn on local video auto-rotation.
	 */
	private final int LOCALVIDEOAUTOROTATION = 1;
	/**
	 * 服务器的IP和端口
	 */
	protected String mStrIP = "cloud.anychat.cn";
	/**
	 * Server endpoint that longin connects to before logging in.
	 */
	protected int mSPort = 8906;
	/**
	 * SDK 对象 Entity
	 */
	protected AnyChatCoreSDK anyChatSDK;
	/**
	 * 最后一次执行的操作，就用于表示当前用户所处的状态
	 */
	final int _STATE_TRY_LOGIN = 0;
	final int _STATE_LOGIN_OK = 1;
	final int _STATE_ENTERROOM_OK = 2;
	final int _STATE_VIDEOCALL = 3;
	final int _STATE_UNKNOW = -1;

	/**
	 * Only a start command that finds this at _STATE_UNKNOW starts a new SDK init and login.
	 */
	int mLastOperState = _STATE_UNKNOW;

	protected int ERROR_ID = -1;
	/**
	 * -1 marks an unset id; waitUserOnline skips its scan while mServID holds it.
	 */
	protected int mUserID = ERROR_ID;
	protected int mRoomID = ERROR_ID;
	protected int mServID = ERROR_ID;
	/**
	 * Login name kept when a start intent carries no UserID or an empty one.
	 */
	String mUserName = "000000000000000000";

	String mUserPwd = "";

	// 当前的时话对话框,
	// 需要在连接视频的过程中，可以等待用户点击取消来关闭启动的状态
	private NewCallDialog mInCallDialog;
	/**
	 * 状态通知
	 */
	private static final String VIDEO_STATE_TOKEN = "com.calbetor.videochat.statereport";
	
	/**
	 * Android instantiates services through a public no-argument constructor.
	 */
	public WaitingService() {
	}

	// 从外部调用并启动第三方软件
	public static void startWaitingService(Context context,String mPatientId) {
		// 启动Service
		Log.e(TAG, "start waiting service with userid:"+mPatientId);
		// No ServID extra is added, so onStartCommand sets mServID to ERROR_ID and waitUserOnline
		// matches nobody.
		Intent intent = new Intent(context, WaitingService.class);
		intent.putExtra("UserID", mPatientId);
		context.startService(intent);
	}
	// 从外部调用并启动第三方软件
	public static void startCallToService(Context context,String mPatientId,int mServID) {
		// 启动Service
		Intent intent = new Intent(context, WaitingService.class);
		intent.putExtra("UserID", mPatientId);
		// waitUserOnline looks for this id among the online users.
		intent.putExtra("ServID", mServID);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("CN.COM.UX.ORG.ANYCALL.OVER");
		// From API 33, a receiver for non-system broadcasts must declare an export flag; not
		// exported, it only gets broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dynamicReceiver, dynamic_filter, Context.RECEIVER_NOT_EXPORTED);// 注册广播
		} else {
			registerReceiver(dynamicReceiver, dynamic_filter);// 注册广播
		}
		Log.e(TAG, "WaitingService Created ..");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "Waiting Service destory");
		// A call still ringing ends with the service.
		stopSessionMusic();
		if (mInCallDialog != null && mInCallDialog.isShowing()) {
			mInCallDialog.dismiss();
		}
		freeAnyChat();
		unregisterReceiver(dynamicReceiver);// 解除注册的广播
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a non-empty STOP extra stops the service, and onDestroy then frees the
		// SDK.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String stopping = intent.getStringExtra("STOP");
		if (!TextUtils.isEmpty(stopping)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// 检查呼叫ID
		mServID = intent.getIntExtra("ServID", ERROR_ID);
		mRoomID = intent.getIntExtra("RoomID", ERROR_ID);
		String userInfo = intent.getStringExtra("UserID");
		mUserName = TextUtils.isEmpty(userInfo)?mUserName:userInfo;
		Log.e(TAG, String.format("onStartCommand [user:%s,ServID:%d,RoomID:%d]@state:%d", 
				mUserName,mServID,mRoomID,mLastOperState));
		
		// Later starts while already logged in only update the ids above and do not log in again.
		if (mLastOperState == _STATE_UNKNOW) {
			initSDK();
			longin();
		}
		
		return START_NOT_STICKY;
	}
	
	/**
	 * The first call creates the singleton, registers this service for base and video-call events
	 * and sets the options. Later calls reuse the instance through resetChatSDK, which leaves the
	 * room and logs out so longin can connect fresh.
	 */
	protected void initSDK() {
		if (anyChatSDK == null) {
			mLastOperState = _STATE_UNKNOW;
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.SetVideoCallEvent(this);
			anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
			// SDK 授权
			AnyChatCoreSDK.SetSDKOptionString(
					300, "YOUR_ANYCHAT_APP_KEY");
			// 本地视频自动旋转
			AnyChatCoreSDK.SetSDKOptionInt(
					98,
					LOCALVIDEOAUTOROTATION);
			// GPU 绘制视频
			AnyChatCoreSDK.SetSDKOptionInt(85, 0);
			Log.e(TAG, "Initial SDK ok");
		} else {
			resetChatSDK();
		}
	}

	/**
	 * set all event, 
	 */
	protected void resetChatSDK() {

		// Back to unknown so the next onStartCommand runs initSDK and longin again.
		mLastOperState = _STATE_UNKNOW;
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetVideoCallEvent(this);
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
		Log.e(TAG, "Reset CHAT SDK OK ..");
	}

	/**
	 * Re-registers this service as event target on the shared singleton but keeps the connection,
	 * the login and any room.
	 */
	protected void resetChatSDKEvent() {
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetVideoCallEvent(this);
		Log.e(TAG, "Reset CHAT SDK OK ..");
	}

	protected void freeAnyChat() {
		// An exception here is swallowed. For example, after a null start intent the SDK was never
		// created, so the first call throws a NullPointerException, and onDestroy still goes on to
		// unregister the receiver.
		try {
			mLastOperState = _STATE_UNKNOW;
			anyChatSDK.LeaveRoom(-1);
			anyChatSDK.Logout();
			anyChatSDK.Release();
			anyChatSDK = null;
		} catch (Exception e) {
		}
	}

	protected void longin() {
		// Connect and Login are issued back to back; the login result arrives later in
		// OnAnyChatLoginMessage.
		anyChatSDK.Connect(mStrIP, mSPort);
		anyChatSDK.Login(mUserName, mUserPwd);
		mLastOperState = _STATE_TRY_LOGIN;
	}

	protected void onAnyChatLoginOk() {
		Log.e(TAG, "USER Login SelfID: " + mUserID);
		mLastOperState = _STATE_LOGIN_OK;
	}

	protected void onAnyChatLoginFail(int errorCode) {
		Log.e(TAG, "USER Login failed: " + errorCode);
		// 发送广播，通知UI
		notifyVideoState(VideoStateCode.LOGIN_ERROR,"登陆视频服务器失败...");
		// Leaves the state at unknown, so no retry happens until the next start command.
		resetChatSDK();
	}

	private void goToVideoMetting(int servid) {
		// Only moves from in-room to in-call; in any other state nothing changes.
		if (mLastOperState == _STATE_ENTERROOM_OK) {
			mLastOperState = _STATE_VIDEOCALL;
		}
	}

	private void waitUserOnline() {
		// Runs on entering a room and on every user entering or leaving it. With mServID 1001 and
		// online users [5, 1001], the loop hits 1001 and goes to the video call; a null list
		// leaves the state unchanged.
		int[] oluser = anyChatSDK.GetOnlineUser();
		if (oluser == null) {
			return;
		}
		Log.e(TAG, "Users size:" + oluser.length);
		if (mServID != ERROR_ID) {
			for (int i = 0; i < oluser.length; i++) {
				if (oluser[i] == mServID) {
					goToVideoMetting(oluser[i]);
					break;
				}
			}
		}
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		Log.e(TAG, "anychat connect message :" + bSuccess + " @state:"
				+ mLastOperState);
		// 连接服务器失败，态更新
		if (!bSuccess) {
			// A connection failure only informs the UI; mLastOperState is not changed here.
			notifyVideoState(VideoStateCode.CONNECT_NETWORK, "连接服务器失败，自动重连，请稍后...");
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e(TAG, String.format("anychat login message:user{%d},code{%d}",
				dwUserId, dwErrorCode));
		// An error code of 0 means success; the SDK's id for this user is kept in mUserID.
		if (dwErrorCode == 0) {
			mUserID = dwUserId;
			onAnyChatLoginOk();
		} else {
			onAnyChatLoginFail(dwErrorCode);
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		// The same 0-means-success rule; a failure broadcasts the error and resets the SDK to
		// unknown.
		if (dwErrorCode == 0) {
			Log.e(TAG, "USER Enter Room OK..");
			mLastOperState = _STATE_ENTERROOM_OK;
			waitUserOnline();
		} else {
			Log.e(TAG, "USER Enter Room failed: " + dwErrorCode);
			notifyVideoState(VideoStateCode.ERROR_ENTER_ROOM,"登陆视频房间失败...");
			resetChatSDK();
		}
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		Log.e(TAG, "USER At Room: " + dwUserId + " on:" + bEnter);
		waitUserOnline();
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.e(TAG, "USER OnLine: " + dwUserNum + "@" + dwRoomId);
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

		Log.e(TAG, "Link close :" + dwErrorCode);
	}

	/**
	 * 如果之有当前的视频没有显示的情险，这里全部显示一个通话提示窗口
	 * @param dwUserId
	 */
	protected void onVideoCallRuest(final int dwUserId) {
		Log.e(TAG, "onVideoCallRuest " + dwUserId);
		// 首先唤醒屏幕,然后再播放铃声, 否则不会唤起
		NewCallDialog.wakeUpAndUnlock(this);
		// 播放铃声
		playCallReceivedMusic(this);
		// Just Show Dialog in the screen
		if (mInCallDialog == null) {
			mInCallDialog = new NewCallDialog(this);
		}
		if (mInCallDialog.isShowing()) {
			mInCallDialog.dismiss();
		}
		// 如果用户挂断，则发送取消
		mInCallDialog.setNoClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// Declining replies with code 100104, which onVideoCallReply maps to the
				// refused-request message.
				stopSessionMusic();// 停止铃声
				// 应答呼叫：拒绝
				anyChatSDK.VideoCallControl(
						2,
						dwUserId,
						100104, 0, 0, "");
			}
		});
		// 如果用户点确认，则发送确认
		mInCallDialog.setYesClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				stopSessionMusic();// 停止铃声
				// 应答呼叫：接受
				anyChatSDK.VideoCallControl(
						2, dwUserId,
						0, 0, 0, "");
			}
		});
		mInCallDialog.show();
	}

	/**
	 * 直接进入房间
	 * @param dwRoomId
	 * @param dwUserId
	 *            呼叫方的用户ID
	 */
	protected void onVideoCallStart(int dwRoomId, int dwUserId) {
		Log.e(TAG, "on video call [room:" + dwRoomId + ", caller id:" + dwUserId
				+ "]");
		// The start event ends the ringing and records room and caller; the result of EnterRoom
		// comes back in OnAnyChatEnterRoomMessage.
		stopSessionMusic();
		mRoomID = dwRoomId;
		mServID = dwUserId;
		anyChatSDK.EnterRoom(mRoomID, "");
	}

	/**
	 * 结束了视频聊天 离开从当前的房间,恢复成登陆后的状态
	 */
	protected void onVideoCallFinish() {
		Log.e(TAG, "on video call finished!");
		// Leaves the room and clears both ids, returning to the logged-in state without logging
		// out.
		anyChatSDK.LeaveRoom(-1);
		mServID = mRoomID = ERROR_ID;
		mLastOperState = _STATE_LOGIN_OK;
	}

	protected void onVideoCallReply(int dwUserId, int dwErrorCode, int dwFlags,
			int dwParam, String userStr) {
		String strReason = null;
		// Each known code picks a string resource. Code 0 or an unlisted code leaves strReason
		// null, so no broadcast goes out, but the dialog is dismissed either way.
		switch (dwErrorCode) {
		case 0:
			strReason = null;
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SUCCESS: " + strReason);
			break;
		case 100101:
			strReason = getString(R.string.str_returncode_requestcancel);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_QUIT: "
					+ strReason);
			break;
		case 100102:
			strReason = getString(R.string.str_returncode_offline);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_OFFLINE: "
					+ strReason);
			break;
		case 100103:
			strReason = getString(R.string.str_returncode_bussiness);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_BUSY: "
					+ strReason);
			break;
		case 100104:
			strReason = getString(R.string.str_returncode_requestrefuse);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_REFUSE: "
					+ strReason);
			break;
		case 100105:
			strReason = getString(R.string.str_returncode_timeout);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_TIMEOUT: "
					+ strReason);
			break;
		case 100106:
			strReason = getString(R.string.str_returncode_disconnect);
			Log.e(TAG, "onVideoCallReply BRAC_ERRORCODE_SESSION_DISCONNECT: "
					+ strReason);
			break;

		}
		// 关闭呼叫对话框
		dismissInCallDialog();
		if (strReason != null) {
			Log.e(TAG, "ERR:" + strReason);
			notifyVideoState(VideoStateCode.ERROR_AT_CALL,strReason);
		}
	}

	//关闭进入视频的弹出框
	private void dismissInCallDialog() {
		stopSessionMusic();
		if (mInCallDialog != null && mInCallDialog.isShowing()) {
			mInCallDialog.dismiss();
		}
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		Log.e(TAG, "anyhcah call event:" + String.format("Evety:%s,UID:%s,Err:%s,room:%d", dwEventType,dwUserId,dwErrorCode,dwParam) );
		// Types 1 to 4 are request, reply, start and finish, as the log texts name them; other
		// types are ignored.
		switch (dwEventType) {
		// 通话请求事件
		case 1:
			Log.e(TAG,"OnAnyChatVideoCallEvent BRAC_VIDEOCALL_EVENT_REQUEST: video call is coming...");
			// onVideoCallRuest plays the ringtone again; playCallReceivedMusic stops the earlier
			// player first, so only one player is left ringing.
			playCallReceivedMusic(this);
			onVideoCallRuest(dwUserId);
			break;
		case 2:
			Log.e(TAG,"OnAnyChatVideoCallEvent BRAC_VIDEOCALL_EVENT_REPLY: video call reply start ...");
			onVideoCallReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
			break;
		case 3:
			Log.e(TAG,"OnAnyChatVideoCallEvent BRAC_VIDEOCALL_EVENT_START: video call start ...");
			onVideoCallStart(dwParam, dwUserId);
			break;
		case 4:
			Log.e(TAG,"OnAnyChatVideoCallEvent BRAC_VIDEOCALL_EVENT_FINISH: video call finish ...");
			onVideoCallFinish();
			break;
		}
	}

	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive brodcast");
			String action = intent.getAction();
			// Rebinds the SDK callbacks and marks the user logged in again without touching the
			// connection.
			if (action.equals("CN.COM.UX.ORG.ANYCALL.OVER")) {
				resetChatSDKEvent();
				mLastOperState = _STATE_LOGIN_OK;
			}
		}
	};

	/**
	 * The one player shared by the play and stop methods; stopSessionMusic sets it back to null.
	 */
	private MediaPlayer mMediaPlaer = null;
	/**
	 * 当收到用户的视频呼叫，播放提示音
	 * @param context
	 */
	private void playCallReceivedMusic(Context context) {
		// 先停止仍在播放的铃声
		stopSessionMusic();
		// create returns null when the resource can't be prepared, and then no ringtone plays.
		mMediaPlaer = MediaPlayer.create(context, R.raw.call); // 实例化多媒体资源
		if (mMediaPlaer != null) {
			mMediaPlaer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Restarting on completion loops the ringtone until stopSessionMusic
							// nulls the field.
							if (mMediaPlaer != null) {
								mMediaPlaer.start();
							}
							
						}
					});
			mMediaPlaer.start();
		}
	}

	/**
	 * 结束铃声
	 */
	public void stopSessionMusic() {
		if (mMediaPlaer == null)
			return;
		try {
			// The player is paused, stopped, reset and then released, and the field is cleared so
			// a later call returns early.
			if (mMediaPlaer.isPlaying()) {
				mMediaPlaer.pause();
			}
			mMediaPlaer.stop();
			mMediaPlaer.reset();
			mMediaPlaer.release();
			mMediaPlaer = null;
		} catch (Exception e) {
			Log.e("media-stop", "er");
		}
	}
	
	
	protected void notifyVideoState(int state,String message) {
        // Broadcast under VIDEO_STATE_TOKEN with a "code" and a "message" extra, so UI components
        // can show the error.
        Intent in = new Intent();
        in.setAction(VIDEO_STATE_TOKEN);
        in.putExtra("code", state);
        in.putExtra("message", message);
        sendBroadcast(in);
	}

	/**
	 * initSDK registers no text-message handler, and this method does nothing.
	 */
	@Override
	public void OnAnyChatTextMessage(int wParam, int lParam, boolean bSecret,
			String userStr) {
	}

}
