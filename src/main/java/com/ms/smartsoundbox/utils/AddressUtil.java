/*
 * Reverse-geocodes one coordinate pair into country, province, city and district names with the
 * platform Geocoder. The constructor runs the lookup once, and any getter whose field is still
 * null or empty runs it again. Each lookup asks for a single result and refills every field from
 * it.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AddressUtil {
    private Context context;
    double lat;
    public static final String TAG = "AddressUtil";
    private String country, province, city, district, address;
    private double lnt;


    /**
     * Longitude comes before latitude here, the reverse of getFromLocation. The constructor blocks
     * while the first lookup runs, and that lookup may use the network.
     */
    public AddressUtil(Context context, double lnt, double lat) {
        this.context = context;
        this.lat = lat;
        this.lnt = lnt;
        getAddress();
    }

    private void getAddress() {
        Geocoder geocoder = new Geocoder(context);
        try {
            // An IOException is only logged, and the fields keep their old values. A latitude
            // outside -90..90 or a longitude outside -180..180 makes getFromLocation throw
            // IllegalArgumentException, which is not caught here.
            List<Address> addressList = geocoder.getFromLocation(lat, lnt, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                country = address.getCountryName();
                province = address.getAdminArea();
                city = address.getLocality();
                district = address.getSubLocality();
                this.address = address.getFeatureName();

                Logger.d(TAG, "country" + country);
                Logger.d(TAG, "province" + province);
                Logger.d(TAG, "city" + city);
                Logger.d(TAG, "district" + district);
                Logger.d(TAG, "address" + this.address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCountry() {
        if (country == null || country.isEmpty()) {
            // A repeated lookup overwrites all five fields, not only country.
            getAddress();
        }
        return country;
    }

    public String getProvince() {
        if (province == null || province.isEmpty()) {
            getAddress();
        }
        return province;
    }

    public String getCity() {
        if (city == null || city.isEmpty()) {
            getAddress();
        }
        return city;
    }

    public String getDistrict() {
        if (district == null || district.isEmpty()) {
            getAddress();
        }
        return district;
    }
}
