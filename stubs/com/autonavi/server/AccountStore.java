// Stand-in for the map app's account server: its users, their sessions and verification codes, in
// memory. The account services (AccountService, ...) answer through it.
package com.autonavi.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountStore {
    /** A user of the account server. */
    public static class User {
        public final String uid;
        public String username, password, mobile, email, nickname, birthday, avatar;
        public String gender = "0";
        public String source = "1";
        /** Level and check-in count (the profile's modes 8 and 16). */
        public int level = 1, checkins;
        /** Bound other accounts: provider code (1 Sina, 2 Taobao, 5 Wo, 6 QQ, 8 WeChat, 9 Alipay) to {auth_id, auth_username}. */
        public final Map<Integer, String[]> providers = new LinkedHashMap<Integer, String[]>();

        User(String uid) {
            this.uid = uid;
        }
    }

    public static final List<User> users = new ArrayList<User>();
    /** Codes sent, by target (mobile or e-mail). */
    public static final Map<String, String> codes = new LinkedHashMap<String, String>();
    private static final Random random = new Random();

    public static User create() {
        User user = new User(String.valueOf(100000 + users.size()));
        users.add(user);
        return user;
    }

    /** The user whose user name, mobile or e-mail is the given one, or null. */
    public static User find(String name) {
        for (User user : users) {
            if (name != null && (name.equals(user.username) || name.equals(user.mobile) || name.equals(user.email))) {
                return user;
            }
        }
        return null;
    }

    public static User byUid(String uid) {
        for (User user : users) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's session, or null without one. */
    public static User session(Map<String, String> cookies) {
        return byUid(AosServer.uid(cookies));
    }

    /** "Sends" a new code to the target: prints it and keeps it. Four digits: the password page's code field takes four. */
    public static String sendCode(String target) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(target, code);
        System.out.println("verification code for " + target + ": " + code);
        return code;
    }

    /** Whether the code is the one last sent to the target. */
    public static boolean checkCode(String target, Object code) {
        return code != null && code.equals(codes.get(target));
    }

    /** Starts a session of the user: the answer's cookie "sessionid". */
    public static void logIn(User user, Map<String, String> cookies) {
        String session = "s" + Long.toHexString(random.nextLong());
        AosServer.sessions.put(session, user.uid);
        cookies.put("sessionid", session);
    }

    public static JSONObject answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** The success answer with the user's profile, as the login and bind calls give it. */
    public static JSONObject profile(User user) throws JSONException {
        JSONArray providers = new JSONArray();
        for (Map.Entry<Integer, String[]> provider : user.providers.entrySet()) {
            providers.put(new JSONObject().put("provider", provider.getKey())
                    .put("auth_id", provider.getValue()[0]).put("auth_username", provider.getValue()[1]));
        }
        JSONObject profile = new JSONObject().put("uid", user.uid).put("gender", user.gender)
                .put("source", user.source).put("providers", providers)
                .put("username", user.username == null ? "" : user.username)
                .put("nickname", user.nickname == null ? "" : user.nickname)
                .put("mobile", user.mobile == null ? "" : user.mobile)
                .put("email", user.email == null ? "" : user.email)
                .put("avatar", user.avatar == null ? "" : user.avatar);
        if (user.birthday != null) {
            profile.put("birthday", user.birthday);
        }
        return answer(1, "ok").put("profile", profile);
    }
}
