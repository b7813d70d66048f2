// Stand-in for the host app's map point: pixel coordinates at zoom level 20 (Web Mercator, 256 px tiles).
package com.autonavi.common.model;

public class GeoPoint {
    private static final double WORLD_SIZE = 256.0 * (1 << 20);

    public int x;
    public int y;

    public GeoPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public double getLongitude() {
        return x / WORLD_SIZE * 360.0 - 180.0;
    }

    public double getLatitude() {
        double n = Math.PI * (1 - 2 * y / WORLD_SIZE);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
