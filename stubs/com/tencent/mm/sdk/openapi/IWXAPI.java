// Stand-in for the WeChat SDK's API object.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** SDK level of the installed WeChat app, 0 when none. */
    int getWXAppSupportAPI();

    boolean openWXApp();

    /** Hands the request to WeChat; true when WeChat took it. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from an intent delivered to the app's WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
