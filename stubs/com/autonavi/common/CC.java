// Stand-in for the host app's central access point (CC): pages and tasks, the account, the app.
package com.autonavi.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.autonavi.common.share.ShareController;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.core.ctx.Plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public final class CC {

    /** Set by the host to hear of log-ins; none by default. */
    public static LoginListener loginListenerState;

    public static final SyncManager syncManager = new SyncManager();

    /** The host's network state; tests switch it off. */
    public static boolean internetConnected = true;

    /** Set when the host activity starts. */
    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public static Activity getTopActivity() {
        return HostActivity.getTopActivity();
    }

    public static NodeFragment getLastFragment() {
        return HostActivity.get().getLastFragment();
    }

    public static boolean isInternetConnected() {
        return internetConnected;
    }

    public static Account getAccount() {
        return Ext.getAccountProvider().getAccount();
    }

    public static void startFragment(Class<? extends NodeFragment> page) {
        startFragment(page, null);
    }

    public static void startFragment(Class<? extends NodeFragment> page, NodeFragmentBundle args) {
        HostActivity.get().startPage(null, page, args, -1, null);
    }

    public static void startAlertDialogFragment(NodeAlertDialogFragment.Builder builder) {
        HostActivity.get().startAlertDialog(builder);
    }

    public static <T> void startTask(Class<?> page, Callback<T> callback) {
        startTask(page, null, callback);
    }

    public static <T> void startTask(Class<?> page, NodeFragmentBundle args, Callback<T> callback) {
        HostActivity.get().startTask(page, args, null, callback);
    }

    /** Starts what the manifest maps the intent's action to (an activity or a page). */
    public static <T> void startTask(Intent intent, Callback<T> callback) {
        HostActivity.get().startTask(null, null, intent, callback);
    }

    public static void completeTask(Object result) {
        HostActivity.get().completeTask(result);
    }

    /** Opens the page or activity that the manifest maps the intent to. */
    public static void open(Intent intent) {
        HostActivity.get().open(intent);
    }

    /** The stand-in host offers one service: opening its search and web pages. */
    public static Object getService(Class<?> service) {
        return service == com.autonavi.minimap.search.inter.IOpenSearchFragment.class
                ? new com.autonavi.minimap.search.inter.OpenSearchService() : null;
    }

    public static void bind(ImageView view, String url, Object drawableFactory, int defaultRes) {
        bind(view, url, drawableFactory, defaultRes, null);
    }

    /**
     * Shows a local image file; anything else (no network images here) shows the default
     * resource and reports an error. The factory (rounding) is not applied.
     */
    public static void bind(ImageView view, String url, Object drawableFactory, int defaultRes,
            Callback<Drawable> callback) {
        Drawable drawable = null;
        if (url != null && new File(url).isFile()) {
            drawable = new BitmapDrawable(view.getResources(), BitmapFactory.decodeFile(url));
        }
        if (drawable != null) {
            view.setImageDrawable(drawable);
            if (callback != null) {
                callback.callback(drawable);
            }
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (callback != null) {
            callback.error(new FileNotFoundException(url), false);
        }
    }

    /** The host's sync of saved items; there is nothing to sync here. */
    public static class SyncManager {
        public void loginUser(String uid) {
        }

        public void loginGuest() {
        }
    }

    /** Holds what the plug-in registers with the host. */
    public static class Ext {
        private static final AccountProviderProxy accountProvider = new AccountProviderProxy();
        private static ShareController shareController;
        private static final CookieStore cookieStore = new CookieStore();

        public static Account.Provider getAccountProvider() {
            return accountProvider;
        }

        public static void setShareController(ShareController controller) {
            shareController = controller;
        }

        public static ShareController getShareController() {
            return shareController;
        }

        public static CookieStore getCookieStore() {
            return cookieStore;
        }

        public static Plugin getPlugin(Object pluginObject) {
            return Plugin.getPlugin(pluginObject);
        }
    }

    /** Keeps the real provider that the plug-in registers. */
    static class AccountProviderProxy implements Account.Provider {
        private Account.Provider realProvider;

        @Override
        public Account getAccount() {
            return realProvider == null ? null : realProvider.getAccount();
        }

        @Override
        public void setRealProvider(Account.Provider realProvider) {
            this.realProvider = realProvider;
        }
    }

    /** The host's cookies by name. */
    public static class CookieStore {
        public final Map<String, String> cookies = new HashMap<String, String>();

        public void removeCookie(String name) {
            cookies.remove(name);
        }
    }

    // network members (added by the data helper) follow

    /** Sends the param's request as GET (see com.autonavi.common.impl.NetworkRequest). */
    public static <T> Callback.Cancelable get(Callback<T> callback,
            com.autonavi.sdk.http.app.builder.ParamEntity param) {
        return com.autonavi.common.impl.NetworkRequest.send("GET", callback, param);
    }

    /** Sends the param's request as POST (see com.autonavi.common.impl.NetworkRequest). */
    public static <T> Callback.Cancelable post(Callback<T> callback,
            com.autonavi.sdk.http.app.builder.ParamEntity param) {
        return com.autonavi.common.impl.NetworkRequest.send("POST", callback, param);
    }

    /** The storage interface backed by SharedPreferences (see com.autonavi.common.impl.KeyValueStorageProxy). */
    public static <T> T getKeyValueStorage(Class<T> type) {
        return com.autonavi.common.impl.KeyValueStorageProxy.create(type);
    }
}
