// Stand-in for the host app's plug-in message: the plug-in, the handler method, and named values.
package com.autonavi.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginMsg {
    final String pluginId;
    final String method;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public PluginMsg(String pluginId, String method) {
        this.pluginId = pluginId;
        this.method = method;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
