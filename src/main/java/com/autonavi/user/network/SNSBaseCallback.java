/*
 * Generic base for account-service callbacks that always fetch from the network with no cache key.
 * On an SNSException it logs the code and clears the stored account data when the code is 14.
 */
package com.autonavi.user.network;

import com.autonavi.common.Callback;
import com.autonavi.sdk.http.app.BaseCallback;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.page.LoginBaseFragment;

public abstract class SNSBaseCallback<Result> extends BaseCallback<Result> implements Callback.CachePolicyCallback {
	@Override
	public CachePolicy getCachePolicy() {
		return CachePolicy.NetworkOnly;
	}

	@ServerException.ExceptionType(SNSException.class)
	public void error(ServerException e) {
		LoginBaseFragment.Log(String.format("SNSBaseCallback. error. code: %s.", e.getCode()));
		// 14: session 过期
		if (e.getCode() == 14) {
			EncryptUserInfoHelper.getInst().clearData();
		}
	}

	@Override
	public String getCacheKey() {
		return null;
	}
}
