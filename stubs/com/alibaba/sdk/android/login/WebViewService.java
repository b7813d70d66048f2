// Stand-in for the Alibaba e-commerce SDK's web-view service (shares its session with app web views).
package com.alibaba.sdk.android.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebViewService {

    void bindWebView(WebView webView, WebViewClient client);

    void releaseWebView(WebView webView);
}
