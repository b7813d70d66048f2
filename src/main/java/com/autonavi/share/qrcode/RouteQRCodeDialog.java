/*
 * Builds a full-screen dialog that shows a QR code for a shared car, bus, foot or bus-line route
 * and passes a message plus short URL to a Weibo share intent. Each constructor fills the views,
 * asks SearchRequestManager for a short URL built from the route's points, names and method, and
 * composes the message text. When the short URL arrives, MyShortUrlListener stores it and starts
 * AsyncLoadQRImageTask, which encodes it as a QR bitmap, saves it to QRCodeUtil's temp file and
 * loads that file into the image view. Sharing only proceeds once mShortUrl is set, external
 * storage is mounted and QRCodeUtil.mQRTempFileName is non-null.
 */
package com.autonavi.share.qrcode;

import android.app.Activity;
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
import com.autonavi.common.model.GeoPoint;
import com.autonavi.common.model.POI;
import com.autonavi.common.utils.CameraUtil;
import com.autonavi.common.utils.Convert;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.search.SearchRequestManager;
import com.autonavi.minimap.datacenter.IBusRouteResult;
import com.autonavi.minimap.datacenter.ICarRouteResult;
import com.autonavi.minimap.datacenter.IFootRouteResult;
import com.autonavi.minimap.map.DPoint;
import com.autonavi.minimap.map.VirtualEarthProjection;
import com.autonavi.minimap.net.manager.task.ShortUrlTask;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.sdk.http.app.ConfigerHelper;
import com.autonavi.server.aos.response.ShortURLResponser;
import com.autonavi.user.R;

import java.net.URLEncoder;

public class RouteQRCodeDialog extends PluginDialog {

	/**
	 * Base share address read from ConfigerHelper in initView; the requestShortUrl overloads
	 * append their query string to it, so it must be set before any request.
	 */
	private String	mShareMsgUrl;
	private String	mWeiboMsg;
	private ShortUrlTask		mShortUrlTask;
	/**
	 * Stays null until a short URL response succeeds; the share button and the QR task both depend
	 * on it.
	 */
	private String				mShortUrl;
	private Activity	mActivity;
	private TextView    mTitleView;
	private ImageButton mBtnLeft;
	private ImageButton mBtnRight;
	private Button      mBtnShare;
	private Button      mBtnCancel;
	private ImageView	mQRView;
	private TextView	mPoiNameView;
	private ProgressBar	mProgressBar;
	private POI	mPoi;
	
    public RouteQRCodeDialog(Activity activity,ICarRouteResult result) {
    	 super(activity, R.style.FullScreenDialog);
    	 POI fromPOI = result.getFromPOI();
    	 POI toPOI = result.getToPOI();
    	 POI mid = result.getMidPOI();
    	 // initView has to run before requestShortUrl because it sets mShareMsgUrl, which becomes
    	 // the prefix of the long URL.
    	 initView(activity, fromPOI, toPOI, mid);
    	 String avoidType = result.getMethod();
    	 // route type 0: car
    	 requestShortUrl(fromPOI, toPOI, mid, avoidType, 0);
    	 StringBuilder sbr = new StringBuilder();
    	 // "0" means no avoid options; otherwise codes are split on '|' and 2, 4 and 8 become
    	 // labels, e.g. "2|4" gives "躲避拥堵|避免高速". An unknown code adds only a separator, so "3|2"
    	 // gives "|躲避拥堵", whose empty first item createWeiboMsg later skips.
    	 if(!avoidType.equals("0")) {
    		 String sp[] = avoidType.split("\\|");
    		 for(String s : sp) {
    			 if(sbr.length()>0) {
    				 sbr.append("|");
    			 }
    			if(s.equals("2")) {
    				sbr.append("躲避拥堵");
    			} else if(s.equals("4")) {
    				sbr.append("避免高速");
    			} else if(s.equals("8")) {
    				sbr.append("避免收费");
    			}
    		 }
    	 }
    	 
    	 // With no recognised labels, args is null and the message gets no planning-method
    	 // section.
    	 if(sbr.length()>0) {
    		 mWeiboMsg = createWeiboMsg("驾车路线分享",
    				 fromPOI, toPOI, mid, sbr.toString().split("\\|"));
    	 } else {
    		 mWeiboMsg = createWeiboMsg("驾车路线分享",
    				 fromPOI, toPOI, mid, null);
    	 }
    	
    }

