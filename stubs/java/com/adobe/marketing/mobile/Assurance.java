/*
 * Stand-in for com.adobe.marketing.mobile.Assurance of the Adobe Experience Platform Mobile SDK (not
 * served by any registry): registering it records its name in MobileCore.EXTENSIONS.
 */
package com.adobe.marketing.mobile;

public class Assurance {
    private Assurance() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Assurance");
    }
}
