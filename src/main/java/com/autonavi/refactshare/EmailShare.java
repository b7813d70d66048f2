/*
 * Opens the mail composer with a subject, plus text made of the content followed by the link. The
 * link is shortened first when needToShortUrl is set and the URL is not empty. Every path drops
 * the share callbacks: after a failed short URL, after the composer opens, and when no mail app
 * exists.
 */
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
 * 邮件分享: opens the mail composer with the title as subject and the content and link as text.
 * The composer reports no result, so the share callbacks are dropped once it is opened.
 */
public class EmailShare extends ShareBase {

    private ShareData.EmailParam mEmailParam;

    public EmailShare(ShareData.EmailParam emailParam) {
        mEmailParam = emailParam;
    }

    @Override
    public void startShare() {
        // An empty URL skips shortening and goes straight to the composer with that URL as it is.
        if (mEmailParam.needToShortUrl && !TextUtils.isEmpty(mEmailParam.url)) {
            requestShortUrl(mEmailParam.url);
        } else {
            toEmail(mEmailParam.url);
        }
    }

    @Override
    public void onFinishResult(String url) {
        // With no short URL, only a toast shows and no composer opens.
        if (url == null) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.email_share_get_content_failed));
            ShareCallbackManager.getInstance().removeAllCallback();
        } else {
            toEmail(url);
        }
    }

    private void toEmail(String url) {
        // A mailto: URI with no address limits the choice to mail apps and leaves the recipient
        // blank.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, mEmailParam.title);
        // A null content or URL becomes "", and the two are joined with no separator.
        intent.putExtra(Intent.EXTRA_TEXT, (mEmailParam.content == null ? "" : mEmailParam.content) + (url == null ? "" : url));
        try {
            CC.getTopActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app, the toast replaces the composer, and the callbacks are still
            // removed below.
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.email_share_no_email_account));
        }
        ShareCallbackManager.getInstance().removeAllCallback();
    }
}
