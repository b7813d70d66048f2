/*
 * Supplies the base pick-photo page with its layout, its dialog root and its three buttons, and
 * sends each button to the base class's camera, gallery or cancel action. The base class calls
 * these hooks, and a non-empty title replaces the heading that the layout defines.
 */
package com.autonavi.user.page.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.user.R;

/**
 * 拍照\选择照片
 */
public class PickPhotoActivity extends PickPhotoBaseActivity {

	@Override
	protected int onGetLayoutResId() {
		return R.layout.pick_photo_activity;
	}

	@Override
	protected View onGetDialogRootView(View localView) {
		return localView.findViewById(R.id.dialog_root);
	}

	@Override
	protected void onInitView(View localView) {
		// The view ids come from pick_photo_activity, the layout that onGetLayoutResId hands to
		// the base class.
		TextView tvTitle = (TextView) localView.findViewById(R.id.photo_dialog);
		View btnTakePictures = localView.findViewById(R.id.take_photo);
		View btnFromFiles = localView.findViewById(R.id.from_files);
		Button btnCancel = (Button) localView.findViewById(R.id.photo_cancle);

		btnTakePictures.setOnClickListener(this);
		btnFromFiles.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// An empty or null title keeps the heading text from the layout.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}

	/**
	 * This activity is the listener of all three buttons set in onInitView, and any other view id
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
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
			default:
				break;
		}
	}
}
