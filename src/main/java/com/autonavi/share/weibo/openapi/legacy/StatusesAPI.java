package com.autonavi.share.weibo.openapi.legacy;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.autonavi.plugin.PluginManager;
import com.autonavi.server.aos.serverkey;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博发布接口 of the Weibo open API (statuses/update, upload, upload_url_text), sent through the Weibo
 * SDK's AsyncWeiboRunner. The listener gets the answer body, or a WeiboException whose message is the
 * server's error body (JSON with error_code). Empty location strings are left out.
 */
public class StatusesAPI {
	private static final String API_URL = "https://api.weibo.com/2/statuses/";

	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** 发布一条文字微博 */
	public void update(String status, String lat, String lon, RequestListener listener) {
		request("update.json", params(status, lat, lon), listener);
	}

	/** 发布一条带图片的微博 */
	public void upload(String status, Bitmap pic, String lat, String lon, RequestListener listener) {
		WeiboParameters params = params(status, lat, lon);
		params.put("pic", pic);
		request("upload.json", params, listener);
	}

	/** 发布一条带网络图片的微博 */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		WeiboParameters params = params(status, lat, lon);
		put(params, "url", imageUrl);
		put(params, "pic_id", picId);
		request("upload_url_text.json", params, listener);
	}

	private WeiboParameters params(String status, String lat, String lon) {
		WeiboParameters params = new WeiboParameters(serverkey.getSinaCustomKey());
		put(params, "access_token", mAccessToken.getToken());
		put(params, "status", status);
		put(params, "lat", lat);
		put(params, "long", lon);
		return params;
	}

	private static void put(WeiboParameters params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}

	private void request(String api, WeiboParameters params, RequestListener listener) {
		new AsyncWeiboRunner(PluginManager.getApplication()).requestAsync(API_URL + api, params, "POST", listener);
	}
}
