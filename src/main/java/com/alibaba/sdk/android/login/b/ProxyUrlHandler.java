package com.alibaba.sdk.android.login.b;

import com.alibaba.sdk.android.webview.handler.OverrideURLHandler;
import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

/**
 * Interface for url handlers that need support for a webview proxy
 */
public interface ProxyUrlHandler extends OverrideURLHandler{

	/**
	 *
	 * @see com.alibaba.sdk.android.webview.handler.OverrideURLHandler#handle(android.webkit.WebView, String)
	 *
	 * @param proxy the WebViewProxy object
	 * @param url the url which is to be intercepted
	 * @return whether the url was handled
	 */
	boolean handleWithProxy(WebViewProxy proxy, String url);

}
