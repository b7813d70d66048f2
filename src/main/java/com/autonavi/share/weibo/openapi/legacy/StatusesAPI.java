package com.autonavi.share.weibo.openapi.legacy;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 微博发布接口 of the Weibo open API (statuses/update, upload, upload_url_text). Each request runs on
 * its own thread, and the listener is called there: with the answer body, or with a
 * WeiboException whose message is the server's error body (JSON with error_code) or the transport
 * error. Empty location strings are left out.
 */
public class StatusesAPI {
	private static final String API_URL = "https://api.weibo.com/2/statuses/";
	private static final int TIMEOUT = 15000;

	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** 发布一条文字微博 */
	public void update(String status, String lat, String lon, RequestListener listener) {
		request("update.json", params(status, lat, lon), null, listener);
	}

	/** 发布一条带图片的微博 */
	public void upload(String status, Bitmap pic, String lat, String lon, RequestListener listener) {
		request("upload.json", params(status, lat, lon), pic, listener);
	}

	/** 发布一条带网络图片的微博 */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		Map<String, String> params = params(status, lat, lon);
		params.put("url", imageUrl);
		params.put("pic_id", picId);
		request("upload_url_text.json", params, null, listener);
	}

	private Map<String, String> params(String status, String lat, String lon) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", mAccessToken.getToken());
		params.put("status", status);
		params.put("lat", lat);
		params.put("long", lon);
		return params;
	}

	private void request(final String api, final Map<String, String> params, final Bitmap pic, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(API_URL + api).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					if (pic == null) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						writeForm(conn.getOutputStream(), params);
					} else {
						String boundary = "----weibo" + System.currentTimeMillis();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						writeMultipart(conn.getOutputStream(), boundary, params, pic);
					}
					int code = conn.getResponseCode();
					String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onComplete(body);
					} else {
						listener.onWeiboException(new WeiboException(body));
					}
				} catch (IOException e) {
					listener.onWeiboException(new WeiboException(e.toString()));
				}
			}
		}).start();
	}

	private static void writeForm(OutputStream out, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!TextUtils.isEmpty(param.getValue())) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
	}

	private static void writeMultipart(OutputStream out, String boundary, Map<String, String> params, Bitmap pic) throws IOException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!TextUtils.isEmpty(param.getValue())) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
						+ param.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.JPEG, 90, image);
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		out.write(image.toByteArray());
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
