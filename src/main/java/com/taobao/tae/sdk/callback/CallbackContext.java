/*
 * Holds static login and trade callbacks plus a weak reference to the current activity, and turns
 * results for the two login request codes into login callback calls. setActivity must run before
 * onActivityResult, which reads activityRef.get() in each handled branch. Unless the Taobao result
 * is neither OK nor canceled, loginCallback and activityRef are cleared on exit, even for
 * unmatched request codes.
 */
package com.taobao.tae.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.taobao.tae.sdk.c.a.a;
import com.taobao.tae.sdk.constant.RequestCode;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.e_2;
import com.taobao.tae.sdk.task.j;
import com.taobao.tae.sdk.util.TaeSdkLog;

import java.lang.ref.WeakReference;

/**
 * 用于传递一些回调信息
 */
public class CallbackContext {
	private static final String TAG = CallbackContext.class.getSimpleName();
	/**
	 * Weak so that holding the activity here does not stop it from being garbage collected.
	 */
	private static WeakReference<Activity> activityRef;
	public static LoginCallback loginCallback;
	public static TradeProcessCallback tradeProcessCallback;

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		boolean clearContext = true;
		try {
			a tracker = com.taobao.tae.sdk.d.a.a.a.a();
			// Without a loginCallback neither branch runs, ret stays false, and the finally block
			// still clears the context.
			if (requestCode == RequestCode.OPEN_H5_LOGIN && loginCallback != null) {
				ret = true;
				// Any result other than ResultCode.SUCCESS.code is reported as USER_CANCEL.
				if (resultCode == ResultCode.SUCCESS.code) {
					tracker.a("h5_login_success", activityRef.get());
					loginCallback.onSuccess(e_2.a().h());
				} else {
					tracker.a("h5_login_failure", activityRef.get());
					loginCallback.onFailure(ResultCode.USER_CANCEL.code,
							ResultCode.USER_CANCEL.message);
				}
			} else if (requestCode == RequestCode.OPEN_TAOBAO && loginCallback != null) {
				ret = true;
				if (resultCode == Activity.RESULT_OK) {
					tracker.a("tb_login_success", activityRef.get());
					// The callback is not called here; it goes with the activity and the "result"
					// extra to j, which is executed.
					new j(activityRef.get(),
							loginCallback).execute(data.getStringExtra("result"));
				}else if(resultCode == Activity.RESULT_CANCELED){
					tracker.a("tb_login_failure", activityRef.get());
					loginCallback.onFailure(ResultCode.USER_CANCEL.code,
							ResultCode.USER_CANCEL.message);
				}else{
					// In this remaining branch clearContext is set false before the return, so the
					// finally block keeps loginCallback and activityRef for a later result.
					if (TaeSdkLog.isLogEnabled())
						TaeSdkLog.d(TAG, "result: " + data.getStringExtra("result"));
					com.taobao.tae.sdk.login.a.a.a();
					com.taobao.tae.sdk.login.a.a.a(activityRef.get());
					// 此分支不清空回调和Activity
					clearContext = false;
					return true;
				}
			}
		} catch (Throwable t) {
			// Any Throwable, including one thrown from a callback, makes the method return false.
			TaeSdkLog.printStackTraceAndMore(t);
			ret = false;
		} finally {
			if (clearContext) {
				loginCallback = null;
				activityRef = null;
			}
		}
		return ret;
	}

	public static void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}
}
