/*
 * Maps a string type code to a fresh unbind request entity through one lazily created shared
 * factory.
 */
package com.autonavi.user.network.params;

public class UnbindParamFactory {

    private static UnbindParamFactory sInstance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized UnbindParamFactory getInstance() {
        if (sInstance == null) {
            sInstance = new UnbindParamFactory();
        }
        return sInstance;
    }

    /**
     * Returns a new instance on each call, e.g. "9" gives UnbindAlipayParam; an unknown code such
     * as "5" gives null, and a null type throws NullPointerException at the first equals.
     */
    public UnbindParam getParam(String type) {
        if (type.equals("2")) {
            return new UnbindMobileParam();
        } else if (type.equals("3")) {
            return new UnbindEmailParam();
        } else if (type.equals("1")) {
            return new UnbindWeiboParam();
        } else if (type.equals("4")) {
            return new UnbindTaobaoParam();
        } else if (type.equals("8")) {
            return new UnbindQQParam();
        } else if (type.equals("10")) {
            return new UnbindWechatParam();
        } else if (type.equals("9")) {
            return new UnbindAlipayParam();
        }
        return null;
    }
}
