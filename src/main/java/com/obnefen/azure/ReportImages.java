package com.obnefen.azure;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a report, linked to it by the report id: where it is stored and its category
 * (1 a photo, 3 the signature).
 */
public class ReportImages {

    @SerializedName("reportid")
    private String mReportid;

    @SerializedName("storageurl")
    private String mStorageurl;

    @SerializedName("category")
    private int mCategory;

    public ReportImages() {

    }

    public void setReportid(String reportid) {
        mReportid = reportid;
    }

    public String getStorageurl() {
        return mStorageurl;
    }

    public void setStorageurl(String storageurl) {
        mStorageurl = storageurl;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }
}
