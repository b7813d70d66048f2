/*
 * Shows a full-screen dialog with a QR code for one POI and lets the user share it to Sina Weibo.
 * The constructor binds the views, reads the share base URL and prepares the QR temp file through
 * QRCodeUtil. It then asks for a short URL built from the POI's id, or from its coordinates. When
 * the short URL arrives, MyShortUrlListener stores it in mShortUrl and starts
 * AsyncLoadQRImageTask, which encodes the URL into a saved QR image and shows it. The share button
 * checks that mShortUrl is set, that external storage is mounted and that Sina is authorized, then
 * sends the POI point, message text and short URL in an intent.
 */
package com.autonavi.share.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.model.POI;
import com.autonavi.common.utils.CameraUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.search.SearchRequestManager;
import com.autonavi.minimap.net.manager.task.ShortUrlTask;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.sdk.http.app.ConfigerHelper;
import com.autonavi.server.aos.response.ShortURLResponser;
import com.autonavi.user.R;

import java.net.URLEncoder;

public class PoiQRCodeDialog extends PluginDialog {

	private TextView    mTitleView;
	private ImageButton mBtnLeft;
	private ImageButton mBtnRight;
	private Button		mBtnShare;		// 分享
	private Button		mBtnCancel;		// 取消
	private ImageView	mQRView;			
	private TextView	mPoiNameView;
	private ProgressBar mProgressBar;	// 加载进度条
	private String mShareMsgUrl;
	private ShortUrlTask mShortUrlTask;
	private String mShortUrl;
	private POI mPoi;
	public PoiQRCodeDialog(POI poi) {

		super(CC.getTopActivity(), R.style.FullScreenDialog);
		setContentView(R.layout.v4_poi_qrcode_dialog);
		mTitleView = (TextView)findViewById(R.id.title_text_name); 
		mBtnLeft = (ImageButton)findViewById(R.id.title_btn_left);
		mBtnRight = (ImageButton)findViewById(R.id.title_btn_right);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnCancel = (Button) findViewById(R.id.btn_close);
		mQRView = (ImageView)findViewById(R.id.imgview_qrcode);
		mPoiNameView = (TextView)findViewById(R.id.tv_poiname);
		mProgressBar = (ProgressBar)findViewById(R.id.view_progressbar);
		// The right title button has no role in this dialog, so it is hidden.
		mBtnRight.setVisibility(View.GONE);
		initListeners();
		mPoiNameView.setText(poi.getName());
		// mShareMsgUrl has to be read before requestShortUrl, because it is the prefix of the long
		// URL; a null here would put the text "null" in front of the query.
		mShareMsgUrl = ConfigerHelper.getInstance().getShareMsgUrl();
		mPoi = poi;
		// Prepares QRCodeUtil.mQRTempFileName now, so the share check and the background task find
		// a file name.
		QRCodeUtil.checkFileData();
		requestShortUrl(poi);
	}

