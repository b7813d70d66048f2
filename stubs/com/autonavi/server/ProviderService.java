// Stand-in for the map app's sign-in with other accounts (Weibo, QQ, WeChat, Taobao, Alipay, Wo+): log in and
// bind by the token or code that the provider's SDK handed to the app. The provider's user is derived from that
// token or code; a login of an unknown one creates the user.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class ProviderService implements AosServer.Service {

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies)
            throws JSONException {
        boolean login = path.startsWith("ws/pp/provider/login/") || path.startsWith("ws/auth/wolehuo-login");
        String name = path.startsWith("ws/auth/") ? "wolehuo" : path.replaceFirst("^ws/pp/provider/\\w+/", "").replace("/", "");
        int provider = provider(name);
        String token = firstSet(params, "token", "code", "jsessionid");
        if (provider == 0 || token == null) {
            return AccountStore.answer(3, "parameters error");
        }
        // the provider's user id and name, as the provider tells them for this token
        String authId = String.valueOf((UUID.nameUUIDFromBytes((name + ":" + token).getBytes())
                .getMostSignificantBits() & Long.MAX_VALUE) % 10000000000L);
        String authName = label(provider) + authId.substring(authId.length() - 4);
        AccountStore.User owner = owner(provider, authId);
        if (login) {
            if (owner == null) {
                owner = AccountStore.create();
                owner.nickname = authName;
                owner.source = String.valueOf(provider);
                owner.providers.put(provider, new String[]{authId, authName});
            }
            AccountStore.logIn(owner, cookies);
            return AccountStore.profile(owner);
        }
        AccountStore.User user = AccountStore.session(cookies);
        if (user == null) {
            return AccountStore.answer(14, "login expired");
        }
        int replace = params.containsKey("replace_type") ? Integer.parseInt(params.get("replace_type").toString()) : 0;
        if (owner != null && owner != user) {
            if (replace == 0) {
                return AccountStore.answer(boundElsewhere(provider), "bound to another account");
            }
            if (replace == 1 && owner.providers.size() == 1 && owner.mobile == null && owner.email == null
                    && owner.username == null) {
                return AccountStore.answer(10029, "the other account's only binding");
            }
            owner.providers.remove(provider);
        } else if (owner == null && user.providers.containsKey(provider) && replace == 0) {
            return AccountStore.answer(alreadyBound(provider), "another one is bound");
        }
        user.providers.put(provider, new String[]{authId, authName});
        Object update = params.get("update_mode");
        if ("1".equals(String.valueOf(update))) {
            user.avatar = "http://127.0.0.1/avatar?provider=" + provider + "&id=" + authId;
        } else if ("2".equals(String.valueOf(update))) {
            user.nickname = authName;
        }
        return AccountStore.profile(user);
    }

    /** Provider codes as the profile gives them (PersonParser). */
    private static int provider(String name) {
        switch (name) {
            case "weibo": return 1;
            case "taobao": return 2;
            case "wolehuo": return 5;
            case "qq": return 6;
            case "weixin": return 8;
            case "alipay": return 9;
            default: return 0;
        }
    }

    private static String label(int provider) {
        switch (provider) {
            case 1: return "微博用户";
            case 2: return "淘宝用户";
            case 5: return "沃用户";
            case 6: return "QQ用户";
            case 8: return "微信用户";
            default: return "支付宝用户";
        }
    }

    /** The code for "this one is bound to another account" that the managers take for a replace. */
    private static int boundElsewhere(int provider) {
        switch (provider) {
            case 1: return 10015;
            case 6: return 10016;
            case 8: return 10033;
            case 5: return 10041;
            default: return 10017;
        }
    }

    /** The code for "this account already has another one of this provider". */
    private static int alreadyBound(int provider) {
        switch (provider) {
            case 1: return 36;
            case 6: return 89;
            case 8: return 142;
            case 5: return 10041;
            default: return 10017;
        }
    }

    private static AccountStore.User owner(int provider, String authId) {
        for (AccountStore.User user : AccountStore.users) {
            String[] bound = user.providers.get(provider);
            if (bound != null && bound[0].equals(authId)) {
                return user;
            }
        }
        return null;
    }

    private static String firstSet(Map<String, Object> params, String... names) {
        for (String name : names) {
            Object value = params.get(name);
            if (value != null && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return null;
    }
}
