// Stand-in for the host app's point of interest.
package com.autonavi.common.model;

public interface POI {
    String getId();

    String getName();

    String getAddr();

    GeoPoint getPoint();
}
