// Stand-in for the Weibo SDK's exception (unchecked; the message of a server error is its JSON body).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
