/*
 * Copies a share link to the clipboard. The copy happens straight from startShare, or, when
 * shortening is asked, after ShareBase's short URL request answers in onFinishResult. Every path
 * ends with removeAllCallback, both after a copy and after a failed short URL.
 */
package com.autonavi.refactshare;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;

/**
 * 复制链接: puts the link (shortened first when asked) on the clipboard. Nothing is published, so
 * the share callbacks are dropped without a result.
 */
public class CopyLinkShare extends ShareBase {

    private String mUrl;
    private boolean mNeedToShortUrl;

    public CopyLinkShare(String url, boolean needToShortUrl) {
        mUrl = url;
        mNeedToShortUrl = needToShortUrl;
    }

    @Override
    public void startShare() {
        // With shortening, startShare returns at once and the copy waits for onFinishResult.
        if (mNeedToShortUrl) {
            requestShortUrl(mUrl);
        } else {
            copy(mUrl);
        }
    }

    @Override
    public void onFinishResult(String url) {
        // A null answer means no short URL was had; the long URL is not copied in its place.
        if (url == null) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.copy_link_share_get_content_failed));
            ShareCallbackManager.getInstance().removeAllCallback();
        } else {
            copy(url);
        }
    }

    private void copy(String url) {
        Context context = Plugin.getPlugin(this).getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label and its text are both the URL.
        clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        ToastHelper.showToast(context.getString(R.string.copy_link_share_get_content_success));
        ShareCallbackManager.getInstance().removeAllCallback();
    }
}
