// Stand-in for the Weibo open API server (statuses/update, upload, upload_url_text): checks the token that
// the Weibo SDK stand-in granted, records each post (text, location, picture) and answers with the status
// or with the open API's error body.
package com.sina.weibo.server;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeiboServer {
    private static final String API = "https://api.weibo.com/2/";
    private static final int MAX_LENGTH = 140;

    /** A recorded post. */
    public static class Post {
        public long id;
        public String uid, text, lat, lon;
        /** The uploaded picture (upload) or null. */
        public Bitmap picture;
        /** The picture's URL (upload_url_text) or null. */
        public String pictureUrl;
    }

    /** Tokens granted by the authorisation, to {uid, app key}. */
    private static final Map<String, String[]> tokens = new LinkedHashMap<String, String[]>();
    public static final List<Post> posts = new ArrayList<Post>();

    /** The Weibo app granted this token of the user uid to the app appKey. */
    public static synchronized void grant(String token, String uid, String appKey) {
        tokens.put(token, new String[]{uid, appKey});
    }

    /** Answers a request; an error is thrown as a WeiboException whose message is the error body. */
    public static synchronized String answer(String method, String url, String appKey, Map<String, Object> params) {
        String api = url.startsWith(API) ? url.substring(API.length()) : url;
        String[] grant = tokens.get(params.get("access_token"));
        if (grant == null || !grant[1].equals(appKey)) {
            throw error(21332, "invalid_access_token", api);
        }
        String uid = grant[0];
        if (!"POST".equals(method) || !api.startsWith("statuses/")) {
            throw error(10021, "HTTP method or api is not supported", api);
        }
        Post post = new Post();
        post.uid = uid;
        post.text = (String) params.get("status");
        post.lat = (String) params.get("lat");
        post.lon = (String) params.get("long");
        if ("statuses/upload.json".equals(api)) {
            post.picture = (Bitmap) params.get("pic");
            if (post.picture == null) {
                throw error(10016, "miss required parameter (pic)", api);
            }
        } else if ("statuses/upload_url_text.json".equals(api)) {
            post.pictureUrl = (String) params.get("url");
        } else if (!"statuses/update.json".equals(api)) {
            throw error(10021, "HTTP method or api is not supported", api);
        }
        if (TextUtils.isEmpty(post.text) || post.text.trim().isEmpty()) {
            throw error(20008, "content is null", api);
        }
        if (post.text.codePointCount(0, post.text.length()) > MAX_LENGTH) {
            throw error(20012, "Text too long, please input text less than 140 characters!", api);
        }
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).uid.equals(uid)) {
                if (posts.get(i).text.equals(post.text)) {
                    throw error(20019, "repeat content!", api);
                }
                break;
            }
        }
        post.id = 3000000000000000L + posts.size() + 1;
        posts.add(post);
        try {
            JSONObject status = new JSONObject().put("id", post.id).put("idstr", String.valueOf(post.id)).put("text", post.text)
                    .put("user", new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid));
            if (!TextUtils.isEmpty(post.lat) && !TextUtils.isEmpty(post.lon)) {
                status.put("geo", new JSONObject().put("type", "Point").put("coordinates",
                        new org.json.JSONArray().put(Double.parseDouble(post.lat)).put(Double.parseDouble(post.lon))));
            }
            if (post.picture != null || post.pictureUrl != null) {
                status.put("original_pic", post.pictureUrl != null ? post.pictureUrl : "http://127.0.0.1/weibo/pic/" + post.id + ".jpg");
            }
            return status.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static WeiboException error(int code, String error, String api) {
        try {
            return new WeiboException(new JSONObject().put("error", error).put("error_code", code)
                    .put("request", "/2/" + api).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
