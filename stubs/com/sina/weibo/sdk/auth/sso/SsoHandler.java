// Stand-in for the Weibo SDK's authorisation (through the Weibo app, else its web page); the user accepts.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.server.WeiboServer;

public class SsoHandler {

    /** Lifetime of a granted token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * The user accepts: the listener gets, on the main thread, the token granted to this app key
     * for the asked scope.
     */
    public void authorize(final WeiboAuthListener listener) {
        String grant = authInfo.getAppKey() + "|" + authInfo.getRedirectUrl() + "|" + authInfo.getScope();
        final Bundle values = new Bundle();
        values.putString("access_token", "2.00" + Integer.toHexString(grant.hashCode()));
        values.putString("refresh_token", "2.01" + Integer.toHexString(grant.hashCode()));
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
        values.putString("uid", String.valueOf(grant.hashCode() & 0x7fffffffL));
        WeiboServer.grant(values.getString("access_token"), values.getString("uid"), authInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
