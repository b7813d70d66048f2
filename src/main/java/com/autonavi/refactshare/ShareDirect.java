/*
 * Starts a share without showing a dialog, using the single entry the share data marks as visible.
 * The constructor replaces every callback in ShareCallbackManager with the caller's finish
 * callback and a toast callback, and startShare then checks the network and runs the share class
 * for that entry. Only types 0 to 5 start a share; any other entry count or type clears the
 * registered callbacks instead.
 */
package com.autonavi.refactshare;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareCallback;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.refactshare.ShareFinishCallback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;

public class ShareDirect {

    private ShareData mShareData;

    private ShareCallback mShareCallback;

    /**
     * Registration happens in the constructor, so creating an instance replaces callbacks of any
     * share that is still pending, even if startShare is never called.
     */
    public ShareDirect(ShareData shareData, ShareFinishCallback shareFinishCallback, ShareCallback shareCallback) {
        mShareData = shareData;
        ShareCallbackManager.getInstance().removeAllCallback();
        ShareCallbackManager.getInstance().addShareCallback(shareFinishCallback);
        ShareCallbackManager.getInstance().addShareCallback(new ShareFinishCallback() {
            @Override
            public void onFinish(int shareType, int resultCode) {
                // 0: success, -1: failure
                if (resultCode == 0) {
                    // The plugin context is looked up through the class, since this anonymous
                    // callback has no enclosing instance of ShareDirect.
                    ToastHelper.showToast(Plugin.getPlugin(ShareDirect.class).getContext().getString(R.string.pubok));
                } else if (resultCode == -1) {
                    ToastHelper.showToast(Plugin.getPlugin(ShareDirect.class).getContext().getString(R.string.puberr));
                }
            }
        });

        mShareCallback = shareCallback;
    }

    public void startShare() {
        // When offline only a toast is shown; the callbacks registered by the constructor stay in
        // place.
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(Plugin.getPlugin(this).getContext().getString(R.string.network_error_msg));
        } else {
            int[] visibleEntries = mShareData.shareType.getVisibleEntries();
            // sharing directly only works with exactly one visible entry
            if (visibleEntries == null || visibleEntries.length == 0 || visibleEntries.length > 1) {
                ShareCallbackManager.getInstance().removeAllCallback();
            } else {
                switch (visibleEntries[0]) {
                    case 0:
                        if (mShareData.smsParam != null)
                            new SmsShare(mShareData.smsParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 1:
                        if (mShareData.emailParam != null)
                            new EmailShare(mShareData.emailParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 2:
                        if (mShareData.sendToCarParam != null)
                            new SendToCarShare(mShareData.sendToCarParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 3:
                        if (mShareData.wechatFriendParam != null)
                            new WechatShare(mShareData.wechatFriendParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 4:
                        if (mShareData.wechatCircleParam != null)
                            new WechatShare(mShareData.wechatCircleParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    case 5:
                        if (mShareData.weiboParam != null)
                            new WeiboShare(mShareData.weiboParam).startShare();
                        else
                            ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                    // Types 6, 7 and 8 have no direct share here, so they fall to this branch like
                    // any unknown type.
                    default:
                        ShareCallbackManager.getInstance().removeAllCallback();
                        break;
                }

                // Reached for any single entry, including one whose parameter was missing or whose
                // type had no case.
                if (mShareCallback != null)
                    mShareCallback.onEntrySelected(visibleEntries[0]);
            }
        }

    }

}
