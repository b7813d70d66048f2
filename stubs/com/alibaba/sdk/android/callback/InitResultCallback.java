// Stand-in for the Alibaba e-commerce SDK's init listener.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
