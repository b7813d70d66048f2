// Stand-in for the host app's share result callback.
package com.autonavi.common.refactshare;

public interface ShareFinishCallback {

    /** resultCode 0: shared, -1: failed. */
    void onFinish(int shareType, int resultCode);
}
