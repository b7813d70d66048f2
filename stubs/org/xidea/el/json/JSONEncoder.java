// Stand-in for the JSON encoder library the plug-in uses (no registry serves it): encodes an object's bean getters to JSON with org.json.
package org.xidea.el.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public class JSONEncoder {

    public static String encode(Object value) {
        Object json = toJson(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(object, String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (Method method : value.getClass().getMethods()) {
            String name = propertyName(method);
            if (name != null) {
                try {
                    put(object, name, toJson(method.invoke(value)));
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot read " + name, e);
                }
            }
        }
        return object;
    }

    /** getX()/isX() of a bean, else null. */
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int start;
        if (name.startsWith("get") && name.length() > 3) {
            start = 3;
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            start = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
