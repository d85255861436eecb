/*
 * Turns a device location into a postal address in the background and reports it to a
 * caller-supplied ResultReceiver. onHandleIntent reads the location and receiver from the intent,
 * asks the Geocoder for up to five candidate addresses, and merges them field by field. It then
 * sends either code 0 with the merged fields or code 1 with empty strings through
 * deliverResultToReceiver. The helper relies on mReceiver, which onHandleIntent sets from each
 * intent before any delivery.
 */
package com.obnefen.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.BackgroundServiceLimitsUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    public static final String TAG = FetchAddressIntentService.class.getCanonicalName();
    public static final String POSTALCODE = "POSTALCODE";
    public static final String CITY = "CITY";
    public static final String STREET = "STREET";
    public static final String COUNTRY = "COUNTRY";

	/**
	 * Replaced from every handled intent; deliverResultToReceiver needs it set, so it must not be
	 * called before onHandleIntent reads the extra.
	 */
	protected ResultReceiver mReceiver;

	/**
	 * Puts the four strings under the public keys and sends them with the code; null fields are
	 * stored as null rather than skipped.
	 */
	private void deliverResultToReceiver(int resultCode, String street, String city,
                                         String postalCode, String country){
		Log.d(TAG,  "deliverResultToReceiver: " + resultCode + ", " + street + ", " + city + ", "+ postalCode + ", "+ country);
    	Bundle bundle = new Bundle();
    	bundle.putString(STREET, street);
    	bundle.putString(CITY, city);
    	bundle.putString(POSTALCODE, postalCode);
        bundle.putString(COUNTRY, country);
    	mReceiver.send(resultCode, bundle);
    }
    
    public FetchAddressIntentService() {
        super("fetch_address");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");
        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");
        // Stays null when the Geocoder throws, so the check below handles a lookup failure the
        // same way as an empty result.
        List<Address> addresses = null;

        Log.d(TAG,  "onHandleIntent: location=" + location);
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        try{
            addresses = geocoder.getFromLocation(latitude, longitude, 5);
        } catch(IOException e){
            Log.e(TAG, "location service not available", e);
        } catch(IllegalArgumentException e){
            Log.e(TAG, "invalid_lat_long_used. Latitude = " + location.getLatitude() + ", Longitude = " + 
                    location.getLongitude(), e);
        }
        
        // Either case yields code 1 with four empty strings, so receivers never see null fields on
        // failure.
        if (addresses == null || addresses.size()  == 0) {
            Log.e(TAG,  "no address found");
            deliverResultToReceiver(1, "", "", "", "");
        } else {
        	Log.d(TAG,  "onHandleIntent: got " + addresses.size() + " addresses");
            String postalCode = null;
            String city = null;
            String street = null;
            String country = null;
            String countryCode = null;
            Iterator<Address> it = addresses.iterator();
            Address adr = null;
            // Each field keeps the first non-null value in list order, so candidates can mix: if
            // the first address has no locality and the second has "X", city becomes "X" while
            // other fields may come from the first.
            while (it.hasNext()) {
            	adr = it.next();
            	Log.d(TAG,  "onHandleIntent: " + adr);
            	if (city == null) 
            		city = adr.getLocality();
            	if (postalCode == null) 
            		postalCode = adr.getPostalCode();
            	if (street == null) {
            	  street = adr.getThoroughfare();
                  // The number is appended only to a street taken from the same address, e.g.
                  // "Main St" and "12" give "Main St 12"; a number with no street is dropped.
                  if (street != null && adr.getSubThoroughfare() != null) {
	            	  street += " " + adr.getSubThoroughfare();
	              }
                }
                if (country == null)
                	country = adr.getCountryName();
                if (countryCode == null)
                	countryCode = adr.getCountryCode();
            }
            
            Log.i(TAG, "address found");
            // The COUNTRY key carries the country code, not the name; any field that no candidate
            // supplied is still null here.
            deliverResultToReceiver(0, street, city, postalCode, countryCode);
        }
        // Runs after delivery on both the found and not-found paths.
        BackgroundServiceLimitsUtils.getNotification(this, getResources().getString(R.string.foreground_notification_title),
                getResources().getString(R.string.foreground_notification_text_fetchaddressintentservice));

    }
}
