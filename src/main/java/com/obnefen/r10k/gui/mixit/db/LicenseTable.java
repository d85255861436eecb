/*
 * Defines a row of licenseUnLockTable: a non-null card number that serves as the key, plus
 * free-text package details, exposed through plain getters and setters.
 */
package com.obnefen.r10k.gui.mixit.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "licenseUnLockTable")
public class LicenseTable {

    /**
     * As primary key, card_no cannot repeat across rows and must not be null.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "card_no")
    private String cardNo;

    @ColumnInfo(name = "packageDetails")
    private String packageDetails;


    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPackageDetails() {
        return packageDetails;
    }

    public void setPackageDetails(String packageDetails) {
        this.packageDetails = packageDetails;
    }
}
