/*
 * Gson model for one entry of the configuration's "elements" array, pairing a type string with two
 * identifier strings under snake_case JSON keys; it only stores values through getters and
 * setters, with no checks.
 */
package com.obnefen.r10k.firmware.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Element {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("hw_sap_no_rev")
    @Expose
    private String hwSapNoRev;
    @SerializedName("sw_sap_no_ver")
    @Expose
    private String swSapNoVer;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHwSapNoRev() {
        return hwSapNoRev;
    }

    public void setHwSapNoRev(String hwSapNoRev) {
        this.hwSapNoRev = hwSapNoRev;
    }

    public String getSwSapNoVer() {
        return swSapNoVer;
    }

    public void setSwSapNoVer(String swSapNoVer) {
        this.swSapNoVer = swSapNoVer;
    }

}
