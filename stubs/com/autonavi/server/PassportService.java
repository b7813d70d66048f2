// Stand-in for the Taobao sign-in server's token endpoint (oauth2/token, password grant) that the Taobao
// account page asks: the first sign-in of a name opens its Taobao account with that password; later ones must
// give the same password. The answer is the endpoint's own JSON (top_token or error_code and error_description).
package com.autonavi.server;

import com.autonavi.server.aos.serverkey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PassportService implements AosServer.Service {
    /** Taobao accounts: name to password. */
    private static final Map<String, String> accounts = new LinkedHashMap<String, String>();

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies)
            throws JSONException {
        String name = (String) params.get("username");
        String password = (String) params.get("password");
        if (!serverkey.getTaobaoCustomKey().equals(params.get("client_id"))
                || !serverkey.getTaobaoSecret().equals(params.get("client_secret"))) {
            return error("invalid_client", 40001, "应用未授权");
        }
        if (!"password".equals(params.get("grant_type")) || name == null || password == null) {
            return error("invalid_request", 40002, "缺少用户名或密码");
        }
        if (!accounts.containsKey(name)) {
            accounts.put(name, password);
        }
        if (!accounts.get(name).equals(password)) {
            return error("invalid_grant", 40003, "用户名或密码错误");
        }
        return new JSONObject().put("top_token", UUID.nameUUIDFromBytes(("taobao-user:" + name).getBytes())
                .toString().replace("-", "")).put("expire_in", 86400);
    }

    private static JSONObject error(String error, int code, String description) throws JSONException {
        return new JSONObject().put("error", error).put("error_code", code).put("error_description", description);
    }
}
