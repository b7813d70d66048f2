/*
 * Full-screen dialog that shows the user agreement page in a WebView, titled from a string
 * resource, with the right title button hidden and the left one closing the dialog.
 */
package com.autonavi.user.page.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.user.R;

/**
 * 用户协议
 * 
 */
public class SSOClauseDialog extends PluginDialog {

	public SSOClauseDialog(Activity context) {
		super(context, R.style.no_trans_dlg);
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.sso_clause_dialog_layout);
		((TextView)findViewById(R.id.title_text_name)).setText(R.string.gaode_treaty);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WebView clauseWeb = (WebView)findViewById(R.id.clauseWeb);
		WebSettings webSettings = clauseWeb.getSettings();
		webSettings.setSavePassword(false);
		// Loads the page zoomed out to fit its width, and reads untagged text as UTF-8.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		clauseWeb.setBackgroundColor(0xfffafafa);
		clauseWeb.loadUrl("http://agreement.example/doc/agreement.html"); 
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Window w = getWindow();
		// Sets the window to fill the screen on every layout pass.
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

}
