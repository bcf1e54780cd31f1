/*
 * Plain mutable holder of integer video settings: every field is public and there is no logic, so
 * callers set and read the fields directly and unset fields stay 0.
 */
package cn.com.ux.org.anycall.common;

/**
 * 视频参数配置，由 VideoConfig 按预设填充
 */
public class ConfigEntity {
    public int mConfigMode;
    public int mResolutionWidth;
    public int mResolutionHeight;
    public int mVideoBitrate;
    public int mVideoFps;
    public int mVideoQuality;
    public int mVideoPreset;
    public int mVideoOverlay;
    public int mVideoRotateMode;
    public int mFixColorDeviation;
    public int mVideoShowGPURender;
    public int mVideoAutoRotation;
    public int mEnableP2P;
    public int mUseARMv6Lib;
    public int mEnableAEC;
    public int mUseHWCodec;
    public int mLocalVideoRotation;
}
