// Stand-in for the Alibaba e-commerce SDK's (Taobao) entry point: init, then its login and web-view
// services. A sign-in is answered as a user who accepts would.
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.WebViewService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;

import java.util.UUID;

public class AlibabaSDK {

    /** Init's failure code without a network. */
    private static final int NETWORK_ERROR = 10;

    /** The app that ran init; null before. */
    private static Context sContext;

    /** The signed-in user's TOP token (TopComponent reads it); null until a sign-in. */
    public static String topToken;

    private static final LoginService LOGIN_SERVICE = new LoginService() {
        /** The user accepts: the token belongs to this app's user, the same on every sign-in. */
        @Override
        public void showLogin(Activity activity, final LoginCallback callback) {
            topToken = UUID.nameUUIDFromBytes(("taobao:" + sContext.getPackageName()).getBytes())
                    .toString().replace("-", "");
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Session()));
        }
    };

    /** The stand-in has no web session of its own to share, so binding leaves the view as it is. */
    private static final WebViewService WEB_VIEW_SERVICE = new WebViewService() {
        @Override
        public void bindWebView(WebView webView, WebViewClient client) {
        }

        @Override
        public void releaseWebView(WebView webView) {
        }
    };

    /** Init fetches the SDK's settings from its server, so it fails while the device has no network. */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(NETWORK_ERROR, "network unavailable"));
            return;
        }
        sContext = context;
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /** The login and web-view services once init has run; null before, and for other types. */
    public static <T> T getService(Class<T> type) {
        if (sContext == null) {
            return null;
        }
        if (type == LoginService.class) {
            return type.cast(LOGIN_SERVICE);
        }
        if (type == WebViewService.class) {
            return type.cast(WEB_VIEW_SERVICE);
        }
        return null;
    }
}
