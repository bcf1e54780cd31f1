/*
 * Base activity that registers itself with one AnyChat SDK instance for both base and video-call
 * events, then turns the SDK callbacks into protected hooks that subclasses override. initSDK must
 * run before any login, call or teardown method, because each of them uses anyChatSDK. Connect and
 * login results are logged and sent to the onAnyChatConnectOk/Fail and onAnyChatLoginOk/Fail
 * hooks. Video-call events are split by type into the incoming-call prompt, onVideoCallReply or
 * OnAnyChatVideoCall. A looping ringtone held in mMediaPlaer starts on an incoming call and stops
 * on either prompt button or in onDestroy.
 */
package cn.com.ux.org.anycall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import cn.com.ux.org.anycall.wiget.NewCallDialog;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;

public abstract class  BaseAnyChatActivity extends Activity implements AnyChatBaseEvent, AnyChatVideoCallEvent {
	private static String TAG = "BaseAnyChatActivity";
	protected String mStrIP = "cloud.anychat.cn";
	protected int mSPort = 8906;

	private final int SHOWLOGINSTATEFLAG = 1;
	private final int SHOWWAITINGSTATEFLAG = 2;
	private final int LOCALVIDEOAUTOROTATION = 1;
	private final int ACTIVITY_ID_MAINUI = 1;
	protected int ERROR_ID = -1;
	/**
	 * Both start at ERROR_ID (-1), which subclasses compare against to mean "not set"; mUserID is
	 * overwritten here only when a login reports error code 0.
	 */
	protected int mUserID = ERROR_ID, mRoomID = ERROR_ID;
	private MediaPlayer mMediaPlaer = null;

	protected AnyChatCoreSDK anyChatSDK;

	/**
	 * Runs its body only once per activity: a second call sees anyChatSDK non-null and skips
	 * everything, so callbacks and options are not registered twice.
	 */
	protected void initSDK() {

		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			// 设置事件回调对象
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.SetVideoCallEvent(this);
			anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);

