/*
 * Opens the Weibo edit page with the content, link, image URL and optional location packed in a
 * bundle. The link is shortened first when needToShortUrl is set and the URL is not empty, and the
 * page then opens from onFinishResult. Only a failed short URL drops the callbacks here.
 */
package com.autonavi.refactshare;

import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.refactshare.weibo.WeiBoActivity;
import com.autonavi.user.R;

/**
 * 新浪微博分享: opens the Weibo edit page with the content, link, image and location. The page
 * reports the result (type 5) to ShareCallbackManager.
 */
public class WeiboShare extends ShareBase {

    private ShareData.WeiboParam mWeiboParam;

    public WeiboShare(ShareData.WeiboParam weiboParam) {
        mWeiboParam = weiboParam;
    }

    @Override
    public void startShare() {
        // An empty URL skips shortening, so the page opens with that URL as it is.
        if (mWeiboParam.needToShortUrl && !TextUtils.isEmpty(mWeiboParam.url)) {
            requestShortUrl(mWeiboParam.url);
        } else {
            toWeibo(mWeiboParam.url);
        }
    }

    @Override
    public void onFinishResult(String url) {
        // With no short URL, the edit page does not open and the pending callbacks are dropped.
        if (url == null) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.email_share_get_content_failed));
            ShareCallbackManager.getInstance().removeAllCallback();
        } else {
            toWeibo(url);
        }
    }

    private void toWeibo(String url) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // These keys are what the Weibo page reads. short_url holds whichever URL was passed,
        // short or not.
        bundle.putString("content", mWeiboParam.content);
        bundle.putString("short_url", url);
        bundle.putString("pic_url", mWeiboParam.imgUrl);
        // Without a point, poi_x and poi_y are left out of the bundle instead of being set to 0.
        if (mWeiboParam.point != null) {
            bundle.putInt("poi_x", mWeiboParam.point.x);
            bundle.putInt("poi_y", mWeiboParam.point.y);
        }
        bundle.putBoolean("ISFROMNAVI", mWeiboParam.isFromNavi);
        // Callbacks are left in place here, since the Weibo page reports the result to
        // ShareCallbackManager.
        CC.startFragment(WeiBoActivity.class, bundle);
    }
}
