/*
 * Shows a bottom-anchored grid of share targets and reports the chosen target's type number to a
 * ShareCallback. The item list is built once in the constructor. Callers may then change
 * visibility and enabled state with setVisibleItem, setDisable and setGoneItems, but only before
 * show(), which rebuilds the views, applies the install check and binds just the visible items. A
 * grid tap is debounced and needs a network connection. It copies the dialog's fromID into
 * ShareUtil, then either calls back and dismisses or, for a disabled app-dependent item, does
 * nothing.
 */
package com.autonavi.share.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.share.ShareCallback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.share.ShareUtil;
import com.autonavi.user.R;

import java.util.ArrayList;

/**
 * 分享
 * 
 */
public class ShareDialog extends PluginDialog implements View.OnClickListener {
	/**
	 * One grid entry; type is the number passed to ShareCallback and matched by the setters and
	 * the click handler.
	 */
	class ShareItem {
		String text; // 显示的文字
		int drawableId; // 按钮图片ID
		boolean isEnable; // 按钮状态
		boolean isVisible; // 按钮是否显示（客户端显示）
		int type; // 类型

		public ShareItem(String text, int btnDrawableId,
                         boolean isEnable, boolean isVisible, int type) {
			this.text = text;
			this.drawableId = btnDrawableId;
			this.isEnable = isEnable;
			this.isVisible = isVisible;
			this.type = type;
		}
	}

	class ShareAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<ShareItem> shareItems;

