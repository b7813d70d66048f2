/*
 * Reports whether a package is installed by asking PackageManager for its info and turning any
 * lookup failure into false.
 */
package com.autonavi.user.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallCheck {
	
	public static final String QQ_PKG_NAME = "com.tencent.mobileqq";

	public static boolean isAppInstalled(Context ctx, String pkgname) {
		boolean installed = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			// Any exception here, including a runtime one, leaves installed false.
			pm.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (RuntimeException e) {
		}

		return installed;
	}
	
}
