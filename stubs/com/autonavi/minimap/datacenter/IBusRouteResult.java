// Stand-in for the host app's bus route result.
package com.autonavi.minimap.datacenter;

import com.autonavi.common.model.POI;

public interface IBusRouteResult {
    POI getFromPOI();

    POI getToPOI();

    /** Route preference: "0" fastest, "2" fewest changes, "3" least walking, "5" no subway. */
    String getMethod();
}
