package com.obnefen.r10k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The motor-protection CRC comes from the app's native library, built with the app. Run in Robolectric's class loader
 * like the app: a JVM loads a native library into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class BeefCRCUtilsTest {

    @Test
    public void nativeLibraryGivesTheCrcOfTheSettings() {
        byte[] settings = new byte[13];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = (byte) (i + 1);
        }
        assertEquals(53582, BeefCRCUtils.getInstance().getBEEfCRC(settings));
        settings[12] = (byte) 0xFF;
        assertNotEquals(53582, BeefCRCUtils.getInstance().getBEEfCRC(settings));
    }
}
