package com.autonavi.refactshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;

/**
 * 短信分享: opens the SMS composer with the content and link. The composer reports no result, so
 * the share callbacks are dropped once it is opened.
 */
public class SmsShare extends ShareBase {

    private ShareData.SmsParam mSmsParam;

    public SmsShare(ShareData.SmsParam smsParam) {
        mSmsParam = smsParam;
    }

    @Override
    public void startShare() {
        if (mSmsParam.needToShortUrl && !TextUtils.isEmpty(mSmsParam.url)) {
            requestShortUrl(mSmsParam.url);
        } else {
            toSms(mSmsParam.url);
        }
    }

    @Override
    public void onFinishResult(String url) {
        if (url == null) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.email_share_get_content_failed));
            ShareCallbackManager.getInstance().removeAllCallback();
        } else {
            toSms(url);
        }
    }

    private void toSms(String url) {
        // smsto: without a number lets the user pick the recipient
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", (mSmsParam.content == null ? "" : mSmsParam.content) + (url == null ? "" : url));
        try {
            CC.getTopActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.sms_share_no_app));
        }
        ShareCallbackManager.getInstance().removeAllCallback();
    }
}
