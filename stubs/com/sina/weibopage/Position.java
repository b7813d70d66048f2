// Stand-in for the Weibo page SDK's location of a new post.
package com.sina.weibopage;

public class Position {

    private final float longitude;
    private final float latitude;

    public Position(float longitude, float latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }
}
