package com.autonavi.refactshare;

import com.autonavi.common.Callback;
import com.autonavi.map.search.SearchRequestManager;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.server.aos.response.ShortURLResponser;
import com.autonavi.user.R;

/**
 * 分享渠道基类. startShare starts the share; a channel that needs a short link calls
 * requestShortUrl and goes on in onFinishResult.
 */
public abstract class ShareBase {

    public abstract void startShare();

    /**
     * @param url the short URL, or null when none could be had
     */
    public abstract void onFinishResult(String url);

    /**
     * 请求短链接. The answer goes to onFinishResult; a progress dialog shows meanwhile.
     */
    protected void requestShortUrl(String url) {
        SearchRequestManager.shortUrl("1", url, new ShortUrlCallback());
    }

    private class ShortUrlCallback implements Callback<ShortURLResponser>, Callback.LoadingCallBack {

        @Override
        public void callback(ShortURLResponser responser) {
            // mErrorMsg is set when the server gave no short URL
            onFinishResult(responser.mErrorMsg == null ? responser.value_url : null);
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {
            onFinishResult(null);
        }

        @Override
        public String getLoadingMessage() {
            return Plugin.getPlugin(ShareBase.this).getContext().getString(R.string.share_base_request_content);
        }
    }
}
