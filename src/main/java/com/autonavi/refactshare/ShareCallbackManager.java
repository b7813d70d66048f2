/*
 * Keeps one shared list of share-finish listeners. Share code adds a callback, and onFinish passes
 * a share type and error code to each non-null listener in the order it was added. The instance is
 * created on first use, using double-checked locking on a volatile field.
 */
package com.autonavi.refactshare;

import com.autonavi.common.refactshare.ShareFinishCallback;

import java.util.ArrayList;

public class ShareCallbackManager {
    private static volatile ShareCallbackManager manager = null;
    private ArrayList<ShareFinishCallback> listeners = new ArrayList();

    private ShareCallbackManager() {
    }

    public static ShareCallbackManager getInstance() {
        if (manager == null) {
            synchronized (ShareCallbackManager.class) {
                if (manager == null) {
                    manager = new ShareCallbackManager();
                }
            }
        }
        return manager;
    }

    public void addShareCallback(ShareFinishCallback listener) {
        // Null and duplicate listeners are ignored, so each callback is notified at most once per
        // onFinish call.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeShareCallback(ShareFinishCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void removeAllCallback() {
        listeners.clear();
    }

    /**
     * Listeners stay registered after being notified; only removeShareCallback or
     * removeAllCallback takes them out.
     */
    public void onFinish(int shareType, int errorCode) {
        for (int i = 0; i < listeners.size(); i++) {
            ShareFinishCallback listener = listeners.get(i);
            if (null != listener) {
                listener.onFinish(shareType, errorCode);
            }
        }
    }

}
