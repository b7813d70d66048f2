// Stand-in for the host app's car route result.
package com.autonavi.minimap.datacenter;

import com.autonavi.common.model.POI;

public interface ICarRouteResult {
    POI getFromPOI();

    POI getToPOI();

    /** The stop-over point; null when the route has none. */
    POI getMidPOI();

    /** Route options: "0" none, else codes joined by "|" (2 avoid jams, 4 avoid highways, 8 avoid tolls). */
    String getMethod();
}
