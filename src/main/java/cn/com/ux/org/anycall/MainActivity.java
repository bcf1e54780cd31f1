/*
 * Video-call session screen built on BaseAnyChatActivity. It reads the user name, password, room,
 * target user and its own id from the launching intent, then initialises the SDK and logs in at
 * once. After login it takes one of three paths: enter the given room, call the given user, or
 * wait for a call. mLastOperState tracks progress, and onResume finishes the screen once the call
 * state is reached. Reply codes become resource strings shown in mLogView or a quit dialog, and
 * the back key or quit button cancels, broadcasts an "over" action and finishes.
 */
package cn.com.ux.org.anycall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ux.org.anycall.util.SharedPreferencesUtils;

public class MainActivity extends BaseAnyChatActivity {
	static String TAG = "MainActivity";
	/**
	 * While the name still contains "Local" (no UserID extra), onDestroy skips freeAnyChat.
	 */
	String mUserName = "Local", mUserPwd = "";
	int mServID = ERROR_ID;
	// 初始化
	final int _STATE_LOGIN_OK = 0, _STATE_ENTERROOM_OK = 1, _STATE_VIDEOCALL = 2;
	/**
	 * -1 matches none of the three states, so nothing counts as done before login.
	 */
	int mLastOperState = -1;
	// 控件
	ProgressBar mWaitingBar;
	TextView mLogView;
	Button mQuitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The order matters: login reads the fields set by initPara, uses anyChatSDK from initSDK,
		// and touches mWaitingBar from initLayout.
		initPara();
		initSDK();
		initLayout();

		// 登录SDK
		login();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initPara() {
		Intent intent = getIntent();
		String extra = intent.getStringExtra("UserID");
		// A missing or empty UserID keeps "Local" and a missing password becomes "". The int
		// extras default to ERROR_ID; a real login later overwrites mUserID.
		mUserName = TextUtils.isEmpty(extra) ? mUserName : extra;
		extra = intent.getStringExtra("UserPWD");
		mUserPwd = TextUtils.isEmpty(extra) ? "" : extra;
		mRoomID = intent.getIntExtra("RoomID", ERROR_ID);
		mServID = intent.getIntExtra("ServID", ERROR_ID);
		mUserID = intent.getIntExtra("selfID", ERROR_ID);
		Log.i(TAG, "Start with:" + mUserName + " room@" + mRoomID
				+ " serverid:" + mServID);
	}

	private void initLayout() {
		mWaitingBar = (ProgressBar) findViewById(R.id.progressWaiting);
		mLogView = (TextView) findViewById(R.id.log_txv);
		mQuitBtn = (Button) findViewById(R.id.btn_quit);

		showInfo("接入视频..");

		hideKeyboard();

		mQuitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the button through onKeyDown, so it shares the back key's
				// cancel-broadcast-finish path.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	private void login() {
		// 等待
		mWaitingBar.setVisibility(View.VISIBLE);
		// A name containing TAG ("MainActivity") skips Connect and Login entirely, so mUserID
		// keeps the selfID extra.
		if (mUserName.contains(TAG))// just for test
			onAnyChatLoginOk();
		else
			super.loginAnyChat(mUserName, mUserPwd);
	}

	/**
	 * servid is not read. The state moves only from ENTERROOM_OK to VIDEOCALL, so calls before
	 * room entry do nothing, and onResume acts on the new state.
	 */
	private void goToVideoMetting(int servid) {
		if (mLastOperState == _STATE_ENTERROOM_OK) {
			mLastOperState = _STATE_VIDEOCALL;
		}
	}

	private void waitUserOnline() {
		int[] usrs = anyChatSDK.GetOnlineUser();
		if (usrs == null) {
			return;
		}
		Log.i(TAG, "Users size:" + usrs.length);
		// mServID 0 first looks for an online user named "Ant". If none is found, the block below
		// still runs because 0 differs from -1, and looks for user id 0. Example: with mServID
		// 1005 the first loop is skipped and 1005 is matched in the list.
		if (mServID == 0)
			for (int usr : usrs) {
				if (anyChatSDK.GetUserName(usr).contentEquals("Ant")) {
					goToVideoMetting(usr);
					return;
				}
			}

		if (mServID != ERROR_ID) {
			for (int usr : usrs) {
				if (usr == mServID) {
					goToVideoMetting(usr);
					return;
				}
			}
		}
	}

	// 事件处理
	@Override
	protected void onAnyChatLoginFail(int errorCode) {
		showDanger("登录失败，errorCode：" + getCodeMsg(errorCode));
	}

