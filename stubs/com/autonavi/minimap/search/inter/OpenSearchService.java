// Stand-in for the host app's implementation of IOpenSearchFragment: type 16 (send to car) opens the host's
// web page of the car service, which shows the page title and the address it loads.
package com.autonavi.minimap.search.inter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;

public class OpenSearchService implements IOpenSearchFragment {

    @Override
    public void startFragment(NodeFragment from, int type, NodeFragmentBundle bundle) {
        if (type == 16) {
            from.startFragment(WebPage.class, bundle);
        }
    }

    /** The host's web page: its title ("title") over the address it loads ("url"). */
    public static class WebPage extends NodeFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(getNodeFragmentArguments().getString("title"));
            TextView url = new TextView(getContext());
            url.setText(getNodeFragmentArguments().getString("url"));
            page.addView(title);
            page.addView(url);
            return page;
        }
    }
}
