/*
 * Receives the voucher details reply through Gson's SerializedName mapping. It carries the code,
 * status, an opaque offline block, a result object, the products the voucher applies to, the
 * package and its feature ids, the validity window, usage limits and the login, online and
 * firmware requirements. Every field is a plain value with a getter and setter and no checks.
 * Dates and the offline block are kept as raw strings and are not parsed here.
 */
package com.obnefen.r10k.gui.mixit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherDetailsResponse {

    private static final long serialVersionUID = -5270238685170959007L;


    @SerializedName("voucher_code")
    @Expose
    private String cardNo;
    @SerializedName("status")
    @Expose
    private String status;

    public String getOfflineData() {
        return offlineData;
    }

    public void setOfflineData(String offlineData) {
        this.offlineData = offlineData;
    }

    /**
     * Kept as an unparsed string and passed on as-is.
     */
    @SerializedName("offline_block")
    @Expose
    private String offlineData;



    @SerializedName("result")
    private Result result;




    /**
     * The lists start as null and stay null when the key is missing, so callers must check before
     * iterating.
     */
    @SerializedName("use_for_product_sap_no")
    @Expose
    private List<String> useForProductSapNo = null;
    @SerializedName("use_for_product_name")
    @Expose
    private String useForProductName;



    /**
     * Package id, feature ids and firmware versions are all kept as strings, unlike the int list
     * in PackageListData.
     */
    @SerializedName("package_id")
    @Expose
    private String packageId;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("feature_ids")
    @Expose
    private List<String> featureIds = null;
    /**
     * The validity bounds are raw strings in whatever format the reply uses, with no date parsing.
     */
    @SerializedName("valid_from")
    @Expose
    private String validFrom;
    @SerializedName("valid_to")
    @Expose
    private String validTo;
    @SerializedName("usage_limit_type")
    @Expose
    private String usageLimitType;
    /**
     * Boxed Integer, so a missing key gives null, which is distinct from 0.
     */
    @SerializedName("usage_limit")
    @Expose
    private Integer usageLimit;
    @SerializedName("number_of_unlock")
    @Expose
    private Integer numberOfUnlock;
    @SerializedName("requires_login")
    @Expose
    private Boolean requiresLogin;
    @SerializedName("requires_online")
    @Expose
    private Boolean requiresOnline;
    @SerializedName("requires_fw_vers")
    @Expose
    private List<String> requiresFwVers = null;

    public void setResult(Result result) {
        this.result = result;
    }
    public Result getResult() {
        return result;
    }
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getUseForProductSapNo() {
        return useForProductSapNo;
    }

    public void setUseForProductSapNo(List<String> useForProductSapNo) {
        this.useForProductSapNo = useForProductSapNo;
    }

    public String getUseForProductName() {
        return useForProductName;
    }

    public void setUseForProductName(String useForProductName) {
        this.useForProductName = useForProductName;
    }


    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<String> getFeatureIds() {
        return featureIds;
    }

    public void setFeatureIds(List<String> featureIds) {
        this.featureIds = featureIds;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(String usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public Integer getUsageLimit() {
        return usageLimit;
    }

    public void setUsageLimit(Integer usageLimit) {
        this.usageLimit = usageLimit;
    }

    public Integer getNumberOfUnlock() {
        return numberOfUnlock;
    }

    public void setNumberOfUnlock(Integer numberOfUnlock) {
        this.numberOfUnlock = numberOfUnlock;
    }

    /**
     * Unboxes the Boolean, so this throws NullPointerException when requires_login was missing or
     * null in the reply.
     */
    public boolean hasRequiresLogin() {
        return requiresLogin;
    }

    public void setRequiresLogin(Boolean requiresLogin) {
        this.requiresLogin = requiresLogin;
    }

    /**
     * Same unboxing as hasRequiresLogin: a missing requires_online throws instead of returning
     * false.
     */
    public boolean hasRequiresOnline() {
        return requiresOnline;
    }

    public void setRequiresOnline(Boolean requiresOnline) {
        this.requiresOnline = requiresOnline;
    }

    public List<String> getRequiresFwVers() {
        return requiresFwVers;
    }

    public void setRequiresFwVers(List<String> requiresFwVers) {
        this.requiresFwVers = requiresFwVers;
    }

}
