/*
 * A translucent activity that shows the SDK login and reports the outcome to the waiting task
 * through CC.completeTask. onCreate checks TaoBaoAccountManager's init state. If init succeeded it
 * shows login at once; if it failed it retries init behind a progress dialog; if init is still
 * working it reports failure straight away. Success puts the token in the result map under
 * "token", and failure puts "code" and "message". The base context is wrapped in a ContextProxy,
 * and activity starts are routed through PageHelper, so the activity runs inside the plugin
 * framework.
 */
package com.autonavi.user.page.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.top.impl.TopComponent;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.app.PageHelper;
import com.autonavi.plugin.core.ctx.ContextProxy;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.TaoBaoAccountManager;
import com.autonavi.user.page.dialog.ProgressDlg;

import java.util.HashMap;

public class TaoBaoLoginActivity extends Activity {
	/**
	 * 插件框架上下文配置代理
	 */
	private ContextProxy contextProxy = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		// contextProxy is only set here, so applyOverrideConfiguration relies on attachBaseContext
		// having run first.
		contextProxy = new ContextProxy(newBase, 
				PluginManager.getApplication());
		super.attachBaseContext(contextProxy);
		PageHelper.setLastActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the last one again on each resume, as attachBaseContext did
		// at start.
		PageHelper.setLastActivity(this);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    	contextProxy.applyOverrideConfiguration(overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		
 		switch(TaoBaoAccountManager.getTaoBaoInitState()){
 		case INIT_STATE_SUCCESS:
 			showLogin();
 			break;
 		case INIT_STATE_FAILED: {
 			final ProgressDlg progressDlg = new ProgressDlg(TaoBaoLoginActivity.this,
 			        Plugin.getPlugin(this).getContext().getString(R.string.progress_message));
 			progressDlg.show();
 			// The retry's callback dismisses the progress dialog, then shows login on true or
 			// reports failure with code 0 on false.
 			TaoBaoAccountManager.taobaoAsyncInit(new Callback<Boolean>() {
					@Override
					public void callback(Boolean initialized) {
						progressDlg.dismiss();
						if(initialized){
							showLogin();
						} else {
							doShowLoginOnFailure(0, "asyncInit failed.");
						}
					}

					@Override
					public void error(Throwable ex, boolean isCallbackError) {
						progressDlg.dismiss();
						int errorCode =  ((ServerException) ex).getCode();
						// The error code comes from ServerException.getCode and the message from
						// the Throwable.
						String errorMsg = ex.getMessage();
						doShowLoginOnFailure(errorCode, errorMsg);
					}
				} );
 		} break;
 		case INIT_STATE_WORKING:
 			doShowLoginOnFailure(0, "asyncInit still working.");
 			break;
 		default:
 			break;
 		}
	}

	private void showLogin(){
		LoginService loginService = AlibabaSDK.getService(LoginService.class);

		loginService.showLogin(this, new LoginCallback(){
 			@Override
 			public void onFailure(int errorCode, String errMessage) {
 				doShowLoginOnFailure(errorCode, errMessage);
 			}
 			@Override
 			public void onSuccess(Session session) {
				// The token is read from a new TopComponent, not from the Session passed in.
				TopComponent top = new TopComponent();
				String token = top.getToken();
 				doShowLoginOnSuccess(token);
 			}
 			
 		});
	}
	private void doShowLoginOnSuccess(String token){
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("token", token);
		
		// The result is set and the activity finished before the task completes, so the caller
		// gets the map as the activity closes.
		setResult(Activity.RESULT_OK);
		finish();

		CC.completeTask(result);
	}
	private void doShowLoginOnFailure(int errorCode, String errMessage) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// The code is stored as a string; for example, the init-still-working path yields "0".
		result.put("code", String.valueOf(errorCode));
		result.put("message", errMessage);
		
		setResult(Activity.RESULT_CANCELED);
		finish();

		CC.completeTask(result);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the SDK's CallbackContext so its login screens receive their
		// results; super is not called.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void startActivity(final Intent intent) {
		// PageHelper decides when the Runnable runs the real super call.
		PageHelper.startActivity(intent, new Runnable() {
			@Override
			public void run() {
				TaoBaoLoginActivity.super.startActivity(intent);
			}
		});
	}
	
	@Override
	public void startActivityForResult(final Intent intent,final int requestCode) {
		PageHelper.startActivity(intent, new Runnable() {
			@Override
			public void run() {
				TaoBaoLoginActivity.super.startActivityForResult(intent, requestCode);
			}
		});
    }
}
