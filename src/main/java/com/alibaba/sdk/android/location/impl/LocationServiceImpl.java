/*
 * Returns the device location by asking the service registry first for a provider tagged amap and
 * then for one tagged native. For each provider it tries a single fresh update and falls back to
 * that provider's last known location. Any exception from a provider is swallowed so that the next
 * source can be tried. Null is returned when neither provider is registered or both yield nothing.
 */
package com.alibaba.sdk.android.location.impl;

import android.location.Location;

import com.alibaba.sdk.android.location.LocationService;
import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.system.SystemContext;

import java.util.Collections;
import java.util.Map;

public class LocationServiceImpl implements LocationService {

    public static final LocationService INSTANCE = new LocationServiceImpl();

    /**
     * These filters pick registered providers by their location_provider property; singletonMap
     * makes each one a fixed, one-entry map.
     */
    private static final Map<String, String> AMAP_LOCATION_SERVICE_PROVIDER_FILTER = Collections.singletonMap("location_provider", "amap");
    private static final Map<String, String> NATIVE_LOCATION_SERVICE_PROVIDER_FILTER = Collections.singletonMap("location_provider", "native");

    @Override
    public Location getCurrentLocation() {

        Location location = null;
        LocationServiceProvider amapLocationServiceProvider = SystemContext.appContext.getService(LocationServiceProvider.class, AMAP_LOCATION_SERVICE_PROVIDER_FILTER);
        if (amapLocationServiceProvider != null) {

            try {

                location = amapLocationServiceProvider.requestSingleLocationUpdate();
                if (location == null) {
                    location = amapLocationServiceProvider.getLastKnownLocation();
                }

            } catch (Exception e) {
                // ignored, the native provider is tried next
            }

        }

        // The native provider is consulted only when amap is not registered, threw, or returned
        // null from both of its calls.
        if (location == null) {

            LocationServiceProvider nativeLocationServiceProvider = SystemContext.appContext.getService(LocationServiceProvider.class, NATIVE_LOCATION_SERVICE_PROVIDER_FILTER);
            if (nativeLocationServiceProvider != null) {

                try {

                    location = nativeLocationServiceProvider.requestSingleLocationUpdate();
                    if (location == null) {
                        location = nativeLocationServiceProvider.getLastKnownLocation();
                    }

                } catch (Exception e) {
                    // ignored, no location is returned
                }

            }

        }

        return location;
    }
}
