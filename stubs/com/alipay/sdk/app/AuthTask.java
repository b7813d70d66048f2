// Stand-in for the Alipay SDK's authorisation task: answered as a user who accepts would.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

    private final Activity mActivity;

    public AuthTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * The user accepts. The auth code and user id come from the request's app_id and this app's
     * user, so the same request always gives the same values.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String appId = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("app_id=")) {
                appId = pair.substring("app_id=".length());
            }
        }
        String userId = hex("alipay:" + mActivity.getPackageName());
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&app_id=" + appId
                + "&auth_code=" + hex("alipay-code:" + appId + ":" + userId) + "&user_id=" + userId);
        return result;
    }

    private static String hex(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "");
    }
}
