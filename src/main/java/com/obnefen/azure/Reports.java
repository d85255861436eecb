/*
 * A Gson-mapped bean of strings. Each field is bound to the JSON key in its SerializedName, so a
 * Java field can be renamed freely, but changing a key changes the JSON that is read and written.
 * It has no logic of its own; BrowseReportsWidget reads reportid, reportname and data from it.
 */
package com.obnefen.azure;

import com.google.gson.annotations.SerializedName;

/**
 * One service report: as stored in the local report database and as sent to the mobile service's
 * report table. data holds the report's JSON text.
 */
public class Reports {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("data")
    private String mData;

    @SerializedName("userid")
    private String mUserid;

    @SerializedName("serviceid")
    private String mServiceid;

    @SerializedName("reportid")
    private String mReportid;

    /**
     * Write-only here: it has a setter but no getter, so only serialization reads it.
     */
    @SerializedName("createdAt")
    private String mCreatedAt;

    @SerializedName("reportname")
    private String mReportName;

    public Reports() {

    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    /**
     * BrowseReportsWidget parses this as JSON to open the report or make its PDF, and treats null
     * or empty data as a downloaded report.
     */
    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getUserid() {
        return mUserid;
    }

    public void setUserid(String userid) {
        mUserid = userid;
    }

    public String getServiceid() {
        return mServiceid;
    }

    public void setServiceid(String serviceid) {
        mServiceid = serviceid;
    }

    public String getReportid() {
        return mReportid;
    }

    public void setReportid(String reportid) {
        mReportid = reportid;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * Used by BrowseReportsWidget to find the report's PDF; a null name means no PDF is looked
     * for.
     */
    public String getReportName() {
        return mReportName;
    }

    public void setReportName(String reportName) {
        mReportName = reportName;
    }
}
