/*
 * Holds the four address strings that Gson reads and writes under their SerializedName keys;
 * toString lists them.
 */
package com.obnefen.r10k.gui.mixit.model.licenseregistrationrequest;

import com.google.gson.annotations.SerializedName;

/**
 * The "address" object of a license registration: street, city, zip and country.
 */
public class Address {

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    @SerializedName("zip")
    private String zip;

    @SerializedName("country")
    private String country;

    /**
     * Fields print in JSON key order, and a null field shows as the word null inside the quotes,
     * for example street = 'null'.
     */
    @Override
    public String toString() {
        return
                "Address{" +
                        "street = '" + street + '\'' +
                        ",city = '" + city + '\'' +
                        ",zip = '" + zip + '\'' +
                        ",country = '" + country + '\'' +
                        "}";
    }
}
