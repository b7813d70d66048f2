/*
 * Implements ShareController by forwarding each call to existing helpers: the WeChat install check
 * goes to AMAPWxAPI, WeChat launch to ShareToWX, and Sina Weibo authorization checks and login to
 * WeiboUtil.
 */
package com.autonavi.share;

import com.autonavi.common.Callback;
import com.autonavi.common.share.ShareController;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.refactshare.WeiboUtil;

/**
 * 封装消息分享功能
 */
public class MessageShared implements ShareController {

    public boolean isWXAppInstalled() {
        return AMAPWxAPI.getInst().isWXAppInstalled();
    }

    public void openWxApp() {
        ShareToWX.getInstance().openWxApp();
    }

    public boolean isSinaOAuthed() {
        return WeiboUtil.isSinaOAuthed();
    }

    public void doSinaOAuth(Callback<Boolean> callback) {
        WeiboUtil.doSinaOAuth(callback);
    }

}
