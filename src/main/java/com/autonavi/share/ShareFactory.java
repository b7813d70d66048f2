package com.autonavi.share;

import android.content.Context;

/**
 * Gives the controller of a share channel by the old type codes.
 */
public class ShareFactory {

	/**
	 * @param type 0 SMS; the Laiwang (8, 9) and Yixin (10, 11) channels are not part of this
	 *             plug-in (ShareUtil reports them as not installed), so they give null
	 */
	public static ShareController getShareController(Context context, int type) {
		if (type == 0) {
			return new SmsShareController(context);
		}
		return null;
	}
}
