package com.obnefen.r10k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The motor-protection CRC comes from the app's native library, built with the app. */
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
