// Stand-in for the host app's location modes of a page.
package com.autonavi.map.core;

public interface LocationMode {
    /** A page that needs no location. */
    interface LocationNone {
    }
}
