package com.bririra.mob.block;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Province and city of the device's last known position, or null.
 */
public class AddressUtils {

    public static String[] requestAddress(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last == null) {
                return null;
            }
            List<Address> list = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return new String[]{list.get(0).getAdminArea(), list.get(0).getLocality()};
        } catch (Exception e) {
            return null;
        }
    }
}
