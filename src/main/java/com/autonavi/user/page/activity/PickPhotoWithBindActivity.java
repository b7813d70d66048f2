/*
 * A concrete photo dialog that supplies the layout and dialog root for the base class and wires
 * its camera, gallery, cancel and two account-bind buttons through onClick to base class actions.
 * onInitView hides each bind panel when AccountProvider reports that account type is already
 * bound.
 */
package com.autonavi.user.page.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountProvider;

/**
 * 拍照\选择照片，并可绑定淘宝、支付宝账户
 */
public class PickPhotoWithBindActivity extends PickPhotoBaseActivity {

	@Override
	protected int onGetLayoutResId() {
		return R.layout.pick_photo_with_bind_activity;
	}

	@Override
	protected View onGetDialogRootView(View localView) {
        // The returned view becomes mdialogView in the base class, so its bounds decide which taps
        // count as outside.
        return localView.findViewById(R.id.dialog_root);
	}

	@Override
	protected void onInitView(View localView) {
		TextView tvTitle = (TextView) localView.findViewById(R.id.photo_dialog);
    	View btnTakePictures=localView.findViewById(R.id.take_photo);
    	View btnFromFiles=localView.findViewById(R.id.from_files);
    	View btnTaobaoBind=localView.findViewById(R.id.bind_taobao);
    	View btnAlipayBind=localView.findViewById(R.id.bind_alipay);

    	View bindTaobaoPanel=localView.findViewById(R.id.bind_taobao_panel);
    	View bindAlipayPanel=localView.findViewById(R.id.bind_alipay_panel);
        Button btnCancel=(Button) localView.findViewById(R.id.photo_cancle);

        btnTakePictures.setOnClickListener(this);
        btnFromFiles.setOnClickListener(this);
    	btnTaobaoBind.setOnClickListener(this);
    	btnAlipayBind.setOnClickListener(this);

        btnCancel.setOnClickListener(this);

        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
        	tvTitle.setText(title);
        }
        
        boolean isBindTaobao = AccountProvider.isBind(Account.AccountType.Taobao);
        bindTaobaoPanel.setVisibility(isBindTaobao ? View.GONE : View.VISIBLE);
        
        boolean isBindAlipay = AccountProvider.isBind(Account.AccountType.Alipay);
        bindAlipayPanel.setVisibility(isBindAlipay ? View.GONE : View.VISIBLE);
	}


		@Override
		public void onClick(View v) {
			// Each case either starts the next step or ends the task through the base class; the
			// two bind cases return a marker string to the caller rather than a path.
			switch (v.getId()) {
				case R.id.take_photo:
					doPickPhotoFromCamera();
					break;
				case R.id.from_files:
					doPickPhotoFromGallery();
					break;
				case R.id.photo_cancle:
					doCancel();
					break;
				case R.id.bind_taobao:
					doBindTaobao();
					break;
				case R.id.bind_alipay:
					doBindAlipay();
					break;
				default:
					break;
			}
		}

}
