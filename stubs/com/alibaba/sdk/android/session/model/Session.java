// Stand-in for the Alibaba e-commerce SDK's session of the signed-in user (type only).
package com.alibaba.sdk.android.session.model;

public class Session {
}
