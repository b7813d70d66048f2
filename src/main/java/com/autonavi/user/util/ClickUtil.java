/*
 * Static 500 ms click throttle shared by all callers.
 */
package com.autonavi.user.util;

public class ClickUtil {
	
	private static long mLastClickTime = 0;
	
	/**
	 * 是否为快速重复点击（距上次有效点击不足500毫秒）
	 * @return
	 */
	public static boolean isFastDoubleClick() {   
	    long time = System.currentTimeMillis();   
	    long timeDelta = time - mLastClickTime;   
	    // Only accepted clicks move the timer, so clicks at 0, 300 and 600 ms are accepted,
	    // rejected, accepted.
	    if (timeDelta < 500) {   
	    	return true;
	    }   
	    mLastClickTime = time;   
	    return false;
	}
}
