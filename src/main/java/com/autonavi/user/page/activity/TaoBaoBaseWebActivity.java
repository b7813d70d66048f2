/*
 * Hosts the SDK base web view page inside the plugin runtime. The base context is wrapped in a
 * ContextProxy tied to the plugin application, and the page records itself with PageHelper as the
 * last activity on attach and on every resume. Outgoing starts go to PageHelper.startActivity
 * together with a Runnable that makes the real superclass call, so whether and when the target
 * opens rests with PageHelper.
 */
package com.autonavi.user.page.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.app.PageHelper;
import com.autonavi.plugin.core.ctx.ContextProxy;
import com.taobao.tae.sdk.webview.BaseWebViewActivity;

public class TaoBaoBaseWebActivity extends BaseWebViewActivity{
    private ContextProxy contextProxy = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-title feature has to be requested before super.onCreate, because Android rejects
    	// window feature requests once content has been added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// contextProxy is assigned only here, so applyOverrideConfiguration depends on this method
		// having run first.
		contextProxy = new ContextProxy(newBase,PluginManager.getApplication());
		super.attachBaseContext(contextProxy);
		PageHelper.setLastActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageHelper.setLastActivity(this);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		contextProxy.applyOverrideConfiguration(overrideConfiguration);
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	 /**
	  * The body is empty, so any theme set by the framework or the superclass is ignored.
	  */
	 @Override  
	 public void setTheme(int resid) {
	 }
	
	@Override
	public void startActivity(final Intent intent) {
		PageHelper.startActivity(intent, new Runnable() {
			@Override
			public void run() {
				// The qualified super call reaches the framework method rather than this override,
				// so the start does not loop back into PageHelper.
				TaoBaoBaseWebActivity.super.startActivity(intent);
			}
		});
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		PageHelper.startActivity(intent, new Runnable() {
			@Override
			public void run() {
				TaoBaoBaseWebActivity.super.startActivityForResult(intent,requestCode);
			}
		});
	}
}
