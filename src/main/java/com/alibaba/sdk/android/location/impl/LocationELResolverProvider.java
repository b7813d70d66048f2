/*
 * Resolves expression-language variable names to fields of the device location, fetching the
 * location again on every call. The names latitude, longitude, accuracy and altitude map to the
 * string form of the matching Location getter; an unknown name or a missing location yields null.
 */
package com.alibaba.sdk.android.location.impl;

import android.location.Location;

import com.alibaba.sdk.android.el.ELResolverProvider;
import com.alibaba.sdk.android.location.LocationService;

public class LocationELResolverProvider implements ELResolverProvider {

    public static final ELResolverProvider INSTANCE = new LocationELResolverProvider();

    @Override
    public String getValue(String name) {
        // Each lookup calls getCurrentLocation afresh, so resolving latitude and then longitude
        // queries the providers twice and may read two different fixes.
        LocationService locationService = LocationServiceImpl.INSTANCE;
        Location location = locationService.getCurrentLocation();
        String value = null;
        if (location != null) {
            if ("latitude".equals(name)) {
                value = String.valueOf(location.getLatitude());
            } else if ("longitude".equals(name)) {
                value = String.valueOf(location.getLongitude());
            } else if ("accuracy".equals(name)) {
                value = String.valueOf(location.getAccuracy());
            } else if ("altitude".equals(name)) {
                value = String.valueOf(location.getAltitude());
            }
        }
        return value;
    }
}
