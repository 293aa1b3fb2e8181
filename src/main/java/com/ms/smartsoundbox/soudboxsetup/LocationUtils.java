/*
 * Lazy singleton that reports whether GPS or network location is turned on, using the
 * application's LocationManager.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the phone has a location provider switched on.
 */
public class LocationUtils {

    private static LocationUtils sInstance;
    private final LocationManager mLocationManager;

    private LocationUtils(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (sInstance == null) sInstance = new LocationUtils(context);
        return sInstance;
    }

    public boolean locationProviderAvailable() {
        // False when the service is unavailable; otherwise true if either provider is enabled.
        return mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
