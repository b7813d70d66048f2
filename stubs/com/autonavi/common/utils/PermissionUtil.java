// Stand-in for the host app's runtime permission helper: runs the callback when the permissions are granted, else asks for them.
package com.autonavi.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {
    private static final int REQUEST_CODE = 0x7e11;

    public static void CheckSelfPermission(Activity activity, String[] permissions,
            PermissionRequestCallback callback) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, REQUEST_CODE);
                return;
            }
        }
        callback.run();
    }

    public abstract static class PermissionRequestCallback {
        /** Runs once the permissions are granted. */
        protected abstract void run();
    }
}
