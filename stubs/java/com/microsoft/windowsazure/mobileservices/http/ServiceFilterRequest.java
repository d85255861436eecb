/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest of the Azure
 * Mobile Services Android SDK (not served by any registry): the header members the app calls.
 */
package com.microsoft.windowsazure.mobileservices.http;

public interface ServiceFilterRequest {
    void addHeader(String name, String value);

    void removeHeader(String name);
}
