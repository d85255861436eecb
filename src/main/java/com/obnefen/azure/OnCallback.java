package com.obnefen.azure;

import org.apache.http.HttpResponse;

/**
 * Receives the answer of one REST call made by AzureUtils: the response, or the exception the
 * handling of it raised.
 */
public interface OnCallback {
    void OnCompleted(HttpResponse response, Exception exception);
}
