/*
 * Keeps a process-wide list of OnSharedListener callbacks and passes one share result, an error
 * code and message, to each of them. getInstance creates the single manager with double-checked
 * locking on a volatile field. Listeners are added and removed directly, and notifyChange walks a
 * snapshot of the list.
 */
package com.autonavi.share.wxapi;

import java.util.ArrayList;

/**
 * 分享的回调事件封装
 */

public class ShareListenerManager {
	private volatile static ShareListenerManager manager = null;
	private ArrayList<OnSharedListener> listeners = new ArrayList<OnSharedListener>();

	private ShareListenerManager() {
	}

	public static ShareListenerManager getInstance() {
		if (manager == null) {
			synchronized (ShareListenerManager.class) {
				if (manager == null) {
					manager = new ShareListenerManager();
				}
			}
		}
		return manager;
	}

	public void addOnSharedListener(OnSharedListener listener) {
		// Duplicates are allowed; a listener added twice is called twice per notification.
		listeners.add(listener);
	}

	/**
	 * Removes only the first equal entry, so a duplicate needs one call per addition.
	 */
	public void removeOnSharedListener(OnSharedListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void removeAllListener() {
		listeners.clear();
	}

	public void notifyChange(int errCode, String msg) {
		// 遍历副本，回调中可能移除监听
		ArrayList<OnSharedListener> copy = new ArrayList<OnSharedListener>(listeners);
		for (int i = 0; i < copy.size(); i++) {
			OnSharedListener listener = copy.get(i);

			if (listener != null) {
				listener.onComplete(errCode, msg);
			}
		}
	}
}
