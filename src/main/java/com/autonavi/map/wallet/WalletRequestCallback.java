/*
 * Sits between the request framework and a wallet response parser: prepare() parses the raw bytes
 * into the supplied parser, returns it on success, and on failure posts error() to the main
 * thread. callback() forwards non-null results to the wrapped listener, and error() may show a
 * toast before forwarding the failure. The same object also answers the framework's questions
 * about loading text, cache key and policy, and bound page, all taken from fields the setters fill
 * before the request is handed to CC.get.
 */
package com.autonavi.map.wallet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.common.Callback;
import com.autonavi.common.Page;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.wallet.net.response.AosWalletGetAccountParser;
import com.autonavi.map.wallet.net.response.AosWalletWithdrawParser;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.cache.HttpCacheEntry;
import com.autonavi.server.AbstractAOSResponser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class WalletRequestCallback<T extends AbstractAOSResponser> implements  Callback.PrepareCallback<byte[], T>, Callback.LoadingCallBack, Callback.CacheCallback<T>, Callback.CachePolicyCallback, Callback.BindPage {
    private String mCacheKey;
    private Callback<T> mCallback;
    private Handler mHandler;
    /**
     * Fallback loading text; getLoadingMessage() uses it only when the listener is not itself a
     * LoadingCallBack.
     */
    private String mLoadingMessage = "";
    /**
     * Returned from cache() after cached data has been delivered; it starts true, and the
     * three-argument constructor sets it true again.
     */
    private boolean mOnlyUseCache = true;
    private T mResponser;
    private NodeFragment page;

    public WalletRequestCallback(T responser, Callback<T> callback) {
        init(responser, callback);
    }

    private void init(T responser, Callback<T> callback) {
        this.mResponser = responser;
        this.mCallback = callback;
        // Bound to the main looper so that throwError() runs error() on the main thread, whatever
        // thread prepare() is called on.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void setLoadingMessage(String msg) {
        this.mLoadingMessage = msg;
    }

    public void setBindpage(NodeFragment page) {
        this.page = page;
    }

    public void setOnlyUseCache(boolean onlyUseCache) {
        this.mOnlyUseCache = onlyUseCache;
    }

    public void setCacheKey(String cacheKey) {
        this.mCacheKey = cacheKey;
    }

    /**
     * With a non-empty cacheKey, getCachePolicy() answers Any instead of NetworkOnly.
     */
    public WalletRequestCallback(T responser, Callback<T> callback, String cacheKey) {
        init(responser, callback);
        setCacheKey(cacheKey);
        setOnlyUseCache(true);
    }

    @Override
    public void callback(T t) {
        // Null results are dropped, which keeps prepare()'s null return for a failed response from
        // reaching the listener as a success.
        if (this.mCallback != null && t != null) {
            this.mCallback.callback(t);
        }
    }

    @Override
    public void error(Throwable ex, boolean isCallbackError) {
        String error = this.mResponser.getErrorDesc(this.mResponser.errorCode);
        // The toast is skipped for withdraw and account-lookup parsers and when the description is
        // empty; the listener is told either way.
        if (!TextUtils.isEmpty(error) && this.mResponser != null && !(this.mResponser instanceof AosWalletWithdrawParser) && !(this.mResponser instanceof AosWalletGetAccountParser)) {
            ToastHelper.showToast(error);
        }
        if (this.mCallback != null) {
            this.mCallback.error(ex, isCallbackError);
        }
    }

    @Override
    public T prepare(byte[] rawData) {
        try {
            // Parsing writes into the shared parser; isSuccessRequest() then chooses between
            // returning it and the error path.
            this.mResponser.parser(rawData);
            if (this.mResponser.isSuccessRequest()) {
                return this.mResponser;
            }
            // An unsuccessful response returns null after posting error() with a ServerException of
            // its code. callback() ignores null, so the failure reaches the listener only through
            // error().
            throwError();
            return null;
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures become unchecked RuntimeExceptions carrying only the
            // message, so they leave prepare() rather than going through throwError().
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    // Reports an unsuccessful response on the main thread.
    private void throwError() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // isCallbackError is passed as true; the error code and its description come from
                // the parser state left by the failed parse.
                WalletRequestCallback.this.error(new ServerException(mResponser.errorCode, mResponser.getErrorDesc(mResponser.errorCode)), true);
            }
        });
    }

    @Override
    public String getLoadingMessage() {
        // A listener that implements LoadingCallBack supplies its own text and overrides
        // setLoadingMessage(); for example, a plain Callback gets the wallet string set by
        // WalletNetManager.
        if (this.mCallback == null || !(this.mCallback instanceof Callback.LoadingCallBack)) {
            return this.mLoadingMessage;
        }
        return ((Callback.LoadingCallBack) this.mCallback).getLoadingMessage();
    }

    @Override
    public boolean cache(T data, HttpCacheEntry cacheEntry) {
        // Cached data reaches the listener through the same null-filtering callback() as network
        // results.
        callback(data);
        return this.mOnlyUseCache;
    }

    public String getCacheKey() {
        return this.mCacheKey;
    }

    public Callback.CachePolicyCallback.CachePolicy getCachePolicy() {
        // A null or empty key gives NetworkOnly; the two-argument constructor never sets a key, so
        // its requests stay network-only unless setCacheKey() is called.
        if (TextUtils.isEmpty(this.mCacheKey)) {
            return Callback.CachePolicyCallback.CachePolicy.NetworkOnly;
        }
        return Callback.CachePolicyCallback.CachePolicy.Any;
    }

    public Page getPage() {
        // Null unless setBindpage() was called; in WalletNetManager only getWalletInfo binds a
        // page.
        return this.page;
    }
}
