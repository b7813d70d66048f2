/*
 * Adapts a reflectively loaded pay handler to the ProxyUrlHandler interface. The constructor reads
 * the pay url list from plugin configuration and checks that the Alipay PayTask class can be
 * loaded. Only then does it build the delegate, which receives url matching and proxy handling;
 * with no delegate every url is reported unsupported and unhandled.
 */
package com.alibaba.sdk.android.login.b;

import android.webkit.WebView;

import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

/**
 * Handler to handle trade pay support by trying to load alipay components
 */
public class AlipayProxyUrlHandler implements ProxyUrlHandler {

	private static final String TAG = AlipayProxyUrlHandler.class.getSimpleName();

	private ProxyUrlHandler delegate;

	/**
	 * AlipayProxyUrlHandler Constructor
	 * @param environment 	- Environment
	 * @param pluginConfiguration - plugin configurations holding the pay override urls
	 */
	public AlipayProxyUrlHandler(Environment environment, PluginConfigurations pluginConfiguration) {

		boolean canUseAlipay = true;
		// The key is built from the environment's enum name, so each environment can carry its own
		// comma-separated list.
		String urlsString = pluginConfiguration.getStringValue(environment.name() + "_PAY_OVERRIDE_URLS_2");
		String[] urls;
		if (urlsString == null) {
			urls = new String[] {
				"maliprod.alipay.com/w/trade_pay.do",
				"maliprod.alipay.com/batch_payment.do",
				"mclient.alipay.com/w/trade_pay.do",
				"mclient.alipay.com/batch_payment.do"
			};
		} else {
			// Splits on commas only, with no trimming, so "a.com/x, b.com/y" yields "a.com/x" and
			// " b.com/y" with its leading space.
			urls = urlsString.split("[,]");
		}

		// first try if alipay is available
		try {
			// Catching Throwable also covers linkage errors, so any failure to load the class
			// turns Alipay support off.
			Class.forName("com.alipay.sdk.app.PayTask");
		}catch(Throwable e){
			AliSDKLogger.i(TAG, "No alipay task is detected");
			canUseAlipay = false;
		}

		if (delegate == null && canUseAlipay) { // load the default proxy handler
			try {
				// The array is wrapped in an Object[] so newInstance passes it as the single
				// String[] argument instead of spreading its elements; any failure leaves delegate
				// null.
				delegate = ProxyUrlHandler.class.cast(Class.forName("com.alibaba.sdk.android.login.b.f").getConstructor(String[].class).newInstance(new Object[] { urls }));
				AliSDKLogger.i(TAG, "Alipay is chosen for trade pay support");
			}catch(Throwable e){
			}
		}

		if (delegate == null) {
			AliSDKLogger.w(TAG, "No alipay is chosen for trade pay support");
		}
	}

	@Override
	public boolean isURLSupported(String url) {
		if (delegate != null) {
			return delegate.isURLSupported(url);
		}
		return false;
	}

	@Override
	public boolean handle(WebView webview, String url) {
		// The plain WebView path never handles a url; handling goes only through handleWithProxy.
		return false;
	}

	@Override
	public final boolean handleWithProxy(WebViewProxy proxy, String url) {
		if (delegate != null) {
			return delegate.handleWithProxy(proxy, url);
		}else{
			return false;
		}
	}

}
