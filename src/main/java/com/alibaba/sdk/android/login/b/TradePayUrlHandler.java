/*
 * Picks url handlers for pay pages at construction time and routes calls to them afterwards. A pay
 * handler is tried first from PayOverrideHandler when the Alipay PayTask class loads, then from
 * PayproOverrideHandler when an activity in this app answers the mobilepay action. A second
 * handler is built separately whenever PayTask loads. Both get the same url list, read from
 * configuration or taken from the four defaults.
 */
package com.alibaba.sdk.android.login.b;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.webview.TaeWebView;
import com.alibaba.sdk.android.webview.handler.OverrideURLHandler;

/**
 * Handler to handle trade pay support by trying to load alipay components
 */
public class TradePayUrlHandler implements OverrideURLHandler {
	
	private static final String TAG = TradePayUrlHandler.class.getSimpleName();

	private OverrideURLHandler payHandler;

	private OverrideURLHandler loginHandler;

	/**
	 * TradePayUrlHandler Constructor
	 * @param context - Context
	 * @param environment - Environment
	 * @param pluginConfiguration - plugin configurations holding the pay override urls
	 */
	public TradePayUrlHandler(Context context, Environment environment, PluginConfigurations pluginConfiguration) {
		
		boolean canUseAlipay = true;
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
			// Comma split without trimming, so spaces in the configured value stay part of each
			// entry.
			urls = urlsString.split("[,]");
		}

		// first try if alipay is available
		try {
			Class.forName("com.alipay.sdk.app.PayTask");
		}catch(Throwable e){
			AliSDKLogger.i(TAG, "No alipay task is detected");
			canUseAlipay = false;
		}
		
		// use the alipay handler if the alipay task is present
		if(canUseAlipay){
			try {
				// Wrapping urls in an Object[] makes it the single String[] argument; if
				// construction fails, payHandler stays null and the next branch is tried.
				payHandler = OverrideURLHandler.class.cast(Class.forName("com.alibaba.sdk.android.trade.handler.PayOverrideHandler").getConstructor(String[].class).newInstance(new Object[]{urls}));
				AliSDKLogger.i(TAG, "Alipay is chosen for trade pay support");
			}catch(Throwable e){}
		}
		
		// otherwise try if alipaypro is available
		if (payHandler == null) {
			try {
				Intent intent = new Intent();
				intent.setPackage(context.getPackageName());
				intent.setAction("com.alipay.mobilepay.android");
				// The intent is limited to this app's own package, so only activities declared by
				// the app count.
				if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
					payHandler = OverrideURLHandler.class.cast(Class.forName("com.alibaba.sdk.android.trade.handler.PayproOverrideHandler").getConstructor(Context.class, String[].class).newInstance(context,urls));
					AliSDKLogger.i(TAG, "Alipaypro is chosen for trade pay support");
				}else{
					AliSDKLogger.i(TAG, "No alipay pro activity is detected");
				}
			}catch(Throwable e){
			}
		}
		
		// Runs whenever PayTask loaded, even if a pay handler was already chosen, so both fields
		// can be set.
		if (loginHandler == null && canUseAlipay) { // fall back to the default handler
			try {
				loginHandler = OverrideURLHandler.class.cast(Class.forName("com.alibaba.sdk.android.login.b.b").getConstructor(String[].class).newInstance(new Object[] { urls }));
				AliSDKLogger.i(TAG, "Alipay is chosen for trade pay support");
			}catch(Throwable e){
			}
		}
		
		// Only the pay handler is checked, so this warning is logged even when the second handler
		// exists.
		if (payHandler == null) {
			AliSDKLogger.w(TAG, "No alipay is chosen for trade pay support");
		}
	}

	@Override
	public boolean isURLSupported(String url) {
		// When a pay handler exists only it is asked; the second handler is not consulted.
		if (payHandler != null) {
			return payHandler.isURLSupported(url);
		}else if (loginHandler != null) {
			return loginHandler.isURLSupported(url);
		}
		return false;
	}

	@Override
	public boolean handle(WebView webview, String url) {
		// Outside a TaeWebView the call falls to the second handler even when a pay handler
		// exists.
		if(webview instanceof TaeWebView && payHandler != null){ //pay is handled here only inside a TaeWebView
			return payHandler.handle(webview, url);
		}else if (loginHandler != null) {
			return loginHandler.handle(webview, url);
		}else{
			return false;
		}
	}

}
