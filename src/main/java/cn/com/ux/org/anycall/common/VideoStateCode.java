/*
 * Integer codes for how a video session ended.
 */
package cn.com.ux.org.anycall.common;

/**
 * 
 * 视频状态码
 *
 */
public class VideoStateCode {

    /**
     * Zero marks a normal quit, and each failure cause has its own negative code from -1 to -6.
     */
    public static final int NORMAL_QUIT = 0;
    public static final int CONNECT_NETWORK = -1;
    public static final int LOGIN_ERROR = -2;
    public static final int ERROR_AT_CALL = -3;
    public static final int ERROR_VIDEO_LINK = -4;
    public static final int ERROR_REMOTE_QUITE = -5;
    public static final int ERROR_ENTER_ROOM = -6;
}
