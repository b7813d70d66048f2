// Stand-in for the map app's servers (accounts, wallet, short URLs), answering CC.get/CC.post in this process:
// each service takes the paths under its prefix (the longest prefix wins); a path that no service takes gets an error answer.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AosServer {
    /** Code of an answer to a request that no service takes (shown as "function not supported"). */
    private static final int CODE_NO_SERVICE = 11;

    /** One service of the stand-in server. */
    public interface Service {
        /** Answers a request whose path (the URL less the base URL, without '?') starts with the service's prefix. */
        JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies) throws JSONException;
    }

    /** The services by path prefix (AccountStore holds the users that the account services share). */
    private static final Map<String, Service> services = new LinkedHashMap<String, Service>();

    /** Logged-in sessions: the cookie "sessionid" to the user's uid. */
    public static final Map<String, String> sessions = new LinkedHashMap<String, String>();

    static {
        // services follow
        services.put("ws/pp/provider/login/", new ProviderService());
        services.put("ws/pp/provider/bind/", new ProviderService());
        services.put("ws/auth/wolehuo-login", new ProviderService());
        services.put("ws/auth/bind-wolehuo", new ProviderService());
        services.put("oauth2/token", new PassportService());
        services.put("ws/pp/account/", new AccountService());
        services.put("ws/pp/verifycode/", new AccountService());
        services.put("ws/wallet/", new WalletService());
        services.put("ws/auth/get-alipay-info", new WalletService());
        services.put("ws/pp/account/profile/", new ProfileService());
        services.put("ws/pp/account/password/update", new ProfileService());
        services.put("ws/pp/account/logout", new ProfileService());
        services.put("ws/pp/contact/", new ProfileService());
        services.put("ws/pp/provider/unbind/", new ProfileService());
        services.put("ws/valueadded/shorturl", new ShortUrlService());
    }

    /** The uid of the request's session, or null without one. */
    public static String uid(Map<String, String> cookies) {
        return sessions.get(cookies.get("sessionid"));
    }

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
            String path = url.replaceFirst("^[a-z]+://[^/]*/", "").replaceFirst("\\?.*$", "");
            String prefix = null;
            for (String key : services.keySet()) {
                if (path.startsWith(key) && (prefix == null || key.length() > prefix.length())) {
                    prefix = key;
                }
            }
            if (prefix != null) {
                return services.get(prefix).answer(path, params, cookies).toString();
            }
            return new JSONObject().put("code", CODE_NO_SERVICE).put("message", "no service").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
