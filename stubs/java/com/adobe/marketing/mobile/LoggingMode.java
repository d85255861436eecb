/*
 * Stand-in for com.adobe.marketing.mobile.LoggingMode of the Adobe Experience Platform Mobile SDK
 * (not served by any registry). Only the level the app sets is kept.
 */
package com.adobe.marketing.mobile;

public enum LoggingMode {
    DEBUG
}
