// Stand-in for the host app's debug log: writes to the Android log.
package com.autonavi.common.impl;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(Throwable ex) {
        Log.w(TAG, ex);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable ex) {
        Log.e(TAG, "", ex);
    }
}
