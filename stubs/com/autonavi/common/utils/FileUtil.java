// Stand-in for the host app's file helper: the external storage root.
package com.autonavi.common.utils;

import android.content.Context;
import android.os.Environment;

public class FileUtil {

    public static String getExternalStroragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
