/*
 * Plain holder for a message to share; callers set its public fields directly, and only the source
 * field starts non-null.
 */
package com.autonavi.share;

import android.graphics.Bitmap;

/**
 * 　分享消息内容
 */
public class ShareMsg {
	public String title = null;
	/** 来源 */
	public String from = "高德地图";
	public String content = null;
	public String callbackUrl = null;
	/**
	 * Like the other fields, the bitmap is never checked or copied here.
	 */
	public Bitmap bitmap = null;

	/** img 图片文件 */
	public String imgFile = null;

}
