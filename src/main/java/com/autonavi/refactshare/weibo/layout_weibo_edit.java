/*
 * Wires the Weibo editing screen to its hosting activity: the constructor installs the layout, and
 * setting() must run afterwards to find the views, prefill the text box and register this object
 * as the click listener. A submit click copies the edited text and a "pub" type into the
 * activity's fields, refuses blank text, and starts the Sina publish either at once or after an
 * OAuth round-trip. A camera click hands off to the activity's photo picker.
 */
package com.autonavi.refactshare.weibo;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.refactshare.WeiboUtil;
import com.autonavi.user.R;

public class layout_weibo_edit implements View.OnClickListener {

    WeiBoActivity mActivity = null;
    public EditText mweiTxtET = null;
    public Button weibo_submit = null;
    public ImageView imgview_camera = null;

    public layout_weibo_edit(WeiBoActivity activity) {
        mActivity = activity;
        // The layout must be set here, before setting(), because every findViewById call there
        // depends on it.
        activity.setContentView(R.layout.v4_weibo_edit);
    }

    public void setting() {
        ((TextView) mActivity.findViewById(R.id.title_text_name))
                .setText(Plugin.getPlugin(this).getContext().getString(
                        R.string.v4_share));
        mweiTxtET = (EditText) mActivity.findViewById(R.id.weibo_txt);
        // The short URL is appended straight after the content with no separator, and only when it
        // is non-empty.
        mweiTxtET.setText(mActivity.mContent
                + (TextUtils.isEmpty(mActivity.mShortUrl) ? "" : mActivity.mShortUrl));
        // This places the cursor at the start of the prefilled text.
        mweiTxtET.setSelection(0);

        weibo_submit = (Button) mActivity.findViewById(R.id.title_btn_submit);
        mActivity.findViewById(R.id.title_btn_submit).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.title_btn_submit).setEnabled(true);
        mActivity.findViewById(R.id.title_btn_submit).setOnClickListener(this);

        imgview_camera = (ImageView) mActivity.findViewById(R.id.imgview_camera);
        imgview_camera.setOnClickListener(this);
    }

    /***
     * 响应按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Both button fields are assigned only in setting(), so clicks depend on it having run.
        if (weibo_submit.equals(v)) {
            mActivity.mTxt = mweiTxtET.getText().toString();
            mActivity.mtype = "pub";
            // Whitespace-only text counts as empty, so "   " shows the error toast instead of
            // publishing.
            if (mActivity.mTxt == null
                    || mActivity.mTxt.trim().length() == 0) {
                ToastHelper.showLongToast(mActivity
                        .getResources()
                        .getString(R.string.act_weibopub_error_empty));
            } else {
                if (WeiboUtil.isSinaOAuthed()) {
                    mActivity.startSinaPub();
                } else {
                    // The success callback calls startSinaPub without examining the Boolean
                    // result.
                    WeiboUtil.doSinaOAuth(new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            mActivity.startSinaPub();
                        }

                        @Override
                        public void error(Throwable ex, boolean isOnCallback) {
                            ToastHelper.showToast(ex.getMessage());
                        }
                    });
                }
            }
        } else if (imgview_camera.equals(v)) {
            mActivity.doPickPhotoAction();
        }
    }
}
