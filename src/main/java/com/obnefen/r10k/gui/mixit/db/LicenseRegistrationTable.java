/*
 * A Room entity in which each instance is one row. Room reads and writes the private fields
 * through the getters and setters, taking the column names from the ColumnInfo annotations.
 */
package com.obnefen.r10k.gui.mixit.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Maps to license__registration_table: the registration details kept per card number, and the
 * location they were made at.
 */
@Entity(tableName = "license__registration_table")
public class LicenseRegistrationTable {

    /**
     * The card number is the primary key, so there is one row per card, and it must not be null.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "card_no")
    private String cardNo;

    @NonNull
    @ColumnInfo(name = "registrationdetails")
    private String registrationDetails;

    /**
     * Location carries no NonNull, so this column may hold null.
     */
    @ColumnInfo(name = "location")
    private String location;


    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRegistrationDetails() {
        return registrationDetails;
    }

    public void setRegistrationDetails(String registrationDetails) {
        this.registrationDetails = registrationDetails;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
