/*
 * Holds the product target echoed back in license responses and renders it two ways: toString runs
 * Gson over the annotated fields, and toJSON copies the same eight values into an org.json object
 * by hand. Both use the same key names, so a new field needs both its annotation and a line in
 * toJSON, or the two outputs drift apart.
 */
package com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLicenseTarget {

    /**
     * Has the request-side target's keys except the element list and the initial GSC file fields,
     * and Gson skips unknown keys by default, so those values are not kept here.
     */
    @SerializedName("product_sap_no_rev")
    private String productSapNoRev;

    @SerializedName("unit_version")
    private String unitVersion;

    @SerializedName("product_year")
    private String productYear;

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

    @Override
    public String toString() {
        // Creates a new default Gson on each call; default Gson leaves out null fields, so a
        // target with nothing set prints as {}.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, ResponseLicenseTarget.class);
    }

    /**
     * Null values are dropped by put instead of being stored as JSON null, so a target with only
     * type "X" set gives {"type":"X"}.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

            jsonObject.put("type", getType());
            jsonObject.put("unit_family", getUnitFamily());
            jsonObject.put("unit_type", getUnitType());
            jsonObject.put("unit_version", getUnitVersion());
            jsonObject.put("product_sap_no_rev", getProductSapNoRev());
            jsonObject.put("product_year", getProductYear());
            jsonObject.put("product_week", getProductWeek());
            jsonObject.put("product_serial_no", getProductSerialNo());

        return jsonObject;

    }


}
