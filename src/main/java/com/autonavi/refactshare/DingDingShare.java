/*
 * Sends text and a link to the DingDing app through a plain-text ACTION_SEND aimed at its package.
 * The app is first looked up by package name; when it is missing, a toast asks the user to install
 * it and the share stops. Both paths drop the share callbacks, since the app gives no result.
 */
package com.autonavi.refactshare;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;

/**
 * 钉钉分享: sends the content and link to the DingDing app, when it is installed. The app reports
 * no result, so the share callbacks are dropped.
 */
public class DingDingShare extends ShareBase {

    /**
     * Used both to check that the app is installed and to aim the intent, so the send goes only to
     * this app.
     */
    private static final String DINGDING_PACKAGE = "com.alibaba.android.rimet";

    private ShareData.DingDingParam mDingDingParam;

    public DingDingShare(ShareData.DingDingParam dingDingParam) {
        mDingDingParam = dingDingParam;
    }

    @Override
    public void startShare() {
        try {
            // Only the NameNotFoundException matters here: it is the not-installed signal, and the
            // returned info is not used.
            CC.getTopActivity().getPackageManager().getPackageInfo(DINGDING_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastHelper.showToast(Plugin.getPlugin(this).getContext().getString(R.string.share_pls_install_dingding));
            ShareCallbackManager.getInstance().removeAllCallback();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(DINGDING_PACKAGE);
        // Content and URL are joined with no separator, and a null part becomes "" so the text
        // never reads "null".
        intent.putExtra(Intent.EXTRA_TEXT, (mDingDingParam.content == null ? "" : mDingDingParam.content)
                + (mDingDingParam.url == null ? "" : mDingDingParam.url));
        CC.getTopActivity().startActivity(intent);
        ShareCallbackManager.getInstance().removeAllCallback();
    }

    /**
     * Left empty because startShare never calls requestShortUrl, so no short-link answer arrives.
     */
    @Override
    public void onFinishResult(String url) {
    }
}
