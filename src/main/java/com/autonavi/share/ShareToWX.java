/*
 * Builds WeChat SendMessageToWX requests for web pages, text and images and hands them to the
 * WeChat API object obtained from AMAPWxAPI. Each send method wraps its content in a
 * WXMediaMessage and may attach JPEG thumbnail bytes made by bmpToByteArray, limited by
 * THUMB_MAX_SIZE. It then stamps a transaction id from the current time and picks the timeline or
 * session scene from scene_type. Outcomes come back as the RESULT_ int codes rather than as
 * exceptions, and callers reach the methods through the lazily created instance from getInstance.
 */
package com.autonavi.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.autonavi.common.utils.ToastHelper;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.share.wxapi.ShareListenerManager;
import com.autonavi.user.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 集成可以发送朋友圈的微信分享。
 */
public class ShareToWX {

	/**
	 * In every send method only a scene_type equal to 1 selects the timeline; any other value,
	 * TYPE_FRIEND included, goes to the friend session.
	 */
	public static final int TYPE_SCENE_TIME_LINE = 1;// 朋友圈
	public static final int TYPE_FRIEND = 0;

	/**
	 * Return codes of the send methods; the Bitmap web-page sendReq yields only RESULT_SUCCEED or
	 * RESULT_FIALED, taken from the boolean that WeChat's sendReq returns.
	 */
	public static final int RESULT_SUCCEED = 0;
	public static final int RESULT_BITMAP_ERROR = 1;//图片编码失败
	public static final int RESULT_NO_SUPPORT = 2;//不支持发送朋友圈
	public static final int RESULT_FIALED = 3;//分享失败

	private ShareListenerManager manager;
	// 图片限制在32k以内
	private static final int THUMB_MAX_SIZE = 32 * 1024;
	private		static ShareToWX instance = null;

	/**
	 * Creates the single instance on first call; the constructor is private, so this is the only
	 * way to get one.
	 */
	public static ShareToWX getInstance() {
		if (instance == null) {
			instance = new ShareToWX();
		}

		return instance;
	}

	private ShareToWX() {

	}

	public void openWxApp() {
		AMAPWxAPI.getInst().getWxApi().openWXApp();
	}

