/*
 * Runs an Alipay PayTask by reflection for one order string and turns the returned resultStatus
 * into a result code, which it sets on the activity and logs. A 9000 status returns before either
 * step.
 */
package com.alibaba.sdk.android.login.b;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.alibaba.sdk.android.message.Message;
import com.alibaba.sdk.android.trace.AliSDKLogger;

final class PayTaskRunnable implements Runnable {
	
	final f owner;
	
	final Activity activity;
	
	final String orderInfo;
	
	PayTaskRunnable(f owner,Activity activity,String orderInfo){
		this.owner = owner;
		this.activity = activity;
		this.orderInfo = orderInfo;
	}

	@Override
	public final void run() {
		// 808 is kept when the call or parsing throws or the status has no case below, e.g. 6004
		// or a non-numeric value.
		int code = 808;
		String ret = "";
		try{
			Class<?> clz = Class.forName("com.alipay.sdk.app.PayTask");
			Constructor<?> cons = clz.getDeclaredConstructor(Activity.class);
			Object payobj = cons.newInstance(activity);
			Method m = clz.getMethod("pay",String.class);
			// Braces are stripped before the status is taken from between "resultStatus=" and
			// ";memo"; a null result throws and is caught.
			String result = ((String)m.invoke(payobj, orderInfo)).replace("{", "").replace("}", "");
			ret = f.substringBetween(result,"resultStatus=",";memo");
			if(TextUtils.equals("9000", ret)){
				return;
			}else{
				// map the alipay result status to the sdk result code
				switch(Integer.parseInt(ret)){
					case 4000:
						code = 805;
						break;
					case 6001:
						code = 806;
						break;
					case 6002:
						code = 807;
						break;
					case 8000:
						code = 804;
						break;
					default:
						break;
				}
			}
		}catch(Exception e){
			AliSDKLogger.e(f.TAG, "fail to parse the response code "+ret);
		}
		
		activity.setResult(code);
		AliSDKLogger.log(f.TAG, Message.create(code,ret));
	}
}
