// Stand-in for the host app's log helper: writes to the Android log.
package com.autonavi.common.utils;

import android.util.Log;

public class Logs {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
