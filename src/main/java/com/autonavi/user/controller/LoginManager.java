package com.autonavi.user.controller;

import android.content.Intent;

import com.autonavi.common.Callback;

/**
 * 登陆管理接口 sns账号源需要实现此接口，完成登陆，绑定，获取token 用户通过此接口完成登陆，绑定，替换，强制替换等操作
 */
public interface LoginManager {
	/**
	 * 执行sns账号登陆 适用于登陆
	 */
	public void doLogin(Callback<Boolean> callback);

	/**
	 * 续期，获取token
	 */
	public void doGetAccessToken(Callback<String> callback);

	/**
	 * 强制替换，服务端会验证用户名密码，但是jwt不会校验用户名密码
	 */
	public void doForceReplace(Callback<Boolean> callback);

	/**
	 * 替换，服务端会强制验证用户名密码，jwt也会校验
	 */
	public void doReplace(Callback<Boolean> callback);

	/**
	 * 执行sns账号绑定 适用于绑定
	 */
	public void doBind(Callback<Boolean> callback);

	/**
	 * 授权，获取code，不同的sns账号源局部有较大差异，如果有需求可自行完成
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
