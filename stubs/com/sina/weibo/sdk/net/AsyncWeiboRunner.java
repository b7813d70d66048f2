// Stand-in for the Weibo SDK's asynchronous request runner (the plug-in only declares a field of it).
package com.sina.weibo.sdk.net;

public class AsyncWeiboRunner {
}