	/**
	 * 分享网址
	 */
	public int sendReq(String url, String title, String content,
			Bitmap thumbBmp, int scene_type) {

		// Web-page share with a thumbnail supplied by the caller; unlike senReqText and
		// senReqImage, no timeline-support check is made before sending.
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = content;

		// 设置缩略图
		if (null != thumbBmp) {
			// bmpToByteArray recycles thumbBmp, so the caller must not draw it afterwards; an
			// already recycled bitmap yields null bytes and the page is sent without a thumbnail.
			byte[] thumbData = bmpToByteArray(thumbBmp, true);
			if (null != thumbData) {
				// Only encodings strictly under 32768 bytes are kept; at or above that the page is
				// still shared, just without a thumbnail, and a toast reports the image as too
				// large.
				if (thumbData.length < THUMB_MAX_SIZE) {
					msg.thumbData = thumbData;
				} else {
					String shareToast = Plugin.getPlugin(this).getContext()
							.getString(R.string.share_iamge_too_large2);
					ToastHelper.showToast(shareToast);
				}
			}
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = "" + System.currentTimeMillis();
		req.message = msg;

		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			addShareListener();
		} else {
			// 分享给微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		// 向微信发送请求
		boolean result = AMAPWxAPI.getInst().getWxApi().sendReq(req);
		return result ? RESULT_SUCCEED : RESULT_FIALED;
	}

	/**
	 * 分享网址
	 */
	public int sendReq(String url, String title, String content,
			String imgUrl, int scene_type) {
		try {
			// URL-image variant: the image is fetched with URL.openStream on the calling thread,
			// so the call blocks until the download and decode finish.
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = title;
			msg.description = content;

			Bitmap thumb = null;
			if (!TextUtils.isEmpty(imgUrl)) {
				// A malformed imgUrl or a failed read ends in the catch blocks below, and nothing
				// is sent; a null or empty imgUrl skips the download and the page is sent with no
				// thumbnail.
				URL aURL = new URL(imgUrl);
				Bitmap initThumb;
				try (InputStream is = aURL.openStream()) {
					initThumb = BitmapFactory.decodeStream(is);
				}
				// Scaled to 150x150 whatever the source aspect ratio; the original is recycled
				// because only the scaled copy is used. What does not decode is sent without one.
				if (initThumb != null) {
					thumb = Bitmap.createScaledBitmap(initThumb, 150, 150, true);
					initThumb.recycle();
				}
			}

			// 设置缩略图
			if (null != thumb) {
				byte[] thumbData = bmpToByteArray(thumb, true);
				if (null != thumbData) {
					// Same strict limit as the Bitmap variant: an oversized thumbnail is dropped
					// with a toast and the page is still shared.
					if (thumbData.length < THUMB_MAX_SIZE) {
						msg.thumbData = thumbData;
					} else {
						String shareToast = Plugin.getPlugin(this).getContext()
								.getString(R.string.share_iamge_too_large2);
						ToastHelper.showToast(shareToast);
					}
				}
			}

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction字段用于唯一标识一个请求
			req.transaction = "" + System.currentTimeMillis();
			req.message = msg;

			if (TYPE_SCENE_TIME_LINE == scene_type) {
				// 分享到微信朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				addShareListener();
			} else {
				// 分享给微信好友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			// 向微信发送请求
			AMAPWxAPI.getInst().getWxApi().sendReq(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return RESULT_FIALED;
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_FIALED;
		}

		// RESULT_SUCCEED once sent; RESULT_FIALED above when the image could not be read.
		return RESULT_SUCCEED;
	}

	/**
	 * 分享文字
	 */
	public int senReqText(String data, int scene_type) {
		// For the timeline, AMAPWxAPI is first asked whether the installed WeChat supports it; if
		// not, RESULT_NO_SUPPORT is returned before any request is built.
		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			if (!AMAPWxAPI.getInst().isSupportSceneTimeline()) {
				return RESULT_NO_SUPPORT;
			}
		}
		WXTextObject textObj = new WXTextObject(data);
		WXMediaMessage msg = new WXMediaMessage();

		// The text is carried twice, as the WXTextObject content and as the message description.
		msg.description = data;

		msg.mediaObject = textObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "" + System.currentTimeMillis();
		req.message = msg;
		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			addShareListener();
		} else {
			// 分享给微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		// WeChat's boolean result is not read, so RESULT_SUCCEED is returned whenever the timeline
		// check passes.
		AMAPWxAPI.getInst().getWxApi().sendReq(req);

		return RESULT_SUCCEED;
	}

	/**
	 * 分享图片
	 */
	public int senReqImage(Bitmap data, int scene_type) {
		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			if (!AMAPWxAPI.getInst().isSupportSceneTimeline()) {
				return RESULT_NO_SUPPORT;
			}
		}

		// The image object is built from the bitmap before bmpToByteArray below encodes and
		// recycles that same bitmap.
		WXImageObject imgSegment = new WXImageObject(data);
		WXMediaMessage weixinMsg = new WXMediaMessage();
		weixinMsg.mediaObject = imgSegment;

		// 设置缩略图
		if (null != data) {
			byte[] imgData = bmpToByteArray(data, true);
			// Here the limit is inclusive and rejects the whole share: a 32768-byte JPEG passes,
			// while a 40000-byte one returns RESULT_BITMAP_ERROR and nothing is sent.
			if (imgData.length > THUMB_MAX_SIZE) {
				return RESULT_BITMAP_ERROR;
			}
			weixinMsg.thumbData = imgData;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "" + System.currentTimeMillis();
		req.message = weixinMsg;

		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			addShareListener();
		} else {
			// 分享给微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		AMAPWxAPI.getInst().getWxApi().sendReq(req);

		return RESULT_SUCCEED;
	}

	private void addShareListener() {
	}

	/**
	 * 将bitmap转换为字节数组
	 *
	 * @param bmp 原始图片
	 * @param needRecycle 是否回收原始图片
	 *
	 * @return 图片的字节流形式
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		// Gives null for a null or already recycled bitmap, otherwise JPEG bytes at quality 90;
		// recycling after compress is harmless because the encoded bytes are already in the
		// stream.
		byte[] result = null;

		if (null != bmp && !bmp.isRecycled()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
			if (needRecycle) {
				bmp.recycle();
			}

			result = output.toByteArray();
			try {
				// Closing a ByteArrayOutputStream has no effect, so the catch only logs.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public int sendPictureForPath(String path, Bitmap bitmap, int scene_type) {

		// The full image is shared by file path, and the bitmap only supplies the thumbnail and is
		// recycled here; a null bitmap gives a null thumbnail, which passes the size check and
		// sends without one.
		byte[] thumb = bmpToByteArray(bitmap, true);
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 传到微信的时候要判断图片大小
		if (null != thumb && (thumb.length) > THUMB_MAX_SIZE) {
			return RESULT_BITMAP_ERROR;
		}

		msg.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is the type prefix followed by the millisecond clock, e.g. "img" and 1234 give
		// "img1234".
		req.transaction = buildTransaction("img");
		req.message = msg;

		if (TYPE_SCENE_TIME_LINE == scene_type) {
			// 分享到微信朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			// 分享给微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		AMAPWxAPI.getInst().getWxApi().sendReq(req);

		return RESULT_SUCCEED;
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond value as a string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
