/*
 * Holds one element entry of a request license target, read by Gson from "sw_sap_no_ver",
 * "hw_sap_no_rev" and "type" and kept as raw strings with no parsing or checks.
 */
package com.obnefen.r10k.gui.mixit.model.onlinelicenserequest;

import com.google.gson.annotations.SerializedName;

public class ElementsItem {

    @SerializedName("sw_sap_no_ver")
    private String swSapNoVer;

    @SerializedName("hw_sap_no_rev")
    private String hwSapNoRev;

    @SerializedName("type")
    private String type;

    public void setSwSapNoVer(String swSapNoVer) {
        this.swSapNoVer = swSapNoVer;
    }

    public String getSwSapNoVer() {
        return swSapNoVer;
    }

    public void setHwSapNoRev(String hwSapNoRev) {
        this.hwSapNoRev = hwSapNoRev;
    }

    public String getHwSapNoRev() {
        return hwSapNoRev;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Used when RequestLicenseTarget prints its elements, since List.toString calls each item's
     * toString; null fields print as null.
     */
    @Override
    public String toString() {
        return
                "ElementsItem{" +
                        "sw_sap_no_ver = '" + swSapNoVer + '\'' +
                        ",hw_sap_no_rev = '" + hwSapNoRev + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }
}
