/*
 * Holds the server's answer to an offline license request. Gson fills the fields from the
 * snake_case keys named in the annotations, and toJSON writes them back as an org.json object that
 * nests the license target's own toJSON output. On output, "offline_block" becomes "block" and
 * "offline_block_version" becomes "block_version", which gives the same keys that
 * OnlineLicenseResponse.toJSON produces.
 */
package com.obnefen.r10k.gui.mixit.model.offlinelicenseresponse;

import com.google.gson.annotations.SerializedName;
import com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse.ResponseLicenseTarget;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLicenseResponse {

    @SerializedName("offline_block")
    private String offlineBlock;

    @SerializedName("license_target")
    private ResponseLicenseTarget licenseTarget;

    /**
     * Read from the "voucher_code" key even though the Java name differs, and toJSON writes it
     * back under that same key.
     */
    @SerializedName("voucher_code")
    private String cardNo;

    @SerializedName("offline_block_version")
    private String offlineBlockVersion;

    @SerializedName("license_id")
    private String license_id;


    public void setLicenseTarget(ResponseLicenseTarget licenseTarget) {
        this.licenseTarget = licenseTarget;
    }

    public ResponseLicenseTarget getLicenseTarget() {
        return licenseTarget;
    }

    public void setOfflineBlock(String offlineBlock) {
        this.offlineBlock = offlineBlock;
    }

    public String getOfflineBlock() {
        return offlineBlock;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setOfflineBlockVersion(String offlineBlockVersion) {
        this.offlineBlockVersion = offlineBlockVersion;
    }

    public String getOfflineBlockVersion() {
        return offlineBlockVersion;
    }


    public void setLicense_id(String license_id) {
        this.license_id = license_id;
    }

    public String getLicense_id() {
        return license_id;
    }

    @Override
    public String toString() {
        return
                "Response{" +
                        "license_target = '" + licenseTarget + '\'' +
                        ",block = '" + offlineBlock + '\'' +
                        ",voucher_code = '" + cardNo + '\'' +
                        ",license_id = '" + getLicense_id() + '\'' +
                        ",block_version = '" + offlineBlockVersion + '\'' +
                        "}";
    }

    /**
     * The license target must not be null, because its toJSON is called unconditionally and a null
     * there throws NullPointerException. org.json's put removes a key whose value is null, so a
     * response without a license id gives an object with no "license_id" key rather than a JSON
     * null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voucher_code", getCardNo());
        jsonObject.put("license_id", getLicense_id());
        jsonObject.put("block_version", getOfflineBlockVersion());
        jsonObject.put("block", getOfflineBlock());
        jsonObject.put("license_target", getLicenseTarget().toJSON());

        return jsonObject;
    }

}
