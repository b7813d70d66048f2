// Stand-in for the host app's exception reporter: prints the stack trace.
package com.autonavi.common.utils;

public class CatchExceptionUtil {

    public static void normalPrintStackTrace(Throwable e) {
        e.printStackTrace();
    }
}
