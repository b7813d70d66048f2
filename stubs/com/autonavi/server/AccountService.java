// Stand-in for the map app's account server: log in (password, mobile + SMS code), verification codes, password reset.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AccountService implements AosServer.Service {
    /** Codes of the answers, as SNSException names them. */
    static final int SESSION_EXPIRED = 14;
    static final int MOBILE_USED = 25;
    static final int EMAIL_USED = 26;
    static final int INCORRECT_EMAIL = 54;
    static final int INCORRECT_MOBILE = 55;
    static final int INCORRECT_PASSWORD = 56;
    static final int MOBILE_NOT_BOUND = 10003;
    static final int EMAIL_NOT_BOUND = 10004;
    static final int AUTH_CODE_ERROR = 10007;
    static final int NEW_USER = 10009;
    static final int NAME_OR_PASSWORD = 10024;

    /** Code types of verifycode/get: reset the password, bind a mobile, bind an e-mail, log in or register by mobile. */
    static final String CODE_RESET = "2";
    static final String CODE_BIND_MOBILE = "3";
    static final String CODE_BIND_EMAIL = "4";
    static final String CODE_MOBILE_LOGIN = "9";
    /** Target type of an e-mail (a mobile is "2"). */
    static final String TARGET_EMAIL = "1";

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies)
            throws JSONException {
        if (path.startsWith("ws/pp/account/login/mobile")) {
            return mobileLogin(text(params, "mobile"), text(params, "code"), cookies);
        }
        if (path.startsWith("ws/pp/account/login")) {
            return login(text(params, "userid"), text(params, "password"), cookies);
        }
        if (path.startsWith("ws/pp/account/password/reset")) {
            return reset(text(params, "target_value"), text(params, "code"), text(params, "password"));
        }
        if (path.startsWith("ws/pp/verifycode/get")) {
            return getCode(text(params, "code_type"), text(params, "target_type"), text(params, "target_value"),
                    "1".equals(text(params, "skip_new")), cookies);
        }
        if (path.startsWith("ws/pp/verifycode/check")) {
            String target = params.containsKey("email") ? text(params, "email") : text(params, "mobile");
            if (!AccountStore.checkCode(target, text(params, "code"))) {
                return AccountStore.answer(AUTH_CODE_ERROR, "wrong code");
            }
            // apply 1 marks the code used; 0 keeps it for the request that follows (the reset)
            if ("1".equals(text(params, "apply"))) {
                AccountStore.codes.remove(target);
            }
            return AccountStore.answer(1, "ok");
        }
        return AccountStore.answer(11, "unsupported " + path);
    }

    private static String text(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    private static JSONObject login(String name, String password, Map<String, String> cookies) throws JSONException {
        AccountStore.User user = AccountStore.find(name);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return AccountStore.answer(NAME_OR_PASSWORD, "wrong user name or password");
        }
        AccountStore.logIn(user, cookies);
        return AccountStore.profile(user);
    }

    /** Logs in by the code sent to the mobile; a new number gets a new account. */
    private static JSONObject mobileLogin(String mobile, String code, Map<String, String> cookies)
            throws JSONException {
        if (!AccountStore.checkCode(mobile, code)) {
            return AccountStore.answer(AUTH_CODE_ERROR, "wrong code");
        }
        AccountStore.codes.remove(mobile);
        AccountStore.User user = AccountStore.find(mobile);
        if (user == null) {
            user = AccountStore.create();
            user.mobile = mobile;
            user.nickname = "user" + mobile.substring(mobile.length() - 4);
        }
        AccountStore.logIn(user, cookies);
        return AccountStore.profile(user);
    }

    private static JSONObject reset(String target, String code, String password) throws JSONException {
        AccountStore.User user = AccountStore.find(target);
        if (user == null) {
            return AccountStore.answer(MOBILE_NOT_BOUND, "no such user");
        }
        if (!AccountStore.checkCode(target, code)) {
            return AccountStore.answer(AUTH_CODE_ERROR, "wrong code");
        }
        if (password == null || password.length() < 3 || password.length() > 16) {
            return AccountStore.answer(INCORRECT_PASSWORD, "bad password");
        }
        AccountStore.codes.remove(target);
        user.password = password;
        return AccountStore.answer(1, "ok");
    }

    /**
     * Sends a code to the mobile or e-mail. A login code for a number with no account is sent only
     * without skip_new (the caller first asks the user whether to register); its answer's status
     * is "1" for a known user, "0" for a new one.
     */
    private static JSONObject getCode(String type, String targetType, String target, boolean skipNew,
            Map<String, String> cookies) throws JSONException {
        boolean email = TARGET_EMAIL.equals(targetType);
        if (email ? target == null || !target.matches("^[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}$")
                : target == null || !target.matches("^1\\d{10}$")) {
            return AccountStore.answer(email ? INCORRECT_EMAIL : INCORRECT_MOBILE, "bad target");
        }
        AccountStore.User owner = AccountStore.find(target);
        if (CODE_MOBILE_LOGIN.equals(type) && owner == null && skipNew) {
            return AccountStore.answer(NEW_USER, "new user");
        }
        if (CODE_RESET.equals(type) && owner == null) {
            return AccountStore.answer(email ? EMAIL_NOT_BOUND : MOBILE_NOT_BOUND, "no such user");
        }
        if (CODE_BIND_MOBILE.equals(type) || CODE_BIND_EMAIL.equals(type)) {
            AccountStore.User user = AccountStore.session(cookies);
            if (user == null) {
                return AccountStore.answer(SESSION_EXPIRED, "no session");
            }
            if (owner != null && owner != user) {
                return AccountStore.answer(email ? EMAIL_USED : MOBILE_USED, "used by another account");
            }
        }
        AccountStore.sendCode(target);
        return AccountStore.answer(1, "ok").put("status", owner == null ? "0" : "1");
    }
}
