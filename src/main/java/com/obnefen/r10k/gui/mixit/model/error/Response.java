package com.obnefen.r10k.gui.mixit.model.error;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed license call: the numeric error code that selects the message, and the
 * error text.
 */
public class Response {

    @SerializedName("code")
    private int code;

    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return
                "Response{" +
                        "code = '" + code + '\'' +
                        ",error = '" + error + '\'' +
                        "}";
    }
}
