package com.obnefen.r10k;

/**
 * Jni call for Beef CRC values
 */

public class BeefCRCUtils {

    private static BeefCRCUtils mInstance = null;

    static {
        // Runs once when the class loads. Without it, beefCRC fails with UnsatisfiedLinkError.
        System.loadLibrary("remote-library");
    }

    /**
     * Creates the shared instance on the first call.
     */
    public static BeefCRCUtils getInstance() {
        if (mInstance == null) {
            mInstance = new BeefCRCUtils();
        }
        return mInstance;
    }

    /**
     * The native code returns the CRC as decimal text. parseInt throws NumberFormatException if
     * that text is not an int.
     */
    public int getBEEfCRC(byte[] importDataFromFile) {
        return Integer.parseInt(beefCRC(importDataFromFile));
    }

    /**
     * Native call to calculate the CRC values for the BEEf file
     *
     * @return Returns the CRC values as string
     */
    private native String beefCRC(byte[] importDataFromFile);
}
