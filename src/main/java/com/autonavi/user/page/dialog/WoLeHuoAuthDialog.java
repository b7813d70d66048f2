/*
 * Hosts an authorization web page in a full-screen WebView and takes a session id from a redirect
 * URL. onCreate builds the content layout, a progress spinner and the WebView, which loads the
 * fixed authorization address. AuthWebViewClient then checks every page start: error URLs close
 * the dialog, and a URL carrying a jsessionid parameter stops loading, closes and hands the value
 * to the listener. Ordinary pages show the spinner, and the isDisMiss flag, shared by the page and
 * title callbacks, decides when it hides. Back steps through web history before closing.
 */
package com.autonavi.user.page.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.app.PluginDialog;

/**
 * 沃leHuo授权对话框
 */
public class WoLeHuoAuthDialog extends PluginDialog {

    /**
     * Starting page of the flow; it ends when a page start sees a URL carrying the jsessionid
     * parameter.
     */
    private static final String AUTH_URL = "https://wap.17wo.cn/ThirdLogin.action?backurl=https://auth.example/woplus/callback&c=anav&type=web";
    private static final String TOAST = "网络连接错误，请稍后再试";
    private static int theme = android.R.style.Theme_Translucent_NoTitleBar;
    static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    private final String mUrl;
    private ProgressDlg mSpinner;
    private WebView mWebView;
    private RelativeLayout mContent;
    private final WoLeHuoAuthorizeListener mListener;
    private String currentUrl = "";
    private RelativeLayout webViewContainer;
    private final Handler handler = new Handler();
    private final Context mContext;
    
    public WoLeHuoAuthDialog(Activity context, WoLeHuoAuthorizeListener listener) {
        super(context, theme);
        // 获取传递的数据
        this.mListener = listener;
        mContext = context;
        this.mUrl = AUTH_URL;
    }
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this runs ahead of
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mContent = new RelativeLayout(getContext());
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        initView();
    }

    private void initView() {
        mSpinner = new ProgressDlg(getOwnerActivity());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // While the spinner is showing it receives key events; back runs the same
        // step-back-or-close as onBack, and every key is consumed by returning true.
        mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    WoLeHuoAuthDialog.this.onBack();
                }

                return true;
            }
        });
        setUpWebView();
    }

   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the current load, then goes back one page if the WebView has history, or else
        // closes; it is consumed only when the WebView exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSpinner.dismiss();
            if (mWebView != null) {
                mWebView.stopLoading();
                if (!mWebView.canGoBack()) {
                    dismiss();
                } else {
                    mWebView.goBack();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        mSpinner.dismiss();
        if (mWebView != null) {
            mWebView.stopLoading();
            if (!mWebView.canGoBack()) {
                dismiss();
            } else {
                mWebView.goBack();
            }
        }
    }

    // 设置webview
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        webViewContainer = new RelativeLayout(getContext());
        mWebView = new WebView(getContext());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

                // Same test as onPageFinished: a showing spinner is hidden when isDisMiss is true,
                // otherwise the flag is reset to true, so a false flag skips exactly one hide.
                if (mSpinner!=null&&mSpinner.isShowing()&&isDisMiss) {
                    mSpinner.dismiss();
                } else {
                    isDisMiss = true;
                }

            }

        });
        // Loading starts here, before the WebView is attached to the layout below.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);

        mContent.setBackgroundColor(0);
        webViewContainer.addView(mWebView, webViewParams);
        webViewContainer.setGravity(Gravity.CENTER);
        mContent.addView(webViewContainer, containerParams);

    }

    /**
     * Set false when a session id is captured so the next title or finish callback leaves the
     * spinner alone and only resets the flag.
     */
    private boolean isDisMiss = true;

    
    private class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error shows the toast and closes the dialog without calling the listener.
            ToastHelper.showLongToast(TOAST);
            WoLeHuoAuthDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            // 用户取消授权为了防止进入错误页面, 这里先做判断
            if (url.contains("error")) {
                mWebView.stopLoading();
                dismiss();
            } else if (url.indexOf("&jsessionid=") > 0) {
                // Example: for "...&jsessionid=ABC123&state=signinformbackurl", start points just
                // past the marker and end at the state marker, giving "ABC123"; without the state
                // marker the id runs to the end of the URL.
                int start = url.indexOf("&jsessionid=")
                        + "&jsessionid=".length();
                int end = -1;
                if (url.indexOf("&state=signinformbackurl")>0) {
                    end = url.indexOf("&state=signinformbackurl");
                }
                String sessionId = "";
                if(end==-1){
                    sessionId = url.substring(start);
                }else{
                    sessionId = url.substring(start,end);
                }
                // Loading, spinner and dialog are all shut down before the listener gets the
                // session id.
                isDisMiss = false;
                mWebView.stopLoading();
                mSpinner.dismiss();
                WoLeHuoAuthDialog.this.dismiss();
                if (null!=mListener) {
                    mListener.onFinish(sessionId);
                }
            }else{                
                // Any other page shows the spinner until its title or finish callback hides it.
                super.onPageStarted(view, url, favicon);
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mSpinner!=null&&mSpinner.isShowing()&&isDisMiss) {
                mSpinner.dismiss();
            } else {
                isDisMiss = true;
            }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
        		SslError error) {
        	// 证书错误时不继续加载
        	handler.cancel();
        }
    }
  
    /**
     * Called with the jsessionid value extracted in onPageStarted.
     */
    public interface WoLeHuoAuthorizeListener {
        void onFinish(String accessToken);
    }
}
