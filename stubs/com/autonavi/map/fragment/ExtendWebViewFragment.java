// Stand-in for the host app's web page: shows the bundle's "url" in a WebView.
package com.autonavi.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.autonavi.map.fragmentcontainer.NodeFragment;

public class ExtendWebViewFragment extends NodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.loadUrl(getNodeFragmentArguments().getString("url"));
        return webView;
    }
}
