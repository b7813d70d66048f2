/*
 * Sends share content out through several routes from one shared instance that holds the plugin
 * context. SMS and the target-pair methods wrap their arguments in a ShareMsg and hand it to a
 * ShareController that ShareFactory picks by a numeric type. Email goes straight out as an intent.
 * The three Weibo methods decrypt the account's Sina token, build a StatusesAPI and post text, an
 * uploaded bitmap or an image URL, reporting back through ShareSinaListener via an inner adapter.
 * ShareDialog writes a form id onto the instance before each share callback.
 */
package com.autonavi.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.user.util.DES;
import com.autonavi.common.utils.CameraUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.server.aos.serverkey;
import com.autonavi.share.listener.SnsPostListener;
import com.autonavi.share.weibo.AccessTokenKeeper;
import com.autonavi.share.weibo.openapi.legacy.StatusesAPI;
import com.autonavi.user.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.security.InvalidKeyException;

public class ShareUtil {
	/**
	 * Plugin context captured once in the constructor; it is used for controller lookup, the Weibo
	 * token store and some resource strings.
	 */
	private Context mContext;

	private static ShareUtil instance = null;

	private ShareUtil() {
		mContext = Plugin.getPlugin(ShareUtil.this).getContext();
	}

	/**
	 * Lazily creates the single instance on the first call, and later calls return that same
	 * object, so its context and shareFormId stay for as long as the class stays loaded.
	 */
	public static ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	/**
	 * Callback for the Weibo methods below: RESULT_OK for a sent post, RESULT_FAILED for a failed one.
	 */
	public interface ShareSinaListener {
		public static final int RESULT_UNAUTHORIXED = -101;
		public static final int RESULT_OK = 200;
		public static final int RESULT_FAILED = -1;
		public void onComplete(int result);

		public void onStart();
	}

	/**
	 * Only the message text goes into the ShareMsg, which is passed with the listener to the
	 * controller of type 0; no empty-text check is done here.
	 */
	public void shareSMS(String message, final SnsPostListener snsPostListener) {

		ShareController shareController = ShareFactory.getShareController(
				mContext, 0);
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.content = message;
		shareController.share(shareMsg, snsPostListener);
	}

