/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.UserAuthenticationCallback of the Azure
 * Mobile Services Android SDK (not served by any registry).
 */
package com.microsoft.windowsazure.mobileservices;

import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface UserAuthenticationCallback {
    void onCompleted(MobileServiceUser user, Exception exception, ServiceFilterResponse response);
}
