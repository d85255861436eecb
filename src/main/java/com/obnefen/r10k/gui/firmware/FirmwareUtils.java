/*
 * Translates numeric status codes into their symbolic names, and pulls a fixed-length prefix of a
 * hardware revision string from either live pump measurements or a firmware update response. The
 * code table is filled once in the constructor and only read afterwards, through getErrorCode.
 * Both revision getters apply the same rule: a value that is missing or shorter than
 * RX_HW_SAP_NO_LENGTH characters yields an empty string rather than null, so callers can compare
 * the two sources directly.
 */
package com.obnefen.r10k.gui.firmware;

import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.HashMap;
import java.util.List;

public class FirmwareUtils {

    /**
     * Per-instance lookup from status code to name; each FirmwareUtils builds its own copy.
     */
    private final HashMap<Integer, String> errorCodeMap = new HashMap<Integer, String>();
    /**
     * Length both revision getters cut to, and also the minimum length a value must have to be
     * returned at all.
     */
    public static final int RX_HW_SAP_NO_LENGTH = 13;

    public FirmwareUtils() {
        errorCodeMap.put(0, "SP_SUCCESS");
        errorCodeMap.put(1, "SP_ERROR");
        errorCodeMap.put(256, "SP_PROG_SUCCESS");
        errorCodeMap.put(257, "SP_PROG_ERROR");
        errorCodeMap.put(258, "SP_PROG_TIMEOUT");
        errorCodeMap.put(259, "SP_PROG_ON_PROGRESS");
        errorCodeMap.put(260, "SP_PROG_VERIFY_SUCCESS");
        errorCodeMap.put(261, "SP_PROG_VERIFY_ERROR");
        errorCodeMap.put(262, "SP_PROG_VERIFY_TIMEOUT");
        errorCodeMap.put(263, "SP_PROG_VERIFY_ON_PROGRESS");
        errorCodeMap.put(264, "SP_PROG_SECKEY_INVALID");
        errorCodeMap.put(265, "SP_PROG_XCRYPT_KEY_INVALID");
        errorCodeMap.put(266, "SP_PROG_XCRYPT_KEY_INDEX_INVALID");
        errorCodeMap.put(267, "SP_PROG_IMAGE_SIZE_MISMATCH");
        errorCodeMap.put(268, "SP_PROG_SECKEY_VALID");
        errorCodeMap.put(269, "SP_PROG_XCRYPT_KEY_VALID");
        errorCodeMap.put(270, "SP_PROG_CRC_VALID");
        errorCodeMap.put(271, "SP_PROG_CRC_INVALID");
        errorCodeMap.put(512, "SP_INTERNAL_FLASH_READ_SUCCESS");
        errorCodeMap.put(513, "SP_INTERNAL_FLASH_WRITE_SUCCESS");
        errorCodeMap.put(514, "SP_INTERNAL_FLASH_BUSY");
        errorCodeMap.put(515, "SP_INTERNAL_FLASH_BLANK");
        errorCodeMap.put(516, "SP_INTERNAL_FLASH_NOT_BLANK");
        errorCodeMap.put(517, "SP_INTERNAL_FLASH_LOCK_SET");
        errorCodeMap.put(518, "SP_INTERNAL_FLASH_LOCK_NOT_SET");
        errorCodeMap.put(519, "SP_INTERNAL_FLASH_READ_ERROR");
        errorCodeMap.put(520, "SP_INTERNAL_FLASH_WRITE_ERROR");
        errorCodeMap.put(521, "SP_INTERNAL_FLASH_ERASE_SUCCESS");
        errorCodeMap.put(522, "SP_INTERNAL_FLASH_ERASE_FAIL");
        errorCodeMap.put(768, "SP_EXTERNAL_FLASH_READ_SUCCESS");
        errorCodeMap.put(769, "SP_EXTERNAL_FLASH_WRITE_SUCCESS");
        errorCodeMap.put(770, "SP_EXTERNAL_FLASH_BUSY");
        errorCodeMap.put(771, "SP_EXTERNAL_FLASH_BLANK");
        errorCodeMap.put(772, "SP_EXTERNAL_FLASH_NOT_BLANK");
        errorCodeMap.put(773, "SP_EXTERNAL_FLASH_LOCK_SET");
        errorCodeMap.put(774, "SP_EXTERNAL_FLASH_LOCK_NOT_SET");
        errorCodeMap.put(775, "SP_EXTERNAL_FLASH_READ_ERROR");
        errorCodeMap.put(776, "SP_EXTERNAL_FLASH_WRITE_ERROR");
        errorCodeMap.put(777, "SP_EXTERNAL_FLASH_ERASE_SUCCESS");
        errorCodeMap.put(778, "SP_EXTERNAL_FLASH_ERASE_FAIL");
        errorCodeMap.put(-1, "SP_UNINITIALIZED");
    }

    /**
     * Returns null for any code not put in the constructor, since HashMap.get does so for absent
     * keys.
     */
    public String getErrorCode(int code) {
        return errorCodeMap.get(code);
    }

    /**
     * Reads the revision measure from the given values. If the measure is absent, its display
     * value is null, or the value is too short, the result is "". Example: a 15-character display
     * value returns its first 13 characters, while a 12-character one returns "".
     */
    public String getRxHwSapNoRevFromPump(LdmValues mLdmValues) {
        LdmMeasure measure = mLdmValues.getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (measure != null) {
            String rxHwSapNoRev = measure.getDisplayMeasurement().displayValue();
            if (rxHwSapNoRev != null && rxHwSapNoRev.length() >= RX_HW_SAP_NO_LENGTH) {
                rxHwSapNoRev = rxHwSapNoRev.substring(0, RX_HW_SAP_NO_LENGTH);
                return rxHwSapNoRev;
            }
        }
        return "";
    }

    /**
     * Only the first update in the list is examined. An empty list gives "", and the list itself
     * must not be null because size() is called on it.
     */
    public String getRxHwSapNoRevFromResponse(List<Update> updates) {
        if(updates.size() > 0) {
            String rxHwSapNoRev = updates.get(0).getHwSapNoRev();
            if(rxHwSapNoRev != null && rxHwSapNoRev.length() >= RX_HW_SAP_NO_LENGTH) {
                rxHwSapNoRev = rxHwSapNoRev.substring(0, RX_HW_SAP_NO_LENGTH);
                return rxHwSapNoRev;
            }
        }

        return "";
    }
}
