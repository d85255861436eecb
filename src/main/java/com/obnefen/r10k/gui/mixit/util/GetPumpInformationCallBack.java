/*
 * Callback that gets the JSON response on both success and failure, so failure handling can read
 * the response too.
 */
package com.obnefen.r10k.gui.mixit.util;

import com.google.gson.JsonObject;

import retrofit2.Response;

public interface GetPumpInformationCallBack {
    void onSuccess(Response<JsonObject> response);

    void onFailure(Response<JsonObject> response);


}
