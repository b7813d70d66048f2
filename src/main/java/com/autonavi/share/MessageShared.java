package com.autonavi.share;

import com.autonavi.common.share.ShareController;
import com.autonavi.minimap.wxapi.AMAPWxAPI;

/**
 * 封装消息分享功能
 */
public class MessageShared implements ShareController {

    /**
     * Asks the shared WeChat API wrapper each time; nothing is cached here.
     */
    public boolean isWXAppInstalled() {
        return AMAPWxAPI.getInst().isWXAppInstalled();
    }

    /**
     * Goes through the ShareToWX singleton, created on first use.
     */
    public void openWxApp() {
        ShareToWX.getInstance().openWxApp();
    }

}
