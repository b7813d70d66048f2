// Stand-in for the host app's listener told of a log-in.
package com.autonavi.common;

public interface LoginListener {
    void UserLoginSate(String uid);
}
