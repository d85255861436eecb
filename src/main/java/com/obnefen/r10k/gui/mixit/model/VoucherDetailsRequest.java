/*
 * Builds the voucher lookup request from a voucher code and device info, either as a JSON object
 * by hand or through Gson's annotations. One lazily created instance is shared across the process.
 * Callers fill it with setters before calling toJSON.
 */
package com.obnefen.r10k.gui.mixit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obnefen.r10k.gui.mixit.model.onlinelicenserequest.ManagementDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDetailsRequest {


    private static VoucherDetailsRequest voucherDetailsRequest;


    @SerializedName("voucher_code")
    @Expose
    private String cardNo;
    @SerializedName("management_device_info")
    @Expose
    private ManagementDeviceInfo managementDeviceInfo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }



    public ManagementDeviceInfo getManagementDeviceInfo() {
        return managementDeviceInfo;
    }

    public void setManagementDeviceInfo(ManagementDeviceInfo managementDeviceInfo) {
        this.managementDeviceInfo = managementDeviceInfo;
    }
    /**
     * Uses the same keys as the Gson annotations. It throws NullPointerException if device info
     * was never set.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject messageJSON = new JSONObject();

        messageJSON.put("voucher_code", getCardNo());
        messageJSON.put("management_device_info", getManagementDeviceInfo().toJSON());
        return messageJSON;
    }

    /**
     * Creates the instance once while holding ManagementDeviceInfo.class as the lock. Every caller
     * gets the same mutable object, so values set earlier stay until they are overwritten.
     */
    public static VoucherDetailsRequest getInstance() {
        synchronized (ManagementDeviceInfo.class) {
            if (voucherDetailsRequest == null) {
                voucherDetailsRequest = new VoucherDetailsRequest();
            }
        }
        return voucherDetailsRequest;
    }
}
