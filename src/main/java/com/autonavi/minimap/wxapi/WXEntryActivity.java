/*
 * Receives the WeChat SDK's callbacks: onCreate hands the launching intent to the SDK's handler,
 * which calls back onResp with either a login authorization result or a share result.
 * Authorization results go to the account manager. Share results go to the share listeners and
 * share callbacks, which are then all cleared. The activity finishes in both cases.
 */
package com.autonavi.minimap.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.autonavi.plugin.app.PluginActivity;
import com.autonavi.refactshare.ShareCallbackManager;
import com.autonavi.share.wxapi.ShareListenerManager;
import com.autonavi.user.controller.WxAccountManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends PluginActivity implements IWXAPIEventHandler {

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one; the SDK is only
		// asked to handle the intent in onCreate.
		setIntent(intent);
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AMAPWxAPI.getInst().getWxApi().handleIntent(getIntent(), this);
	}
	
	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {			
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			WxAccountManager.getInstance().setWxAuthResult(authResp);
			finish();
		} else {
			ShareListenerManager shareManager = ShareListenerManager.getInstance();
			shareManager.notifyChange(resp.errCode, resp.errStr);
			shareManager.removeAllListener();
			// share type 3: WeChat friend
			if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
				ShareCallbackManager.getInstance().onFinish(3, 0);
			} else if(BaseResp.ErrCode.ERR_USER_CANCEL != resp.errCode) {
				ShareCallbackManager.getInstance().onFinish(3, -1);
			}
			ShareCallbackManager.getInstance().removeAllCallback();
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
}
