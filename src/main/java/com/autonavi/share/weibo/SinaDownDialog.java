/*
 * A two-button prompt dialog with no window title, built from the v3_dlg layout. Its title,
 * message and button texts are set from resource ids after construction. Each button runs the
 * given listener and then dismisses the dialog.
 */
package com.autonavi.share.weibo;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.user.R;

/**
 * 新浪微博下载提示框: a title, a message and two buttons; a button runs its listener, then closes
 * the dialog.
 */
public class SinaDownDialog extends PluginDialog {
	private TextView mTitleView;
	private TextView mMsgView;
	private Button mBtnPositive;
	private Button mBtnNegative;

	public SinaDownDialog(Activity activity) {
		super(activity);
		// requestWindowFeature must come before setContentView; Android throws if it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v3_dlg);
		mTitleView = (TextView) findViewById(R.id.title);
		mMsgView = (TextView) findViewById(R.id.msg);
		// Positive maps to the left button and negative to the right.
		mBtnPositive = (Button) findViewById(R.id.btn_left);
		mBtnNegative = (Button) findViewById(R.id.btn_right);
	}

	public void setDlgTitle(int resId) {
		mTitleView.setText(resId);
	}

	public void setMsg(int resId) {
		mMsgView.setText(resId);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(mBtnPositive, textId, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(mBtnNegative, textId, listener);
	}

	/**
	 * The listener is final so the inner class can use it. It is called without a null check, so
	 * it must not be null.
	 */
	private void setButton(Button button, int textId, final View.OnClickListener listener) {
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// Dismissing after the listener lets the listener run while the dialog is still
				// showing.
				dismiss();
			}
		});
	}
}
