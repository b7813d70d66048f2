// Stand-in for the host app's share picker callback (which entry was picked, picker shown/closed).
package com.autonavi.common.refactshare;

public interface ShareCallback {

    void onEntrySelected(int type);

    void onShow();

    void onDismiss();
}
