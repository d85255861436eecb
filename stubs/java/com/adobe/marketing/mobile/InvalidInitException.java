/*
 * Stand-in for com.adobe.marketing.mobile.InvalidInitException of the Adobe Experience Platform
 * Mobile SDK (not served by any registry): thrown when an extension is registered before
 * MobileCore.setApplication.
 */
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
    public InvalidInitException(String message) {
        super(message);
    }
}
