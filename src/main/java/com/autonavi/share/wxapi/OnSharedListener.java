package com.autonavi.share.wxapi;

/**
 * 分享结果回调
 */
public interface OnSharedListener {
	/**
	 * @param errCode 0: shared, other: failed or cancelled
	 * @param msg     the reason given, if any
	 */
	public void onComplete(int errCode, String msg);
}
