// Stand-in for the host app's answer channel of a plug-in message.
package com.autonavi.plugin;

import java.util.Map;

public interface MsgCallback {
    void callback(Map<String, Object> result);

    void error(Throwable ex, boolean isCallbackError);
}
