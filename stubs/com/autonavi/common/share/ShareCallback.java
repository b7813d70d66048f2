// Stand-in for the host app's old share-dialog callback: the page that opens the dialog and the entry the user picks.
package com.autonavi.common.share;

public interface ShareCallback {

    /** Id of the page that opened the dialog. */
    int getFromPageID();

    /** The user picked the entry of this type (0 SMS, 1 mail, 2 car, 3/4 WeChat, 5 Weibo, 6 more, ...). */
    void onShareEntryChoose(int type);
}
