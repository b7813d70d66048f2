// Stand-in for the host app's share controller interface: what the plug-in registers in CC.Ext for the host to call.
package com.autonavi.common.share;

import com.autonavi.common.Callback;

public interface ShareController {

    boolean isWXAppInstalled();

    void openWxApp();

    /** Whether the account holds a Sina Weibo token. */
    boolean isSinaOAuthed();

    /** Authorises with Sina Weibo; the callback gets whether it worked. */
    void doSinaOAuth(Callback<Boolean> callback);
}