		public ShareAdapter(Context context, ArrayList<ShareItem> shareItems) {
			this.context = context;
			this.shareItems = shareItems;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid.
			return shareItems != null ? shareItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return shareItems != null ? shareItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so every field is rebound on each call; the
			// icon's enabled flag is copied from the item so the click handler can read it back
			// from the view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.share_item, null, false);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.btn_share_item);
			TextView textView = (TextView) convertView
					.findViewById(R.id.txt_share_item);
			ShareItem item = shareItems.get(position);
			img.setBackgroundResource(item.drawableId);
			img.setEnabled(item.isEnable);
			textView.setText(item.text);
			return convertView;
		}
	}

	class OnGridViewItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap 400 ms after the last accepted one is ignored, while one at 1000 ms goes
			// through; the window is shared by all dialogs.
			if (System.currentTimeMillis() - lastClickTime < CLICK_WAIT_TIME) {
				return;
			}

			// The time is stored before the network check, so an offline tap also starts the
			// one-second wait.
			lastClickTime = System.currentTimeMillis();
			ShareItem shareItem = (ShareItem) gridView.getAdapter().getItem(
					position);
			if (!CC.isInternetConnected()) {
				ToastHelper.showToast(Plugin.getPlugin(OnGridViewItemClickListener.this).getContext()
						.getString(R.string.network_error_msg));
				return;
			}

			ShareUtil shareUtil = ShareUtil.getInstance();
			// The fromID is stored on the ShareUtil singleton before the callback runs.
			shareUtil.setShareFormId(getGetGoldType());
			switch (shareItem.type) {
			case 0: // 短信
				shareCallback.onShareEntryChoose(0);
				break;
			case 1: // 邮件
				shareCallback.onShareEntryChoose(1);
				break;
			case 2: // 分享到车机
				shareCallback.onShareEntryChoose(2);
				break;
			case 3: // 微信朋友
				{
					// App-dependent items read their enabled state from the bound icon; a disabled
					// one returns before dismiss, so the dialog stays open.
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(3);
				}
				break;

			case 4: // 微信朋友圈
				{
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(4);
				}
				break;
			case 5: // 微博
				shareCallback.onShareEntryChoose(5);
				break;
			case 6: // 更多
				shareCallback.onShareEntryChoose(6);
				break;
			case 8:// 来往好友
				{
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(8);
				}
				break;
			case 9:// 来往朋友圈
				{
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(9);
				}
				break;
			case 10:// 意象朋友
				{
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(10);
				}
				break;
			case 11:// 意象朋友圈
				{
					ImageView iv = (ImageView)view.findViewById(R.id.btn_share_item);
					if (iv == null || !iv.isEnabled())
						return ;
					shareCallback
					.onShareEntryChoose(11);
				}

				break;
			// Any other type still reaches dismiss, without a callback.
			default:
				break;
			}
			ShareDialog.this.dismiss();
		}
	}

	private View btnCancel;
	private ShareCallback shareCallback;
	private GridView gridView;
	/**
	 * Static, so the debounce window carries over between dialog instances.
	 */
	private static long lastClickTime = 0;
	private static final long CLICK_WAIT_TIME = 1000;
	private ArrayList<ShareItem> shareItems;
	private int fromPageID = 0;
	private String fromID = "";

	/**
	 * Needs a top activity at construction; fromPageID is read from the callback once, and the
	 * items are built here so the setters work before show().
	 */
	public ShareDialog(ShareCallback callback) {
		super(CC.getTopActivity(), R.style.custom_dlg);
		shareCallback  = callback;
		fromPageID = callback.getFromPageID();
		initData();
	}

	private void initViews() {
		setContentView(R.layout.v6_share_layout);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new OnGridViewItemClickListener());
		btnCancel = findViewById(R.id.btn_share_cancel);
		btnCancel.setOnClickListener(this);
		// The install check runs before the adapter is built, so its hiding and disabling show up
		// in the grid.
		checkInstallAPP();
		ShareAdapter shareAdapter = new ShareAdapter(getContext(),
				getVisibleShareItems());
		gridView.setAdapter(shareAdapter);
	}

	@Override
	public void show() {
		// Views are rebuilt on every show, so item changes made between shows take effect.
		initViews();
		CC.getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.show();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Window window = getWindow();
		// Full width and content height, pinned to the bottom.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
	}

	/**
	 * 设置可见按钮
	 * 
	 * @param types
	 *            显示的type
	 */
	public void setVisibleItem(int... types) {
		// Resets every item to hidden, then shows those whose type appears in types; calling with
		// no arguments hides all items.
		for (ShareItem item : shareItems) {
			item.isVisible = false;
		}
		for (ShareItem item : shareItems) {
			for (int i = 0; i < types.length; i++) {
				int type = types[i];
				if (item.type == type) {
					item.isVisible = true;
				}
			}
		}
	}

	/**
	 * 设置禁用的按钮
	 * 
	 * @param types
	 *            禁用的type
	 */
	public void setDisable(int... types) {
		// Enables every item, then disables the listed types, so each call replaces earlier
		// disabling rather than adding to it.
		for (ShareItem item : shareItems) {
			item.isEnable = true;
		}
		for (ShareItem item : shareItems) {
			for (int i = 0; i < types.length; i++) {
				int type = types[i];
				if (item.type == type) {
					item.isEnable = false;
				}
			}
		}
	}

	/**
	 * 设置消失的Items
	 * 
	 * @param types
	 */
	public void setGoneItems(int... types) {
		// Shows every item, then hides the listed types; this overrides any earlier
		// setVisibleItem, since both write isVisible.
		for (ShareItem item : shareItems) {
			item.isVisible = true;
		}
		for (ShareItem item : shareItems) {
			for (int i = 0; i < types.length; i++) {
				int type = types[i];
				if (item.type == type) {
					item.isVisible = false;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
		}
	}

	private ArrayList<ShareItem> getVisibleShareItems() {
		ArrayList<ShareItem> items = new ArrayList<ShareItem>();
		// Keeps the list order, so the grid follows initData's order minus the hidden items.
		for (ShareItem item : shareItems) {
			if (item.isVisible) {
				items.add(item);
			}
		}
		return items;
	}

	private void checkInstallAPP() {
		// The install results only lower isEnable: an item already disabled by setDisable stays
		// disabled, and an enabled one takes the install result.
		boolean isEnable_weixin = AMAPWxAPI.getInst().isWXAppInstalled();
		boolean isEnable_laiwang = ShareUtil.getInstance().isInstallLW();
		boolean isEnable_yixin = ShareUtil.getInstance().isInstallYX();

		for (ShareItem item : shareItems) {
			if (item.type == 3
					|| item.type == 4) {
				if (item.isEnable) {
					item.isEnable = isEnable_weixin;
				}
			}
			if (item.type == 8
					|| item.type == 9) {
				if (item.isEnable) {
					item.isEnable = isEnable_laiwang;
				}
			}
			// 屏蔽来往
			if (item.type == 8
					|| item.type == 9) {
				item.isVisible = false;
			}

			if (item.type == 10
					|| item.type == 11) {
				if (item.isEnable) {
					item.isEnable = isEnable_yixin;
				}
			}
			// 屏蔽意象
			if (item.type == 10
					|| item.type == 11) {
				item.isVisible = false;
			}
			if (item.type == 11) {
				item.isVisible = false;
			}
		}

	}

	/**
	 * Returns fromID, empty unless setAddGoldType was called; the click handler copies it into
	 * ShareUtil.
	 */
	public String getGetGoldType() {
		return fromID;
	}

	public void setAddGoldType(String type) {
		this.fromID = type;
	}

	/**
	 * Grid order is the msg, email, weibo, wechat, wechat_friend and car strings, with types 0, 1,
	 * 5, 3, 4 and 2, all starting enabled and visible.
	 */
	private void initData() {
		shareItems = new ArrayList<ShareItem>();
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_msg), R.drawable.bg_btn_share_sns, true,
				true, 0));
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_email), R.drawable.bg_btn_share_email,
				true, true, 1));
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_weibo), R.drawable.bg_btn_share_sina,
				true, true, 5));
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_wechat), R.drawable.bg_btn_share_wx,
				true, true, 3));
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_wechat_friend),
				R.drawable.bg_btn_share_wx_circle, true, true,
				4));
		shareItems.add(new ShareItem(getContext().getString(
				R.string.share_dialog_car), R.drawable.bg_btn_share_car, true,
				true, 2));
	}
}
