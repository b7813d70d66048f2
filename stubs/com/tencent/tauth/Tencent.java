// Stand-in for the QQ open SDK's entry point: a sign-in is answered as a user who accepts would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * The user accepts. The answer, on the main thread, carries the openid of this app's user and
     * an access token for app id, user and scope: the same request always gives the same values.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String openid = hex("qq:" + mAppId + ":" + mContext.getPackageName());
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openid);
            answer.put("access_token", hex("qq-token:" + mAppId + ":" + openid + ":" + scope));
            answer.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        return 0;
    }

    private static String hex(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