    public RouteQRCodeDialog(Activity activity,IBusRouteResult result) {
    	 super(activity, R.style.FullScreenDialog);
    	 POI fromPOI = result.getFromPOI();
    	 POI toPOI = result.getToPOI();
    	 POI mid = null;
    	 initView(activity, fromPOI, toPOI, mid);
    	 // route type 1: bus
    	 requestShortUrl(fromPOI, toPOI, mid, result.getMethod(), 1);
    	 // Only the single codes 0, 2, 3 and 5 are replaced by labels; any other value is passed
    	 // raw and split on '|', so each part becomes its own listed item.
    	 String avoidType = result.getMethod();
    	 if(avoidType.equals("0")) {
    		 avoidType = "较快捷";
    	 } else if(avoidType.equals("2")) {
    		 avoidType = "换乘少";
    	 } else if(avoidType.equals("3")) {
    		 avoidType = "步行少";
    	 } else if(avoidType.equals("5")) {
    		 avoidType = "无地铁";
    	 }
    	 mWeiboMsg = createWeiboMsg("公交路线分享",
				 fromPOI, toPOI, mid, avoidType.split("\\|"));
    }
    
    public RouteQRCodeDialog(Activity activity,IFootRouteResult result) {
    	 super(activity, R.style.FullScreenDialog);
    	 POI fromPOI = result.getFromPOI();
    	 POI toPOI = result.getToPOI();
    	 POI mid = null;
    	 initView(activity, fromPOI, toPOI, mid);
    	 // route type 2: foot
    	 requestShortUrl(fromPOI, toPOI, mid, result.getMethod(), 2);
    	 // Foot routes pass null args, so the message lists no planning method.
    	 mWeiboMsg = createWeiboMsg("步行路线分享",
				 fromPOI, toPOI, mid, null);
    }
    
    /**
     * Bus-line variant: the line name is shown, the short URL is built from the line id alone, and
     * the supplied content is used unchanged as the message.
     */
    public RouteQRCodeDialog(Activity activity,String lineId,String lineName,String content) {
    	 super(activity, R.style.FullScreenDialog);
    	 initView(activity, lineName, content);
    	 requestShortUrl(lineId);
    	 mWeiboMsg = content;
    }
    
    private void initView(Activity activity,String lineName,String content) {
    	setContentView(R.layout.v4_poi_qrcode_dialog);

		mActivity= activity;
		mTitleView = (TextView) findViewById(R.id.title_text_name);
		mBtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		mBtnRight = (ImageButton) findViewById(R.id.title_btn_right);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnCancel = (Button) findViewById(R.id.btn_close);
		mQRView = (ImageView) findViewById(R.id.imgview_qrcode);
		mPoiNameView = (TextView) findViewById(R.id.tv_poiname);
		mProgressBar = (ProgressBar) findViewById(R.id.view_progressbar);
		
		mBtnRight.setVisibility(View.GONE);
		initListeners();
		// A null lineName leaves whatever text the layout gives the name view.
		if(lineName != null) {
			mPoiNameView.setText(lineName);			
		}
		
		mShareMsgUrl = ConfigerHelper.getInstance().getShareMsgUrl();
		// AsyncLoadQRImageTask calls this again when mQRTempFileName is still null, so it is
		// expected to set that temp file name.
		QRCodeUtil.checkFileData();
    }
    
    private void initView(Activity activity,POI fromPOI,POI toPOI,POI mid) {
    	setContentView(R.layout.v4_poi_qrcode_dialog);

		mActivity= activity;
		mTitleView = (TextView) findViewById(R.id.title_text_name);
		mBtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		mBtnRight = (ImageButton) findViewById(R.id.title_btn_right);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnCancel = (Button) findViewById(R.id.btn_close);
		mQRView = (ImageView) findViewById(R.id.imgview_qrcode);
		mPoiNameView = (TextView) findViewById(R.id.tv_poiname);
		mProgressBar = (ProgressBar) findViewById(R.id.view_progressbar);
		
		mBtnRight.setVisibility(View.GONE);
		initListeners();
		String routeName = null;
		String startName = fromPOI.getName();
		String endName = toPOI.getName();
		if(mid != null) {
			// The label reads "start-end", or "start-mid-end" when a via point exists.
			routeName = startName + "-" + mid.getName() + "-" + endName;
		} else {
			routeName = startName + "-" + endName;
		}
		mPoiNameView.setText(routeName);
		
		mShareMsgUrl = ConfigerHelper.getInstance().getShareMsgUrl();
		QRCodeUtil.checkFileData();
    }

