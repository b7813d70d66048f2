// Stand-in for the host app's plug-in handle; under Robolectric the plug-in's resources are the app's.
package com.autonavi.plugin.core.ctx;

import android.content.Context;

import com.autonavi.common.CC;

public class Plugin {
    private final Context context;

    private Plugin(Context context) {
        this.context = context;
    }

    /** The plug-in that the object (or class) belongs to: here always the app itself. */
    public static Plugin getPlugin(Object pluginObject) {
        return new Plugin(CC.getApplication());
    }

    public Context getContext() {
        return context;
    }
}
