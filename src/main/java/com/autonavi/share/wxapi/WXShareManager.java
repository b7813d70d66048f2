/*
 * Keeps one process-wide list of share and gift result listeners behind a lazily created
 * singleton. Callers register through getInstance().addOnWxSharedListener, and notifyChange hands
 * a response to every non-null listener registered at that moment.
 */
package com.autonavi.share.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;

/**
 * 微信分享、赠送接口回调类
 */
public class WXShareManager {
	
	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile WXShareManager manager = null;
	private ArrayList<OnWXSharedListener> listeners = new ArrayList<OnWXSharedListener>();
	
	private WXShareManager(){
		
	}
	
	/**获取该类的实例
	 * @return
	 */
	public static WXShareManager getInstance(){
		if(manager == null){
			synchronized (WXShareManager.class) {
				if(manager == null){
					manager = new WXShareManager();
				}
			}
		}
		return manager;
	}
	
	/**添加接口回调监听类
	 * @param listener
	 */
	public void addOnWxSharedListener(OnWXSharedListener listener) {
		listeners.add(listener);
	}

	/**移除接口回调监听类
	 * @param listener
	 */
	public void removeOnWxSharedListener(OnWXSharedListener listener) {
		// The add method does not reject duplicates, and remove drops only the first match, so a
		// listener added twice must be removed twice.
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
	
	/**移除所有接口回调监听类
	 * 
	 */
	public void removeAllListener() {
		listeners.clear();
	}

	/**通知结果
	 * @param resp
	 */
	protected void notifyChange(BaseResp resp) {
		// Iterating over a snapshot lets a listener remove itself inside onComplete without
		// disturbing this loop.
		ArrayList<OnWXSharedListener> copy = new ArrayList<OnWXSharedListener>(listeners);
		for (int i = 0; i < copy.size(); i++) {
			OnWXSharedListener listener = copy.get(i);
			if (listener != null) {
				listener.onComplete(resp);
			}
		}
	}
	
}
