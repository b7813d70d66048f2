/*
 * Hands a share to the system chooser: a picture file for TYPE_PICTURE, otherwise the content
 * followed by the link as plain text. Only a link share is shortened, and then only when asked and
 * the URL is not empty, with the chooser opening from onFinishResult. Every path drops the share
 * callbacks.
 */
package com.autonavi.refactshare;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;

import java.io.File;

/**
 * 更多: hands a picture (type 1) or a text with its link (type 2) to the system's share chooser.
 * The chooser reports no result, so the share callbacks are dropped once it is opened.
 */
public class MoreShare extends ShareBase {

    /**
     * Values of the type argument. Only TYPE_PICTURE is tested when the intent is built.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_LINK = 2;

    private String mImagePath;
    private String mContent;
    private String mUrl;
    private boolean mNeedToShortUrl;
    private int mType;

    public MoreShare(String imagePath, String content, String url, boolean needToShortUrl, int type) {
        mImagePath = imagePath;
        mContent = content;
        mUrl = url;
        mNeedToShortUrl = needToShortUrl;
        mType = type;
    }

    @Override
    public void startShare() {
        // A picture share never waits for a short URL, even when needToShortUrl is set.
        if (mType == TYPE_LINK && mNeedToShortUrl && !TextUtils.isEmpty(mUrl)) {
            requestShortUrl(mUrl);
        } else {
            toChooser(mUrl);
        }
    }

    @Override
    public void onFinishResult(String url) {
        if (url == null) {
            // A failed short URL shows the email channel's failure text and opens no chooser.
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.email_share_get_content_failed));
            ShareCallbackManager.getInstance().removeAllCallback();
        } else {
            toChooser(url);
        }
    }

    private void toChooser(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type other than 1, including values that are not 2, is sent as text.
        if (mType == TYPE_PICTURE) {
            intent.setType("image/*");
            // The picture goes as a file URI built from mImagePath. The content and URL are not
            // sent with it.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, (mContent == null ? "" : mContent) + (url == null ? "" : url));
        }
        // createChooser shows the app picker every time, under the share title, instead of opening
        // a default app.
        CC.getTopActivity().startActivity(Intent.createChooser(intent, Plugin.getPlugin(this).getContext().getString(R.string.v4_share)));
        ShareCallbackManager.getInstance().removeAllCallback();
    }
}
