// Stand-in for the Alibaba e-commerce SDK's activity-result hand-off. The stand-in's sign-in
// answers at once and starts no activity, so no result is ever the SDK's: each call answers false.
package com.alibaba.sdk.android.callback;

import android.content.Intent;
import android.webkit.WebView;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
        return false;
    }
}
