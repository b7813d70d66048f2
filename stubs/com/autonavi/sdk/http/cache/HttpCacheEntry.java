// Stand-in for the host app's HTTP cache entry (passed to cache callbacks; the stand-in host caches nothing).
package com.autonavi.sdk.http.cache;

public class HttpCacheEntry {
}
