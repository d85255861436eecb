/*
 * Describes a licensable product target on the request side as Gson-mapped string fields plus a
 * list of ElementsItem entries. It has no validation, conversion or JSON writer of its own, so
 * serialization depends only on the @SerializedName keys, and toString prints every field
 * including the element list.
 */
package com.obnefen.r10k.gui.mixit.model.onlinelicenserequest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestLicenseTarget {



        /**
         * Gson reads and writes each field by its annotated snake_case name, so renaming a Java
         * field leaves the wire format alone, but changing an annotation changes the key.
         */
        @SerializedName("product_sap_no_rev")
        private String productSapNoRev;

        @SerializedName("unit_version")
        private String unitVersion;

        /**
         * Year and week stay as strings with no range or format check, so whatever the JSON
         * carries is kept as is.
         */
        @SerializedName("product_year")
        private String productYear;

        /**
         * Null when the JSON has no "elements" key, because Gson leaves absent fields at their
         * default; code that iterates it must handle that.
         */
        @SerializedName("elements")
        private List<ElementsItem> elements;

        /**
         * The initial GSC file and its version are separate strings, and nothing here checks that
         * they agree.
         */
        @SerializedName("initial_gsc_file")
        private String initialGscFile;

        @SerializedName("unit_family")
        private String unitFamily;

        @SerializedName("type")
        private String type;

        @SerializedName("unit_type")
        private String unitType;

        @SerializedName("product_week")
        private String productWeek;

        @SerializedName("product_serial_no")
        private String productSerialNo;

        @SerializedName("initial_gsc_file_ver")
        private String initialGscFileVer;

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

    /**
     * Stores the caller's list itself, and getElements returns that same reference, so a change
     * made through either side shows in this object.
     */
    public void setElements(List<ElementsItem> elements) {
        this.elements = elements;
    }

    public List<ElementsItem> getElements() {
        return elements;
    }

    public void setInitialGscFile(String initialGscFile) {
        this.initialGscFile = initialGscFile;
    }

    public String getInitialGscFile() {
        return initialGscFile;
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

    public void setInitialGscFileVer(String initialGscFileVer) {
        this.initialGscFileVer = initialGscFileVer;
    }

    public String getInitialGscFileVer() {
        return initialGscFileVer;
    }

    /**
     * The element list prints through List.toString, which calls ElementsItem.toString for each
     * item; a null list prints as null.
     */
    @Override
    public String toString() {
        return
                "LicenseTarget{" +
                        "product_sap_no_rev = '" + productSapNoRev + '\'' +
                        ",unit_version = '" + unitVersion + '\'' +
                        ",product_year = '" + productYear + '\'' +
                        ",elements = '" + elements + '\'' +
                        ",initial_gsc_file = '" + initialGscFile + '\'' +
                        ",unit_family = '" + unitFamily + '\'' +
                        ",type = '" + type + '\'' +
                        ",unit_type = '" + unitType + '\'' +
                        ",product_week = '" + productWeek + '\'' +
                        ",product_serial_no = '" + productSerialNo + '\'' +
                        ",initial_gsc_file_ver = '" + initialGscFileVer + '\'' +
                        "}";
    }
}
