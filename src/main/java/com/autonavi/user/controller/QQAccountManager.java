/*
 * Implements LoginManager for QQ with the Tencent SDK. doLogin, doBind, doReplace, doForceReplace
 * and doGetAccessToken save the caller's callback and, when needed, run the SDK login; its
 * onComplete reads access_token and dispatches on the operation name. Login posts a QQLoginParam
 * with loginCallback, while bind, replace and force replace post a QQBindParam with type 1 and
 * replace_type 0, 1 or 2. mCallback and mAccessToken are shared by all operations, so a new call
 * replaces the callback of one still pending. A successful bind clears the token; a token obtained
 * any other way stays and lets replace or force replace skip the SDK.
 */
package com.autonavi.user.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.aos.serverkey;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.QQBindParam;
import com.autonavi.user.network.params.QQLoginParam;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAccountManager implements LoginManager {
	/**
	 * Passed to doSdkLogin and compared with equals in onComplete, so the two must match exactly.
	 */
	public static final String OP_DO_GET_ACCESS_TOKEN = "doGetAccessToken";
	public static final String OP_DO_LOGIN = "doLogin";
	public static final String OP_DO_FORCE_REPLACE = "doForceReplace";
	public static final String OP_DO_REPLACE = "doReplace";
	public static final String OP_DO_BIND = "doBind";

	/**
	 * Set by each SDK onComplete that returns a JSONObject, and cleared only after a successful
	 * bind.
	 */
	private String mAccessToken = null;

	// 使用sns的sdk执行授权，然后拿到token
	public void doSdkLogin(final String operationType) {
		// A new Tencent instance is made on every call, with the app id from serverkey, scope
		// "all", and the current top activity. Responses that are not a JSONObject, errors and
		// cancels do nothing, so the saved callback is never called in those cases.
		String appId = serverkey.getQQCustomKey();
		Tencent tencent = Tencent.createInstance(appId, CC.getApplication());
		tencent.login(CC.getTopActivity(), "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				if (response instanceof JSONObject) {
					mAccessToken = ((JSONObject) response)
							.optString("access_token");
					if (operationType.equals(OP_DO_LOGIN)) {
						doQQLogin(mAccessToken);
					} else if (operationType.equals(OP_DO_BIND)) {
						// replace_type follows the operation: 0 for bind, 1 for replace, 2 for
						// force replace.
						doBindQQ("", mAccessToken, 1, 0);
					} else if (operationType.equals(OP_DO_REPLACE)) {
						doBindQQ("", mAccessToken, 1, 1);
					} else if (operationType.equals(OP_DO_FORCE_REPLACE)) {
						doBindQQ("", mAccessToken, 1, 2);
					} else if (operationType.equals(OP_DO_GET_ACCESS_TOKEN)) {
						mGetAccessCallback.callback(mAccessToken);
					}
				}
			}

			@Override
			public void onError(UiError error) {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	private Callback<Boolean> mCallback;
	@Override
	public void doLogin(Callback<Boolean> callback) {
		mCallback = callback;
		doSdkLogin(OP_DO_LOGIN);

	}

	private Callback<String> mGetAccessCallback;
	@Override
	public void doGetAccessToken(Callback<String> callback) {
		mGetAccessCallback = callback;
		doSdkLogin(OP_DO_GET_ACCESS_TOKEN);
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private void doQQLogin(String token) {
		doQQLogin(token, "", loginCallback);
	}

	protected final LoginCallback loginCallback = new LoginCallback();

	/**
	 * The callback ignores the parsed result and reports true; any exception thrown from
	 * onLoginFinish is swallowed. On error it shows the message and then reports the failure.
	 */
	protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
		@Override
		@Callback.Loading
		@URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
		public void callback(EncryptUserInfo result) {
			try{
			onLoginFinish(true);
			} catch (Exception e){
				
			}
		}

		@Override
		@ServerException.ExceptionType(SNSException.class)
		public void error(ServerException ex) {
			ToastHelper.showToast(ex.getLocalizedMessage());
			onLoginFailed(ex);
		}
	}

	private Callback.Cancelable doQQLogin(String token,
			String code, SNSBaseCallback<EncryptUserInfo> callback) {
		QQLoginParam param = new QQLoginParam();
		param.token = token;
		param.code = code;
		return CC.post(callback, param);
	}
	

	@Override
	public void doForceReplace(Callback<Boolean> callback) {
		mCallback = callback;
		// Reuses a cached token when there is one and runs the SDK login only when there is none.
		if (!TextUtils.isEmpty(mAccessToken))
			doBindQQ("", mAccessToken, 1, 2);
		else
			doSdkLogin(OP_DO_FORCE_REPLACE);
	}

	@Override
	public void doReplace(Callback<Boolean> callback) {
		mCallback = callback;
		if (!TextUtils.isEmpty(mAccessToken))
			doBindQQ("", mAccessToken, 1, 1);
		else
			doSdkLogin(OP_DO_REPLACE);
	}
	
	@Override
	public void doBind(Callback<Boolean> callback) {
		mCallback = callback;
		doSdkLogin(OP_DO_BIND);
	}
	
	/**
	 * An empty token posts nothing, and mCallback is then never called.
	 */
	private void doBindQQ(String qqcode, String qqToken, int type, int replace_type) {
		if(!TextUtils.isEmpty(qqToken)) {
			doBindQQ(qqcode, qqToken, type, replace_type, new SNSBaseCallback<EncryptUserInfo>() {
				
				@Override
				@Callback.Loading
				@URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
				public void callback(EncryptUserInfo result) {
					ToastHelper.showToast(CC.Ext.getPlugin(this).getContext()
							.getString(R.string.bind_ok));
					if(mCallback != null) {
						mCallback.callback(true);
					}
					// Clearing the token makes the next replace go through the SDK login again.
					mAccessToken = null;
				} 
	
				@Override
				@ServerException.ExceptionType(SNSException.class)
				public void error(ServerException ex) {
					super.error(ex);  
					// 这些错误码不弹出提示
					if(ex.getCode() != 30 
					  && ex.getCode() != 89
					  && ex.getCode() != 10016
					  && ex.getCode() != 10029) {
						ToastHelper.showToast(ex.getLocalizedMessage());
					}
					if(mCallback != null) {
						mCallback.error(ex, false);
					}
				}
			});
		}
	}
	
	public Callback.Cancelable doBindQQ(String qqcode, String token, int type, int replace_type,
			SNSBaseCallback<EncryptUserInfo> callback) {
		QQBindParam param = new QQBindParam();
		param.token = token;
		param.type = type;
		param.replace_type = replace_type;
		return CC.post(callback, param);
	}

	/**
	 * Without a saved callback the result goes to CC.completeTask instead.
	 */
	public void onLoginFinish(boolean result) {
		if (mCallback != null) {
			mCallback.callback(result);
		} else
			CC.completeTask(result);
	}

	protected void onLoginFailed(ServerException e) {
		// With no callback saved, the failure shows only as the toast from LoginCallback.error.
		if (mCallback != null) {
			mCallback.error(e, false);
		}
	}

}
