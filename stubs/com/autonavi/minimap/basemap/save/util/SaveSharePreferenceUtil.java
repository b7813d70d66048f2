// Stand-in for the host app's saved-items sync settings: the stand-in host syncs nothing, so there is no sync time to clear.
package com.autonavi.minimap.basemap.save.util;

public class SaveSharePreferenceUtil {

    public static void clearSyncerTime() {
    }
}
