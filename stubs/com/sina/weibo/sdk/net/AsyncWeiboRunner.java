// Stand-in for the Weibo SDK's asynchronous request runner: hands each open-API request to the Weibo
// stand-in (com.sina.weibo.server.WeiboServer) in this process, off the main thread (AsyncTask's serial executor), and calls the listener there.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.server.WeiboServer;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /** httpMethod: "GET" or "POST". The listener gets the answer body, or a WeiboException with the error body. */
    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = WeiboServer.answer(httpMethod, url, params.getAppKey(), params.getValues());
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                    return;
                }
                listener.onComplete(body);
            }
        });
    }
}
