/*
 * Stand-in for com.adobe.marketing.mobile.Signal of the Adobe Experience Platform Mobile SDK (not
 * served by any registry): registering it records its name in MobileCore.EXTENSIONS.
 */
package com.adobe.marketing.mobile;

public class Signal {
    private Signal() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Signal");
    }
}
