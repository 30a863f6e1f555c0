package com.rallerel.fliptvapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last location the GPS provider knows, or null without a fix or permission.
 */
public class AppLocationService {
    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        // A revoked or never granted location permission throws SecurityException, which returns
        // the same null as having no fix.
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