	// 动态设置标题头
	public void setDlgTitle(String title){
		mTitleView.setText(title);
	}
	//initListeners
	public void initListeners(){
		// 标题头的左键
		mBtnLeft.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//返回二维码分享键
				dismiss();
			}
		});
		// 分享按钮
		mBtnShare.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 需要对新浪微博是否授权进行验证
				if(mShortUrl != null){
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// If no temp file name could be prepared, the click does nothing and the
						// dialog stays open.
						if(QRCodeUtil.mQRTempFileName != null){
							if(!CC.Ext.getShareController().isSinaOAuthed()){
								// The dialog is shared and closed only from the success callback;
								// on an authorization error it shows the exception message and
								// stays open.
								CC.Ext.getShareController().doSinaOAuth(new Callback<Boolean>(){
									@Override
									public void callback(Boolean result) {
										toSina();
										dismiss();
									}
									@Override
									public void error(Throwable ex, boolean isCallbackError) {
										ToastHelper.showLongToast(ex.getMessage());
									}
								});
							}else {
								toSina();
								dismiss();
							}
						}
					}else{
						ToastHelper.showLongToast(CC.getTopActivity().getString(R.string.v4_tips_share_no_sdcard));
					}
				}else{
					ToastHelper.showLongToast(CC.getTopActivity().getString(R.string.ic_net_error_tipinfo));
				}
			}
		});
		// 取消按钮
		mBtnCancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//返回二维码分享键
				dismiss();
			}
		});
	}
	// 设置二维码样式
	private void setQRCodeContent(){
		try {
			new AsyncLoadQRImageTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求短链接
	 * 
	 * @param poi
	 */
	private void requestShortUrl(POI poi) {
		String urlParams ="";
		// A POI with an id gives "?p=id,lat,lon,name,addr", with the name and address URL-encoded
		// and left empty when null. For example, id B0, point 39.9/116.3, no name and address X
		// give "?p=B0,39.9,116.3,,X".
		if (poi.getId() != null && poi.getId().length() > 0) {
			urlParams = "?p=" + poi.getId() + "," + poi.getPoint().getLatitude() + "," + poi.getPoint().getLongitude() + "," 
		                    + (poi.getName() == null ? "" : URLEncoder.encode(poi.getName())) + ","
		                    + (poi.getAddr() == null ? "" : URLEncoder.encode(poi.getAddr()));
		} else {
			// Without an id, the "my location" POI uses its address as the label. Any other POI
			// uses its name, or just ends in a trailing comma when it has no name.
			if (poi.getAddr() != null && CC.getTopActivity().getString(R.string.LocationMe).equals(poi.getName()) ) {
				urlParams = "?q=" + poi.getPoint().getLatitude() + "," + poi.getPoint().getLongitude() 
						+ "," + URLEncoder.encode(poi.getAddr());
			} else {
				String name = poi.getName();
				if (name != null && name.length() > 0) {
					urlParams = "?q=" + poi.getPoint().getLatitude() + "," + poi.getPoint().getLongitude() 
							+ "," + URLEncoder.encode(name);
				} else {
					urlParams = "?q="+ poi.getPoint().getLatitude() + ","
							+ poi.getPoint().getLongitude() + ",";
				}
			}
		}
		String longUrl = mShareMsgUrl + urlParams;
		
		// The reply arrives through MyShortUrlListener, which is the only place that sets
		// mShortUrl.
		SearchRequestManager.shortUrl("1", longUrl, new MyShortUrlListener());
	}
	/**
	 * 短链监听器
	 */
	private class MyShortUrlListener implements Callback<ShortURLResponser>{
		@Override
		public void callback(ShortURLResponser responser) {
			// A server error message gives two toasts: the server text, then the network error
			// toast from onFinishResult.
			if(responser.mErrorMsg != null) {
				ToastHelper.showLongToast(responser.mErrorMsg);
				onFinishResult(null);
			}else{
				onFinishResult(responser.value_url);
			}
		}
		@Override
		public void error(Throwable ex, boolean isCallbackError) {
			onFinishResult(null);
		}
		void onFinishResult(String value) {
			// Only a non-null URL starts the QR rendering; any failure leaves the image view
			// empty.
			if (value != null) {
				mShortUrl = value;
				setQRCodeContent();
			} else {
				ToastHelper.showLongToast(CC.getTopActivity().getString(R.string.ic_net_error_tipinfo));
			}
		}
	}
	private class AsyncLoadQRImageTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// Tries again to prepare the temp file name if the constructor's attempt left it
				// null.
				if (QRCodeUtil.mQRTempFileName == null) {
					QRCodeUtil.checkFileData();
				}
				// Encodes the short URL at size 250 and passes the v3_qr_icon drawable along. Any
				// exception makes the task return false.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mShortUrl, 250, CC.getTopActivity().getResources().getDrawable(R.drawable.v3_qr_icon));
				QRCodeUtil.saveQRBitmap(qrCodeBitmap, QRCodeUtil.mQRTempFileName);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false, the image view and the progress bar are left as they are.
			if(result) {
				// Shows the saved file, read back at 250x250, not the bitmap held in memory.
				Bitmap image = CameraUtil.getCompressBitmap(QRCodeUtil.mQRTempFileName, 250, 250);
				mQRView.setImageBitmap(image);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
	/*
	 * 分享到新浪微博
	 * 
	 */
	private void toSina() {
		Intent intent = new Intent("plugin.user.WeiBo");
		// Setting the package keeps the intent with the action "plugin.user.WeiBo" inside this
		// app's own package.
		intent.setPackage(getContext().getPackageName());
		Bundle wbBundle = new Bundle();
		wbBundle.putInt("poi_x", mPoi.getPoint().x);
		wbBundle.putInt("poi_y", mPoi.getPoint().y);
		wbBundle.putBoolean("shareQRCode", true);
		StringBuilder sbrTextMsg = new StringBuilder("");
		// Follows the same branches as requestShortUrl. A POI with an id and a name gets a
		// "#name#" prefix, and "my location" uses its address instead of its name. An empty label
		// falls back to the plain sentence.
		if (mPoi.getId() != null && mPoi.getId().length() > 0) {
			if (mPoi.getName() != null && !mPoi.getName().equals("")) {
				sbrTextMsg.append("#" +  mPoi.getName() + "#我用#高德地图#分享了一个位置：");
			} else {
				sbrTextMsg.append("我用#高德地图#分享了一个位置：");
			}
		} else {
			if (mPoi.getAddr() != null && CC.getTopActivity().getString(R.string.LocationMe).equals(mPoi.getName())) {
				if (mPoi.getAddr() != null && !mPoi.getAddr().equals("")) {
					sbrTextMsg.append("#" +  mPoi.getAddr() + "#我用#高德地图#分享了一个位置：");
				} else {
					sbrTextMsg.append("我用#高德地图#分享了一个位置：");
				}
			} else {
				if (mPoi.getName() != null && !mPoi.getName().equals("")) {
					sbrTextMsg.append("#" +  mPoi.getName() + "#我用#高德地图#分享了一个位置：");
				} else {
					sbrTextMsg.append("我用#高德地图#分享了一个位置：");
				}
			}
		}
		wbBundle.putString("content", sbrTextMsg.toString());
		// The short URL goes in its own key, not inside the message text.
		wbBundle.putString("short_url", mShortUrl);
		intent.putExtras(wbBundle);
		CC.open(intent);
	}

}
