/*
 * Gson data model for the "configuration" object of a recipe request: each field maps one
 * snake_case JSON key to a String, plus a list of Element entries. GetRecipeRequest nests it, so
 * serializing that request writes these keys under "configuration". The class has no logic:
 * getters and setters read and replace fields, and no value is checked or converted.
 */
package com.obnefen.r10k.firmware.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigurationModel {


    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("unit_family")
    @Expose
    private String unitFamily;
    @SerializedName("unit_type")
    @Expose
    private String unitType;
    @SerializedName("unit_version")
    @Expose
    private String unitVersion;
    @SerializedName("product_sap_no_rev")
    @Expose
    private String productSapNoRev;
    @SerializedName("product_sap_no")
    @Expose
    private String productSapNo;
    /**
     * Year and week are Strings, so a numeric JSON value is read as its text with no parsing or
     * range check.
     */
    @SerializedName("product_year")
    @Expose
    private String productYear;
    @SerializedName("product_week")
    @Expose
    private String productWeek;
    @SerializedName("product_serial_no")
    @Expose
    private String productSerialNo;
    @SerializedName("initial_gsc_file")
    @Expose
    private String initialGscFile;
    @SerializedName("initial_gsc_file_ver")
    @Expose
    private String initialGscFileVer;
    /**
     * Starts as null, so JSON without "elements" leaves getElements() returning null rather than
     * an empty list, and callers must check before iterating; with Gson's default settings a null
     * list is left out of the output.
     */
    @SerializedName("elements")
    @Expose
    private List<Element> elements = null;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnitFamily() {
        return unitFamily;
    }

    public void setUnitFamily(String unitFamily) {
        this.unitFamily = unitFamily;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getUnitVersion() {
        return unitVersion;
    }

    public void setUnitVersion(String unitVersion) {
        this.unitVersion = unitVersion;
    }

    public String getProductSapNoRev() {
        return productSapNoRev;
    }

    public void setProductSapNoRev(String productSapNoRev) {
        this.productSapNoRev = productSapNoRev;
    }

    public String getProductSapNo() {
        return productSapNo;
    }

    public void setProductSapNo(String productSapNo) {
        this.productSapNo = productSapNo;
    }

    public String getProductYear() {
        return productYear;
    }

    public void setProductYear(String productYear) {
        this.productYear = productYear;
    }

    public String getProductWeek() {
        return productWeek;
    }

    public void setProductWeek(String productWeek) {
        this.productWeek = productWeek;
    }

    public String getProductSerialNo() {
        return productSerialNo;
    }

    public void setProductSerialNo(String productSerialNo) {
        this.productSerialNo = productSerialNo;
    }

    public String getInitialGscFile() {
        return initialGscFile;
    }

    public void setInitialGscFile(String initialGscFile) {
        this.initialGscFile = initialGscFile;
    }

    public String getInitialGscFileVer() {
        return initialGscFileVer;
    }

    public void setInitialGscFileVer(String initialGscFileVer) {
        this.initialGscFileVer = initialGscFileVer;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

}
