/*
 * Sets the host activity's content to a share-edit screen and wires its controls. setting() fills
 * the title, prefills the text box with the activity's content plus any short URL, and registers
 * this object as click listener. Submit copies the text into the activity, marks the action as
 * publishing, then publishes to Sina at once if authorized or after authorization succeeds; the
 * camera image asks the activity to pick a photo. setting() must run before any click, since
 * onClick compares against fields it assigns.
 */
package com.autonavi.share.weibo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

public class layout_weibo_edit implements View.OnClickListener {
	WeiBoActivity mActivity = null;
	public layout_weibo_edit(WeiBoActivity activity) {
		mActivity = activity;
		mActivity.setContentView(R.layout.v4_weibo_edit);
	}
	
	public void setting(){
		TextView titleView = (TextView)mActivity.findViewById(R.id.title_text_name); 
		titleView.setText(ResUtil.getString(R.string.v4_share));
		
		mweiTxtET = (EditText)mActivity.findViewById(R.id.weibo_txt);
		mweiTxtET.setText(mActivity.mContent + (TextUtils.isEmpty(mActivity.mShortUrl)?"":mActivity.mShortUrl));
		// Puts the cursor after the prefilled text, e.g. 20 characters gives position 20.
		mweiTxtET.setSelection(mweiTxtET.getText().toString().length());
		weibo_submit = (ImageButton)mActivity.findViewById(R.id.title_btn_submit);
		mActivity.findViewById(R.id.title_btn_submit).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.title_btn_submit).setEnabled(true);
		mActivity.findViewById(R.id.title_btn_submit).setOnClickListener(this);
		imgview_camera = (ImageView)mActivity.findViewById(R.id.imgview_camera);
		imgview_camera.setOnClickListener(this);
	}

	public EditText mweiTxtET = null;
	public ImageButton weibo_submit = null;
	public ImageView imgview_camera = null;

	public void onClick(View v) {
		if (weibo_submit.equals(v)) {
			mActivity.mTxt = mweiTxtET.getText().toString();
			mActivity.mtype = "pub";
			// Whitespace-only text counts as empty and shows the error toast instead of
			// publishing.
			if (mActivity.mTxt != null && 0 != mActivity.mTxt.trim().length()) {
				if(CC.Ext.getShareController().isSinaOAuthed()){
					mActivity.startSinaPub();
				}else{
					CC.Ext.getShareController().doSinaOAuth(new Callback<Boolean>(){
						public void callback(Boolean result) {
							mActivity.startSinaPub();
						}
						// On authorization failure only a toast with the exception message
						// appears; nothing is published.
						public void error(Throwable ex, boolean isCallbackError) {
							ToastHelper.showToast(ex.getMessage());
						}
					});
				}
			} else {
				ToastHelper.showLongToast(mActivity.getResources().getString(R.string.act_weibopub_error_empty));
			}
		} else if (imgview_camera.equals(v)) {
			mActivity.doPickPhotoAction();
		}
	}
}
