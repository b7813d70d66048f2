/*
 * Shows a bottom-anchored grid of share targets and starts the chosen share. The constructor
 * registers the caller's callback and a toast callback with the shared ShareCallbackManager. It
 * builds all six items and keeps only those the ShareData's type lists as visible; the views are
 * built later, in show. A grid tap, after a debounce and a network check, logs an action and
 * starts the matching share if its parameters exist, then dismisses. Cancel, back, and any tap
 * whose parameters are missing clear all registered callbacks so none fire later.
 */
package com.autonavi.refactshare;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.refactshare.ShareFinishCallback;
import com.autonavi.common.utils.CatchExceptionUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <strong>ShareDialog.java</strong><br />
 * 分享弹出框
 */
public class ShareDialog extends PluginDialog implements View.OnClickListener {
	private Button btnCancel;
	private ArrayList<ShareItem> shareItems;
	private GridView gridView;
	/**
	 * Minimum gap in milliseconds between accepted grid taps.
	 */
	private final static long CLICK_WAIT_TIME = 1000;
	/**
	 * Static, so the debounce spans every ShareDialog instance, not just this one.
	 */
	private static long lastClickTime = 0;
	private ShareData mShareData;

	public ShareDialog(ShareData shareData, ShareFinishCallback callback) {
		super(CC.getTopActivity(), R.style.custom_dlg);
		mShareData = shareData;
		// Clears callbacks left by an earlier dialog so only this dialog's two callbacks receive
		// the next onFinish.
		ShareCallbackManager.getInstance().removeAllCallback();
		ShareCallbackManager.getInstance().addShareCallback(callback);
		ShareCallbackManager.getInstance().addShareCallback(new ShareFinishCallback() {

			@Override
			public void onFinish(int shareType, int resultCode) {
				// Result 0 shows the success toast and -1 the failure toast; any other result code
				// shows nothing.
				if (resultCode == 0) {
					// 成功                                            
					ToastHelper.showToast(getContext().getString(R.string.pubok));
				} else if (resultCode == -1) {
					// 失败                                               
					ToastHelper.showToast(getContext().getString(R.string.puberr));
				}
			}

		});
		// initData must run before setVisibleItem, which iterates shareItems.
		initData();
		setVisibleItem(mShareData.shareType.getVisibleEntries());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key dismisses without a share, so the callbacks are dropped rather than left
		// for the next share result.
		ShareCallbackManager.getInstance().removeAllCallback();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		setContentView(R.layout.v6_share_layout);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new OnGridViewItemClickListener());
		btnCancel = (Button) findViewById(R.id.btn_share_cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(this);

		// The adapter gets only the visible items, so grid positions index this filtered list, not
		// shareItems.
		ShareAdapter adapter = new ShareAdapter(getContext(), getVisibleShareItems());
		gridView.setAdapter(adapter);
	}

	@Override
	public void show() {
		// The layout is inflated here rather than at construction, so each show call rebuilds the
		// views and adapter from the current visibility flags.
		initViews();
		CC.getTopActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.show();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Window win = getWindow();
		// Stretches the dialog to full width, sizes its height to the content and pins it to the
		// bottom of the screen.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
	}

