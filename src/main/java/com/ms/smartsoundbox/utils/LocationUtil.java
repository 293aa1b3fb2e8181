/*
 * Reports whether location can be obtained, by asking the system location manager whether its GPS
 * or network provider is enabled.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

	public static final boolean isLocationAvailable(Context context) {
		LocationManager mlocManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled = mlocManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = mlocManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// True when at least one provider is enabled, even if no fix is available yet.
		return gpsEnabled || networkEnabled;
	}

}
