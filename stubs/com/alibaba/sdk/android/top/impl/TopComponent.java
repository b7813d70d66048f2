// Stand-in for the Alibaba e-commerce SDK's TOP component: the signed-in user's TOP access token.
package com.alibaba.sdk.android.top.impl;

import com.alibaba.sdk.android.AlibabaSDK;

public class TopComponent {

    /** Null until a sign-in. */
    public String getToken() {
        return AlibabaSDK.topToken;
    }
}
