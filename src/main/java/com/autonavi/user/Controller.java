/*
 * Plugin message handlers that turn PluginMsg requests into calls on account, sharing, Weibo,
 * wallet, Taobao web view, camera, photo-picking and Alipay features. The constructor installs an
 * AccountProvider and a MessageShared share controller into CC.Ext, so a Controller must exist
 * before code relying on those runs. Handlers read arguments from the message by key and cast them
 * directly, so a missing or wrongly typed entry can surface as a null value or a runtime
 * exception. Results go back either as a returned map or through a MsgCallback. Every Weibo
 * handler shows a download dialog when the Weibo client is missing.
 */
package com.autonavi.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.refactshare.ShareCallback;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.refactshare.ShareFinishCallback;
import com.autonavi.common.utils.PhotoSelectOptions;
import com.autonavi.gdtaojin.camera.CameraInterface;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.WalletUiController;
import com.autonavi.plugin.MsgCallback;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.refactshare.ShareDialogFragment;
import com.autonavi.refactshare.ShareDirect;
import com.autonavi.share.MessageShared;
import com.autonavi.share.weibo.SinaDownDialog;
import com.autonavi.user.controller.AccountProvider;
import com.autonavi.user.controller.TaoBaoAccountManager;
import com.autonavi.user.page.activity.PickPhotoActivity;
import com.autonavi.user.page.activity.PickPhotoWithBindActivity;
import com.sina.weibopage.Position;
import com.sina.weibopage.WeiboNotInstalledException;
import com.sina.weibopage.WeiboPageUtils;

import java.util.HashMap;
import java.util.Map;

public class Controller {
	public Controller() {
		CC.Ext.getAccountProvider().setRealProvider(new AccountProvider());
		CC.Ext.setShareController(new MessageShared());
	}
	
