// Stand-in for the host app's search requests: the short-URL request of shared links.
package com.autonavi.map.search;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.server.aos.response.ShortURLResponser;

public class SearchRequestManager {

    /** Asks the short-URL service to shorten url; the callback gets its answer. */
    public static void shortUrl(String type, String url, Callback<ShortURLResponser> callback) {
        ShortUrlParam param = new ShortUrlParam();
        param.type = type;
        param.url = url;
        CC.get(new ShortUrlCallback(callback), param);
    }

    @URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_url", url = "ws/valueadded/shorturl?", sign = {"url"})
    public static class ShortUrlParam implements ParamEntity {
        public String type;
        /** The long URL. */
        public String url;
    }

    /** Parses the answer into a ShortURLResponser; shows the caller's loading text, if it has one. */
    private static class ShortUrlCallback implements Callback.PrepareCallback<byte[], ShortURLResponser>, Callback.LoadingCallBack {
        private final Callback<ShortURLResponser> callback;

        ShortUrlCallback(Callback<ShortURLResponser> callback) {
            this.callback = callback;
        }

        @Override
        public ShortURLResponser prepare(byte[] rawData) {
            ShortURLResponser responser = new ShortURLResponser();
            responser.parser(rawData);
            return responser;
        }

        @Override
        public void callback(ShortURLResponser result) {
            callback.callback(result);
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {
            callback.error(ex, isCallbackError);
        }

        @Override
        public String getLoadingMessage() {
            return callback instanceof Callback.LoadingCallBack ? ((Callback.LoadingCallBack) callback).getLoadingMessage() : null;
        }
    }
}
