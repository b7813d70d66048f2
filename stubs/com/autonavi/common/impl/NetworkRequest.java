// Stand-in for the host app's request machinery behind CC.get/CC.post: builds the request from the parameter class, has the server stand-in answer it on a worker thread and calls back on the main looper.
package com.autonavi.common.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.ConfigerHelper;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.server.AosServer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NetworkRequest implements Callback.Cancelable, Runnable {
    /** One worker: requests are answered in the order they are sent. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "network");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String method;
    private final Callback<Object> callback;
    private final ParamEntity param;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private ProgressDialog loading;

    @SuppressWarnings("unchecked")
    private NetworkRequest(String method, Callback<?> callback, ParamEntity param) {
        this.method = method;
        this.callback = (Callback<Object>) callback;
        this.param = param;
    }

    /** Sends the request ("GET" or "POST"); the callback is called on the main looper. */
    public static Callback.Cancelable send(String method, Callback<?> callback, ParamEntity param) {
        NetworkRequest request = new NetworkRequest(method, callback, param);
        request.showLoading();
        WORKER.execute(request);
        return request;
    }

    /** Blocks until the worker has answered every request sent before (tests wait on it, then run the main looper). */
    static void awaitAnswers() throws Exception {
        WORKER.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Override
    public void cancel() {
        cancelled = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        Object result;
        try {
            String body = AosServer.answer(method, url(), params(), CC.Ext.getCookieStore().cookies);
            result = toResult(body);
        } catch (final Throwable e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.error(e, false);
                }
            });
            return;
        }
        final Object value = result;
        deliver(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.callback(value);
                } catch (Throwable e) {
                    callback.error(e, true);
                }
            }
        });
    }

    private void deliver(final Runnable call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (!cancelled) {
                    call.run();
                }
            }
        });
    }

    /** The base URL of the Path's host key (a setting of the host's configuration) plus its url; without a builder url is absolute. */
    private String url() {
        URLBuilder.Path path = null;
        for (Class<?> c = param.getClass(); path == null && c != null; c = c.getSuperclass()) {
            path = c.getAnnotation(URLBuilder.Path.class);
        }
        if (path == null) {
            throw new IllegalArgumentException(param.getClass().getName() + " has no @URLBuilder.Path");
        }
        if (path.builder() == URLBuilder.class) {
            return path.url();
        }
        return ConfigerHelper.getInstance().getKeyValue(path.host()) + path.url();
    }

    /** The param's public instance fields (inherited ones too) that are set. */
    private Map<String, Object> params() throws IllegalAccessException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (Field field : param.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                Object value = field.get(param);
                if (value != null) {
                    params.put(field.getName(), value);
                }
            }
        }
        return params;
    }

    /**
     * A prepare callback gets the bytes. Otherwise the body is JSON: for a callback with
     * error(ServerException) a code other than 1 becomes its @ExceptionType class; else the
     * parser of @ResultProperty (on callback(), else on the Result class) makes the result, or the
     * JSON itself for a JSONObject result, or a Result object whose public fields take the
     * same-named values.
     */
    private Object toResult(String body) throws Exception {
        if (callback instanceof Callback.PrepareCallback) {
            return ((Callback.PrepareCallback<byte[], ?>) callback).prepare(body.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject json = new JSONObject(body);
        Method errorMethod = errorMethod();
        if (errorMethod != null) {
            int code = json.optInt("code", 1);
            if (code != 1) {
                throw serverException(errorMethod, code, json.optString("message"));
            }
        }
        URLBuilder.ResultProperty property = null;
        for (Method m : callbackMethods()) {
            if (property == null) {
                property = m.getAnnotation(URLBuilder.ResultProperty.class);
            }
        }
        Class<?> resultClass = resultClass();
        if (property == null) {
            property = resultClass.getAnnotation(URLBuilder.ResultProperty.class);
        }
        if (property != null) {
            return property.parser().newInstance().parse(json);
        }
        if (resultClass.isAssignableFrom(JSONObject.class)) {
            return json;
        }
        if (resultClass == String.class) {
            return body;
        }
        Object result = resultClass.newInstance();
        for (Field field : resultClass.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName()) && !json.isNull(field.getName())) {
                field.set(result, convert(json.get(field.getName()), field.getType()));
            }
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }

    /** error(ServerException) of the callback, the most derived one first; null when it has none. */
    private Method errorMethod() {
        Method found = null;
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("error", ServerException.class);
                if (m.isAnnotationPresent(ServerException.ExceptionType.class)) {
                    return m;
                }
                if (found == null) {
                    found = m;
                }
            } catch (NoSuchMethodException e) {
                // not declared here
            }
        }
        return found;
    }

    private static ServerException serverException(Method errorMethod, int code, String message) throws Exception {
        ServerException.ExceptionType type = errorMethod.getAnnotation(ServerException.ExceptionType.class);
        Class<? extends ServerException> exceptionClass = type == null ? ServerException.class : type.value();
        return exceptionClass.getConstructor(int.class, String.class).newInstance(code, message);
    }

    /** The one-argument callback() methods of the callback, the most derived class first. */
    private List<Method> callbackMethods() {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("callback") && m.getParameterTypes().length == 1) {
                    methods.add(m);
                }
            }
        }
        return methods;
    }

    /** T of Callback<T> as the callback's class binds it; Object when it is not bound. */
    private Class<?> resultClass() {
        Type type = callbackArgument(callback.getClass(), Collections.<TypeVariable<?>, Type>emptyMap());
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type callbackArgument(Type type, Map<TypeVariable<?>, Type> bound) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> vars = new HashMap<TypeVariable<?>, Type>();
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length; i++) {
                Type arg = args[i];
                vars.put(params[i], bound.containsKey(arg) ? bound.get(arg) : arg);
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        if (raw == Callback.class) {
            return vars.get(Callback.class.getTypeParameters()[0]);
        }
        List<Type> supertypes = new ArrayList<Type>(Arrays.asList(raw.getGenericInterfaces()));
        if (raw.getGenericSuperclass() != null) {
            supertypes.add(0, raw.getGenericSuperclass());
        }
        for (Type supertype : supertypes) {
            Type found = callbackArgument(supertype, vars);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A progress dialog while the request runs, for a callback() with @Callback.Loading or a LoadingCallBack with a message. */
    private void showLoading() {
        String message = null;
        if (callback instanceof Callback.LoadingCallBack) {
            message = ((Callback.LoadingCallBack) callback).getLoadingMessage();
        }
        if (TextUtils.isEmpty(message)) {
            for (Method m : callbackMethods()) {
                Callback.Loading annotation = m.getAnnotation(Callback.Loading.class);
                if (annotation != null && message == null) {
                    message = loadingText(annotation.id());
                }
            }
        }
        Activity activity = CC.getTopActivity();
        if (TextUtils.isEmpty(message) || activity == null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        loading = new ProgressDialog(activity);
        loading.setMessage(message);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
        loading.show();
    }

    private static String loadingText(int id) {
        if (id != 0) {
            try {
                return CC.getApplication().getString(id);
            } catch (RuntimeException e) {
                // not a string of the app's resources: the generic text
            }
        }
        return "请稍候…";
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
