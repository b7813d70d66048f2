// Stand-in for the host app's configuration: base URLs by key, pointing at this machine; a system property "configer.<key>" overrides one.
package com.autonavi.sdk.http.app;

import java.util.HashMap;
import java.util.Map;

public class ConfigerHelper {
    private static final String BASE = "http://127.0.0.1/";
    private static final ConfigerHelper instance = new ConfigerHelper();
    private final Map<String, String> values = new HashMap<String, String>();

    private ConfigerHelper() {
        values.put("aos_sns_url", BASE);
        values.put("aos_url", BASE);
        values.put("user_level_url", BASE + "user/level");
        values.put("user_checkin_url", BASE + "user/checkin");
        values.put("share_msg_url", BASE + "share");
    }

    public static ConfigerHelper getInstance() {
        return instance;
    }

    public String getKeyValue(String key) {
        return System.getProperty("configer." + key, values.get(key));
    }

    /** Base of shared links. */
    public String getShareMsgUrl() {
        return getKeyValue("share_msg_url");
    }
}
