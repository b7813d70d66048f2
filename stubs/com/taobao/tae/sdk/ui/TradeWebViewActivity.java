// Stand-in for the old TAE (Taobao) SDK's trade web page activity (type only).
package com.taobao.tae.sdk.ui;

import com.taobao.tae.sdk.webview.BaseWebViewActivity;

public class TradeWebViewActivity extends BaseWebViewActivity {
}
