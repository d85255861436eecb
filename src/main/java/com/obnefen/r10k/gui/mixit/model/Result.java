package com.obnefen.r10k.gui.mixit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "result" object of a voucher lookup reply; its status reads "Success" when the lookup
 * succeeded.
 */
public class Result {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