	/**
	 * Opens the mail composer through a mailto: SENDTO intent, with the subject and the message.
	 * Nothing happens when there is no top activity. When no app handles the intent, a toast is
	 * shown instead.
	 */
	public void shareEmail(String subject, String message,
			SnsPostListener snsPostListener) {
		try {
			// A bare mailto: URI with ACTION_SENDTO limits the target to mail handlers and leaves
			// the recipient for the user to fill in.
			Uri uri = Uri.parse("mailto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, message);

			Activity activity = CC.getTopActivity();
			if (activity != null) {
				activity.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastHelper.showToast(Plugin.getPlugin(ShareUtil.this).getContext()
					.getString(R.string.email_share_no_email_account));
		}
	}

	public void shareToYX(String url, String title, String content,
			boolean isFriendCircle, Bitmap bitmap,
			final SnsPostListener snsPostListener) {
		// A null or empty URL stops here with a toast, and the listener is not called, so callers
		// get no result for this case.
		if (null == url || TextUtils.isEmpty(url)) {
			ToastHelper.showToast(Plugin.getPlugin(ShareUtil.this).getContext()
					.getString(R.string.share_hurry_up));
			return;
		}
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.callbackUrl = url;
		shareMsg.title = title;
		shareMsg.content = content;
		shareMsg.bitmap = bitmap;
		ShareController shareController;
		// Type 11 when isFriendCircle is true, otherwise type 10; the same message goes to either.
		if (isFriendCircle) {
			shareController = ShareFactory.getShareController(
					mContext, 11);
		} else {
			shareController = ShareFactory.getShareController(
					mContext, 10);
		}
		shareController.share(shareMsg, snsPostListener);
	}

	/**
	 * 意象分享本地图片
	 * 
	 * @param path
	 * @param isFriendCircle
	 * @param snsPostListener
	 */
	public void shareToYXPicture(String path, boolean isFriendCircle,
			final SnsPostListener snsPostListener) {
		// Only the local file path is set here, and it is not checked before the controller gets
		// it.
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.imgFile = path;
		ShareController shareController;
		if (isFriendCircle) {
			shareController = ShareFactory.getShareController(
					mContext, 11);
		} else {
			shareController = ShareFactory.getShareController(
					mContext, 10);
		}
		shareController.share(shareMsg, snsPostListener);
	}

	/**
	 * 来往分享
	 * 
	 * @param url
	 * @param title
	 * @param content
	 * @param isFriendCircle
	 * @param bitmap
	 * @param snsPostListener
	 */
	public void shareToLaiwang(String url, String title, String content,
			boolean isFriendCircle, Bitmap bitmap,
			final SnsPostListener snsPostListener) {
		// Unlike shareToYX, there is no URL check, so a null or empty url is passed on to the
		// controller.
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.callbackUrl = url;
		shareMsg.title = title;
		shareMsg.content = content;
		shareMsg.bitmap = bitmap;
		ShareController shareController;
		// Type 9 when isFriendCircle is true, otherwise type 8.
		if (isFriendCircle) {
			shareController = ShareFactory.getShareController(
					mContext, 9);
		} else {
			shareController = ShareFactory.getShareController(
					mContext, 8);
		}
		shareController.share(shareMsg, snsPostListener);
	}

	/**
	 * Adapts the Weibo SDK RequestListener to ShareSinaListener: any response body counts as
	 * success and any WeiboException as failure, and a null listener makes both callbacks do
	 * nothing.
	 */
	private class ShareInteriorSinaListener implements RequestListener {

		private ShareUtil.ShareSinaListener listener = null;

		public ShareInteriorSinaListener(
				ShareUtil.ShareSinaListener listener) {
			this.listener = listener;
		}

		@Override
		public void onComplete(String response) {
			if (listener != null) {
				listener.onComplete(ShareUtil.ShareSinaListener.RESULT_OK);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if (listener != null) {
				listener.onComplete(ShareUtil.ShareSinaListener.RESULT_FAILED);
			}
		}
	}

	/**
	 * 新浪分享到新浪微博
	 * 
	 * @param content
	 *            分享内容
	 * @param imageData
	 *            图片byte数组
	 * @param latitude
	 *            经纬度
	 * @param longitude
	 *            经纬度
	 * @param loadListener
	 */
	public void shareSina(String content, byte[] imageData,
			double latitude, double longitude, final ShareSinaListener loadListener) {
		// imageData must be non-null, since its length is read directly. Only a non-empty saved
		// path selects the image upload, and it is the decoded bitmap, not the file, that gets
		// uploaded.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length);
		final String path = CameraUtil.saveMyBitmap(bitmap);

		// Decrypts the account's stored Sina token with a DES instance keyed by the SSO key; any
		// exception is only logged and leaves wAccessToken null, which later leads to the login
		// toast.
		String wAccessToken = null;
		try {
			DES des = DES.getInstance(serverkey.getSsoKey());
			wAccessToken = des.decrypt(CC.getAccount().getAccessToken(
					Account.AccountType.Sina));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mContext);
		// The saved SDK token wins; it is replaced by the decrypted one only when it is exactly
		// empty, and that replacement may itself be null.
		if ("".equals(accessToken.getToken())) {
			accessToken.setToken(wAccessToken);
		}
		StatusesAPI weiboAPI = new StatusesAPI(accessToken);
		// The login check looks at the decrypted token, not the one StatusesAPI will use, so a
		// failed decryption shows the login toast even when a saved token exists.
		if (!TextUtils.isEmpty(wAccessToken)) {
			if (TextUtils.isEmpty(content)) {
				ToastHelper.showLongToast(mContext.getResources().getString(
						R.string.sns_input_share_content));
			} else {
				if (!TextUtils.isEmpty(path)) {
					// The upload passes the coordinates as given; only the text-only branches
					// below test their range.
					weiboAPI.upload(content, bitmap, latitude + "", longitude
							+ "", new ShareInteriorSinaListener(loadListener));
				} else if (latitude > 90 || latitude < -90 || longitude > 180
						|| longitude < -180) {
					// Out-of-range coordinates, for example latitude 91.0, post with empty
					// location strings.
					weiboAPI.update(content, "", "",
							new ShareInteriorSinaListener(loadListener));
				} else {
					// In range, 39.9 and 116.4 are sent as "39.9" and "116.4" by string
					// concatenation; a NaN coordinate fails every comparison above and is sent as
					// "NaN".
					weiboAPI.update(content, latitude + "", longitude + "",
							new ShareInteriorSinaListener(loadListener));
				}
			}
		} else {
			ToastHelper.showLongToast(Plugin.getPlugin(ShareUtil.this).getContext()
					.getString(R.string.pls_login));
		}
	}

	/**
	 * 新浪微博带图url分享
	 * 
	 * @param content
	 * @param pic_url
	 * @param latitude
	 * @param longitude
	 * @param loadListener
	 */
	public void shareSinaWithImageUrl(String content, String pic_url,
			double latitude, double longitude,
			final ShareSinaListener loadListener) {
		// Same token, saved-token and empty-content rules as shareSina; here a non-empty pic_url
		// selects the upload branch.
		String wAccessToken = null;
		try {
			DES des = DES.getInstance(serverkey.getSsoKey());
			wAccessToken = des.decrypt(CC.getAccount().getAccessToken(
					Account.AccountType.Sina));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mContext);
		if ("".equals(accessToken.getToken())) {
			accessToken.setToken(wAccessToken);
		}
		StatusesAPI weiboAPI = new StatusesAPI(accessToken);

		if (!TextUtils.isEmpty(wAccessToken)) {
			if (TextUtils.isEmpty(content)) {
				ToastHelper.showLongToast(mContext.getResources().getString(
						R.string.sns_input_share_content));
			} else {
				if (!TextUtils.isEmpty(pic_url)) {
					// Text plus image URL, with null as the third argument; the coordinates go
					// unchecked here too.
					weiboAPI.uploadUrlText(content, pic_url, null,
							latitude + "", longitude + "",
							new ShareInteriorSinaListener(loadListener));
				} else if (latitude > 90 || latitude < -90 || longitude > 180
						|| longitude < -180) {
					weiboAPI.update(content, "", "",
							new ShareInteriorSinaListener(loadListener));
				} else {
					weiboAPI.update(content, latitude + "", longitude + "",
							new ShareInteriorSinaListener(loadListener));
				}
			}
		} else {
			ToastHelper.showLongToast(Plugin.getPlugin(ShareUtil.this).getContext()
					.getString(R.string.pls_login));
		}
	}

	/**
	 * 新浪分享到文件
	 * 
	 * @param content
	 * @param imagePath
	 * @param latitude
	 * @param longitude
	 * @param loadListener
	 */
	public void shareSinaToFile(String content, String imagePath,
			double latitude, double longitude,
			final ShareSinaListener loadListener) {
		String wAccessToken = null;
		try {
			DES des = DES.getInstance(serverkey.getSsoKey());
			wAccessToken = des.decrypt(CC.getAccount().getAccessToken(
					Account.AccountType.Sina));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mContext);
		if ("".equals(accessToken.getToken())) {
			accessToken.setToken(wAccessToken);
		}
		StatusesAPI weiboAPI = new StatusesAPI(accessToken);

		if (!TextUtils.isEmpty(wAccessToken)) {
			if (TextUtils.isEmpty(content)) {
				ToastHelper.showLongToast(mContext.getResources().getString(
						R.string.sns_input_share_content));
			} else {
				if (!TextUtils.isEmpty(imagePath)) {
					// The file is decoded only after the checks pass; a path that BitmapFactory
					// cannot decode gives a null bitmap, which is handed to upload as is.
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					weiboAPI.upload(content, bitmap, latitude + "", longitude
							+ "", new ShareInteriorSinaListener(loadListener));
				} else if (latitude > 90 || latitude < -90 || longitude > 180
						|| longitude < -180) {
					weiboAPI.update(content, "", "",
							new ShareInteriorSinaListener(loadListener));
				} else {
					weiboAPI.update(content, latitude + "", longitude + "",
							new ShareInteriorSinaListener(loadListener));
				}
			}
		} else {
			ToastHelper.showLongToast(Plugin.getPlugin(ShareUtil.this).getContext()
					.getString(R.string.pls_login));
		}
	}

	public void shareQRCODE(String key) {
	}

	/**
	 * Always returns false; ShareDialog reads this and isInstallYX in its install check.
	 */
	public boolean isInstallLW() {
		return false;
	}

	public boolean isInstallYX() {
		return false;
	}

	/**
	 * Public and also exposed through accessors; ShareDialog writes its fromID here on every
	 * accepted grid click, and the value stays on the singleton until the next write.
	 */
	public String shareFormId = null;

	public String getShareFormId() {
		return shareFormId;
	}

	public void setShareFormId(String shareFormId) {
		this.shareFormId = shareFormId;
	}

}
