/*
 * Static entry points that hand the application context to AnychatHelper, so callers need no
 * Context.
 */
package com.calbetor.smarthat.kinsfolk.service;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.utils.AnychatHelper;

/**
 * 开关 AnyChat 等待服务（WaitingService），账号为 "Q" + 帽子编号
 */
public class AnyChatSwitchService {

    /**
     * With no stored hat id nothing starts; an id of 355287000473946 logs in as Q355287000473946.
     */
    public static void open() {
        String hatId = DeviceInfoUtil.getHatId();
        if (StringUtils.isEmpty(hatId)) {
            return;
        }
        AnychatHelper.startAnyChatService(Utils.getApp(), "Q" + hatId);
    }

    public static void close() {
        AnychatHelper.stopAnyChatService(Utils.getApp());
    }
}
