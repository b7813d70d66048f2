// Stand-in for the host app's common helpers: the app's version code from the package manager.
package com.autonavi.common.utils;

import android.content.pm.PackageManager;

import com.autonavi.common.CC;

public class CommonUtils {

    public static int getAppVersionCode() {
        try {
            return CC.getApplication().getPackageManager()
                    .getPackageInfo(CC.getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
