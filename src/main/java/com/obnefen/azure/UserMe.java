/*
 * Holds a user's name, email and country, set once by the constructor and never changed, since
 * there are no setters. Gson maps the JSON keys in SerializedName onto the fields.
 */
package com.obnefen.azure;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile as the cloud's users/v2/me call returns it.
 */
public class UserMe {

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("country")
    private String mCountry;

    public UserMe(String firstName, String lastName, String email, String country) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mCountry = country;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getCountry() {
        return mCountry;
    }
}
