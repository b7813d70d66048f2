// Stand-in for the host app's plug-in manager: delivers messages to a plug-in's Controller. Under
// Robolectric the plug-in is part of the app, so its package and context are the app's.
package com.autonavi.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.autonavi.common.CC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    /** Each plug-in's Controller, made when the plug-in gets its first message. */
    private static final Map<String, Object> controllers = new HashMap<String, Object>();

    public static Application getApplication() {
        return CC.getApplication();
    }

    public static String getPackageName(Object pluginObject) {
        return getApplication().getPackageName();
    }

    public static Context contextForAlertDialog(Activity activity, Object fragment) {
        return activity;
    }

    /**
     * Calls the method named by the message on the plug-in's Controller: (PluginMsg, MsgCallback),
     * or (PluginMsg) whose returned map (null if none) goes to the callback.
     */
    @SuppressWarnings("unchecked")
    public static void sendMsg(PluginMsg msg, MsgCallback callback) {
        try {
            Object controller = controllers.get(msg.pluginId);
            if (controller == null) {
                controller = Class.forName(msg.pluginId + ".Controller").getConstructor().newInstance();
                controllers.put(msg.pluginId, controller);
            }
            Method method;
            try {
                method = controller.getClass().getMethod(msg.method, PluginMsg.class, MsgCallback.class);
                method.invoke(controller, msg, callback);
                return;
            } catch (NoSuchMethodException e) {
                method = controller.getClass().getMethod(msg.method, PluginMsg.class);
            }
            Object result = method.invoke(controller, msg);
            if (callback != null) {
                callback.callback(result instanceof Map ? (Map<String, Object>) result : null);
            }
        } catch (InvocationTargetException e) {
            fail(callback, e.getCause());
        } catch (ReflectiveOperationException e) {
            fail(callback, e);
        }
    }

    private static void fail(MsgCallback callback, Throwable ex) {
        if (callback == null) {
            throw new IllegalStateException(ex);
        }
        callback.error(ex, false);
    }
}
