package com.autonavi.share;

import android.content.Context;

import com.autonavi.share.listener.SnsPostListener;

/**
 * 分享渠道基类 of the old share toolkit; ShareFactory gives one per channel.
 */
public abstract class ShareController {
	protected ShareController(Context context) {
	}

	/**
	 * Shares through the channel's own implementation.
	 */
	public void share(ShareMsg shareMsg, SnsPostListener snsPostListener) {
		shareCustom(shareMsg, snsPostListener);
	}

	/** Shares through the third-party share SDK. */
	protected abstract void shareUM(ShareMsg shareMsg, SnsPostListener snsPostListener);

	protected abstract void shareCustom(ShareMsg shareMsg, SnsPostListener snsPostListener);
}
