package com.autonavi.user.page.dialog;

import android.app.Activity;

/**
 * 进度对话框。The host's ProgressDlg does the work; this is its name in the plug-in.
 */
public class ProgressDlg extends com.autonavi.map.widget.ProgressDlg {

    public ProgressDlg(Activity activity) {
        this(activity, null);
    }

    public ProgressDlg(Activity activity, String message) {
        super(activity, message);
    }
}
