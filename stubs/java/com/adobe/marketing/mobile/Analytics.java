/*
 * Stand-in for com.adobe.marketing.mobile.Analytics of the Adobe Experience Platform Mobile SDK (not
 * served by any registry): registering it records its name in MobileCore.EXTENSIONS.
 */
package com.adobe.marketing.mobile;

public class Analytics {
    private Analytics() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Analytics");
    }
}
