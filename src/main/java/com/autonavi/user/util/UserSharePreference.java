/*
 * Keeps user-module settings in private SharedPreferences files named after the
 * SharePreferenceName constants, with the SharePreferenceKeyEnum names as keys. The last-login
 * values are saved and cleared as a set of four, and updateLastLoginInfo rewrites only the nick
 * and the icon. They are read back through AtomicReference out-parameters, so one call fills all
 * four. Every write uses commit, which waits for the disk.
 */
package com.autonavi.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.common.Account.AccountType;
import com.autonavi.common.CC;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户模块的本地配置，每个 SharePreferenceName 对应一个 SharedPreferences 文件。
 * 上次登录信息（类型、用户名、昵称、头像）用于下次登录时选择登录页面。
 */
public class UserSharePreference {

    /**
     * The constant's name() is the file name, so renaming a constant switches to a new, empty
     * file.
     */
    public enum SharePreferenceName {
        user
    }

    /**
     * Values are stored under name(), so renaming a constant loses whatever was saved under the
     * old name.
     */
    public enum SharePreferenceKeyEnum {
        // 跳过绑定手机推荐的 uid 记录 (JSON)
        uid_skip_bind_mobile,
        // 上次登录信息
        last_login_type,
        last_login_user_name,
        last_login_nick,
        last_login_icon_url
    }

    private final SharedPreferences mSharedPreferences;

    public UserSharePreference(SharePreferenceName name) {
        mSharedPreferences = CC.getApplication().getSharedPreferences(name.name(), Context.MODE_PRIVATE);
    }

    public String getStringValue(SharePreferenceKeyEnum key, String defValue) {
        return mSharedPreferences.getString(key.name(), defValue);
    }

    public void putStringValue(SharePreferenceKeyEnum key, String value) {
        // commit writes to disk before it returns, which blocks the calling thread, and its
        // boolean result is not used.
        mSharedPreferences.edit().putString(key.name(), value).commit();
    }

    /**
     * 读取上次登录信息。没有保存时各引用保持不变。
     */
    public void getLastLoginInfo(AtomicReference<AccountType> type, AtomicReference<String> userName,
            AtomicReference<String> nick, AtomicReference<String> iconUrl) {
        // The stored type decides everything: without it none of the four references is touched,
        // even if other keys are present.
        String typeName = getStringValue(SharePreferenceKeyEnum.last_login_type, null);
        if (typeName == null) {
            return;
        }
        // An unknown type name sets type to null, while the other three values are still read.
        type.set(getAccountTypeByName(typeName));
        userName.set(getStringValue(SharePreferenceKeyEnum.last_login_user_name, null));
        nick.set(getStringValue(SharePreferenceKeyEnum.last_login_nick, null));
        iconUrl.set(getStringValue(SharePreferenceKeyEnum.last_login_icon_url, null));
    }

    public void saveLastLoginInfo(AccountType type, String userName, String nick, String iconUrl) {
        // All four keys go into one edit, so a reader never sees values from two different logins,
        // and a null string given to putString removes that key.
        mSharedPreferences.edit()
                .putString(SharePreferenceKeyEnum.last_login_type.name(), type.name())
                .putString(SharePreferenceKeyEnum.last_login_user_name.name(), userName)
                .putString(SharePreferenceKeyEnum.last_login_nick.name(), nick)
                .putString(SharePreferenceKeyEnum.last_login_icon_url.name(), iconUrl)
                .commit();
    }

    public void clearLastLoginInfo() {
        mSharedPreferences.edit()
                .remove(SharePreferenceKeyEnum.last_login_type.name())
                .remove(SharePreferenceKeyEnum.last_login_user_name.name())
                .remove(SharePreferenceKeyEnum.last_login_nick.name())
                .remove(SharePreferenceKeyEnum.last_login_icon_url.name())
                .commit();
    }

    /**
     * 更新昵称和头像，登录类型和用户名不变。
     */
    public void updateLastLoginInfo(String nick, String iconUrl) {
        // last_login_type stays as it is, so getLastLoginInfo shows these values only if a login
        // was saved before.
        mSharedPreferences.edit()
                .putString(SharePreferenceKeyEnum.last_login_nick.name(), nick)
                .putString(SharePreferenceKeyEnum.last_login_icon_url.name(), iconUrl)
                .commit();
    }

    /**
     * 按枚举名取账号类型，null 或未知名称返回 null。
     */
    public static AccountType getAccountTypeByName(String name) {
        if (name == null) {
            return null;
        }
        // The match is exact and case-sensitive against the constant name that saveLastLoginInfo
        // wrote with type.name().
        for (AccountType type : AccountType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
