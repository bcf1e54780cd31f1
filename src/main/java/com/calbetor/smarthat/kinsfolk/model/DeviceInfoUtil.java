/*
 * Persists the bound hat's id, name, avatar and last city, plus a per-install vid, in one
 * SharedPreferences file. The bind flag is derived rather than set on its own: saving a hat id
 * turns it on when the id is non-empty and off otherwise, so saveBindedDevice and saveHatId keep
 * the two consistent. getVId creates and stores a random id on first use. clear wipes every key,
 * so the next getVId produces a new vid.
 */
package com.calbetor.smarthat.kinsfolk.model;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.model.bean.BindedDeviceBean;

import java.util.Random;

/**
 * description :设备信息相关读取工具类
 */

public class DeviceInfoUtil {

    private static final String SP_NAME       = "SP_BINDED_DEVICE_INFO";
    private static final String HAS_BIND_DEVICE = "has_bind";
    private static final String HAT_ID = "hat_id";
    private static final String HAT_NAME = "hat_name";
    private static final String HAT_AVATAR    = "hat_avatar";
    private static final String V_ID          = "vid";
    private static final String HAT_LAST_CITY = "hat_last_city";
    private static final String HAT_LAST_CITY_UPDATE_TIME = "hat_last_city_update_time";


    /**
     * Goes through saveHatId so the bind flag follows the id; the bean's iv replaces any vid that
     * was generated locally.
     */
    public static void saveBindedDevice(BindedDeviceBean bean) {
        saveHatId(bean.getSid());
        saveHatName(bean.getName());
        getSPUtils().put(V_ID, bean.getIv());
    }


    public static void bindDevice(boolean doBind) {
        getSPUtils().put(HAS_BIND_DEVICE, doBind);
    }


    /**
     * False when the flag was never written or after clear.
     */
    public static boolean hasBindDevice() {
        return getSPUtils().getBoolean(HAS_BIND_DEVICE);
    }


    public static void saveHatId(String hatId) {
        getSPUtils().put(HAT_ID, hatId);
        bindDevice(!StringUtils.isEmpty(hatId));
    }


    public static String getHatId() {
        return getSPUtils().getString(HAT_ID);
    }


    public static void saveHatName(String hatName) {
        getSPUtils().put(HAT_NAME, hatName);
    }


    public static String getHatName() {
        return getSPUtils().getString(HAT_NAME);
    }


    public static void saveHatAvatar(int hatAvartarId) {
        getSPUtils().put(HAT_AVATAR, hatAvartarId);
    }


    /**
     * Falls back to the default avatar drawable resource id when no avatar has been saved.
     */
    public static int getHatAvatar() {
        return getSPUtils().getInt(HAT_AVATAR, R.mipmap.default_hat_ic_online_brother);
    }


    //读取保存的 vid，没有则本地随机生成一个并保存
    public static String getVId() {
        String vid = getSPUtils().getString(V_ID);
        if (StringUtils.isEmpty(vid)) {
            vid = generateVid();
            getSPUtils().put(V_ID, vid);
        }
        return vid;
    }


    /**
     * Builds "iv" followed by five characters, each picked with nextInt(63) from the 63-character
     * alphabet, giving a 7-character id such as "iv3kQ9z".
     */
    private static String generateVid() {
        StringBuffer buffer = new StringBuffer();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZZ";
        Random rand = new Random();
        for (int i = 0; i < 5; i++) {
            buffer.append(str.charAt(rand.nextInt(63)));
        }
        return "iv" + buffer;
    }


    private static SPUtils getSPUtils() {
        return SPUtils.getInstance(SP_NAME);
    }


    /**
     * Also stamps the current time, so getHatLastCityUpdateTime reports when the city was last
     * set.
     */
    public static void setHatLastCity(String cityId) {
        getSPUtils().put(HAT_LAST_CITY, cityId);
        setHatLastCityUpdateTime();
    }


    public static String getHatLastCity() {
        return getSPUtils().getString(HAT_LAST_CITY);
    }


    private static void setHatLastCityUpdateTime() {
        getSPUtils().put(HAT_LAST_CITY_UPDATE_TIME, System.currentTimeMillis());
    }


    public static long getHatLastCityUpdateTime() {
        return getSPUtils().getLong(HAT_LAST_CITY_UPDATE_TIME);
    }


    public static void clear() {
        LogUtils.e("start clear binded hat info...");
        DeviceInfoUtil.getSPUtils().clear();
        // Reads the id and name back after clearing, so the log shows that they are now empty.
        LogUtils.e("DeviceInfo clear ok >> " + new StringBuffer("\n getHatId = ").append(getHatId()).append("\n").append("getHatName = ").append(getHatName()));
    }
}
