// Stand-in for the host app's point in degrees: x is the longitude, y the latitude.
package com.autonavi.minimap.map;

public class DPoint {
    public double x;
    public double y;

    public DPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
