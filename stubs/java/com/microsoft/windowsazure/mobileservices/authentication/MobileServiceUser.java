/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser of the
 * Azure Mobile Services Android SDK (not served by any registry): a user id and its token.
 */
package com.microsoft.windowsazure.mobileservices.authentication;

public class MobileServiceUser {
    private final String userId;
    private String authenticationToken;

    public MobileServiceUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
}
