package com.obnefen.azure;

/**
 * Receives the login token AzureUtils.requestToken obtained, or the exception that stopped it.
 */
public interface OnTokenCallback {
    void OnCompleted(String token, Exception exception);
}
