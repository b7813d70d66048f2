/*
 * Keeps one LoginManager per account type, built once in the static block, and forwards login,
 * bind, access-token and activity-result calls to the manager for the type given. Each dispatch
 * method looks the type up in the map and does nothing when there is no entry, including for a
 * null type. doLogin is the only method that writes loginType, so getLoginType reports the type of
 * the last login that found a manager.
 */
package com.autonavi.user.controller;

import android.content.Intent;

import com.autonavi.common.Account;
import com.autonavi.common.Account.AccountType;
import com.autonavi.common.Callback;

import java.util.HashMap;

public class LoginManagerFactory {

    private static final HashMap<Account.AccountType, LoginManager> loginManagerMap = new HashMap<Account.AccountType, LoginManager>(4);
    private static AccountType loginType;

    static {
        // GaoDe and Sina get two separate WeiBoLoginManager objects, while Wx uses the instance
        // returned by WxAccountManager.getInstance.
        loginManagerMap.put(AccountType.GaoDe, new WeiBoLoginManager());
        loginManagerMap.put(AccountType.Sina, new WeiBoLoginManager());
        loginManagerMap.put(AccountType.Wolehuo, new WoLeHuoLoginManager());
        loginManagerMap.put(AccountType.Taobao, new TaoBaoAccountManager());
        loginManagerMap.put(AccountType.QQ,new QQAccountManager());
        loginManagerMap.put(AccountType.Wx,WxAccountManager.getInstance());
    }

    public static LoginManager getLoginManager(AccountType t) {
        return loginManagerMap.get(t);
    }

    public static AccountType getLoginType() {
        return loginType;
    }

    public static void doLogin(AccountType type, Callback<Boolean> callback) {
        LoginManager lm = loginManagerMap.get(type);
        if (lm != null) {
            lm.doLogin(callback);
            // This is set once lm.doLogin has returned, whatever the login's outcome, so it
            // records the type requested rather than a successful login.
            loginType = type;
        }
    }

    public static void doBind(AccountType type, Callback<Boolean> callback) {
        LoginManager lm = loginManagerMap.get(type);
        if (lm != null) {
            lm.doBind(callback);
        }
    }

    public static void doGetAccessToken(AccountType type, Callback<String> callback) {
        LoginManager lm = loginManagerMap.get(type);
        if (lm != null) {
            lm.doGetAccessToken(callback);
        }
    }

    public static void doAuthorizeCallBack(AccountType type, int requestCode, int resultCode, Intent data) {
        LoginManager lm = loginManagerMap.get(type);
        if (lm != null) {
            lm.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
