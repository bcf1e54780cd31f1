/*
 * Holds the bind mode read from the config_bind_type string resource when the class loads; valueOf
 * throws IllegalArgumentException if that string is not one of the two enum names.
 */
package com.calbetor.smarthat.kinsfolk.model.constant;

import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;

/**
 * description :全局常量
 */
public class Constant {

    /**
     * The resource string must spell one of these names exactly.
     */
    public enum TYPE_BIND {
        TYPE_BIND_BLUETOOTH, //手机蓝牙配对绑定
        TYPE_BIND_QRCODE     //手机扫码绑定
    }

    /**
     * 绑定方式，取自设置 config_bind_type
     */
    public static TYPE_BIND type_bind = TYPE_BIND.valueOf(Utils.getApp().getString(R.string.config_bind_type));
}
