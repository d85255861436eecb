/*
 * Stand-in for com.adobe.marketing.mobile.Identity of the Adobe Experience Platform Mobile SDK (not
 * served by any registry): registering it records its name in MobileCore.EXTENSIONS.
 */
package com.adobe.marketing.mobile;

public class Identity {
    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Identity");
    }
}