	/**
	 * Hides every item, then shows each whose type appears in visibleItems; for example {0, 3}
	 * leaves the SMS and WeChat friend items visible. Grid order stays the initData order,
	 * duplicates in the argument change nothing, and an empty argument leaves the grid empty.
	 */
	private void setVisibleItem(int... visibleItems) {
		for (ShareItem item : shareItems) {
			item.isVisible = false;
		}

		for (ShareItem item : shareItems) {
			for (int type : visibleItems) {
				if (item.type == type) {
					item.isVisible = true;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			ShareCallbackManager.getInstance().removeAllCallback();
			dismiss();
		}
	}

	// 获取可见item的集合
	private ArrayList<ShareItem> getVisibleShareItems() {
		ArrayList<ShareItem> res = new ArrayList<ShareItem>();
		for (ShareItem item : shareItems) {
			if (item.isVisible) {
				res.add(item);
			}
		}
		return res;
	}

	// share types: 0 SMS, 1 email, 2 car, 3 WeChat friend, 4 WeChat circle, 5 Weibo
	private void initData() {
		// Item order here fixes the grid order: SMS, email, Weibo, WeChat friend, WeChat circle,
		// car.
		shareItems = new ArrayList<ShareItem>();
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_msg),
				R.drawable.bg_btn_share_sns, true, true, 0));
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_email),
				R.drawable.bg_btn_share_email, true, true, 1));
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_weibo), R.drawable.bg_btn_share_sina,
				true, true, 5));
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_wechat),
				R.drawable.bg_btn_share_wx, true, true, 3));
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_wechat_friend),
				R.drawable.bg_btn_share_wx_circle, true, true, 4));
		shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_car),
				R.drawable.bg_btn_share_car, true, true, 2));
	}

	class ShareItem {
		String text;
		int drawableId;
		boolean isEnable = true;
		boolean isVisible = true;
		int type;

		public ShareItem(String text, int btnDrawableId, boolean isEnable, boolean isVisible, int type) {
			this.text = text;
			this.drawableId = btnDrawableId;
			this.isEnable = isEnable;
			this.isVisible = isVisible;
			this.type = type;
		}
	}

	class ShareAdapter extends BaseAdapter {
		private final Context mContext;
		private final ArrayList<ShareItem> mShareItems;

		public ShareAdapter(Context context, ArrayList<ShareItem> shareItems) {
			this.mContext = context;
			this.mShareItems = shareItems;
		}

		@Override
		public int getCount() {
			// The null guards yield 0 items and a null item; in this class the list always comes
			// from getVisibleShareItems, which never returns null.
			return mShareItems != null ? mShareItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mShareItems != null ? mShareItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the grid supplies one and inflates share_item only
			// otherwise; the icon and text are rebound on every call either way.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.share_item, null, false);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.btn_share_item);
			TextView textView = (TextView) convertView.findViewById(R.id.txt_share_item);

			ShareItem item = mShareItems.get(position);
			img.setBackgroundResource(item.drawableId);
			textView.setText(item.text);

			return convertView;
		}
	}

	class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/**
			 * 如果连续点击 && 时间较短，则不响应此次点击事件
			 */
			if ((System.currentTimeMillis() - lastClickTime) < CLICK_WAIT_TIME) {
				// Ignored taps do not move lastClickTime, so with lastClickTime at 4500 a tap at
				// 5000 (500 ms later) is dropped and one at 5600 (1100 ms later) is accepted.
				return;
			} else {
				// The time is recorded before the network check, so a tap rejected for having no
				// connection still starts a new 1000 ms window.
				lastClickTime = System.currentTimeMillis();
			}

			// Reads through the adapter so the position maps onto the visible-item list.
			ShareItem shareItem = (ShareItem) gridView.getAdapter().getItem(position);

			if (!CC.isInternetConnected()) {
				// Without a connection only a toast appears; the dialog stays open and the
				// callbacks stay registered.
				ToastHelper.showToast(getContext().getString(R.string.network_error_msg));
			} else {
				switch (shareItem.type) {
				case 0:
					// Each case follows the same pattern: with parameters present it logs the
					// action with the target's name under the "type" key and starts the share.
					// Without them it clears the callbacks, since no share will report back.
					if (mShareData.smsParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "短信");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						new SmsShare(mShareData.smsParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				case 1:
					if (mShareData.emailParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "邮件");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						new EmailShare(mShareData.emailParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				case 5:
					if (mShareData.weiboParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "新浪微博");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						new WeiboShare(mShareData.weiboParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				case 3:
					if (mShareData.wechatFriendParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "微信好友");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						// Both WeChat targets use WechatShare and differ only in the parameter
						// object; their results return through WXEntryActivity's onResp.
						new WechatShare(mShareData.wechatFriendParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				case 4:
					if (mShareData.wechatCircleParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "微信朋友圈");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						new WechatShare(mShareData.wechatCircleParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				case 2:
					if (mShareData.sendToCarParam != null) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type", "汽车");
						} catch (Exception e) {
							CatchExceptionUtil.normalPrintStackTrace(e);
						}
						LogManager.actionLogV2("P00106", "B007", jo);
						new SendToCarShare(mShareData.sendToCarParam).startShare();
					} else {
						ShareCallbackManager.getInstance().removeAllCallback();
					}
					break;
				default:
					// Unknown types also clear the callbacks; the dismiss below runs for every
					// type.
					ShareCallbackManager.getInstance().removeAllCallback();
					break;
				}
				// Dismisses after every connected tap, whether or not a share was started.
				dismiss();
			}
		}

	}
}
