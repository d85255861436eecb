package com.soldarel.go;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's platform geocoder (for Robolectric's, which answers only the instance a test holds): it names the
 * places put here (AppDriver.location) that lie within about a kilometre of the position asked for.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        synchronized (PLACES) {
            for (Address place : PLACES) {
                if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
                        && Math.abs(place.getLongitude() - longitude) < 0.01) {
                    found.add(place);
                }
            }
        }
        return found;
    }
}
