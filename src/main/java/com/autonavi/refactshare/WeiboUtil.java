/*
 * Wraps Sina Weibo login. isSinaOAuthed reads the stored token, and doSinaOAuth starts an SDK
 * login whose result AuthDialogListener reports as a boolean to the caller's Callback.
 */
package com.autonavi.refactshare;

import android.os.Bundle;
import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.user.util.DES;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.server.aos.serverkey;
import com.autonavi.share.weibo.AccessTokenKeeper;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.controller.WeiBoLoginManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 新浪微博接口封装
 * 
 */
public class WeiboUtil {
	public static boolean isSinaOAuthed() {
		// The account counts as authorized when it holds a non-empty Sina access token.
		return !TextUtils.isEmpty(CC.getAccount().getAccessToken(Account.AccountType.Sina));
	}

	public static void doSinaOAuth(Callback<Boolean> listener) {
		WeiBoLoginManager weiBoLoginManager = new WeiBoLoginManager();
		
		weiBoLoginManager.doSdkLogin(new AuthDialogListener(listener));
	}

	public static class AuthDialogListener implements WeiboAuthListener {
		
		private final Callback<Boolean> listener;
		
		public AuthDialogListener(Callback<Boolean> listener) {
			this.listener = listener;
		}
		/**
		 * sso认证成功
		 */
		@Override
		public void onComplete(Bundle values) {
			// The token is read twice: once into the session object, and once as a local copy that
			// is encrypted before storing.
			String token = values.getString("access_token");
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.setToken(values.getString("access_token"));
			accessToken.setExpiresIn(values.getString("expires_in"));
			accessToken.setRefreshToken(values.getString("refresh_token"));
			// Only a valid session is stored; otherwise the listener gets false.
			if (accessToken.isSessionValid()) {
				try {
					if (!"".equals(token)) {
						AccessTokenKeeper.keepAccessToken(PluginManager.getApplication(), accessToken);
						// The raw token goes to AccessTokenKeeper, and a DES-encrypted copy keyed
						// by serverkey.getSsoKey() goes to EncryptUserInfoHelper.
						DES des = DES.getInstance(serverkey.getSsoKey());
						token = des.encrypt(token);
						EncryptUserInfoHelper.getInst().setSinaAccessToken(token);
						listener.callback(true);
					} else {
						// On an empty token this branch only shows a toast; it does not call the
						// listener.
						ToastHelper.showToast(Plugin.getPlugin(WeiboUtil.class).getContext().getString(R.string.ic_login_fail));
					}
				} catch (Exception e) {
					// Any exception while storing or encrypting reports false.
					listener.callback(false);
				}
			} else {
				listener.callback(false);
			}
		}
		
		@Override
		public void onCancel() {
			listener.callback(false);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// SDK errors go to the error channel rather than to callback(false).
			listener.error(e, false);
		}
	}
}
