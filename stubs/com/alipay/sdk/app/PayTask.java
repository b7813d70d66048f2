// Stand-in for the Alipay SDK's payment task. No payment is made: every order answers unpaid
// (status 6001, the user did not pay).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
