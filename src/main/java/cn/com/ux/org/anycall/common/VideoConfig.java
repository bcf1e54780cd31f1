/*
 * Keeps a choice among three video presets in shared preferences, turns the stored index into a
 * ConfigEntity, and pushes that entity's values into AnyChatCoreSDK as integer options.
 * SaveConfig(Context, int) writes the index to the "featuresConfig" file, and LoadConfigIndex
 * reads it back. LoadConfig maps the index through the parallel arrays, adds fixed flags, and
 * reads a rotation value from the separate "VideoConfig" file. ApplyVideoConfig calls LoadConfig
 * and then sets the options, so a preset must be saved before ApplyVideoConfig runs for it to take
 * effect.
 */
package cn.com.ux.org.anycall.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.bairuitech.anychat.AnyChatCoreSDK;

public class VideoConfig {
	/**
	 * These are the preset labels. Position i here pairs with position i of every array below, so
	 * all seven arrays must keep the same length and order; for example, index 0 gives 1280x720 at
	 * bitrate 800000 and 15 fps.
	 */
	public static final String[] video_configs = new String[] { "清晰优先", "流畅优先", "均衡配置" };
	private static final int[] mArrVideoWidthValue = new int[] { 1280, 640, 720 };
	private static final int[] mArrVideoHeightValue = new int[] { 720, 480, 480 };
	private static final int[] mArrVideoBitrateValue = new int[] { 800000, 500000, 300000 };
	private static final int[] mArrVideofpsValue = new int[] { 15, 20, 15 };
	private static final int[] mArrVideoQualityValue = new int[] { 4, 2, 3 };
	private static final int[] mArrVideoPresetValue = new int[] { 4, 2, 3 };

	public static void SaveConfig(Context context, int nConfigIndex) {
		// An index outside 0..2 is ignored, so the previously stored choice stays in place.
		if (nConfigIndex >= 3 || nConfigIndex < 0)
			return;
		SharedPreferences pref;
		// API level N and above open the file in private mode, while older levels open the same
		// file in world-writable mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			pref = context.getSharedPreferences("featuresConfig", Context.MODE_PRIVATE);
		} else {
			pref = context.getSharedPreferences("featuresConfig", Context.MODE_WORLD_WRITEABLE);
		}
		Editor editor = pref.edit();
		editor.putInt("ConfigIndex", nConfigIndex);
		editor.commit();
	}

	public static int LoadConfigIndex(Context context) {
		SharedPreferences pref;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			pref = context.getSharedPreferences("featuresConfig", Context.MODE_PRIVATE);
		} else {
			pref = context.getSharedPreferences("featuresConfig", Context.MODE_WORLD_WRITEABLE);
		}
		// A missing or out-of-range stored value yields 2, the third preset (720x480, bitrate
		// 300000, 15 fps).
		int nConfigIndex = pref.getInt("ConfigIndex", 2);
		if (nConfigIndex >= 3 || nConfigIndex < 0)
			return 2;
		return nConfigIndex;
	}

	public static ConfigEntity LoadConfig(Context context) {
		ConfigEntity config = new ConfigEntity();
		int configindex = LoadConfigIndex(context);
		Log.i("VideoConfig", "USE CONFIG INDEX:" + configindex);
		// Mode 1 is the value ApplyVideoConfig checks before it sends resolution, bitrate, fps,
		// quality and preset.
		config.mConfigMode = 1;
		config.mResolutionWidth = mArrVideoWidthValue[configindex];
		config.mResolutionHeight = mArrVideoHeightValue[configindex];
		config.mVideoBitrate = mArrVideoBitrateValue[configindex];
		config.mVideoFps = mArrVideofpsValue[configindex];
		config.mVideoQuality = mArrVideoQualityValue[configindex];
		config.mVideoPreset = mArrVideoPresetValue[configindex];
		config.mVideoOverlay = 1;
		config.mVideoRotateMode = 0;
		config.mFixColorDeviation = 0;
		config.mVideoShowGPURender = 0;
		config.mVideoAutoRotation = 0;

		config.mEnableP2P = 1;

		config.mUseARMv6Lib = 0;
		config.mEnableAEC = 1;
		config.mUseHWCodec = 0;

		SharedPreferences mSharedPref;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mSharedPref = context.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		} else {
			mSharedPref = context.getSharedPreferences("VideoConfig", Context.MODE_WORLD_WRITEABLE);
		}
		int defaultvalue = 8192;
		// The rotation is written only by SaveConfig(Context, ConfigEntity), and 8192 is returned
		// until that has run.
		config.mLocalVideoRotation = mSharedPref.getInt("LocalVideoRotation", defaultvalue);

		return config;
	}

	public static void SaveConfig(Context context, ConfigEntity config) {
		SharedPreferences mSharedPref;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mSharedPref = context.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		} else {
			mSharedPref = context.getSharedPreferences("VideoConfig", Context.MODE_WORLD_WRITEABLE);
		}
		Editor editor = mSharedPref.edit();
		editor.putInt("LocalVideoRotation", config.mLocalVideoRotation);
		editor.commit();
	}

	public static void ApplyVideoConfig(Context context) {
		ConfigEntity config = LoadConfig(context);
		if (config.mConfigMode == 1) // 自定义视频参数配置
		{
			AnyChatCoreSDK.SetSDKOptionInt(30, config.mVideoBitrate);
			AnyChatCoreSDK.SetSDKOptionInt(31, config.mVideoQuality);
			AnyChatCoreSDK.SetSDKOptionInt(33, config.mVideoFps);
			// This option gets four times the frame rate, for example 60 for the 15 fps presets
			// and 80 for the 20 fps preset.
			AnyChatCoreSDK.SetSDKOptionInt(32, config.mVideoFps * 4);
			AnyChatCoreSDK.SetSDKOptionInt(38, config.mResolutionWidth);
			AnyChatCoreSDK.SetSDKOptionInt(39, config.mResolutionHeight);
			AnyChatCoreSDK.SetSDKOptionInt(34, config.mVideoPreset);
		}
		// These options are sent in every mode, and mLocalVideoRotation is not passed to the SDK
		// here.
		AnyChatCoreSDK.SetSDKOptionInt(35, config.mConfigMode);// 应用本地视频参数
		AnyChatCoreSDK.SetSDKOptionInt(40, config.mEnableP2P);
		AnyChatCoreSDK.SetSDKOptionInt(92, config.mVideoOverlay);

		// 回音消除
		AnyChatCoreSDK.SetSDKOptionInt(3, config.mEnableAEC);
		// 硬件编解码
		AnyChatCoreSDK.SetSDKOptionInt(18, config.mUseHWCodec);

		// 控制视频方向
		AnyChatCoreSDK.SetSDKOptionInt(94, config.mVideoRotateMode);
		// 其它参数
		AnyChatCoreSDK.SetSDKOptionInt(96, config.mFixColorDeviation);
		AnyChatCoreSDK.SetSDKOptionInt(84, config.mVideoShowGPURender);
		AnyChatCoreSDK.SetSDKOptionInt(98, config.mVideoAutoRotation);
	}
}
