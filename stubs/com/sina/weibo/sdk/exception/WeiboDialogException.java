// Stand-in for the Weibo SDK's exception of a failed authorisation page.
package com.sina.weibo.sdk.exception;

public class WeiboDialogException extends WeiboException {

    public WeiboDialogException(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
