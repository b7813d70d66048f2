/*
 * Holds one WeChat SDK handle for the app, created lazily with the app ID from serverkey and
 * registered with the SDK. Callers get the shared instance, then use the handle or its helpers to
 * check whether WeChat is installed and whether it supports timeline sharing.
 */
package com.autonavi.minimap.wxapi;

import android.content.Context;

import com.autonavi.plugin.PluginManager;
import com.autonavi.server.aos.serverkey;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AMAPWxAPI {
	/**
	 * 支持分享到朋友圈的版本号
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI wxApi;

	private static AMAPWxAPI mInst = null;

	private AMAPWxAPI() {

	}

	/**
	 * The first call creates the instance and registers it before returning it, so wxApi is set by
	 * the time any caller receives the instance.
	 */
	public static AMAPWxAPI getInst() {
		if (mInst == null) {
			mInst = new AMAPWxAPI();
			mInst.registerWxApi();
		}
		return mInst;
	}

	private void registerWxApi() {
		Context context = PluginManager.getApplication();
		wxApi = WXAPIFactory.createWXAPI(context,
				serverkey.getWXCustomKey());
		wxApi.registerApp(serverkey.getWXCustomKey());
	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

	public final String getAppID() {
		return serverkey.getWXCustomKey();
	}
	
	public final String getAppSecret() {
		return serverkey.getWXSecret();
	}

	public boolean isWXAppInstalled() {
		return wxApi.isWXAppInstalled();
	}
	
	/**
	 * Equal counts as supported: timeline sharing is available when the installed WeChat reports
	 * an API level at or above the constant.
	 */
	public boolean isSupportSceneTimeline() {
		return wxApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
}
