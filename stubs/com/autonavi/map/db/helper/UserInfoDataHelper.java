// Stand-in for the host app's store of the current user record: one record, kept field by field in the "user_info" SharedPreferences.
package com.autonavi.map.db.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.map.db.model.UserInfo;

import java.lang.reflect.Field;
import java.util.Map;

public class UserInfoDataHelper {
    private static final String PREFS = "user_info";
    /** Marks that a record is stored; its value is the record's _id. */
    private static final String KEY_ID = "_id";
    private static UserInfoDataHelper instance;

    private final Context context;
    private final SharedPreferences prefs;

    private UserInfoDataHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One helper per application (a new application, as in each test, gets a new one). */
    public static synchronized UserInfoDataHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserInfoDataHelper(app);
        }
        return instance;
    }

    /** The stored record, or null when there is none. */
    public synchronized UserInfo getCurrentUserInfo() {
        Map<String, ?> stored = prefs.getAll();
        if (!stored.containsKey(KEY_ID)) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        try {
            for (Field field : fields()) {
                Object value = stored.get(field.getName());
                if (value != null) {
                    field.set(userInfo, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return userInfo;
    }

    /** Replaces the stored record (the one current user has _id 1). */
    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        try {
            for (Field field : fields()) {
                Object value = field.get(userInfo);
                if (value instanceof String) {
                    editor.putString(field.getName(), (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(field.getName(), (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(field.getName(), (Boolean) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        editor.putLong(KEY_ID, 1L);
        editor.commit();
    }

    public synchronized void clear() {
        prefs.edit().clear().commit();
    }

    private static Field[] fields() {
        return UserInfo.class.getFields();
    }
}
