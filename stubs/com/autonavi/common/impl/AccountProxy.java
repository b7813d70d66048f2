// Stand-in for the host app's account proxy: keeps the uid the plug-in last read or set.
package com.autonavi.common.impl;

public class AccountProxy {
    public static String userid;
}
