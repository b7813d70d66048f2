package com.autonavi.share.listener;

/**
 * <b>功能描述：</b>第三方分享监听接口 <br>
 */
public interface SnsPostListener {
}