    /**
     * Only usable after construction, since mTitleView is looked up in initView.
     */
    public void setDlgTitle(String title){
    	mTitleView.setText(title);
    }

	public void initListeners() {
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RouteQRCodeDialog.this.dismiss();
			}
		});

		mBtnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Without a short URL there is nothing to share, so the network-error tip is shown
				// instead.
				if (mShortUrl == null) {
					ToastHelper.showToast(mActivity.getResources().getString(
							R.string.ic_net_error_tipinfo));
					return;
				}
				// 判断sd卡的状态
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 弹出分享框

					if (QRCodeUtil.mQRTempFileName != null) {
						// If Sina is not yet authorised, authorisation runs first; its success
						// callback shares and dismisses whatever Boolean it receives, while an
						// error only shows the exception message and keeps the dialog open.
						if (!CC.Ext.getShareController().isSinaOAuthed()) {
							CC.Ext.getShareController().doSinaOAuth(
									new Callback<Boolean>() {

										@Override
										public void callback(Boolean result) {
											toSina();
											RouteQRCodeDialog.this.dismiss();
										}

										@Override
										public void error(Throwable ex,
												boolean isCallbackError) {
											ToastHelper.showToast(ex
													.getMessage());
										}
									});
			
						} else {
							toSina();
							RouteQRCodeDialog.this.dismiss();
						}
						
					}
				}else{
					ToastHelper.showToast(mActivity.getResources().getString(
							R.string.v4_tips_share_no_sdcard));
				}

			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RouteQRCodeDialog.this.dismiss();
			}
		});
		
		
	}

	public void setQRCodeContent() {
		try {
			// Called from onFinishResult each time a short URL arrives.
			new AsyncLoadQRImageTask().execute();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class AsyncLoadQRImageTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				if (QRCodeUtil.mQRTempFileName == null) {
					QRCodeUtil.checkFileData();
				}
				// The short URL is encoded as a 250-pixel QR image with the app icon drawable,
				// then written to the temp file; any exception returns false, which leaves the
				// progress bar visible and the image empty.
				Bitmap bitmap = EncodingHandler
				.createQRCode(
						mShortUrl,
						250,
						mActivity.getResources().getDrawable(
								R.drawable.v3_qr_icon));
				QRCodeUtil.saveQRBitmap(bitmap, QRCodeUtil.mQRTempFileName);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The image is reloaded from the saved file at 250x250 rather than reusing the
				// bitmap from doInBackground.
				Bitmap qrBitmap = CameraUtil.getCompressBitmap(
						QRCodeUtil.mQRTempFileName, 250, 250);
				mQRView.setImageBitmap(qrBitmap);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	private void requestShortUrl(POI fromPOI, POI toPOI, POI mid, String avoidType, int routeType) {
		if(mid == null) {
			// Without a via point, null point and name are passed, so no via segment is added to
			// the URL.
			requestShortUrl(fromPOI.getPoint(), fromPOI.getName(), toPOI.getPoint(), toPOI.getName(), null, null, avoidType, routeType);
		} else {
			requestShortUrl(fromPOI.getPoint(),fromPOI.getName(), toPOI.getPoint(), toPOI.getName(), mid.getPoint(),mid.getName(), avoidType, routeType);			
		}
	}
	
	private void requestShortUrl(String busLineId) {
		// Long URL form is base + "?b=" + line id, e.g. "?b=123".
		String longUrl = mShareMsgUrl + "?b="+busLineId;
		SearchRequestManager.shortUrl(
				"1", longUrl,new MyShortUrlListener());
	}
	
	private void requestShortUrl(GeoPoint sp,String sname, GeoPoint dp, String dname, GeoPoint mp, String mname, String method, int routeType) {
		// Without both start and end points no request is made, so mShortUrl stays null and
		// sharing shows the network-error tip.
		if (sp == null || dp == null) {
			return;
		}
		// Points are pixel coordinates at zoom 20; after conversion y is written before x in each
		// triple.
		DPoint spnt = VirtualEarthProjection.PixelsToLatLong(sp.x, sp.y, 20);
		DPoint dpnt = VirtualEarthProjection.PixelsToLatLong(dp.x, dp.y, 20);

		if(sname == null || sname.length() <=0) {
			sname = "指定位置";
		}
		// Query layout: "?r=" then start y,x,name, end y,x,name, method, routeType, and for a via
		// point ",1," plus its y,x,name; empty names are replaced with a fixed label before
		// encoding.
		String urlParams = "?r=" + spnt.y + "," + spnt.x + ","
				+ URLEncoder.encode(sname) + ",";
		if(dname == null || dname.length() <=0) {
			dname = "指定位置";
		}
		urlParams += dpnt.y + "," + dpnt.x + ","
				+ URLEncoder.encode(dname) + ",";
		if(method == null) {
			method = "0";
		}
		if(routeType < 0) {
			routeType = 0;
		}
		// car routes map the method to its outgoing index
		if(routeType == 0) {
			// Only car routes convert the method through Convert.getOutCarMethodIndex; bus and
			// foot methods go out as given.
			method = "" + Convert.getOutCarMethodIndex(method);
		}
		urlParams += method + "," + routeType;
		
		if(mp != null) {
			DPoint mpnt = VirtualEarthProjection.PixelsToLatLong(mp.x, mp.y, 20);
			if(mname == null || mname.length() <=0) {
				mname = "指定位置";
			}
			urlParams += ",1," + mpnt.y + "," + mpnt.x + "," + URLEncoder.encode(mname);
		}

		String longUrl = mShareMsgUrl + urlParams;
		SearchRequestManager.shortUrl(
				"1", longUrl,new MyShortUrlListener());
	}
	
	private class MyShortUrlListener implements
	Callback<ShortURLResponser> {
		@Override
		public void callback(ShortURLResponser responser) {

			// A server error message is shown, then onFinishResult(null) shows the network-error
			// tip as well, so the user sees two toasts.
			if (responser.mErrorMsg != null) {
				
				ToastHelper.showToast(responser.mErrorMsg);
				
				onFinishResult(null);
				
			} else {
				
				onFinishResult(responser.value_url);
			}
		}
		void onFinishResult(String result){
			if (result != null) {
				// Storing the URL before starting the QR task matters because the task reads
				// mShortUrl in the background.
				mShortUrl = result;
				setQRCodeContent();
				
				
			} else {
				ToastHelper.showToast(mActivity.getResources()
						.getString(R.string.ic_net_error_tipinfo));
			}
		}
		/**
		 * Transport errors show the network-error toast, and mShortUrl stays null.
		 */
		public void error(Throwable ex, boolean isCallbackError) {
			onFinishResult(null);
		}

	}
	
	private String createWeiboMsg(String title,POI fromPOI, POI toPOI, POI mid, String[] args) {
		// Returns null when either end is missing, in which case toSina sends a null content
		// value.
		if(fromPOI==null || toPOI==null) {
			return null;
		}
		String fromName = fromPOI.getName();
		String toName = toPOI.getName();
		if(mid == null) {
			return createWeiboMsg(title,fromName, toName, null, args);
		}
		String midName = mid.getName();
		return createWeiboMsg(title, fromName, toName, midName, args);
	}
	/**
	 * Example: title T, start A, end B, args {"x",""} gives "T。路线规划方式:x。由A(起点)到B(终点)，"; empty or
	 * null args items are skipped, and a non-null args with only empty items still adds the
	 * section header.
	 */
	private String createWeiboMsg(String title,String start, String end, String mid, String[] args) {
		StringBuilder sbr = new StringBuilder();
		sbr.append(title);
		if(args != null) {
			sbr.append("。路线规划方式:");
			StringBuilder sp = new StringBuilder();
			for(String s : args) {
				if(s==null || s.equals("")) {
					continue;
				}
				if(sp.length()>0) {
					sp.append(",").append(s);
				} else {
					sp.append(s);
				}
				
			}
			sbr.append(sp);
		}
		sbr.append("。由").append(start).append("(起点)");
		if(mid != null) {
			sbr.append("途经").append(mid).append("(中途点)");
		}
		sbr.append("到");
		sbr.append(end).append("(终点)，");
		return sbr.toString();
	}
	
	private void toSina() {
		// The intent is limited to this app's package and carries the flag shareQRCode, the
		// message and the short URL; CC.open dispatches it.
		Intent intent = new Intent("plugin.user.WeiBo");
		intent.setPackage(mActivity.getPackageName());

		Bundle bundle = new Bundle();
		bundle.putBoolean("shareQRCode", true);
		bundle.putString("content", mWeiboMsg);
		bundle.putString("short_url", mShortUrl);
		intent.putExtras(bundle);
		CC.open(intent);
	}
	
}
