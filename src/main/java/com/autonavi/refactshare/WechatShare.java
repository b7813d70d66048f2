/*
 * Shares a web link, plain text, an in-memory image or a local image file to WeChat, either to a
 * chat or to the timeline. startShare checks that WeChat is installed and then picks a sender by
 * mWechatParam.shareSubType: 1 sends text, 2 sends a bitmap, 3 sends an image path, and any other
 * value sends a link. A link may first go through requestShortUrl, and onFinishResult passes the
 * returned url on to toWechat. Each sender builds a WXMediaMessage, sets the scene, and returns
 * one of the RESULT_ codes. The caller turns that code into a toast and clears
 * ShareCallbackManager callbacks on failure.
 */
package com.autonavi.refactshare;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.share.ShareToWX;
import com.autonavi.user.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WechatShare extends ShareBase {
	
	/**
	 * Result codes the send methods return; startShare and toWechat map each to a toast and decide
	 * whether to drop pending callbacks.
	 */
	public static final int RESULT_SUCCEED = 0;
	public static final int RESULT_BITMAP_ERROR = 1;
	public static final int RESULT_NO_SUPPORT = 2;
	public static final int RESULT_FIALED = 3;
	/*
	 * 微信
	 */
	private ShareData.WechatParam mWechatParam;
	
	/**
	 * The param is read again on every startShare and toWechat call, so it must stay filled for
	 * the whole share, short-url round trip included.
	 */
	public WechatShare(ShareData.WechatParam param) {
		mWechatParam = param;
	}
	
	/**
	 * Web文本
	 * @param url 路径
	 * @param title 标题
	 * @param description 内容
	 * @param bmp 图片
	 * @param sendType 发送类型  1 - 分享到朋友圈
	 * @return RESULT_NO_SUPPORT | RESULT_FIALED | RESULT_SUCCEED | RESULT_BITMAP_ERROR
	 */
	private int sendReq(String url, String title, String description, Bitmap bmp, int sendType) {
		// The timeline support check comes before any message is built, so an unsupported client
		// returns early and the caller's bitmap is not compressed or recycled.
		if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType && !AMAPWxAPI.getInst().isSupportSceneTimeline()) {
			return RESULT_NO_SUPPORT;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bmp != null) {
			// needRecycle is true, so bmp is recycled here; a later call with the same bitmap gets
			// null back and the message goes out without a thumbnail.
			byte[] thumbData = bmpToByteArray(bmp, true);
			if (thumbData != null) {
				// 1 << 15 is 32768, so a thumbnail of 32767 bytes is attached and one of 32768
				// bytes or more returns RESULT_BITMAP_ERROR without sending.
				if (thumbData.length >= (1 << 15)) {
					return RESULT_BITMAP_ERROR;
				}
				msg.thumbData = thumbData;
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the current time in milliseconds as a string.
		req.transaction = System.currentTimeMillis() + "";
		req.message = msg;
		// Only TYPE_SCENE_TIME_LINE goes to the timeline; every other sendType is sent to a chat
		// session.
		if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		// The boolean from the SDK call maps straight to RESULT_SUCCEED or RESULT_FIALED; the
		// share's final outcome is not seen here.
		if (AMAPWxAPI.getInst().getWxApi().sendReq(req)) {
			return RESULT_SUCCEED;
		} else {
			return RESULT_FIALED;
		}
	}
	
	/**
	 * 文本
	 * @param content 文本
	 * @param sendType 发送类型  1 - 分享到朋友圈
	 * @return RESULT_NO_SUPPORT | RESULT_FIALED | RESULT_SUCCEED
	 */
	private int sendReqText(String content, int sendType) {
		if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType && !AMAPWxAPI.getInst().isSupportSceneTimeline()) {
			return RESULT_NO_SUPPORT;
		}
		WXTextObject textObj = new WXTextObject(content);
        WXMediaMessage msg = new WXMediaMessage();
        // The text is put in both the description and the text object.
        msg.description = content;
        msg.mediaObject = textObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis() + "";
        req.message = msg;
        if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType) {
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
      	if (AMAPWxAPI.getInst().getWxApi().sendReq(req)) {
      		return RESULT_SUCCEED;
      	} else {
      		return RESULT_FIALED;
      	}
	}
	
	/**
	 * 图片
	 * @param bmp 图片
	 * @param sendType 发送类型  1 - 分享到朋友圈
	 * @return RESULT_NO_SUPPORT | RESULT_FIALED | RESULT_SUCCEED | RESULT_BITMAP_ERROR
	 */
	private int sendReqImage(Bitmap bmp, int sendType) {
		if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType && !AMAPWxAPI.getInst().isSupportSceneTimeline()) {
			return RESULT_NO_SUPPORT;
		}
		// The image object is made from bmp before the thumbnail step below, which recycles bmp.
		WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        if (bmp != null) {
        	byte[] thumbData = bmpToByteArray(bmp, true);
			if (thumbData.length >= (1 << 15)) {
				return RESULT_BITMAP_ERROR;
			}
			msg.thumbData = thumbData;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis() + "";
        req.message = msg;
        if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType) {
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
      	if (AMAPWxAPI.getInst().getWxApi().sendReq(req)) {
      		return RESULT_SUCCEED;
      	} else {
      		return RESULT_FIALED;
      	}
	}

	/**
	 * Bitmap转换为JPEG字节数组
	 * @param bmp           bitmap  
	 * @param needRecycle   是否需要回收bitmap
	 * @return bmp转换成的数组, bmp为空或已回收时返回null.
	 */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = null;
        byte[] result = null;
        
        // Callers read a null result as "no thumbnail".
        if (bmp == null || bmp.isRecycled()) {
        	return result;
        }
        
        output = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 90 into memory before any recycling, so the
        // bytes survive bmp.recycle().
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /*
     * 分享存储在本地的图片
     */
    private int sendPictureForPath(String path, Bitmap bmp, int sendType) {
    	if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType && !AMAPWxAPI.getInst().isSupportSceneTimeline()) {
			return RESULT_NO_SUPPORT;
		}
		// A null or recycled bitmap gives null here, and the image is still sent by path without a
		// thumbnail.
		byte[] thumbData = bmpToByteArray(bmp, true);
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
        if (thumbData != null) {
        	if (thumbData.length >= (1 << 15)) {
				return RESULT_BITMAP_ERROR;
			}
			msg.thumbData = thumbData;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" followed by the time in milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (ShareToWX.TYPE_SCENE_TIME_LINE == sendType) {
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
      	if (AMAPWxAPI.getInst().getWxApi().sendReq(req)) {
      		return RESULT_SUCCEED;
      	} else {
      		return RESULT_FIALED;
      	}
	}
	
	private String buildTransaction(final String type) {  
        // With a null type the id is just the milliseconds; with "img" and a time of 12345 it is
        // "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
	
	private void toWechat(String url) {

		if (TextUtils.isEmpty(url)) {
			ToastHelper.showLongToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.email_share_get_content_failed));
			ShareCallbackManager.getInstance().removeAllCallback();
			return;
		}

		// 未发送时的结果值, 不匹配下面任何一种错误
		int result = -123;

		// Only subtype 0 sends anything. Any other value leaves -123, which matches no case below,
		// so no toast is shown and no callback is removed.
		switch (mWechatParam.shareSubType) {
		case 0:
			result = sendReq(url, mWechatParam.title, mWechatParam.content, mWechatParam.imgBitmap, mWechatParam.getSendType());
			break;
		default:
			break;
		}

		// RESULT_BITMAP_ERROR and RESULT_NO_SUPPORT show a toast, and every failure clears the
		// callbacks; on success they stay registered.
		switch (result) {
			case RESULT_BITMAP_ERROR:
				ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_image_too_large));
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			case RESULT_NO_SUPPORT:
				ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_check_wechat_version));
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			case RESULT_FIALED:
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			default:
				break;
		}
	}

	@Override
	public void startShare() {
		// Nothing is built when WeChat is missing; the user gets a toast and the pending callbacks
		// are dropped.
		if (!AMAPWxAPI.getInst().isWXAppInstalled()) {
			ToastHelper.showToast(Plugin.getPlugin(this).getContext().getString(R.string.share_pls_install_wechat));
			ShareCallbackManager.getInstance().removeAllCallback();
			return;
		}
		int  result;
		// 文本
		if(mWechatParam.shareSubType == 1) {
			// sendReqText never returns RESULT_BITMAP_ERROR, so the first case below is not
			// reached for text.
			result = sendReqText(mWechatParam.content, mWechatParam.getSendType());
			switch (result) {
			case RESULT_BITMAP_ERROR:
				ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_image_too_large));
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			case RESULT_NO_SUPPORT:
				ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_check_wechat_version));
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			case RESULT_FIALED:
				ShareCallbackManager.getInstance().removeAllCallback();
				break;
			default:
				break;
		}
			return;
		}
		// 图片
		if(mWechatParam.shareSubType == 2) {
			result = sendReqImage(mWechatParam.imgBitmap, mWechatParam.getSendType());
			switch (result) {
				case RESULT_BITMAP_ERROR:
					ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_image_too_large));
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				case RESULT_NO_SUPPORT:
					ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_check_wechat_version));
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				case RESULT_FIALED:
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				default:
					break;
			}
			return;
		}
		// 本地图片路径
		if(mWechatParam.shareSubType == 3) {
			// The full image is passed by file path, and imgBitmap is used only as the thumbnail.
			result = sendPictureForPath(mWechatParam.bigBitmapPath, mWechatParam.imgBitmap, mWechatParam.getSendType());
			switch (result) {
				case RESULT_BITMAP_ERROR:
					ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_image_too_large));
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				case RESULT_NO_SUPPORT:
					ToastHelper.showToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.share_check_wechat_version));
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				case RESULT_FIALED:
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				default:
					break;
			}
			return;
		}

		// Subtypes 0 and any unmatched value reach this point and need a url; without one the
		// share ends here.
		if (TextUtils.isEmpty(mWechatParam.url)) {
			ToastHelper.showLongToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.email_share_get_content_failed));
			ShareCallbackManager.getInstance().removeAllCallback();
			return;
		}

		// If shortening is asked for, the link goes to WeChat only when onFinishResult is called;
		// otherwise it goes straight to toWechat.
		if (mWechatParam.needToShortUrl && !TextUtils.isEmpty(mWechatParam.url)) {
			requestShortUrl(mWechatParam.url);
		} else {
			toWechat(mWechatParam.url);
		}
	}

	@Override
	public void onFinishResult(String url) {
		// A null url ends the share here. An empty but non-null url still reaches toWechat, which
		// shows the same toast.
		if (url == null) {
			ToastHelper.showLongToast(Plugin.getPlugin(WechatShare.this).getContext().getString(R.string.email_share_get_content_failed));
			ShareCallbackManager.getInstance().removeAllCallback();
		} else {
			toWechat(url);
		}
	}
}
