package com.autonavi.share.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信分享、赠送回调接口
 */
public interface OnWXSharedListener {
	/**调用完成
	 * @param resp
	 */
	public void onComplete(BaseResp resp);
}
