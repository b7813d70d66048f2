// Stand-in for the host app's callback of requests and tasks, with the nested request options the plug-in uses.
package com.autonavi.common;

import com.autonavi.sdk.http.cache.HttpCacheEntry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Callback<T> {

    void callback(T result);

    void error(Throwable ex, boolean isCallbackError);

    /** Handle of a running request. */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    /** On a callback method: the host shows a progress dialog with this string while the request runs (0: a generic text). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface Loading {
        int id() default 0;
    }

    /** A callback that names its own progress text. */
    interface LoadingCallBack {
        String getLoadingMessage();
    }

    interface CachePolicyCallback {
        CachePolicy getCachePolicy();

        String getCacheKey();

        enum CachePolicy {
            NetworkOnly, Any
        }
    }

    /** Gets the raw answer and turns it into the result itself. */
    interface PrepareCallback<Raw, T> extends Callback<T> {
        T prepare(Raw rawData);
    }

    interface CacheCallback<T> extends Callback<T> {
        boolean cache(T data, HttpCacheEntry cacheEntry);
    }

    /** A callback tied to a page. */
    interface BindPage {
        Page getPage();
    }

    interface ProgressCallback {
        String getSavePath();

        void onStart();

        void onLoading(long total, long current);

        void onCancelled();
    }

    /** Size an image request is scaled to. */
    interface ImageSize {
        int getWidth();

        int getHeight();
    }
}