	@Override
	protected void onAnyChatConnectFail() {
		showDanger("连接服务器失败，自动重连，请稍后...");
	}



	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			boolean isOpen = imm.isActive();
			if (isOpen) {
				// getCurrentFocus returns null when no view has focus; the resulting exception is
				// swallowed by the catch.
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mLastOperState == _STATE_VIDEOCALL) {
			showInfo("退出视频会议");
			finish();// 退出应用
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!mUserName.contains("Local")) {
			super.freeAnyChat();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a known target, sends type 2 and code 100101, the code onVideoCallReply maps to
			// str_returncode_requestcancel. It then broadcasts the over action and finishes;
			// returning false means the key is not passed on.
			if (mServID != ERROR_ID) {
				anyChatSDK.VideoCallControl(
						2,
						mServID, 100101, 0, 0, "");
			}
			Intent intent = new Intent();
			intent.setAction("CN.COM.UX.ORG.ANYCALL.OVER");
			this.sendBroadcast(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomid, int dwErrorCode) {
		// The online check runs at once so a target already present is matched. Later arrivals are
		// caught by OnAnyChatUserAtRoomMessage, which repeats the check on both enter and leave.
		if (dwErrorCode == 0) {
			mLastOperState = _STATE_ENTERROOM_OK;
			showSuccess("成功进入房间:" + dwRoomid + "等待客服接入..");
			waitUserOnline();
		} else {
			showDanger("成功进入房间失败:" + getCodeMsg(dwErrorCode));
		}
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserid, boolean bEnter) {
		Log.i(TAG, "USER At Room: " + dwUserid + " on:" + bEnter);
		waitUserOnline();
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.i(TAG, "USER OnLine: " + dwUserNum + "@" + dwRoomId);
	}

	@Override
	protected void onAnyChatLoginOk() {
		Log.i(TAG, "USER Login SelfID: " + mUserID);
		mLastOperState = _STATE_LOGIN_OK;
		// A room id takes priority over a target user. When both are ERROR_ID the screen waits for
		// an incoming call and keeps the waiting bar shown.
		if (mRoomID != ERROR_ID) {
			anyChatSDK.EnterRoom(mRoomID, "");
			showSuccess("登陆成功 SelfID:" + mUserID + ",进入房间:" + mRoomID);
			mWaitingBar.setVisibility(View.GONE);
		} else if (mServID != ERROR_ID) {
			anyChatSDK.VideoCallControl(
					1, mServID,
					0, 0, 0, "");
			showSuccess("登陆成功 SelfID:" + mUserID + ",呼叫用户ID:" + mServID);
			mWaitingBar.setVisibility(View.GONE);
		} else {
			showSuccess("登陆成功 SelfID:" + mUserID + ",等待呼叫！");
			mWaitingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void OnAnyChatVideoCall(int dwRoomid, int dwUserid) {
		// Unlike the base hook, this also enters the room right away.
		this.mRoomID = dwRoomid;
		// The caller becomes mServID, so the back key cancels against that user.
		this.mServID = dwUserid;
		anyChatSDK.EnterRoom(this.mRoomID, "");
		showSuccess("呼叫 " + dwUserid + " 成功,进入房间:" + this.mRoomID);
	}

	@Override
	public void onVideoCallReply(int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// 用户拒绝推出程序
		String message = null;
		// Same mapping as getCodeMsg, but an unmapped code leaves message null, so nothing is
		// shown (for example 0).
		switch (dwErrorCode) {
		case 100101:
			message = getString(R.string.str_returncode_requestcancel);
			break;
		case 100102:
			message = getString(R.string.str_returncode_offline);
			break;
		case 100103:
			message = getString(R.string.str_returncode_bussiness);
			break;
		case 100104:
			message = getString(R.string.str_returncode_requestrefuse);
			break;
		case 100105:
			message = getString(R.string.str_returncode_timeout);
			break;
		case 100106:
			message = getString(R.string.str_returncode_disconnect);
			break;
		default:
			break;

		}
		if (message != null) {
			// The branch is chosen by comparing the resolved text to a literal, so it depends on
			// the string resource text, not the code. It resets both flags to true (absent keys
			// already read as true) and finishes without a dialog.
			if(message.equals("用户拒绝被呼叫")){
				Toast.makeText(MainActivity.this, "用户拒绝被呼叫", Toast.LENGTH_SHORT).show();
				boolean isfExit = (Boolean)SharedPreferencesUtils.get(MainActivity.this, "isfExit", true);
				boolean isqExit = (Boolean)SharedPreferencesUtils.get(MainActivity.this, "isqExit", true);
				if(!isfExit){
					SharedPreferencesUtils.put(MainActivity.this, "isfExit", true);
				}
				if(!isqExit){
					SharedPreferencesUtils.put(MainActivity.this, "isqExit", true);
				}

				finish();
			} else{
				showQuitDialog(message);
			}
		}
	}

	/**
	 * The show helpers wrap text in a coloured font tag, and showToast renders it in mLogView
	 * through Html.fromHtml instead of a Toast.
	 */
	protected void showInfo(String error) {
		String info = "<font color='#3F51B5'>" + error + "</font>";
		showToast(info);
	}

	protected void showDanger(String error) {
		String info = "<font color='#d9534f'>" + error + "</font>";
		showToast(info);
	}

	protected void showSuccess(String error) {
		String info = "<font color='#5cb85c'>" + error + "</font>";
		showToast(info);
	}

	protected void showToast(String error) {
		mLogView.setVisibility(View.VISIBLE);
		mLogView.setText(Html.fromHtml(error));
	}

	protected void showQuitDialog(String errorMsg){
		new AlertDialog.Builder(MainActivity.this).setTitle("操作异常！")
				.setIcon(R.mipmap.user)

				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).setMessage(errorMsg).create().show();
	}

	protected void hideToast() {
		mLogView.setVisibility(View.GONE);

	}

	/**
	 * Falls back to the decimal code, so 5 gives "5".
	 */
	private String getCodeMsg(int errorCode) {
		String message = "" + errorCode;
		switch (errorCode) {
		case 100101:
			message = getString(R.string.str_returncode_requestcancel);
			break;
		case 100102:
			message = getString(R.string.str_returncode_offline);
			break;
		case 100103:
			message = getString(R.string.str_returncode_bussiness);
			break;
		case 100104:
			message = getString(R.string.str_returncode_requestrefuse);
			break;
		case 100105:
			message = getString(R.string.str_returncode_timeout);
			break;
		case 100106:
			message = getString(R.string.str_returncode_disconnect);
			break;		}
		return message;
	}

}
