/*
 * Turns LDM request events into FirmwareCallback calls. Timeouts and rejections each call
 * onSuccess with a FirmwareException and null APDUs. A reply is split into APDUs and paired in
 * order with the request's APDUs. A pair acknowledged 0 at both the APDU level and the class 10
 * level goes to onSuccess; every other pair goes to sendRetryTelegrms with its nonzero code.
 */
package com.obnefen.r10k.gui.firmware;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Iterator;
import java.util.List;

public class FirmwareStatusHandler implements LdmRequestSetStatusHandler {
    String TAG = "FirmwareStatusHandler";
    FirmwareCallback callback;

    public FirmwareStatusHandler(FirmwareCallback firmwareCheckSumCount) {
        callback = firmwareCheckSumCount;
    }

    @Override
    public void requestCompleted() {
        Log.d(TAG, "requestCompleted");
    }

    @Override
    public void requestTimedOut() {
        FirmwareException firmwareException = new FirmwareException("requestTimedOut");
        // Both APDUs are null here, so callers must check the exception before reading them.
        callback.onSuccess(firmwareException, null, null);
    }

    @Override
    public void telegramRejected(GeniTelegram sentTelegram, GeniTelegram replyTelegram) {
        FirmwareException firmwareException = new FirmwareException("telegramRejected");
        callback.onSuccess(firmwareException, null, null);

    }

    @Override
    public boolean telegramTimedOut(GeniTelegram geniTelegram) {
        Log.d(TAG, "telegramTimedOut");
        FirmwareException firmwareException = new FirmwareException("telegramTimedOut");
        callback.onSuccess(firmwareException, null, null);
        return false;
    }

    @Override
    public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues, boolean b) {

        List<GeniAPDU> requestList = request.parseAsApduList();
        List<GeniAPDU> replyList = reply.parseAsApduList();

        // A count mismatch throws before any callback, so no pair from that reply is reported.
        if (requestList.size() != replyList.size()) {
            throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
        }
        Iterator<GeniAPDU> replyIterator = replyList.iterator();
        for (GeniAPDU sentAPDU : requestList) {

            int ackField = 0;

            GeniAPDU replayAPDU = replyIterator.next();
            ackField = replayAPDU.getAcknowledgeCode();
            if (ackField == 0) {
                // Read only when the APDU acknowledge is 0.
                int ackClass10 = replayAPDU.getAcknowledgeCodeForClass10();
                Log.d("FirmwareStatusHandler", ">>>>> :>>>ackClass10 : " + ackClass10 + "" + replayAPDU);
                if (ackClass10 == 0) {
                    callback.onSuccess(null, sentAPDU, replayAPDU);
                } else if (ackClass10 == 1) {
                    // Every nonzero class 10 code passes the whole request and reply telegrams,
                    // plus the reply APDU for its data bytes.
                    callback.sendRetryTelegrms(request, ackClass10, reply, replayAPDU);
                } else if (ackClass10 == 2) {
                    callback.sendRetryTelegrms(request, ackClass10, reply, replayAPDU);
                } else if (ackClass10 == 4) {
                    callback.sendRetryTelegrms(request, ackClass10, reply, replayAPDU);
                } else {
                    callback.sendRetryTelegrms(request, ackClass10,reply, replayAPDU);
                }
            } else {
                // Here the APDU-level code is passed instead of a class 10 code.
                callback.sendRetryTelegrms(request, ackField,reply, replayAPDU);
            }
        }

        // Every reply returns null.
        return null;
    }
}
