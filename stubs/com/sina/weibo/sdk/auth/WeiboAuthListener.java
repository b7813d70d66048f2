// Stand-in for the Weibo SDK's listener of an authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values: access_token, expires_in, refresh_token, uid. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
