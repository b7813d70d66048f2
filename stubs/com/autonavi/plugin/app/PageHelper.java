// Stand-in for the host app's helper of plug-in activities: tracks the top activity, starts activities.
package com.autonavi.plugin.app;

import android.app.Activity;
import android.content.Intent;

import com.autonavi.map.fragmentcontainer.HostActivity;

public class PageHelper {
    public static void setLastActivity(Activity activity) {
        HostActivity.setTopActivity(activity);
    }

    /** The plug-in's classes are the app's own here, so the intent needs no change. */
    public static void startActivity(Intent intent, Runnable doStart) {
        doStart.run();
    }
}
