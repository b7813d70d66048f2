// Stand-in for the host app's page type (what a request callback is bound to).
package com.autonavi.common;

public interface Page {
}
