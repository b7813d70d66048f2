/*
 * Base handler for profile-update responses: the final callback applies shared side effects from
 * the server JSON (a new avatar URL, a coin toast, a change notice) and only then passes the
 * result to the subclass's onCallback. Errors of the SNSException type are logged, and code 14
 * wipes the stored account data and opens the login page. Responses come from the network only and
 * are never cached, since getCacheKey returns null.
 */
package com.autonavi.user.network;

import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.BaseCallback;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.page.LoginBaseFragment;
import com.autonavi.user.page.UserLoginFragment;

import org.json.JSONObject;

/**
 * 应该在callback函数中通知数据改变。
 */
public abstract class ModifyUserInfoCallback extends BaseCallback<JSONObject> implements Callback.CachePolicyCallback {
	@Callback.Loading(id = R.string.account_progress_info_network_giving)
	@Override
	public final void callback(JSONObject result) {
		// An empty avatar string is skipped, so it never overwrites the stored avatar.
		if (result.has("avatar")) {
			String avatarUrl = result.optString("avatar");
			if (!TextUtils.isEmpty(avatarUrl)) {
				EncryptUserInfoHelper.getInst().setAvatar(avatarUrl);
			}
		}

		if (result.has("credit")) {
			// A missing or non-numeric credit becomes 0 and shows nothing; for example, credit 5
			// shows a toast with 5 in its text.
			int credit = result.optInt("credit", 0);
			if (credit > 0) {
				String text = String.format("获得%d金币", credit);
				ToastHelper.showToast(text);
			}
		}

		// Runs after the avatar is stored, so listeners see the new value, and before onCallback,
		// so the subclass runs after the notice.
		EncryptUserInfoHelper.getInst().notifyAccountInfoChange();

		onCallback(result);
	}

	public abstract void onCallback(JSONObject result);

	@ServerException.ExceptionType(SNSException.class)
	public void error(ServerException e) {
		LoginBaseFragment.Log(String.format("ModifyUserInfoCallback. error. code: %s.", e.getCode()));
		// 14: session 过期
		if (e.getCode() == 14) {
			EncryptUserInfoHelper.getInst().clearData();

			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putBoolean("StartByStartTask", true);
			// Both callbacks are empty, so the result of the login page is ignored here.
			CC.startTask(UserLoginFragment.class, bundle, new Callback<Boolean>() {
				@Override
				public void callback(Boolean result) {
				}

				@Override
				public void error(Throwable ex, boolean isCallbackError) {
				}
			});
		}
	}

	@Override
	public CachePolicy getCachePolicy() {
		return CachePolicy.NetworkOnly;
	}

	@Override
	public String getCacheKey() {
		return null;
	}
}
