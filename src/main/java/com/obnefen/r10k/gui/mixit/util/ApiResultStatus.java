/*
 * Callback for a request with no response body: success passes the bodyless response, failure
 * carries no detail.
 */
package com.obnefen.r10k.gui.mixit.util;

import retrofit2.Response;

public interface ApiResultStatus {
    void onSuccess(Response<Void> response);

    void onFailure();
}
