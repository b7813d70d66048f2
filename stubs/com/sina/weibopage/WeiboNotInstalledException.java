// Stand-in for the Weibo page SDK's exception: the Weibo app is not installed.
package com.sina.weibopage;

public class WeiboNotInstalledException extends Exception {

    public WeiboNotInstalledException(String message) {
        super(message);
    }
}
