/*
 * Turns a Location received in an intent extra into street, city, postcode and country code, and
 * sends them in a Bundle to a ResultReceiver from the same intent. Control goes from onHandleWork
 * to handleWork, which asks Geocoder for up to five addresses. Next, getAddress merges them, with
 * each field taken from the first address that supplies it. Finally deliverResultToReceiver sends
 * result code 0, or 1 when no address was found. The receiver is stored in mReceiver and reused by
 * later work items whose intent has none. Work is started through enqueueWork with a fixed JOB_ID.
 */
package com.obnefen.location

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import android.util.Log

import androidx.core.app.JobIntentService

import java.io.IOException
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * An intent job to fetch address.
 */
class FetchAddressIntentJob : JobIntentService() {

    companion object {
        const val TAG = "FetchAddressIntentJob"
        /**
         * JobIntentService needs one job ID for all work enqueued for this class.
         */
        const val JOB_ID = 200
        const val STREET = "STREET"
        const val CITY = "CITY"
        const val POSTCODE = "POSTALCODE"
        /**
         * This key holds the country code, not the country name.
         */
        const val COUNTRY = "COUNTRY"


        @JvmStatic
        fun enqueueWork(mContext: Context, intent: Intent) {
            JobIntentService.enqueueWork(mContext, FetchAddressIntentJob::class.java, JOB_ID, intent)
        }
    }

    /**
     * The receiver where results are forwarded from this service.
     */
    var mReceiver: ResultReceiver? = null

    /**
     * Returns valueString only when sourceString is blank: ("  ", "Paris") gives "Paris", but
     * ("Lyon", "Paris") gives "Lyon". So the first non-blank value wins.
     */
    fun updateVariable (sourceString : String, valueString : String): String {
        return if (sourceString.trim().isBlank()) {
            valueString
        } else {
            sourceString
        }
    }

    /**
     * City is filled only once, from locality with subAdminArea appended; an address that has
     * subAdminArea but no locality adds nothing.
     */
    fun updateCity (cityString: String, address: Address): String {
        var tCity = cityString
        if (tCity.trim().isBlank() && address.locality != null) {
            tCity = updateVariable(tCity, address.locality)
            if (address.subAdminArea != null) {
                tCity = "$tCity ${address.subAdminArea}"
            }
        }
        return tCity
    }


    /**
     * A street of "Main Street" with subThoroughfare "12" becomes "Main Street 12"; it is set only
     * while still blank.
     */
    fun updateStreet (streetString : String, address: Address): String {
        var tStreet = streetString
        if (tStreet.trim().isBlank() && address.thoroughfare != null) {
            tStreet = updateVariable(tStreet, address.thoroughfare)
            if (address.subThoroughfare != null) {
                tStreet ="${tStreet} ${address.subThoroughfare}"
            }
        }
        return tStreet
    }


    fun updatePostCode (postcodeString : String, address: Address): String {
        var tPostCode = postcodeString
        if (tPostCode.trim().isBlank() && address.postalCode != null) {
            tPostCode = updateVariable(tPostCode, address.postalCode)
        }
        return tPostCode
    }


    /**
     * Combine the geocoder addresses and deliver the result to the receiver
     * @param addresses The addresses from geocoder
     * @param errorMessage The error message that is delivered when no address is found
     */
    fun getAddress(addresses : List<Address>, errorMessage : String) {
        // On no result, code 1 is sent with errorMessage in the street slot and the other fields
        // empty.
        if (addresses.isEmpty()) {
            if (errorMessage.isEmpty()) {
                Log.d(TAG, "no address found")
            }
            deliverResultToReceiver(1, errorMessage, "", "", "")
        } else {
            var city = ""
            var country = ""
            var subStreet = ""
            var postCode = ""
            var countryCode = ""
            // Addresses are visited in Geocoder order, so each field takes the first non-blank
            // value found.
            addresses.forEach {
                city = updateCity(city, it)
                subStreet = updateStreet(subStreet, it)
                postCode = updatePostCode(postCode, it)
                if (it.countryName != null) {
                    country = updateVariable(country, it.countryName)
                }
                if (it.countryCode != null) {
                    countryCode = updateVariable(countryCode, it.countryCode)
                }
            }
            Log.i(TAG, "address found")

            deliverResultToReceiver(
                    0,
                    subStreet,
                    city,
                    postCode,
                    countryCode)
        }
    }

    fun handleWork(intent: Intent?) {
        var errorMessage = ""

        // A null intent returns without sending anything; a null location also sends nothing,
        // though the receiver may already be updated.
        if (intent == null) {
            return
        }

        // The default locale sets the language of the returned names.
        val geocoder = Geocoder(this, Locale.getDefault())

        // Get the location passed to this service through an extra.
        val location = intent.getParcelableExtra<Location>(
                "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA")

        val receiver: ResultReceiver? =
                intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER")
        if (receiver != null) {
            mReceiver = receiver
        }

        var addresses: List<Address> = emptyList()
        if (location != null) {
            try {
                // A null result from Geocoder is treated as an empty list, which leads to result
                // code 1.
                addresses = geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        5) ?: emptyList()
            } catch (ioException: IOException) {
                // Catch network or other I/O problems.
                errorMessage = "location service not available"
                Log.d(TAG, errorMessage)
            } catch (illegalArgumentException: IllegalArgumentException) {
                errorMessage = "invalid_lat_long_used"
                Log.d(TAG, errorMessage)
            }
            getAddress(addresses, errorMessage)
        }

    }

    /**
     * JobIntentService calls this on a background thread, so the blocking Geocoder lookup stays
     * off the main thread.
     */
    override fun onHandleWork(intent: Intent) {
        handleWork(intent)
    }


    /**
     * Sends a resultCode and message to the receiver.
     */
    fun deliverResultToReceiver(resultCode: Int, street: String, city: String, postCode: String, countryCode: String) {

        val bundle = Bundle().apply {
            putString(STREET, street)
            putString(CITY, city)
            putString(POSTCODE, postCode)
            putString(COUNTRY, countryCode)
        }
        mReceiver?.send(resultCode, bundle)
    }
}
