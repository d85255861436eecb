package com.obnefen.r10k.firmware.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One firmware file of a recipe's "updates" list. All values are strings as the server sends
 * them; callers parse seq_no and filesize themselves. file_id and sha256 name the file to fetch.
 */
public class Update {

    @SerializedName("seq_no")
    @Expose
    private String seqNo;
    @SerializedName("hw_sap_no_rev")
    @Expose
    private String hwSapNoRev;
    @SerializedName("old_sw_sap_no_ver")
    @Expose
    private String oldSwSapNoVer;
    @SerializedName("new_sw_sap_no_ver")
    @Expose
    private String newSwSapNoVer;
    @SerializedName("file_id")
    @Expose
    private String fileId;
    @SerializedName("sha256")
    @Expose
    private String sha256;
    @SerializedName("filesize")
    @Expose
    private String filesize;

    public String getSeqNo() {
        return seqNo;
    }

    public String getHwSapNoRev() {
        return hwSapNoRev;
    }

    public String getOldSwSapNoVer() {
        return oldSwSapNoVer;
    }

    public String getNewSwSapNoVer() {
        return newSwSapNoVer;
    }

    public String getFileId() {
        return fileId;
    }

    public String getSha256() {
        return sha256;
    }

    public String getFilesize() {
        return filesize;
    }
}
