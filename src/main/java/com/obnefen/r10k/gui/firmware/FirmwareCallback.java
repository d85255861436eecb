/*
 * Callback pair for a two-telegram exchange. The first method delivers the outcome as an
 * exception, which may be null, along with two response APDUs. The second reports a retry with
 * both telegrams, a retry count and an APDU.
 */
package com.obnefen.r10k.gui.firmware;

import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;

public interface FirmwareCallback {
    public void onSuccess(Exception e, GeniAPDU apduVersion, GeniAPDU apduBoard);
    public void sendRetryTelegrms(GeniTelegram tel, int retry, GeniTelegram telBoard, GeniAPDU retryApdu);

}
