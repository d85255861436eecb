/*
 * Decodes a Base64 object and writes it to the pump as a series of class 10 GENI set telegrams,
 * then reports the outcome through the pump-information callback. The constructor does all the
 * work: it decodes the data and calls createSetRequestClass10, which builds every telegram,
 * collects them in one list and hands that list to the GUI context together with a
 * Class10StatusHandler. The handler checks each reply's acknowledge codes and records a failure
 * and a message. When the whole request completes, it passes either the stored server response to
 * onSuccess or a built 400 error to onFailure.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.util.GetPumpInformationCallBack;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class FunctionalPackageWritingTelegrams{
    String TAG = FunctionalPackageWritingTelegrams.class.getName();

    private GuiContext gc;
    private GetPumpInformationCallBack getPumpInformationCallBack;
    /**
     * Server response handed unchanged to onSuccess once every telegram has been acknowledged.
     */
    Response<JsonObject> responseJsonObject;

    public FunctionalPackageWritingTelegrams(GuiContext gc, int AP_UFB_DATA_MEMORY_ID, int AP_UFB_DATA_MEMORY_SUB_ID_START, int AP_UFB_OBJECT_TYPE,
                                             int AP_UFB_OBJECT_VERSION, String AP_UFB_OBJECT_DATA, Response<JsonObject> response, GetPumpInformationCallBack getPumpInformationCallBack) {
        this.gc = gc;
        this.getPumpInformationCallBack = getPumpInformationCallBack;
        this.responseJsonObject = response;

        // The decoded byte length becomes the total object length written into the first
        // telegram's header.
        byte[] apduData = Base64.decode(AP_UFB_OBJECT_DATA, Base64.NO_WRAP);
        // Split the object into class 10 telegrams and send them
        createSetRequestClass10(AP_UFB_DATA_MEMORY_ID, AP_UFB_DATA_MEMORY_SUB_ID_START,
                AP_UFB_OBJECT_TYPE, AP_UFB_OBJECT_VERSION, apduData.length, apduData);
    }

    /**
     * Builds one telegram per chunk with consecutive sub IDs starting at aSubId, then sends the
     * list. The first chunk holds at most 46 object bytes after a 9-byte header, and each later
     * chunk holds at most 52 bytes after a 3-byte header. Any exception while building or sending
     * is logged and reported to analytics instead of propagating.
     */
    private void createSetRequestClass10(int dataMemoryId, int aSubId, int objType, int objVersion, int objLen1, byte[] apduData1) {
        try {
            List<GeniTelegram> list = new ArrayList<>();
            int aLen = 46;
            int gap = 52;
            int aNumberOfSplits = 1;
            // Split count example: 150 bytes leaves rest 104, which is 2 full gaps with no
            // remainder, so 2+1 = 3 telegrams of 46, 52 and 52 bytes; 100 bytes leaves rest 54,
            // which is 1 full gap plus 2 bytes, so 1+2 = 3 telegrams of 46, 52 and 2 bytes.
            if (objLen1 > aLen) {
                int rest = objLen1 - aLen;
                int t1 = (rest / gap);
                if (rest % gap == 0)
                    t1 = t1 + 1;
                else
                    t1 = t1 + 2;
                aNumberOfSplits = t1;
            }

            // Number of object bytes already placed in telegrams
            int bLen = 0;
            for(int loop = 0; loop < aNumberOfSplits; loop++){
                // 0x20 is the destination unless a current device exists, in which case its device
                // handle replaces it; this lookup repeats for every chunk.
                byte address = 0x20;

                if (gc.hasCurrentDevice()) {
                    GeniDevice currentDevice = (GeniDevice) gc.getCurrentDevice();
                    address = currentDevice.getAddress().getDeviceHandle();
                }

                if (loop == 0) {
                    int fLen = aLen;
                    if (objLen1 <= aLen) {
                        fLen = objLen1;
                    }

                    // Header layout: byte 0 is the memory ID, bytes 1-2 the sub ID big-endian,
                    // bytes 3-4 the object type, byte 5 the version, and bytes 6-8 the total
                    // object length as a 24-bit big-endian value, followed by the first chunk from
                    // index 9.
                    byte[] data = new byte[fLen + 1 + 2 + 6]; //Bytes
                    data[0] = (byte) (dataMemoryId & 0xFF); //DATA_TYPE_MEMORY_ID
                    data[1] = (byte) (aSubId >> 8); //high
                    data[2] = (byte) (aSubId & 0x0FF);//low
                    data[3] = (byte) (objType >> 8);
                    data[4] = (byte) (objType & 0xFF);
                    data[5] = (byte) (objVersion & 0xFF);
                    data[6] = (byte) (objLen1 >> 16);
                    data[7] = (byte) (objLen1 >> 8);
                    data[8] = (byte) (objLen1 & 0x0FF);

                    // A failed copy, or a null array, is only logged, so the telegram is still
                    // sent with zeros in its payload area.
                    try {
                        if (apduData1 != null) {
                            System.arraycopy(apduData1, 0, data, 9, fLen);
                        }
                    } catch (Exception e) {
                        Log.e(">>FP<<", "Exception:::::" + e);
                    }

                    // Each telegram gets its own builder, and the bytes go in as one class 10
                    // APDU.
                    GeniBuilder cfun = new GeniBuilder((byte) 39, (byte) -8, address);
                    cfun.addAPDU(10, 2, data);
                    list.add(cfun.close().asTelegram());
                    // The sub ID advances per telegram, so a 3-telegram object starting at sub ID
                    // 5 uses 5, 6 and 7 and leaves aSubId at 8.
                    aSubId++;
                    // Later chunks start copying from this offset in the decoded array.
                    bLen = fLen;

                } else {
                    // Remaining bytes are capped at 52, so the last chunk gets whatever is left,
                    // e.g. 2 bytes for a 100-byte object.
                    int fLen = objLen1 - bLen;
                    if (fLen > gap) {
                        fLen = gap;
                    }

                    // A continuation header is only the memory ID and the big-endian sub ID, so
                    // the object bytes start at index 3.
                    byte[] data = new byte[fLen + 1 + 2];
                    data[0] = (byte) (dataMemoryId & 0xFF); //DATA_TYPE_MEMORY_ID
                    data[1] = (byte) (aSubId >> 8); //high
                    data[2] = (byte) (aSubId & 0x0FF);//low

                    GeniBuilder cfun = new GeniBuilder((byte) 39, (byte) -8, address);
                    System.arraycopy(apduData1, bLen, data, 3, fLen);
                    cfun.addAPDU(10, 2, data);
                    list.add(cfun.close().asTelegram());
                    aSubId++;
                    bLen += fLen;
                }
            }

            for(GeniTelegram gt : list){
                android.util.Log.e(">>FP<<", "Unlock Telegram gt::"+gt);
            }
            int timeOutValue = 1000;
            // All telegrams go out in one request with a timeout value of 1000, and the handler
            // receives aSubId, which by now is one past the last sub ID used.
            gc.sendDirectTelegrams(list, new Class10StatusHandler(setResponse, aSubId), timeOutValue );

        } catch (Exception ex) {
            Logger.INSTANCE.logFMUFailMessage("Exception in splitClass10Telegrams:" + ex.getMessage());
            Log.e(">>FP<<", "Exception in splitClass10Telegrams:::::" + ex.getMessage());
        }

    }

    /**
     * Wraps the message in a JSON failure body inside a 400 Response, so the callback gets
     * failures in the same Response type as successes.
     */
    private void showError(String error){
        Response<JsonObject> response = Response.error(400, ResponseBody.create(MediaType.parse("application/json"), "{\"status\": \"Failure\",\"error\": \""+error+"\"}"));
        getPumpInformationCallBack.onFailure(response);
    }

    /**
     * Reply sink passed to the handler; its callback body is empty, so it does nothing with the
     * APDU lists it receives.
     */
    private LdmGeniTelegramResponse setResponse = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int subId) {
        }
    };

    /**
     * Tracks whether any reply carried a negative acknowledgement and decides which callback fires
     * when the request ends. failed starts false and is set true only in geniReply.
     */
    private class Class10StatusHandler implements LdmRequestSetStatusHandler {
        private String message = "Pump rejected your request.";
        String TAG = Class10StatusHandler.class.getSimpleName();

        private LdmGeniTelegramResponse response;
        private int subId;

        private Boolean failed = false;

        public Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {
            this.response = response;
            this.subId = subId;
        }

        @Override
        public void requestCompleted() {
            // Success is reported only if no reply set failed; otherwise the message chosen in
            // geniReply goes to showError.
            if (!failed)
                getPumpInformationCallBack.onSuccess(responseJsonObject);
            else
                showError(message);

            android.util.Log.d(TAG, "requestCompleted");
        }

        @Override
        public void requestTimedOut() {
            // Overall timeouts, rejected telegrams and per-telegram timeouts each report failure
            // at once through showError.
            failed = false;
            showError(message);
            android.util.Log.d(TAG, "requestTimedOut");
        }

        @Override
        public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram1) {
            failed = false;
            showError(message);
            android.util.Log.d(TAG, "telegramRejected");
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram geniTelegram) {
            failed = false;
            showError(message);
            android.util.Log.d(TAG, "telegramTimedOut");

            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram orgRequest, GeniTelegram reply, LdmValues ldmValues, boolean b) {
            android.util.Log.i(TAG, "geniReply:" + b);
            android.util.Log.i(TAG, "request:" + orgRequest);
            android.util.Log.i(TAG, "geniReply:" + reply);
            android.util.Log.i(TAG, "everythingOkay:" + b);
            // Request and reply are parsed into APDU lists and walked pairwise; a count mismatch
            // throws because replies could not be matched to requests.
            List<GeniAPDU> geniRequest = orgRequest.parseAsApduList();
            List<GeniAPDU> geniReply = reply.parseAsApduList();
            android.util.Log.d(TAG, "ALARMgeniRequest:" + geniRequest);
            android.util.Log.d(TAG, "ALARMgeniReply:" + geniReply);
            if (geniRequest.size() != geniReply.size()) {
                throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
            }
            Iterator<GeniAPDU> replyIt = geniReply.iterator();
            for (GeniAPDU geniAPDU : geniRequest) {
                GeniAPDU replyApdu = replyIt.next();
                // A nonzero general acknowledge code marks failure and stops at the first bad APDU
                // without checking the class 10 code.
                if (replyApdu.getAcknowledgeCode() != 0) {
                    // Negative ack
                    android.util.Log.d(TAG, "FP ACK: Failed");
                    failed = true;
                    break;
                }

                // Class 10 has its own acknowledge code; any nonzero value, 4 included, sets
                // failed and ends the loop at the first failing APDU.
                int ackClass10 = replyApdu.getAcknowledgeCodeForClass10();

                android.util.Log.d(TAG, "FP ackClass10:" + ackClass10);
                if (ackClass10 == 0) {
                    android.util.Log.d(TAG, "FP ACK OK");
                } else {
                    switch (ackClass10){
                        case 4:
                            message = "Pump rejected your request.";
                            failed = true;
                            break;

                        default:
                            message = "Pump rejected your request";
                            failed = true;
                            break;
                    }
                    break;
                }

            }
            // The parsed lists and the handler's sub ID are forwarded even when a failure was
            // recorded, and null is returned in every case.
            response.onGeniAPDUResponse(geniRequest, geniReply, subId);
            return null;
        }
    }
}
