// Stand-in for the host app's progress dialog: a spinner with a message.
package com.autonavi.map.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDlg extends ProgressDialog {

    public ProgressDlg(Activity activity, String message) {
        super(activity);
        setMessage(message);
    }
}
