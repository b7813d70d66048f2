/*
 * Resource helpers that need no Context from the caller: each call looks up the plugin by
 * ResUtil.class and reads through that plugin's context.
 */
package com.autonavi.user.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.autonavi.plugin.core.ctx.Plugin;

public class ResUtil {
	
	public static Context getContext() {
		return Plugin.getPlugin(ResUtil.class).getContext();
		
	}
	
	public static String getString(int resId) {
		return Plugin.getPlugin(ResUtil.class).getContext().getString(resId);
		
	}
	
	public static Drawable getDrawable(int resId) {
		return Plugin.getPlugin(ResUtil.class).getContext().getResources().getDrawable(resId);
	}

	public static float getDimension(int resId) {
		// Returns the dimension already scaled to pixels for the current display, as a float.
		return Plugin.getPlugin(ResUtil.class).getContext().getResources().getDimension(resId);
	}

}
