// Stand-in for the host app's base context of plug-in activities; the plug-in's resources are the app's here.
package com.autonavi.plugin.core.ctx;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

public class ContextProxy extends ContextWrapper {
    private final Application application;

    public ContextProxy(Context base, Application application) {
        super(base);
        this.application = application;
    }

    @Override
    public Context getApplicationContext() {
        return application != null ? application : super.getApplicationContext();
    }

    /** The plug-in has no resources of its own to configure. */
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    }
}
