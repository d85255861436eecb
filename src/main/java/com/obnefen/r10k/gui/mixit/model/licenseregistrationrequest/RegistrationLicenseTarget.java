/*
 * Describes the physical unit a license is registered to, nested as license_target in
 * LicenseRegistrationRequest. It holds product number revision, unit version, family and type, a
 * type field, production year and week, and serial number. Each value is a String, so anything
 * numeric-looking is sent as a JSON string. Only accessors and toString are present, with no
 * validation.
 */
package com.obnefen.r10k.gui.mixit.model.licenseregistrationrequest;

import com.google.gson.annotations.SerializedName;

public class RegistrationLicenseTarget{

    /**
     * Setters just store the value; nothing is trimmed or checked, and null is accepted.
     */
    public void setProductSapNoRev(String productSapNoRev) {
        this.productSapNoRev = productSapNoRev;
    }

    public String getProductSapNoRev() {
        return productSapNoRev;
    }

    public void setUnitVersion(String unitVersion) {
        this.unitVersion = unitVersion;
    }

    public String getUnitVersion() {
        return unitVersion;
    }

    public void setProductYear(String productYear) {
        this.productYear = productYear;
    }

    public String getProductYear() {
        return productYear;
    }

    public void setUnitFamily(String unitFamily) {
        this.unitFamily = unitFamily;
    }

    public String getUnitFamily() {
        return unitFamily;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setProductWeek(String productWeek) {
        this.productWeek = productWeek;
    }

    public String getProductWeek() {
        return productWeek;
    }

    public void setProductSerialNo(String productSerialNo) {
        this.productSerialNo = productSerialNo;
    }

    public String getProductSerialNo() {
        return productSerialNo;
    }
    /**
     * All eight fields are Strings, so a year such as 2020 is serialized as "2020" and not as a
     * number.
     */
    @SerializedName("product_sap_no_rev")
    private String productSapNoRev;

    @SerializedName("unit_version")
    private String unitVersion;

    @SerializedName("product_year")
    private String productYear;

    @SerializedName("unit_family")
    private String unitFamily;

    /**
     * The type key is separate from unit_type, and both are sent when set.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("unit_type")
    private String unitType;

    @SerializedName("product_week")
    private String productWeek;

    @SerializedName("product_serial_no")
    private String productSerialNo;

    /**
     * String concatenation prints unset fields as null, which makes incomplete targets easy to
     * spot in logs.
     */
    @Override
    public String toString(){
        return
                "LicenseTarget{" +
                        "product_sap_no_rev = '" + productSapNoRev + '\'' +
                        ",unit_version = '" + unitVersion + '\'' +
                        ",product_year = '" + productYear + '\'' +
                        ",unit_family = '" + unitFamily + '\'' +
                        ",type = '" + type + '\'' +
                        ",unit_type = '" + unitType + '\'' +
                        ",product_week = '" + productWeek + '\'' +
                        ",product_serial_no = '" + productSerialNo + '\'' +
                        "}";
    }
}
