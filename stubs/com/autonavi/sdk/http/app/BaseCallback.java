// Stand-in for the host app's base request callback: server errors go to error(ServerException).
package com.autonavi.sdk.http.app;

import com.autonavi.common.Callback;

public abstract class BaseCallback<T> implements Callback<T> {

    @Override
    public abstract void callback(T result);

    public abstract void error(ServerException ex);

    /** A server error goes to error(ServerException); any other failure as a ServerException with code 0. */
    @Override
    public void error(Throwable ex, boolean isCallbackError) {
        if (ex instanceof ServerException) {
            error((ServerException) ex);
        } else {
            error(new ServerException(0, ex == null ? null : ex.getMessage()));
        }
    }
}
