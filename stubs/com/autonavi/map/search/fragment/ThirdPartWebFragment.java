// Stand-in for the host app's page for other sites: shows the bundle's "url" in a WebView.
package com.autonavi.map.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.autonavi.map.fragmentcontainer.NodeFragment;

public class ThirdPartWebFragment extends NodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.loadUrl(getNodeFragmentArguments().getString("url"));
        return webView;
    }
}
