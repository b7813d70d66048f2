// Stand-in for the WeChat SDK's request base class.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Set by the sender to tell its answers apart; the answer carries it back. */
    public String transaction;
}
