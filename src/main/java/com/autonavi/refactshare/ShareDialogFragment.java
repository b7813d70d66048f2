/*
 * Shows a bottom-anchored grid of share targets and starts the share for the entry the user taps.
 * onCreate reads the share data and callbacks from the fragment arguments and calls init. init
 * registers the finish callbacks with the shared ShareCallbackManager, builds the fixed item list
 * and marks which items are visible. onViewCreated then binds only the visible items to the grid.
 * A tap closes the dialog, runs the share class that matches the item's type and reports the type
 * through ShareCallback, while cancel and back clear the registered callbacks and report a
 * dismiss.
 */
package com.autonavi.refactshare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareCallback;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.refactshare.ShareFinishCallback;
import com.autonavi.common.utils.CatchExceptionUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.DialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Finishes the dialog when a touch that no child view consumed reaches the root view, so taps
     * on the area around the share panel close it when the flag is true.
     */
    static class CanceledOnTouchOutsideListener implements View.OnTouchListener {
        private boolean mCanceledOnTouchOutside = false;
        /**
         * Held weakly so the listener does not keep the fragment alive; get() can return null once
         * the fragment is collected, which the check in onTouch handles.
         */
        private WeakReference<DialogFragment> mFragmentRef;

        CanceledOnTouchOutsideListener(DialogFragment fragment, boolean canceledOnTouchOutside) {
            mFragmentRef = new WeakReference<>(fragment);
            this.mCanceledOnTouchOutside = canceledOnTouchOutside;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mCanceledOnTouchOutside) {
                if (mFragmentRef != null && mFragmentRef.get() != null) {
                    mFragmentRef.get().finishFragment();
                }
            }
            // Returns true even when the flag is false, so the root consumes every touch that
            // reaches it and nothing behind the dialog receives it.
            return true;
        }
    }

    /**
     * One grid entry: a label, a background drawable and a visibility flag that setVisibleItem
     * rewrites on each init.
     */
    class ShareItem {
        String text;
        int drawableId;
        boolean isEnable;
        boolean isVisible;
        /**
         * Entry id that setVisibleItem compares against the visible entries and that the click
         * listener switches on (0 to 8).
         */
        int type;

        public ShareItem(String text, int btnDrawableId, boolean isEnable,
                         boolean isVisible, int type) {
            super();
            this.text = text;
            this.drawableId = btnDrawableId;
            this.isEnable = isEnable;
            this.isVisible = isVisible;
            this.type = type;
        }
    }

    /**
     * Adapter over the list it is given, which setAdapter fills with visible items only, so a grid
     * position indexes that filtered list and not shareItems.
     */
    class ShareAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<ShareItem> mShareItems;

        public ShareAdapter(Context context,
                            ArrayList<ShareItem> shareItems) {
            super();
            mContext = context;
            mShareItems = shareItems;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of a crash.
            return (mShareItems != null) ? mShareItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mShareItems != null) ? mShareItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so getView must reset every field it shows;
            // both the drawable and the text are set on each call.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.share_item, null, false);
            }

            ImageView img = (ImageView) convertView
                    .findViewById(R.id.btn_share_item);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.txt_share_item);

            // Reads mShareItems directly, so unlike getCount and getItem this assumes the list is
            // non-null.
            ShareItem item = mShareItems.get(position);

            img.setBackgroundResource(item.drawableId);
            textView.setText(item.text);

            return convertView;
        }

    }

    /**
     * Taps closer together than this many milliseconds are ignored by the grid click listener.
     */
    private static final long CLICK_WAIT_TIME = 1000;
    /**
     * Static, so the debounce window is shared by every instance of this dialog in the process,
     * not kept per dialog.
     */
    private static long lastClickTime = 0;

    private GridView gridView;
    private Button btnCancel;

    /**
     * Built once by initShareItemData; its order (types 5, 3, 4, 8, 0, 2, 1, 6, 7) is the order
     * the visible entries appear in the grid.
     */
    private ArrayList<ShareItem> shareItems;

    private ShareData mShareData;

    private ShareCallback mShareCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NodeFragmentBundle bundle = getNodeFragmentArguments();

        // The three values are read by key from the node bundle; any of them missing comes back as
        // null and is passed on as is.
        ShareData shareData = (ShareData) bundle.get("shareData");
        ShareFinishCallback shareFinishCallback = (ShareFinishCallback) bundle.get("shareFinishCallback");
        ShareCallback shareCallback = (ShareCallback) bundle.get("shareCallback");

        // Runs in onCreate so shareItems and their visibility exist before onViewCreated builds
        // the adapter from them.
        init(shareData, shareFinishCallback, shareCallback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's own root LayoutParams are not applied here;
        // performCreateView adjusts the wrapper's child afterwards.
        return inflater.inflate(R.layout.v6_share_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        setAdapter();

        // Passing true makes any unconsumed touch on the root close the dialog.
        view.setOnTouchListener(new CanceledOnTouchOutsideListener(this, true));

        // Sets the top activity's window to pan rather than resize when a soft keyboard opens
        // while the dialog is shown.
        CC.getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Notified only after the grid has its adapter, so the listener sees the dialog once its
        // entries are bound.
        if (mShareCallback != null)
            mShareCallback.onShow();

    }

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new OnGridViewItemClickListener());
        btnCancel = (Button) view.findViewById(R.id.btn_share_cancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * shareData must be non-null, since its shareType is read at the end; getContext() is also
     * used to build the item labels.
     */
    public void init(ShareData shareData, ShareFinishCallback shareFinishCallback, ShareCallback shareCallback) {
        mShareData = shareData;
        // Clearing first drops callbacks left by an earlier share, so only the two callbacks
        // registered here receive the next result.
        ShareCallbackManager.getInstance().removeAllCallback();
        ShareCallbackManager.getInstance().addShareCallback(shareFinishCallback);

        // Shows a toast for result codes 0 and -1; any other code shows nothing.
        ShareCallbackManager.getInstance().addShareCallback(new ShareFinishCallback() {
            @Override
            public void onFinish(int shareType, int resultCode) {
                // 0: success, -1: failure
                if (resultCode == 0) {
                    ToastHelper.showToast(Plugin.getPlugin(ShareDialogFragment.this).getContext().getString(R.string.pubok));
                } else if (resultCode == -1) {
                    ToastHelper.showToast(Plugin.getPlugin(ShareDialogFragment.this).getContext().getString(R.string.puberr));
                }
            }
        });

        mShareCallback = shareCallback;

        // Must come before setVisibleItem, which iterates shareItems and would fail on a null
        // list.
        initShareItemData();
        setVisibleItem(mShareData.shareType.getVisibleEntries());
    }

    /**
     * Places the first child of the container view at the bottom edge with no margins or padding,
     * so the panel sits flush with the bottom of the screen.
     */
    @Override
    protected View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View realView = super.performCreateView(inflater, container, savedInstanceState);
        // The cast to FrameLayout.LayoutParams assumes the child sits in a FrameLayout; nothing is
        // changed when the container has no child.
        if (((ViewGroup) realView).getChildAt(0) != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((ViewGroup) realView).getChildAt(0).getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            lp.setMargins(0, 0, 0, 0);
            ((ViewGroup) realView).getChildAt(0).setPadding(0, 0, 0, 0);
            ((ViewGroup) realView).getChildAt(0).setLayoutParams(lp);
        }
        return realView;
    }

    @Override
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        // Back is treated like cancel: registered callbacks are cleared so no later result toasts
        // for a share that never started.
        ShareCallbackManager.getInstance().removeAllCallback();

        if (mShareCallback != null)
            mShareCallback.onDismiss();
        return super.onBackPressed();
    }

    /**
     * Needs initViews to have run, since gridView is set there, and init to have marked
     * visibility.
     */
    public void setAdapter() {
        ShareAdapter adapter = new ShareAdapter(getContext(), getVisibleShareItems());
        gridView.setAdapter(adapter);
    }

    /**
     * Varargs, so an empty call hides every entry and the grid ends up empty; a type listed twice
     * just sets the same flag again.
     */
    private void setVisibleItem(int... visibleItems) {
        // clear all visible items
        for (ShareItem item : shareItems) {
            // Reset first so entries visible from an earlier init do not stay visible when the new
            // entry set omits them.
            item.isVisible = false;
        }

        // the DingDing entry (type 8) is never shown
        for (ShareItem item : shareItems) {
            for (int visibleItem : visibleItems) {
                // Example: entries {3, 4, 8} leave only types 3 and 4 visible, because type 8 is
                // excluded even when listed.
                if (item.type == visibleItem
                        && 8 != item.type) {
                    item.isVisible = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Callbacks are cleared before the fragment finishes and before onDismiss, matching the
        // back path.
        if (v == btnCancel) {
            ShareCallbackManager.getInstance().removeAllCallback();
            finishFragment();
            if (mShareCallback != null) {
                mShareCallback.onDismiss();
            }

        }
    }

    /**
     * Returns a new list each call, so changing it does not affect shareItems.
     */
    private ArrayList<ShareItem> getVisibleShareItems() {
        ArrayList<ShareItem> res = new ArrayList<>();
        for (ShareItem item : shareItems) {
            if (item.isVisible) {
                res.add(item);
            }
        }
        return res;
    }

    private void initShareItemData() {
        // Builds the list only when it is null or empty, so a later init reuses the same item
        // objects and only their visibility changes.
        if (shareItems == null || shareItems.size() <= 0) {
            shareItems = new ArrayList<>();
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_weibo), R.drawable.bg_btn_share_sina, true, true, 5));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_wechat), R.drawable.bg_btn_share_wx, true, true, 3));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_wechat_friend), R.drawable.bg_btn_share_wx_circle, true, true, 4));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_dingding), R.drawable.bg_btn_share_dingding, true, true, 8));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_msg), R.drawable.bg_btn_share_sns, true, true, 0));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_car), R.drawable.bg_btn_share_car, true, true, 2));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_email), R.drawable.bg_btn_share_email, true, true, 1));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_lianjie), R.drawable.bg_btn_share_lianjie, true, true, 6));
            shareItems.add(new ShareItem(getContext().getString(R.string.share_dialog_gengduo), R.drawable.bg_btn_share_gengduo, true, true, 7));
        }
    }

    /**
     * Debounces taps, checks the network, closes the dialog and starts the share matching the
     * tapped entry's type.
     */
    class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Example: a tap at 5000 ms followed by one at 5600 ms gives 600, under 1000, so the
            // second is ignored; lastClickTime is not updated for ignored taps.
            if (System.currentTimeMillis() - lastClickTime < CLICK_WAIT_TIME || mShareData == null)
                return;

            lastClickTime = System.currentTimeMillis();

            // Taken from the adapter, not from shareItems, because grid positions index the
            // filtered visible list.
            ShareItem shareItem = (ShareItem) gridView.getAdapter().getItem(position);

            // When offline the dialog stays open and the callbacks stay registered, so the user
            // can retry.
            if (!CC.isInternetConnected()) {
                ToastHelper.showToast(getContext().getString(R.string.network_error_msg));
            } else {
                // The dialog closes before the share starts, in every branch of the switch below.
                finishFragment();
                switch (shareItem.type) {
                    case 0:
                        // Each direct entry follows one pattern: if its parameter is present, log
                        // the tap with a type label and start the matching share; otherwise clear
                        // the callbacks, since no share will report a result.
                        if (mShareData.smsParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "短信");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            // The event codes are fixed values shared by every share entry; only
                            // the type label in the JSON differs between entries.
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new SmsShare(mShareData.smsParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 1:
                        if (mShareData.emailParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "邮件");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new EmailShare(mShareData.emailParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 2:
                        if (mShareData.sendToCarParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "汽车");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new SendToCarShare(mShareData.sendToCarParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 3:
                        if (mShareData.wechatFriendParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "微信好友");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new WechatShare(mShareData.wechatFriendParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 4:
                        if (mShareData.wechatCircleParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "微信朋友圈");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new WechatShare(mShareData.wechatCircleParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 5:
                        if (mShareData.weiboParam != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "新浪微博");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo);
                            new WeiboShare(mShareData.weiboParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 6:
                        // Copy link takes its URL and shortening flag from the weibo parameter
                        // first, falling back to the wechat friend parameter.
                        String url = null;
                        boolean needToShortUrl = false;
                        if (mShareData.weiboParam != null) {
                            url = mShareData.weiboParam.url;
                            needToShortUrl = mShareData.weiboParam.needToShortUrl;
                        } else if (mShareData.wechatFriendParam != null) {
                            url = mShareData.wechatFriendParam.url;
                            needToShortUrl = mShareData.wechatFriendParam.needToShortUrl;
                        }
                        // Null or empty URL: a long toast is shown, callbacks are cleared and
                        // nothing is copied.
                        if (TextUtils.isEmpty(url)) {
                            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(
                                    R.string.copy_link_share_get_content_failed));
                            ShareCallbackManager.getInstance().removeAllCallback();
                            break;
                        }
                        // Unlike the other entries, the share starts before the tap is logged.
                        new CopyLinkShare(url, needToShortUrl).startShare();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("type", "复制链接");
                        } catch (Exception e1) {
                            CatchExceptionUtil.normalPrintStackTrace(e1);
                        }
                        LogManager.actionLogV2("P00106", "B007", jo);
                        break;
                    case 8:
                        if (mShareData.dingDingParam != null) {
                            JSONObject jo1 = new JSONObject();
                            try {
                                jo1.put("type", "钉钉");
                            } catch (Exception e1) {
                                CatchExceptionUtil.normalPrintStackTrace(e1);
                            }
                            LogManager.actionLogV2("P00106", "B007", jo1);
                            new DingDingShare(mShareData.dingDingParam).startShare();
                        } else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 7:
                        String imagePath = null;
                        String srcUrl = null;
                        String shareContent = null;
                        boolean isUrlNeedToShort = false;
                        // 0: nothing to share, 1: picture, 2: link
                        int shareType = 0;
                        // The weibo parameter wins when both are present; a picture is shared only
                        // when imgUrl names a file that exists, otherwise it falls back to the
                        // link and content.
                        if (mShareData.weiboParam != null) {
                            if (TextUtils.isEmpty(mShareData.weiboParam.imgUrl)) {
                                shareType = MoreShare.TYPE_LINK;
                                srcUrl = mShareData.weiboParam.url;
                                shareContent = mShareData.weiboParam.content;
                                isUrlNeedToShort = mShareData.weiboParam.needToShortUrl;
                            } else {
                                // Example: imgUrl pointing to a deleted file gives TYPE_LINK with
                                // the weibo url, content and needToShortUrl.
                                File file = new File(mShareData.weiboParam.imgUrl);
                                if (!file.exists()) {
                                    shareType = MoreShare.TYPE_LINK;
                                    srcUrl = mShareData.weiboParam.url;
                                    shareContent = mShareData.weiboParam.content;
                                    isUrlNeedToShort = mShareData.weiboParam.needToShortUrl;
                                } else {
                                    shareType = MoreShare.TYPE_PICTURE;
                                    imagePath = mShareData.weiboParam.imgUrl;
                                }
                            }
                        } else if (mShareData.wechatFriendParam != null) {
                            // This branch does not check that the bitmap file exists; a non-empty
                            // path is enough to choose TYPE_PICTURE.
                            if (TextUtils.isEmpty(mShareData.wechatFriendParam.bigBitmapPath)) {
                                shareType = MoreShare.TYPE_LINK;
                                srcUrl = mShareData.wechatFriendParam.url;
                                shareContent = mShareData.wechatFriendParam.content;
                                isUrlNeedToShort = mShareData.wechatFriendParam.needToShortUrl;
                            } else {
                                shareType = MoreShare.TYPE_PICTURE;
                                imagePath = mShareData.wechatFriendParam.bigBitmapPath;
                            }
                        }
                        if (shareType == 0) {
                            ShareCallbackManager.getInstance().removeAllCallback();
                            break;
                        }
                        new MoreShare(imagePath, shareContent, srcUrl, isUrlNeedToShort, shareType).startShare();
                        JSONObject joMore = new JSONObject();
                        try {
                            joMore.put("type", "更多");
                        } catch (Exception e1) {
                            CatchExceptionUtil.normalPrintStackTrace(e1);
                        }
                        LogManager.actionLogV2("P00106", "B007", joMore);
                        break;
                    // Types outside 0 to 8 start no share, so callbacks are cleared.
                    default:
                        ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                }

                // Called after the switch in every online case, including those that cleared
                // callbacks because their parameter was missing.
                if (mShareCallback != null)
                    mShareCallback.onEntrySelected(shareItem.type);

            }

        }

    }

}
