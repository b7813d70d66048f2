// Stand-in for the host app's conversions: the car route method as the index used in shared links.
package com.autonavi.common.utils;

public class Convert {

    /** The method is the index's decimal text; anything else is the default method 0. */
    public static int getOutCarMethodIndex(String method) {
        try {
            return Integer.parseInt(method.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
