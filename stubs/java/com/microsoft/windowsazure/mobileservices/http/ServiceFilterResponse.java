/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse of the Azure
 * Mobile Services Android SDK (not served by any registry): the raw answer to a call.
 */
package com.microsoft.windowsazure.mobileservices.http;

public interface ServiceFilterResponse {
    int getStatusCode();

    String getContent();
}
