/*
 * Stand-in for com.adobe.marketing.mobile.AdobeCallback of the Adobe Experience Platform Mobile SDK
 * (not served by any registry).
 */
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