	/**
	 * Always returns null; the share itself is started as a side effect.
	 */
	public HashMap<String, Object> startShareSync(PluginMsg msg) {
		Object shareData = msg.get("shareData");
		Object shareFinishCallback = msg.get("shareFinishCallback");
		// A missing shareData entry, or one that is not a ShareData, is ignored without any
		// feedback.
		if (shareData != null && shareData instanceof ShareData) {
			ShareData shareDataTemp = (ShareData)shareData;
			// With no share type or no visible entries there is nothing to offer, so nothing is
			// shown.
			if(shareDataTemp.shareType == null || shareDataTemp.shareType.getVisibleEntries() == null || shareDataTemp.shareType.getVisibleEntries().length == 0){
				return null;
			}
			// A dialog is used for several entries, or for exactly one entry when shareDirect is
			// false; only a single entry with shareDirect true is shared straight away.
			if(shareDataTemp.shareType.getVisibleEntries().length > 1 || (shareDataTemp.shareType.getVisibleEntries().length == 1 && shareDataTemp.shareDirect == false)){
				NodeFragmentBundle extra = new NodeFragmentBundle();
				extra.putObject("shareData", shareData);
				// The callback entry may be either type: a ShareFinishCallback or null goes into
				// shareFinishCallback, any other object is cast to ShareCallback, and the unused
				// slot is set to null.
				if (shareFinishCallback instanceof ShareFinishCallback || shareFinishCallback == null) {
					extra.putObject("shareFinishCallback", shareFinishCallback);
					extra.putObject("shareCallback", null);
				} else {
					extra.putObject("shareFinishCallback", null);
					extra.putObject("shareCallback", (ShareCallback)shareFinishCallback);
				}
				CC.startFragment(ShareDialogFragment.class, extra);
			} else {
				// Same callback split as the dialog branch, passed as ShareDirect constructor
				// arguments instead of bundle entries.
				if (!(shareFinishCallback instanceof ShareFinishCallback) && shareFinishCallback != null) {
					new ShareDirect((ShareData)shareData, null, (ShareCallback)shareFinishCallback).startShare();
				} else {
					new ShareDirect((ShareData)shareData, (ShareFinishCallback)shareFinishCallback, null).startShare();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the incoming message data unchanged whether or not the call succeeds; a missing
	 * Weibo client shows the download dialog, any other exception is only printed.
	 */
	public Map<String, Object> weiboViewUserInfoSync(PluginMsg msg) {
		try {
			WeiboPageUtils.viewUserInfo(
			// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 用户的UID，只能是数字
					(String) msg.get("uid"),
					// 用户的昵称，不需要精准匹配
					(String) msg.get("nick"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	/**
	 * Follows the weiboViewUserInfoSync pattern; pageId, cardId, title and count are cast from the
	 * message exactly as stored.
	 */
	public Map<String, Object> weiboViewPageUserListSync(PluginMsg msg) {
		try {
			WeiboPageUtils.viewPageUserList(
			// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 1008的PageID
					(String) msg.get("pageId"),
					// 和PageID对应的CardID
					(String) msg.get("cardId"),
					// 结果页面标题
					(String) msg.get("title"),
					// 显示结果数
					(Integer) msg.get("count"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	public Map<String, Object> weiboViewPageWeiboListSync(PluginMsg msg) {
		try {
			WeiboPageUtils.viewPageWeiboList(
			// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 1008的PageID
					(String) msg.get("pageId"),
					// 和PageID对应的CardID
					(String) msg.get("cardId"),
					// 结果页面标题
					(String) msg.get("title"),
					// 显示结果数
					(Integer) msg.get("count"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	public Map<String, Object> weiboViewPageInfoSync(PluginMsg msg) {
		try {
			WeiboPageUtils.viewPageInfo(
					// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 1008的PageID
					(String) msg.get("pageId"),
					// 结果页面标题
					(String) msg.get("title"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	/**
	 * 跳转微博发布页面
	 */
	public Map<String, Object> weiboPostNewWeiboSync(PluginMsg msg) {
		// lon and lat must be Float entries; a missing one throws NullPointerException while
		// building the Position, which the generic handler only prints, so no post page opens.
		try {
			Position position = new Position(((Float) msg.get("lon")).floatValue(),
					((Float) msg.get("lat")).floatValue());
			WeiboPageUtils.postNewWeibo(
					// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 要发布的微博的内容，可为空
					(String) msg.get("content")
					// CardID
					, (String) msg.get("cardId")
					// 标注地点名称
					, (String) msg.get("locAddr")
					// 地点坐标
					, position
					// 标注PageID
					, (String) msg.get("pageId")
					// AppKey
					, null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	public Map<String, Object> weiboDetailSync(PluginMsg msg) {
		try {
			WeiboPageUtils.weiboDetail(
			// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 微博的ID，可以从开放API获取
					(String) msg.get("blogId"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	public Map<String, Object> weiboViewPagePhotoListSync(PluginMsg msg) {
		try {
			WeiboPageUtils.viewPagePhotoList(
			// 传入当前的Activity或者传入空都可以
					CC.getTopActivity(),
					// 1008的PageID
					(String) msg.get("pageId"),
					// 和PageID对应的CardID
					(String) msg.get("cardId"),
					// 结果页面标题
					(String) msg.get("title"),
					// 显示结果数
					(Integer) msg.get("count"),
					// 微博的AppKey，可为空
					null);
		} catch (WeiboNotInstalledException e) {
			this.showSinaDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getData();
	}

	/**
	 * 账户信息初始化
	 * 
	 * @param msg
	 *            预留参数
	 */
	public Map<String, Object> initAccount(PluginMsg msg) {
		// Starts the leftover-account migration and returns null at once; the copying itself runs
		// on threads started by AccountUtil.
		AccountUtil.initAccount();
		return null;
	}

	/**
	 * Returns a fixed map with test set to 123, independent of the message.
	 */
	public Map<String, Object> test(PluginMsg msg) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("test", 123);
		return result;
	}

	/**
	 * Copies all message data into a new map, sets test to 789 (overwriting any incoming value)
	 * and delivers it through the callback; nothing is delivered when the callback is null.
	 */
	public void testFoo(PluginMsg msg, MsgCallback callback) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.putAll(msg.getData());
		result.put("test", 789);
		if(callback != null)
			callback.callback(result);
	}

	/**
	 * 远程同步回调scheme逻辑样例
	 */
	public Map<String, Object> msgSync(PluginMsg msg) {
		// Returns a fixed map with test set to 567; the message is not read.
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("test", 567);
		return result;
	}
	
	/**
	 * Builds the download prompt on the current top activity; OK opens a download page through a
	 * view intent, while Cancel has an empty handler.
	 */
	private void showSinaDown() {
		SinaDownDialog sinaDialog = new SinaDownDialog(CC.getTopActivity());
		sinaDialog.setDlgTitle(R.string.sina_dialog_title);
		sinaDialog.setMsg(R.string.sina_dialog_content);
		sinaDialog.setPositiveButton(R.string.Ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no activity can handle the view intent, the exception is swallowed and the
				// tap has no effect.
				try {
					final Uri sinaUri = Uri.parse("http://down.sina.cn/weibo");
					final Intent intent = new Intent(Intent.ACTION_VIEW, sinaUri);
					CC.getTopActivity().startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
		});
		sinaDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		sinaDialog.show();
	}
	
	public void openWallet(PluginMsg msg, MsgCallback msgCallback){
		// Opens the wallet directly when logged in; otherwise asks for login and opens it only
		// when the callback reports true, so a null or false result and any login error do
		// nothing.
		if(CC.getAccount().isLogin()){
			WalletUiController.openWallet();
		}else{
			CC.getAccount().login(new Callback<Boolean>(){

				@Override
				public void callback(Boolean result) {
					if(result != null && result){
						WalletUiController.openWallet();
					}
				}

				@Override
				public void error(Throwable ex, boolean callbackError) {
				}
				
			});
		}
	}
	
	public void bindWebViewSync(final PluginMsg msg){
		Log.v("anql", "bindWebView");
		// Binding happens only once the Taobao SDK is ready: after a failed init, initialisation
		// is retried asynchronously and binding runs in its success callback, and in any state
		// other than failed or success the call does nothing.
		if (TaoBaoAccountManager.getTaoBaoInitState() == TaoBaoAccountManager.TaoBaoSDKInitState.INIT_STATE_FAILED){
			TaoBaoAccountManager.taobaoAsyncInit(new Callback<Boolean>(){

				@Override
				public void callback(Boolean result) {
					if (result){
						TaoBaoAccountManager.taobaoBindWebview((WebView) msg.get("webview"));
					}
				}

				@Override
				public void error(Throwable ex, boolean callbackError) {
					Log.v("anql", "error callbackError="+callbackError);
				}
				
			});
		} else if (TaoBaoAccountManager.getTaoBaoInitState() == TaoBaoAccountManager.TaoBaoSDKInitState.INIT_STATE_SUCCESS){
			TaoBaoAccountManager.taobaoBindWebview((WebView) msg.get("webview"));
		}
	}
	
	public void releaseWebViewSync(PluginMsg msg){
		TaoBaoAccountManager.taobaoReleaseWebView((WebView) msg.get("webview"));
	}
	
	/**
	 * Static, unlike the other handlers; requestCode and resultCode are unboxed from Integer
	 * entries, so both must be present in the message.
	 */
	public static void taobaoOnActivityResultSync(PluginMsg msg){
		int requestCode = (Integer) msg.get("requestCode");
		int resultCode = (Integer) msg.get("resultCode");
		Intent data = (Intent) msg.get("data");
		WebView webView = (WebView) msg.get("webview");
		
		TaoBaoAccountManager.taobaoOnActivityResult(requestCode, resultCode, data, webView);
	}

	/**
	 * Sets the picture folder and a capture listener on CameraInterface before launching the
	 * camera; onCapture reports to the message's callback with null and onCaptureEnd does nothing,
	 * so the callback entry must be present when a capture happens.
	 */
	public void start3rdCameraSync(PluginMsg msg) {
		String folder = (String) msg.get("folder");
		Activity activity = (Activity) msg.get("activity");
		Integer cameraCode = (Integer) msg.get("cameraCode");
		final Callback callback = (Callback) msg.get("callback");
		
		CameraInterface.setCameraFloder(folder);
		CameraInterface.setOnCaptureButtonClickListener(new CameraInterface.onCaptureButtonClickListener() {
			
			@Override
			public void onCaptureEnd() {
			}
			
			@Override
			public void onCapture() {
				callback.callback(null);
			}
		});
		CameraInterface.showCameraActivityForResult(activity, cameraCode);
	}

	/**
	 * Reads the picture path and shot orientation from the camera result intent and returns them
	 * under camera_pic_path and shooted_orientation; the data entry must not be null.
	 */
	public Map<String, Object> on3rdCameraActivityResult(PluginMsg msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		Intent data = (Intent) msg.get("data");
		Uri uri_camera = data.getData();
		String camera_pic_path = CameraInterface.getPicturePathByURI(uri_camera);
		int shooted_orientation = CameraInterface.getShootedOrientation(data);
		map.put("camera_pic_path", camera_pic_path);
		map.put("shooted_orientation", shooted_orientation);

		return map;
	}
	
	/**
	 * Does nothing without a callback. crop and withBind default to false when absent, and
	 * withBind true picks PickPhotoWithBindActivity.
	 */
	public void startPickPhoto(PluginMsg msg, final MsgCallback msgCallback){
		if(msgCallback != null){
		String title = (String) msg.get("title");
		boolean crop = false;
		if(msg.get("crop") != null){
			crop = (Boolean) msg.get("crop");
		}
		PhotoSelectOptions photoSelectOptions = (PhotoSelectOptions) msg.get("option");
		boolean withBind = false;
		if(msg.get("withBind") != null){
			withBind = (Boolean) msg.get("withBind");
		}
		
		NodeFragmentBundle bundle = new NodeFragmentBundle();
		bundle.putBoolean("crop", crop);
		bundle.putString("title", title);
		bundle.putObject("option", photoSelectOptions);
		CC.startTask(withBind ? PickPhotoWithBindActivity.class : PickPhotoActivity.class, bundle, new Callback<String>(){

			@Override
			public void callback(String result) {
				// The picked result string is wrapped under the result key, and errors below are
				// forwarded unchanged.
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("result", result);
				msgCallback.callback(paramMap);
			}

			@Override
			public void error(Throwable ex, boolean callbackError) {
				msgCallback.error(ex, callbackError);
				
			}
			
		});
		}
	}
	
	/**
	 * PayTask.pay is synchronous, so this handler returns only after the payment flow ends, on
	 * whichever thread delivered the message; the raw result string is returned under the result
	 * key.
	 */
	public Map<String, Object> pay(PluginMsg msg) {
   		Log.d("UserController", "pay hit.");
   		Log.d("pay thread", Thread.currentThread().getName());
		String payInfo = (String) msg.get("info");
   		
   		/*
   		 * 支付宝SDK方式支付
   		 * */
   		PayTask placeOrderTask = new PayTask(CC.getTopActivity());
   		String result = placeOrderTask.pay(payInfo,true);

		HashMap<String, Object> mapToReturn = new HashMap<String, Object>();
		mapToReturn.put("result", result);
		return mapToReturn;
	}

}