			AnyChatCoreSDK.SetSDKOptionString(
					300,
					"YOUR_ANYCHAT_APP_GUID");
			AnyChatCoreSDK.SetSDKOptionInt(98, LOCALVIDEOAUTOROTATION);
		}
	}

	/**
	 * 登录 AnyChat
	 */
	protected void longinAnyChat() {
		// Credentials come from the getUserName/getUserPwd hooks, which by default give
		// "healthUser" and an empty password. Connect and Login are issued back to back; their
		// results arrive later through OnAnyChatConnectMessage and OnAnyChatLoginMessage.
		anyChatSDK.Connect(mStrIP, mSPort);
		anyChatSDK.Login(getUserName(), getUserPwd());
	}

	protected void loginAnyChat(String uname,String upwd) {
		anyChatSDK.Connect(mStrIP, mSPort);
		anyChatSDK.Login(uname, upwd);
	}

	/**
	 * Only the base-event receiver is set again here; the video-call receiver stays whatever was
	 * last registered on the shared instance.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// 控制各个Activity的事件输出
		anyChatSDK.SetBaseEvent(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A ringtone still looping ends with the screen.
		stopSessionMusic();
	}

	/**
	 * Leaves all rooms (-1), logs out, then releases. Any exception is swallowed, including a
	 * NullPointerException when initSDK never ran, so teardown never throws.
	 */
	protected void freeAnyChat() {
		try {
			anyChatSDK.LeaveRoom(-1);
			anyChatSDK.Logout();
			anyChatSDK.Release();// 资源释放
		} catch (Exception e) {
		}
	}

	protected String getUserName() {
		return "healthUser";
	}

	protected String getUserPwd() {
		return "";
	}

	/**
	 * The default only records the room; the dispatcher's type 3 passes dwParam as the room and
	 * dwUserid as the user, in that order.
	 */
	protected void OnAnyChatVideoCall(int dwRoomid, int dwUserid) {
		this.mRoomID = dwRoomid;
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomid, int dwErrorCode) {
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserid, boolean bEnter) {
	}

	// 连接AnyChat server的回调
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {

		Log.i(TAG, "anychat connect message :" + bSuccess);

		// The two checks are mutually exclusive, so exactly one hook runs for each connect
		// callback.
		if (!bSuccess)
			onAnyChatConnectFail();

		if (bSuccess)
			onAnyChatConnectOk();

	}

	// 登录 AnyChat 服务器的回调
	@Override
	public void OnAnyChatLoginMessage(int dwUserid, int dwErrorCode) {
		Log.i(TAG, String.format("anychat login message:user{%d},code{%d}",
				dwUserid, dwErrorCode));

		// Error code 0 is the only success case. mUserID is stored before onAnyChatLoginOk so the
		// hook can read it; any other code goes to onAnyChatLoginFail unchanged.
		if (dwErrorCode == 0) {
			mUserID = dwUserid;
			onAnyChatLoginOk();

		} else {
			onAnyChatLoginFail(dwErrorCode);
		}
	}

	/**
	 * 成功登陆AnyChat服务器后的回调
	 */
	protected void onAnyChatLoginOk() {

	}

	/**
	 * 登录AnyChat服务器失败的回调
	 * 
	 * @param errCode
	 */
	protected void onAnyChatLoginFail(int errCode) {

	}

	/**
	 * 连接AnyChat服务器失败回调
	 */
	protected void onAnyChatConnectFail() {

	}

	/**
	 * 连接AnyChat服务器成功的回调
	 */
	protected void onAnyChatConnectOk() {

	}

	// 连接状态的回调
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		Log.w(TAG, "anychat link message :" + dwErrorCode);
		// The session is torn down before the subclass hook runs, so the hook sees a logged-out
		// SDK; unlike freeAnyChat, nothing is released here.
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
		onAnyChatLinkClose(dwErrorCode);
	}

	/**
	 * 与AnyChat服务器链接关闭
	 * 
	 * @param errorCode
	 */
	protected void onAnyChatLinkClose(int errorCode) {

	}

	/**
	 * 收到视频请求
	 * 
	 * @param dwUserid
	 */
	public void OnAnyChatVideoCallRuest(final int dwUserid) {
		// 提示对话框,提示对方发起请求
		NewCallDialog dialog = new NewCallDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons stop the ringtone first, then reply to the caller with
				// VideoCallControl type 2; they differ only in the code argument, 100104 here and
				// 0 in the other listener.
				BaseAnyChatActivity.this.stopSessionMusic();
				anyChatSDK.VideoCallControl(
						2,
						dwUserid, 100104, 0, 0, "");
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseAnyChatActivity.this.stopSessionMusic();
				anyChatSDK.VideoCallControl(
						2, dwUserid,
						0, 0, 0, "");
			}
		});
		// With outside touches ignored, the prompt is left by pressing a button, and each button
		// stops the ringtone and sends a reply.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Stock AlertDialog prompt: the button labelled 拒绝 sends code 100104 and 接听 sends 0, both with
	 * type 2.
	 */
	public void OnAnyChatVideoCallRuestOld(final int dwUserid) {
		// 提示对话框,提示对方发起请求

		new AlertDialog.Builder(BaseAnyChatActivity.this)
				.setTitle("呼叫请求...")
				.setIcon(R.mipmap.user)
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						anyChatSDK
								.VideoCallControl(
										2,
										dwUserid, 100104, 0, 0, "");

					}
				}).setPositiveButton("接听", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						anyChatSDK.VideoCallControl(
								2, dwUserid,
								0, 0, 0, "");
					}
				}).setMessage("是否接听呼叫").create().show();
	}

	/**
	 *子类需要覆盖 ，保证 子类接受到回调
	 */
	public void onVideoCallReply(int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr){};

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserid,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		Log.w(TAG, "anyhcah call event:"
				+ String.format("Evety:%s,UID:%s,Err:%s,room:%d", dwEventType,
						dwUserid, dwErrorCode, dwParam));
		// Type 1 starts the ringtone before showing the prompt. Type 2 forwards the reply
		// unchanged, type 3 hands the room in dwParam to OnAnyChatVideoCall, and all other types
		// are ignored.
		switch (dwEventType) {
		case 1:
			// 来电响铃
			playCallReceivedMusic(this);
			this.OnAnyChatVideoCallRuest(dwUserid);

			break;
		case 2:
			onVideoCallReply(dwUserid ,dwErrorCode ,dwFlags ,dwParam, userStr);

			break;
		case 3:
			OnAnyChatVideoCall(dwParam, dwUserid);
			break;
		default:
			break;

		}
	}

	// Call以及Hall铃音播放
	private void playCallReceivedMusic(Context context) {
		// 先停止仍在播放的铃声
		stopSessionMusic();
		//MediaPlayer对象的设置
		mMediaPlaer = MediaPlayer.create(context, R.raw.call);
		// Restarting on completion makes the ringtone loop until stopSessionMusic releases the
		// player.
		mMediaPlaer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				mMediaPlaer.start();
			}
		});
		mMediaPlaer.start();
	}

	/**
	 * The null check makes repeated calls harmless, for example a button press followed by
	 * onDestroy. The field is cleared only after release succeeds; if pause, stop or release
	 * throws, the error is logged and the reference is kept.
	 */
	public  void stopSessionMusic(){
		if (mMediaPlaer == null) {
			return;
		}
		try {
			mMediaPlaer.pause();
			mMediaPlaer.stop();
			mMediaPlaer.release();
			mMediaPlaer = null;
		} catch (Exception e) {
			Log.i("media-stop", "er");
		}
	}

}
