// Stand-in for the host app's factory of round image drawables (given to CC.bind, which shows images unrounded).
package com.autonavi.common.impl;

public class RoundDrawableFactory {
    private final int radius;

    public RoundDrawableFactory(int radius) {
        this.radius = radius;
    }
}
