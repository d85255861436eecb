/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.authentication.MobileServiceAuthenticationProvider
 * of the Azure Mobile Services Android SDK (not served by any registry): the provider the app names.
 */
package com.microsoft.windowsazure.mobileservices.authentication;

public enum MobileServiceAuthenticationProvider {
    Facebook
}
