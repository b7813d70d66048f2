// Stand-in for the host app's action log: writes the entries to the Android log.
package com.autonavi.sdk.log;

import android.util.Log;

import org.json.JSONObject;

public class LogManager {

    public static void actionLogV2(String page, String button) {
        actionLogV2(page, button, null);
    }

    public static void actionLogV2(String page, String button, JSONObject data) {
        Log.i("actionLog", page + " " + button + (data == null ? "" : " " + data));
    }
}
