// Stand-in for the Alibaba e-commerce SDK's (Taobao) login service.
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;

public interface LoginService {

    void showLogin(Activity activity, LoginCallback callback);
}
