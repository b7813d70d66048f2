// Stand-in for the host app's service that opens its search and web pages.
package com.autonavi.minimap.search.inter;

import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;

public interface IOpenSearchFragment {

    /** Opens the host page of this type (16: send to car) from the given page. */
    void startFragment(NodeFragment from, int type, NodeFragmentBundle bundle);
}
