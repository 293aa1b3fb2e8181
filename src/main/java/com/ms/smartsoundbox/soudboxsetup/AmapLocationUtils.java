/*
 * Fetches a single location fix and passes it to SmartBoxApplication.setLocation. startLocation
 * tries GPS, then the network provider, and acts on the first one that is enabled: a cached fix is
 * delivered at once through onLocationChanged, otherwise one update is requested on the main
 * looper and arrives through the same method. The instance is a lazy singleton over the
 * application's LocationManager.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.utils.Logger;

/**
 * Gets one location fix from the enabled providers and hands it to
 * SmartBoxApplication.setLocation, which stores it for pairing.
 */
public class AmapLocationUtils implements LocationListener {

    private static final String TAG = "AmapLocationUtils";
    private static AmapLocationUtils sInstance;
    private final LocationManager mLocationManager;

    private AmapLocationUtils(Context context) {
        // Application context, so the singleton keeps no Activity alive.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AmapLocationUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new AmapLocationUtils(context);
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!mLocationManager.isProviderEnabled(provider)) continue;
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                    return;
                }
                // The method returns after the first enabled provider whether or not a fix comes,
                // so with GPS on the network provider is never asked; with neither enabled nothing
                // happens.
                mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException e) {
            // A missing location permission only logs; no location is stored.
            Logger.e(TAG, "no location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.d(TAG, "location: " + location.getLatitude() + "," + location.getLongitude());
        SmartBoxApplication.getInstance().setLocation(location);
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
}
