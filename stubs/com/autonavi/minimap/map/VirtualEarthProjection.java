// Stand-in for the host app's map projection: Web Mercator with 256 px tiles.
package com.autonavi.minimap.map;

public class VirtualEarthProjection {

    /** Pixel coordinates at a zoom level to degrees (x longitude, y latitude). */
    public static DPoint PixelsToLatLong(int pixelX, int pixelY, int level) {
        double worldSize = 256.0 * (1L << level);
        double longitude = pixelX / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pixelY / worldSize))));
        return new DPoint(longitude, latitude);
    }
}
