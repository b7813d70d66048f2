/*
 * Serves locations from whichever low-power Android location provider is currently enabled.
 * requestSingleLocationUpdate registers a listener that stores the first fix in lastKnownLocation
 * and then unregisters itself, but it returns the fix cached before the request, so a requested
 * fix usually shows up on a later call. getLastKnownLocation prefers the system's cached fix and
 * falls back to that field. The constructor issues one request so that a fix may already be cached
 * before the first query.
 */
package com.alibaba.sdk.android.location.impl;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.system.SystemContext;
import com.alibaba.sdk.android.trace.AliSDKLogger;

public class NativeLocationServiceProviderImpl implements LocationServiceProvider {

    private static final String TAG = NativeLocationServiceProviderImpl.class.getSimpleName();

    /**
     * Written from the listener callback on the executor's default looper and read by callers; it
     * holds the newest fix this instance received.
     */
    private Location lastKnownLocation;
    /** The listener still waiting for its fix; the next request replaces it. */
    private LocationListener pendingLocationListener;
    /**
     * With a 500 ms minimum time and a 0 metre minimum distance, the first fix delivered triggers
     * the callback, after which the listener removes itself.
     */
    private long minLocationUpdateTime = 500; // 500ms
    private float minLocationUpdateDistance = 0; // 0 metres

    public NativeLocationServiceProviderImpl() {

        // A throw here, for example a SecurityException when location permission is missing, is
        // only logged so that construction still succeeds.
        try {
            requestSingleLocationUpdate();
        } catch (Throwable t) {
            AliSDKLogger.e(TAG, "Fail to request single location update, the error message is " + t.getMessage());
        }

    }

    @Override
    public Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) SystemContext.appContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers; the result is null when none
        // matches, and the else branch is then skipped.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location bestLocation = null;
        if (bestProvider == null) {
            AliSDKLogger.e(TAG, "Unable to find the best provider, requestSingleLocationUpdate failed");
        } else {
            bestLocation = locationManager.getLastKnownLocation(bestProvider);
            if (bestLocation == null) {
                bestLocation = lastKnownLocation;
            }
        }
        return bestLocation;
    }

    @Override
    public Location requestSingleLocationUpdate() {

        final LocationManager locationManager = (LocationManager) SystemContext.appContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location bestLocation = null;
        if (bestProvider == null) {
            AliSDKLogger.e(TAG, "Unable to find the best provider, requestSingleLocationUpdate failed");
        } else {
            LocationListener oneTimeLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastKnownLocation = location;
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // Removing the previous listener keeps at most one registration per instance;
            // otherwise each unanswered request would stay registered.
            if (pendingLocationListener != null) {
                locationManager.removeUpdates(pendingLocationListener);
            }
            pendingLocationListener = oneTimeLocationListener;
            locationManager.requestLocationUpdates(bestProvider, minLocationUpdateTime, minLocationUpdateDistance, oneTimeLocationListener, SystemContext.executorService.getDefaultLooper());
            // This is the value cached before this request, because the new fix arrives
            // asynchronously; the first call after construction may therefore still return null.
            bestLocation = lastKnownLocation;
        }

        return bestLocation;
    }
}
