// Stand-in for the host app's walking route result.
package com.autonavi.minimap.datacenter;

import com.autonavi.common.model.POI;

public interface IFootRouteResult {
    POI getFromPOI();

    POI getToPOI();

    String getMethod();
}
