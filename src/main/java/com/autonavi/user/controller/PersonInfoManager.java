/*
 * Lazily created singleton that turns a profile JSON object into a SecurityPerson, including
 * third-party bindings chosen by a numeric source code. It also keeps account-change listeners
 * tied weakly to owner objects. The clearData and unbind methods modify SecurityPerson instances,
 * and clearData then notifies every registered listener.
 */
package com.autonavi.user.controller;

import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.server.aos.serverkey;
import com.autonavi.user.network.data.SecurityPerson;
import com.autonavi.user.util.AgeAndConstellation;
import com.autonavi.user.util.DES;

import java.security.InvalidKeyException;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfoManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PersonInfoManager mInstance;
    private static final String SOURCE_TYPE_TAOBAO = "2";
    private static final String SOURCE_TYPE_SINA = "1";
    private static final String SOURCE_TYPE_WOLEHUO = "5";
    private static final String SOURCE_TYPE_QQ = "6";
    /**
     * Weak keys drop a listener once its owner object is collected. Registering again with the
     * same owner replaces the earlier listener.
     */
    private final WeakHashMap<Object, Account.AccountInfoChangedListener> listeners = new WeakHashMap<Object, Account.AccountInfoChangedListener>();

    private PersonInfoManager() {
    }

    public static PersonInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (PersonInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new PersonInfoManager();
                }
            }
        }
        return mInstance;
    }

    public SecurityPerson getPersonInfo() {
        return new SecurityPerson();
    }

    /**
     * Synchronized, and it reads every field with opt*, so missing keys give "" or 0 instead of
     * throwing. Avatar "u" yields "u&type=m", "u&type=l" and "u&type=s".
     */
    public synchronized SecurityPerson parsePersonInfo(JSONObject dataJson) {
        SecurityPerson person = new SecurityPerson();
        person.reset();
        person.setUid(dataJson.optString("id"));
        person.setUsername(dataJson.optString("username"));
        person.setNick(dataJson.optString("nickname"));
        setBirthday(dataJson.optString("birthday"), "\u5c81");
        String iconURL = dataJson.optString("avatar");
        if (!TextUtils.isEmpty(iconURL)) {
            person.setMIconURL(iconURL + "&type=m");
            person.setLIconURL(iconURL + "&type=l");
            person.setSIconURL(iconURL + "&type=s");
        }
        person.setEmail(dataJson.optString("email"));
        person.setBindingmobile(dataJson.optString("mobile1"));
        person.setGender(dataJson.optInt("gender"));
        person.setSource(dataJson.optString("source"));
        JSONArray bindInfo = dataJson.optJSONArray("bind");
        // With no binding array, or an empty one, the person is returned with its binding fields
        // untouched.
        if (bindInfo == null || (bindInfo != null && bindInfo.length() <= 0)) {
            return person;
        }
        int len = bindInfo.length();
        JSONObject json;
        String source;
        // Entries that are not objects, or have an unknown source, are ignored. A later entry with
        // the same source overwrites an earlier one.
        for (int i = 0; i < len; i++) {
            json = bindInfo.optJSONObject(i);
            if (json != null) {
                source = json.optString("source");
                if (SOURCE_TYPE_SINA.equals(source)) {
                    try {
                        String sinaToken = json.optString("token");
                        DES des = DES.getInstance(serverkey.getSsoKey());
                        // The Sina token is stored DES-encrypted with the SSO key. If encryption
                        // throws, the error is printed and neither the token nor the nickname is
                        // set.
                        sinaToken = des.encrypt(sinaToken);
                        person.setSinaAccessToken(sinaToken);
                        person.setSinaNickname(json.optString("nickname"));
                    } catch (InvalidKeyException ike) {
                        ike.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SOURCE_TYPE_TAOBAO.equals(source)) {
                    person.setTaobaoNick(json.optString("nickname"));
                    String tid = json.optString("id");
                    // Only an all-digit id is parsed: "12345" becomes 12345, while "" or "abc"
                    // becomes 0. A digit string beyond the long range throws NumberFormatException
                    // out of this method.
                    Pattern pattern = Pattern.compile("\\d+");
                    long taobaoId;
                    if (pattern.matcher(tid).matches()) {
                        taobaoId = Long.parseLong(tid);
                    } else {
                        taobaoId = 0l;
                    }
                    person.setTaobaoID(taobaoId);
                    person.setTaobaoToken(json.optString("top_token"));
                } else if (SOURCE_TYPE_WOLEHUO.equals(source)) {
                    person.setWolehuoUid(json.optString("token"));
                    person.setWolehuoNick(json.optString("nickname"));
                    person.setWolehuoJsessionid(json.optString("id"));
                } else if (SOURCE_TYPE_QQ.equals(source)) {
                    person.setQQId(json.optString("id"));
                    person.setQQNick(json.optString("nickname"));
                    person.setQQToken(json.optString("token"));

                }
            }
        }
        return person;
    }

    public void setBirthday(String birthday, String ageUnit) {
        SecurityPerson person = new SecurityPerson();
        person.setBirthday(birthday);
        // Age is "" for an empty birthday; otherwise AgeAndConstellation derives it, with ageUnit
        // as suffix.
        person.setAge(TextUtils.isEmpty(birthday) ? "" : AgeAndConstellation.getAgeAndStar(birthday, ageUnit));
    }

    public void unbindWeibo() {
        getPersonInfo().setSinaAccessToken("");
        getPersonInfo().setSinaNickname("");
    }

    public void unBindWolehuo() {
        getPersonInfo().setWolehuoJsessionid("");
        getPersonInfo().setWolehuoNick("");
        getPersonInfo().setWolehuoUid("");
    }

    public void unBindQQ() {
        getPersonInfo().setQQId("");
        getPersonInfo().setQQNick("");
        getPersonInfo().setQQToken("");
    }

    /**
     * Also drops the sessionid cookie before telling listeners the account changed.
     */
    public void clearData() {
        SecurityPerson personInfo = new SecurityPerson();
        personInfo.reset();
        CC.Ext.getCookieStore().removeCookie("sessionid");
        notifyAccountInfoChange();
    }

    public boolean isLogin() {
        // Logged in means the uid is non-empty; null or "" counts as logged out.
        String uid = getPersonInfo().getUid();
        return !TextUtils.isEmpty(uid);
    }

    public void addAccountInfoChangedListener(Account.AccountInfoChangedListener listener, Object life) {
        listeners.put(life, listener);
    }

    public void notifyAccountInfoChange() {
        for (Account.AccountInfoChangedListener listener : listeners.values()) {
            // Null listeners are skipped, since the map accepts a null value.
            if (listener == null) {
                continue;
            }
            listener.onChanged();
        }
    }

}
