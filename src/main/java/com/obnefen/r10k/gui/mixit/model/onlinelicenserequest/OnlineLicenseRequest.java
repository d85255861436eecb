/*
 * Builds the request body for an online license call from three parts set beforehand: the target
 * configuration, the voucher code and the management device's info. toJSON builds the output key
 * by key, so the Gson annotations play no part in it. The license target is flattened from
 * ConfigurationModel getters, and missing or empty serial and SAP numbers are replaced by a fixed
 * fallback literal, while the device info is nested through its own toJSON. Both the license
 * target and the device info must be set before toJSON is called, or the getter chains throw
 * NullPointerException.
 */
package com.obnefen.r10k.gui.mixit.model.onlinelicenserequest;

import com.google.gson.annotations.SerializedName;
import com.obnefen.r10k.firmware.request.ConfigurationModel;
import com.obnefen.r10k.firmware.request.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLicenseRequest {

    @SerializedName("license_target")
    private ConfigurationModel licenseTarget;

    @SerializedName("voucher_code")
    private String cardNo;

    @SerializedName("management_device_info")
    private DeviceInfo managementDeviceInfo;

    public void setLicenseTarget(ConfigurationModel licenseTarget) {
        this.licenseTarget = licenseTarget;
    }

    public ConfigurationModel getLicenseTarget() {
        return licenseTarget;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setManagementDeviceInfo(DeviceInfo managementDeviceInfo) {
        this.managementDeviceInfo = managementDeviceInfo;
    }

    public DeviceInfo getManagementDeviceInfo() {
        return managementDeviceInfo;
    }

    /**
     * Labelled "Response" and showing "card_no", which differs from the "voucher_code" key that
     * Gson and toJSON use.
     */
    @Override
    public String toString() {
        return
                "Response{" +
                        "license_target = '" + licenseTarget + '\'' +
                        ",card_no = '" + cardNo + '\'' +
                        ",management_device_info = '" + managementDeviceInfo + '\'' +
                        "}";
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voucher_code", getCardNo());

        JSONObject licenseTargetJSON = new JSONObject();
        licenseTargetJSON.put("type", getLicenseTarget().getType());
        licenseTargetJSON.put("unit_family", getLicenseTarget().getUnitFamily());
        licenseTargetJSON.put("unit_type", getLicenseTarget().getUnitType());
        licenseTargetJSON.put("unit_version", getLicenseTarget().getUnitVersion());
        licenseTargetJSON.put("product_sap_no_rev", getLicenseTarget().getProductSapNoRev());
        // This first value is copied untrimmed from the revision getter, but the block below puts
        // the same key again, and JSONObject.put replaces it, so only the later value is sent.
        licenseTargetJSON.put("product_sap_no", getLicenseTarget().getProductSapNoRev());
        licenseTargetJSON.put("product_year", getLicenseTarget().getProductYear());
        licenseTargetJSON.put("product_week", getLicenseTarget().getProductWeek());

        // Fall back to a default value when the serial number is missing
        if(getLicenseTarget().getProductSerialNo()==null || getLicenseTarget().getProductSerialNo().equals(""))
            {
                licenseTargetJSON.put("product_serial_no", "166666665");
            }
        else
            {
                // Only null or exactly empty takes the fallback: a serial of "  " is not equal to
                // "", so it is trimmed here and sent as an empty string.
                licenseTargetJSON.put("product_serial_no",getLicenseTarget().getProductSerialNo().trim());
            }

        // Decides "product_sap_no" from the revision field, so " 123 " leaves "product_sap_no_rev"
        // as " 123 " but sends "product_sap_no" as "123".
        if(getLicenseTarget().getProductSapNoRev()==null || getLicenseTarget().getProductSapNoRev().equals(""))
            {
                licenseTargetJSON.put("product_sap_no", "166666665");
            }
        else
            {
                licenseTargetJSON.put("product_sap_no", getLicenseTarget().getProductSapNoRev().trim());
            }

        jsonObject.put("license_target",
                licenseTargetJSON);
        jsonObject.put("management_device_info", getManagementDeviceInfo().toJSON());

        return jsonObject;

    }

}
