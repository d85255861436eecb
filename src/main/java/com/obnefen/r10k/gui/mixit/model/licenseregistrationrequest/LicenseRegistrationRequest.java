/*
 * Models the license registration body: the target unit, an address, the card number, a location
 * and an offline block with its version. Gson names each field with a snake_case key. It has only
 * accessors and toString, with no validation, so any field can be null when it is sent.
 */
package com.obnefen.r10k.gui.mixit.model.licenseregistrationrequest;

import com.google.gson.annotations.SerializedName;

public class LicenseRegistrationRequest{

    public void setLicenseTarget(RegistrationLicenseTarget licenseTarget) {
        this.licenseTarget = licenseTarget;
    }

    public RegistrationLicenseTarget getLicenseTarget() {
        return licenseTarget;
    }

    public void setAddress(Address address){
        this.address = address;
    }

    public Address getAddress(){
        return address;
    }

    public void setCardNo(String cardNo){
        this.cardNo = cardNo;
    }

    public String getCardNo(){
        return cardNo;
    }

    public void setOfflineBlockVersion(String offlineBlockVersion){
        this.offlineBlockVersion = offlineBlockVersion;
    }

    public String getOfflineBlockVersion(){
        return offlineBlockVersion;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public String getLocation(){
        return location;
    }

    public void setOfflineBlock(String offlineBlock){
        this.offlineBlock = offlineBlock;
    }

    public String getOfflineBlock(){
        return offlineBlock;
    }

    /**
     * The target and the address become nested JSON objects, while the remaining four fields are
     * strings.
     */
    @SerializedName("license_target")
    private RegistrationLicenseTarget licenseTarget;

    @SerializedName("address")
    private Address address;

    @SerializedName("card_no")
    private String cardNo;

    @SerializedName("offline_block_version")
    private String offlineBlockVersion;

    @SerializedName("location")
    private String location;

    @SerializedName("offline_block")
    private String offlineBlock;

    /**
     * Labels its output Response and lists all six fields by their JSON keys, using the toString
     * of the nested target and address.
     */
    @Override
    public String toString(){
        return
                "Response{" +
                        "license_target = '" + licenseTarget + '\'' +
                        ",address = '" + address + '\'' +
                        ",card_no = '" + cardNo + '\'' +
                        ",offline_block_version = '" + offlineBlockVersion + '\'' +
                        ",location = '" + location + '\'' +
                        ",offline_block = '" + offlineBlock + '\'' +
                        "}";
    }
}
