// Stand-in for the host app's key-value storage behind CC.getKeyValueStorage: a proxy of the storage interface over the SharedPreferences named by its @StorageKey.
package com.autonavi.common.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.common.CC;
import com.autonavi.common.KeyValueStorage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A getter getX()/isX() reads and a setter setX(v) writes the property's key: the @OldKey of its
 * getter (else of its setter), else the property name with a lower-case first letter. Nothing
 * stored reads as the @DefaultValue (JSON) of the getter (else of the setter), else null, 0 or
 * false. Setters return the storage for chaining; reset() removes every value.
 */
public class KeyValueStorageProxy implements InvocationHandler {
    private final Class<?> type;
    private final SharedPreferences prefs;

    private KeyValueStorageProxy(Class<?> type, SharedPreferences prefs) {
        this.type = type;
        this.prefs = prefs;
    }

    public static <T> T create(Class<T> type) {
        KeyValueStorage.StorageKey storageKey = type.getAnnotation(KeyValueStorage.StorageKey.class);
        String name = storageKey != null ? storageKey.name() : type.getName();
        SharedPreferences prefs = CC.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new KeyValueStorageProxy(type, prefs)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int argCount = args == null ? 0 : args.length;
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            return type.getName() + prefs.getAll();
        }
        if (name.equals("reset") && argCount == 0) {
            prefs.edit().clear().commit();
            return null;
        }
        if (name.startsWith("set") && argCount == 1) {
            write(key(name.substring(3)), args[0]);
            return method.getReturnType().isInstance(proxy) ? proxy : null;
        }
        if (argCount == 0 && (name.startsWith("get") || name.startsWith("is"))) {
            String property = name.substring(name.startsWith("get") ? 3 : 2);
            return read(key(property), method.getReturnType(), defaultValue(property));
        }
        throw new UnsupportedOperationException(method.toString());
    }

    private String key(String property) {
        Method getter = getter(property);
        KeyValueStorage.OldKey oldKey = getter == null ? null : getter.getAnnotation(KeyValueStorage.OldKey.class);
        Method setter = setter(property);
        if (oldKey == null && setter != null) {
            oldKey = setter.getAnnotation(KeyValueStorage.OldKey.class);
        }
        if (oldKey != null) {
            return oldKey.value();
        }
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    private String defaultValue(String property) {
        Method getter = getter(property);
        KeyValueStorage.DefaultValue value = getter == null ? null : getter.getAnnotation(KeyValueStorage.DefaultValue.class);
        Method setter = setter(property);
        if (value == null && setter != null) {
            value = setter.getAnnotation(KeyValueStorage.DefaultValue.class);
        }
        return value == null ? null : value.jsonValue();
    }

    private Method getter(String property) {
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length == 0
                    && (m.getName().equals("get" + property) || m.getName().equals("is" + property))) {
                return m;
            }
        }
        return null;
    }

    private Method setter(String property) {
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length == 1 && m.getName().equals("set" + property)) {
                return m;
            }
        }
        return null;
    }

    private void write(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    private Object read(String key, Class<?> type, String defaultJson) throws JSONException {
        Object value = prefs.getAll().get(key);
        if (value == null && defaultJson != null) {
            value = new JSONTokener(defaultJson).nextValue();
            if (value == JSONObject.NULL) {
                value = null;
            }
        }
        if (value == null) {
            if (type == boolean.class) {
                return false;
            }
            return type.isPrimitive() ? convert(0, type) : null;
        }
        return convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        return value;
    }
}
