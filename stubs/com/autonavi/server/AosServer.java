// Stand-in for the map app's servers (accounts, wallet, short URLs), answering CC.get/CC.post in this process. No service is set up yet: every request gets an error answer.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AosServer {
    /** Code of an answer to a request that no service takes (shown as "function not supported"). */
    private static final int CODE_NO_SERVICE = 11;

    /**
     * Answers one request.
     *
     * @param method  "GET" or "POST"
     * @param url     base URL of the request's host key plus its path
     * @param params  the request's parameters by name (String, Integer, File, ...); unset ones are absent
     * @param cookies the host's cookies (a session is the cookie "sessionid"); a service may set or remove them
     * @return the answer's body (JSON with "code", 1 = success, and "message")
     */
    public static synchronized String answer(String method, String url, Map<String, Object> params,
            Map<String, String> cookies) {
        try {
            return new JSONObject().put("code", CODE_NO_SERVICE).put("message", "no service").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
