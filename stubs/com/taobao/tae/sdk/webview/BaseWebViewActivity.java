// Stand-in for the old TAE (Taobao) SDK's web page activity (type only: the stand-in has no pages).
package com.taobao.tae.sdk.webview;

import android.app.Activity;

public class BaseWebViewActivity extends Activity {
}
