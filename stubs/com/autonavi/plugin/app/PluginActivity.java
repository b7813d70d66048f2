// Stand-in for the host app's base of plug-in activities (the plug-in runs as part of the app here).
package com.autonavi.plugin.app;

import android.app.Activity;

public class PluginActivity extends Activity {
}
