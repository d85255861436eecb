package com.soldarel.blehandler;

import com.obnefen.r10k.geni.GeniCRC;

import java.util.Arrays;

/**
 * Check value of the GENI telegrams sent and received over the BLE link. A telegram is
 * start delimiter, length, length data bytes, then two check bytes; the check value itself
 * is com.obnefen.r10k.geni.GeniCRC.
 */
public class GENIHandler {

    /**
     * @param geniTgm GENI tgm without check value (length byte + 2 bytes)
     * @return a copy of the tgm with its two check bytes appended
     */
    public byte[] CalcCRC16(byte[] geniTgm) {
        int dataEnd = (geniTgm[1] & 0xFF) + 2;
        byte[] completeTgm = Arrays.copyOf(geniTgm, dataEnd + 2);
        GeniCRC.appendTransmitterCheckValue(completeTgm, 1, dataEnd);
        return completeTgm;
    }

    /**
     * @param geniTgm buffer starting with a complete GENI tgm (length byte + 4 bytes)
     * @return whether the tgm's two check bytes match its data
     */
    public boolean CheckCRC16(byte[] geniTgm) {
        int dataEnd = (geniTgm[1] & 0xFF) + 2;
        int checkValue = ((geniTgm[dataEnd] & 0xFF) << 8) | (geniTgm[dataEnd + 1] & 0xFF);
        return GeniCRC.isReceivedCheckValueValid(geniTgm, 1, dataEnd, checkValue);
    }
}
