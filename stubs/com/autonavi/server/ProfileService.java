// Stand-in for the map app's profile service: profile fetch/update, password update, (un)binding of mobile, e-mail and other accounts, log out; every path needs a session (else code 14).
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class ProfileService implements AosServer.Service {
    /** Where uploaded avatars are kept (the avatar URL is the kept file's path). */
    private static final File AVATARS = new File(System.getProperty("java.io.tmpdir"), "aos-avatars");
    private static int uploads;

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies)
            throws JSONException {
        AccountStore.User user = AccountStore.session(cookies);
        if (user == null) {
            return AccountStore.answer(14, "login expired");
        }
        if (path.startsWith("ws/pp/account/profile/get")) {
            return profile(user, Integer.parseInt(String.valueOf(params.get("mode"))));
        }
        if (path.startsWith("ws/pp/account/profile/update")) {
            return update(user, params);
        }
        if (path.startsWith("ws/pp/account/password/update")) {
            if (!String.valueOf(params.get("oldpassword")).equals(user.password)) {
                return AccountStore.answer(16, "incorrect password");
            }
            if (params.get("newpassword").equals(user.password)) {
                return AccountStore.answer(10036, "same password");
            }
            user.password = (String) params.get("newpassword");
            return AccountStore.answer(1, "ok");
        }
        if (path.startsWith("ws/pp/account/logout")) {
            AosServer.sessions.remove(cookies.remove("sessionid"));
            return AccountStore.answer(1, "ok");
        }
        if (path.startsWith("ws/pp/contact/bind/")) {
            return bind(user, path.endsWith("mobile/") ? "mobile" : "email", params);
        }
        return unbind(user, path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", ""),
                "1".equals(params.get("check")));
    }

    /** The parts of the profile that the mode's bits ask for (1 basic, 2 contact, 4 providers, 8 level, 16 check-ins). */
    private static JSONObject profile(AccountStore.User user, int mode) throws JSONException {
        JSONObject answer = (mode & 1) != 0 ? AccountStore.profile(user)
                : AccountStore.answer(1, "ok").put("profile", new JSONObject());
        JSONObject profile = answer.getJSONObject("profile");
        if ((mode & 2) == 0) {
            profile.remove("mobile");
            profile.remove("email");
        }
        if ((mode & 4) == 0) {
            profile.remove("providers");
        }
        if ((mode & 8) != 0) {
            profile.put("level", user.level);
        }
        if ((mode & 16) != 0) {
            profile.put("checkin_count", user.checkins);
        }
        return answer;
    }

    private static JSONObject update(AccountStore.User user, Map<String, Object> params) throws JSONException {
        if (params.containsKey("nickname")) {
            user.nickname = (String) params.get("nickname");
        }
        if (params.containsKey("gender")) {
            user.gender = (String) params.get("gender");
        }
        if (params.containsKey("birthday")) {
            user.birthday = (String) params.get("birthday");
        }
        File avatar = (File) params.get("avatar");
        boolean upload = "avatar".equals(params.get("avatarfield")) && avatar != null && avatar.isFile();
        if (upload) {
            File kept = new File(AVATARS, user.uid + "-" + (++uploads) + ".jpg");
            try {
                AVATARS.mkdirs();
                Files.copy(avatar.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return AccountStore.answer(3, "bad avatar");
            }
            user.avatar = kept.getAbsolutePath();
        }
        JSONObject answer = AccountStore.profile(user);
        return upload ? answer.put("avatar", user.avatar) : answer;
    }

    /** Binds the mobile or e-mail; one bound to another account moves with replace_type 1 (2 even if it is that account's last binding). */
    private static JSONObject bind(AccountStore.User user, String kind, Map<String, Object> params)
            throws JSONException {
        String value = (String) params.get(kind);
        int replace = params.get("replace_type") == null ? 0 : (Integer) params.get("replace_type");
        if (!AccountStore.checkCode(value, params.get("code"))) {
            return AccountStore.answer(10007, "wrong code");
        }
        AccountStore.User other = AccountStore.find(value);
        if (other == user) {
            return AccountStore.answer(10041, "already bound to you");
        }
        if (other != null) {
            if (replace == 0) {
                return AccountStore.answer("mobile".equals(kind) ? 10005 : 10006, "bound to another account");
            }
            if (replace == 1 && bindings(other) == 1) {
                return AccountStore.answer(10029, "the other account's last binding");
            }
            if ("mobile".equals(kind)) {
                other.mobile = null;
            } else {
                other.email = null;
            }
        }
        if ("mobile".equals(kind)) {
            user.mobile = value;
        } else {
            user.email = value;
        }
        AccountStore.codes.remove(value);
        return AccountStore.profile(user);
    }

    /** Unbinds a source (mobile, email, or a provider by name); with check the last binding is refused (10029). */
    private static JSONObject unbind(AccountStore.User user, String source, boolean check) throws JSONException {
        int provider = "weibo".equals(source) ? 1 : "taobao".equals(source) ? 2 : "qq".equals(source) ? 6
                : "weixin".equals(source) ? 8 : "alipay".equals(source) ? 9 : 0;
        boolean bound = "mobile".equals(source) ? user.mobile != null && !user.mobile.isEmpty()
                : "email".equals(source) ? user.email != null && !user.email.isEmpty()
                : user.providers.containsKey(provider);
        if (!bound) {
            return AccountStore.answer("mobile".equals(source) ? 27 : "email".equals(source) ? 28 : 10030, "not bound");
        }
        if (check && bindings(user) == 1) {
            return AccountStore.answer(10029, "the last binding");
        }
        if ("mobile".equals(source)) {
            user.mobile = null;
        } else if ("email".equals(source)) {
            user.email = null;
        } else {
            user.providers.remove(provider);
        }
        return AccountStore.answer(1, "ok");
    }

    /** How many ways the user has to log in: mobile, e-mail and other accounts. */
    private static int bindings(AccountStore.User user) {
        int count = user.providers.size();
        if (user.mobile != null && !user.mobile.isEmpty()) {
            count++;
        }
        if (user.email != null && !user.email.isEmpty()) {
            count++;
        }
        return count;
    }
}
