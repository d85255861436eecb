/*
 * Holds the server's answer to an online license request. Gson fills it from the annotated keys,
 * and toJSON writes it out as an org.json object with the nested target from
 * ResponseLicenseTarget.toJSON. Because "online_block" and "online_block_version" are written as
 * "block" and "block_version", the output keys are the same as those of OfflineLicenseResponse.
 */
package com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLicenseResponse {

    @SerializedName("online_block")
    private String onlineBlock;

    @SerializedName("license_target")
    private ResponseLicenseTarget licenseTarget;

    @SerializedName("voucher_code")
    private String cardNo;

    @SerializedName("online_block_version")
    private String onlineBlockVersion;

    @SerializedName("license_id")
    private String license_id;


    public void setLicenseTarget(ResponseLicenseTarget licenseTarget) {
        this.licenseTarget = licenseTarget;
    }

    public ResponseLicenseTarget getLicenseTarget() {
        return licenseTarget;
    }

    public void setOnlineBlock(String onlineBlock) {
        this.onlineBlock = onlineBlock;
    }

    public String getOnlineBlock() {
        return onlineBlock;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setOnlineBlockVersion(String onlineBlockVersion) {
        this.onlineBlockVersion = onlineBlockVersion;
    }

    public String getOnlineBlockVersion() {
        return onlineBlockVersion;
    }


    public void setLicense_id(String license_id) {
        this.license_id = license_id;
    }

    public String getLicense_id() {
        return license_id;
    }

    /**
     * The target appears as ResponseLicenseTarget's Gson JSON text inside quotes.
     */
    @Override
    public String toString() {
        return
                "Response{" +
                        "license_target = '" + licenseTarget + '\'' +
                        ",block = '" + onlineBlock + '\'' +
                        ",voucher_code = '" + cardNo + '\'' +
                        ",license_id = '" + getLicense_id() + '\'' +
                        ",block_version = '" + onlineBlockVersion + '\'' +
                        "}";
    }

    /**
     * Throws NullPointerException when no license target was set, since its toJSON is called
     * directly. Null strings are left out, because org.json's put removes a key whose value is
     * null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voucher_code", getCardNo());
        jsonObject.put("license_id", getLicense_id());
        jsonObject.put("block_version", getOnlineBlockVersion());
        jsonObject.put("block", getOnlineBlock());
        jsonObject.put("license_target", getLicenseTarget().toJSON());

        return jsonObject;
    }

}
