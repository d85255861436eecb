/*
 * Reads board details from the current device in a fixed, paced sequence and collects them as
 * BoardDetailsProtocol3 entries. init disables the whole GUI and asks for the board count with a
 * class 10 read of data id 202, sub id 8. When that read is acknowledged,
 * getFirmwareECUOverViewDetails builds an ordered telegram list and sends it one telegram at a
 * time, with counter marking the step in flight. FirmwareStatusHandler routes each reply to an
 * anonymous FirmwareCallback, which parses it, advances counter and posts the next step 500 ms
 * later. On a timeout or nonzero acknowledge it resends the same step instead, until the try limit
 * is used up and an error dialog ends the run. handleData and handleBoardData build the board
 * records, and the FirmwareCallBack fires when their count reaches the board count.
 */
package com.obnefen.r10k.gui.firmware;

import android.os.Handler;
import android.os.Looper;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All run state lives in fields of the one shared instance, so a second init during a run resets
 * the lists and counter the first run is still using.
 */
public class FirmwareProtocol3Workaround {
    private static String TAG = "FirmwareProtocol3Workaround";
    /**
     * Ordered steps of a run: one board count read, then for each board a focus telegram followed
     * by an overview read, so the size is 1 + 2 * mBoardCount; for 3 boards that is 7.
     */
    private List<GeniTelegram> mGeniTelegramList;
    private static FirmwareProtocol3Workaround mInstance;
    /**
     * Board count, set from the reply in getBoardCount and set again when the sub id 8 step's
     * reply passes through handleData; it sizes the telegram loop and decides when the completion
     * callback fires.
     */
    private int mBoardCount=0;
    /**
     * static Instance
     *
     * @return Instance of this class
     */
    public static FirmwareProtocol3Workaround getInstance() {
        // Created on the first call and reused afterwards; its state is reset by init, not here.
        if (mInstance == null) {
            mInstance = new FirmwareProtocol3Workaround();
        }
        return mInstance;
    }


    /**
     * Status handler shared by every send of a run, so the first send, each next step and each
     * resend all report to the same callback.
     */
    private FirmwareStatusHandler sh = null;
    /**
     * Resend attempts used on the current step; reset when a sequence starts, when handleData
     * accepts a reply and on a busy reply.
     */
    private int cNoOfTimeOut = 0;
    /**
     * With a limit of 2, a step is sent at most three times before the error dialog is shown,
     * unless busy replies keep resetting the count.
     */
    private int cTotalNoOfTimeOutTry = 2;
    /**
     * Set once the error dialog has been shown; it blocks further resends and any second dialog
     * until init clears it.
     */
    private boolean cancelled = false;
    private ArrayList<BoardDetailsProtocol3> boardDetailsArrayList;
    private R10kHomeScreen.FirmwareCallBack mFirmwareCallBack = null;

    /**
     * The lists and counter are reset before getBoardCount because its reply callback goes
     * straight on to fill mGeniTelegramList. The GUI stays disabled until the last step is
     * handled, the count read fails or an error dialog appears.
     */
    public void init(final GuiContext gc, R10kHomeScreen.FirmwareCallBack firmwareCallBack) {
        mFirmwareCallBack = firmwareCallBack;
        mGeniTelegramList = new ArrayList<GeniTelegram>();
        boardDetailsArrayList = new ArrayList<>();
        cancelled = false;
        counter=0;
        gc.setDisableEntireGui(true);
        getBoardCount(gc);
    }

    /**
     * Index into mGeniTelegramList of the step in flight; it advances only on an accepted reply,
     * so resends repeat the same telegram.
     */
    private int counter = 0;
    private void getFirmwareECUOverViewDetails(final GuiContext gc) {
        cNoOfTimeOut = 0;
        FirmwareTelegramHelper firmwareTelegramHelper = new FirmwareTelegramHelper();
        // Without a current device the helper keeps its default destination handle.
        if (gc.hasCurrentDevice()) {
            GeniDevice currentD3Device = (GeniDevice) gc.getCurrentDevice();
            firmwareTelegramHelper.setDstHandle(currentD3Device.getAddress().getDeviceHandle());
        }
        mGeniTelegramList.add(firmwareTelegramHelper.getNumberofECUs());

        // mBoardCount is already set by getBoardCount here, so the loop length is fixed before any
        // telegram goes out; each focus telegram for index i is followed by an overview read of
        // that board.
        for (int i = 0; i < mBoardCount; i++) {
            mGeniTelegramList.addAll(firmwareTelegramHelper.setEcuInFocusByIndex(i));
            mGeniTelegramList.addAll(firmwareTelegramHelper.getECUOverview());
        }

        FirmwareCallback receiveTelegramResponeCallback = new FirmwareCallback() {
            // Fields of the callback object, so a stored first half persists across replies for as
            // long as this sequence's handler is used.
            byte[] firstPartBytes;
            byte[] secondPartBytes;
            @Override
            public void onSuccess(Exception ex, GeniAPDU request, GeniAPDU reply) {
                if (ex == null) {

                    // First part of the board overview (sub id 100) is kept until the second part arrives
                    if(request.getOperationSpecifier()==0 && request.getDataClass()==10 && request.getDataByte(0) ==  (byte)0xCA && request.getDataByte(1) ==  0x00 && request.getDataByte(2) ==  0x64 && reply.getDataLength()==53 && reply.getDataByte(6) ==  (byte)0x42) {
                        // 0xCA is 202 and 00 64 is sub id 100; only a 53-byte reply with 0x42 at
                        // byte 6 is treated as a split overview, while any other sub id 100 reply
                        // goes to handleData.
                        firstPartBytes = new byte[reply.getDataLength()];
                        reply.copyAllBytesTo(firstPartBytes);
                        // Returning skips the counter advance and the next send, so the sequence
                        // moves on only when a later reply reaches this callback.
                        return;
                    }
                    else if(request.getOperationSpecifier()==0 && request.getDataClass()==10 && request.getDataByte(0) ==  (byte)0xCA && request.getDataByte(1) ==  0x00 && request.getDataByte(2) ==  0x65) {
                        secondPartBytes = new byte[reply.getDataLength()];
                        reply.copyAllBytesTo(secondPartBytes);
                        handleBoardData(firstPartBytes,secondPartBytes);
                        Log.d(TAG, "SubID:101: ");
                    }
                    else {
                        handleData(request, reply);
                    }


                    counter++;
                    if (counter < mGeniTelegramList.size()) {

                        // The next step is posted on the main looper 500 ms later with a 1000 ms
                        // reply timeout, which spaces the telegrams apart.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                gc.sendDirectTelegrams(getStepTelegram(), sh, 1000);
                            }
                        }, 500);
                    }

                    if (counter >= mGeniTelegramList.size()) {
                        gc.setDisableEntireGui(false);
                    }


                } else {

                    // On a failure counter does not move, so the same step is resent at once with
                    // a longer 1500 ms timeout; after the limit the exception message is shown
                    // instead.
                    if (counter < mGeniTelegramList.size() && !cancelled) {
                        if (cNoOfTimeOut < cTotalNoOfTimeOutTry) {
                            cNoOfTimeOut++;
                            gc.sendDirectTelegrams(getStepTelegram(), sh, 1500);
                        } else {
                            showRejectTelegramDialog(null, null, ex.getMessage(), gc);
                        }
                    }

                }
            }

            @Override
            public void sendRetryTelegrms(GeniTelegram request, int ack, GeniTelegram reply, GeniAPDU replyApdu) {
                if (cNoOfTimeOut < cTotalNoOfTimeOutTry) {
                    cNoOfTimeOut++;
                    byte ackByte = (byte) (ack & 0xFF);
                    try {
                        // Only a class 10 busy status (0x02 in a reply acknowledged 0) resets the count.
                        if (ackByte == (byte) 0x02 && replyApdu.getAcknowledgeCode() == 0) {
                            // A device that keeps answering busy is therefore asked again with no
                            // limit.
                            cNoOfTimeOut = 0;
                        }

                        if (mGeniTelegramList.size() > 0 && !cancelled) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    gc.sendDirectTelegrams(getStepTelegram(), sh, 1000);
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        // Any exception here is only logged, and no resend is posted for it.
                        Log.e(TAG, "Exception :" + e.getMessage());
                    }


                } else {
                    // With the tries used up, the acknowledge picks the dialog text; for ack 2 the
                    // reply APDU's first data byte names the field, so 0x0C shows 12.
                    if (ack == 1) {
                        showRejectTelegramDialog(request, reply, "Data Class unknown", gc);
                    } else if (ack == 2) {
                        if (replyApdu != null) {
                            int firstUnknownField = replyApdu.getDataByte(0) & 0xFF;
                            showRejectTelegramDialog(request, reply, "First unknown field:" + firstUnknownField, gc);
                        }


                    } else if (ack == 3) {
                        showRejectTelegramDialog(request, reply, "Operation illegal or Data Class write buffer is full", gc);
                    } else {
                        showRejectTelegramDialog(request, reply, "Reply had a nonzero ACK", gc);
                    }

                }


            }

        };

        // Built before the first send, because every send of this run passes sh.
        sh = new FirmwareStatusHandler(receiveTelegramResponeCallback);

        gc.sendDirectTelegrams(getStepTelegram(), sh, 1000);

    }

    /**
     * Posted to the UI thread; cancelled lets only the first failure of a run show a dialog, and
     * later ones only enable the GUI again.
     */
    private void showRejectTelegramDialog(final GeniTelegram sentTelegram,
                                          final GeniTelegram replyTelegram,
                                          final String message,
                                          final GuiContext gc) {
        gc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read has ended: the GUI disabled in init is enabled again.
                gc.setDisableEntireGui(false);
                if (!cancelled) {
                    gc.showGSCErrorDialog(message, sentTelegram, replyTelegram);
                    cancelled = true;
                }
            }
        });
    }


    /**
     * Wraps the current step in a one-element list for sendDirectTelegrams; returns null once
     * counter is past the end.
     */
    private List<GeniTelegram> getStepTelegram() {

        if (counter < mGeniTelegramList.size()) {
            List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
            geniTelegrams.add(mGeniTelegramList.get(counter));
            return geniTelegrams;
        }
        return null;
    }


    /**
     * Accepting a reply counts as success for the step, so resend attempts start from zero again.
     * Data class and sub id come from the request's first three data bytes: CA 00 08 gives class
     * 202, sub id 8.
     */
    private void handleData(GeniAPDU request, GeniAPDU reply) {

        cNoOfTimeOut = 0;

        int requestDataClass = ((request.getDataByte(0)) & 0xFF);
        int requestSubId = (request.getDataByte(1) & 0xFF) << 8 | request.getDataByte(2) & 0xFF;

        //Firmware Manager software version
        if (requestDataClass == 202 && requestSubId == 7) {
            String versionString = null;
            // Reply bytes 7 to 10 hold major, minor, patch and build, each printed with at least
            // two digits: 1, 2, 3, 45 gives 01.02.03.45.
            int versionMajor = (reply.getDataByte(7) & 0xFF);
            int versionMinor = (reply.getDataByte(8) & 0xFF);
            int patchVersion = (reply.getDataByte(9) & 0xFF);
            int buildNumber = (reply.getDataByte(10) & 0xFF);

            NumberFormat fv = new DecimalFormat("#00");
            versionString = fv.format(versionMajor) + "." + fv.format(versionMinor) + "." + fv.format(patchVersion) + "." + fv.format(buildNumber);
            Log.d(TAG, "Firmware Manager software version : " + versionString);
        } else if (requestDataClass == 202 && requestSubId == 8) {
            // Bytes 7 to 10 form a big-endian count, so 00 00 00 03 gives 3; this overwrites the
            // value that the completion check in handleBoardData compares with.
            mBoardCount = (reply.getDataByte(7) & 0xFF) << 24 | (reply.getDataByte(8) & 0xFF) << 16 | (reply.getDataByte(9) & 0xFF) << 8 | reply.getDataByte(10) & 0xFF;
            Log.d(TAG, "Number of board: " + mBoardCount);
        } else if (requestDataClass == 202 && requestSubId == 9) {
            int FWUPDataSetNumber = request.getDataByte(13) & 0xFF;
            Log.d(TAG, "Set focues index# " + FWUPDataSetNumber);
        } else if (requestDataClass == 202 && requestSubId == 11) {
            int ECUnumberInFucoues = reply.getDataByte(7) & 0xFF;
            Log.d(TAG, "Set focues Number# " + ECUnumberInFucoues);
        } else if (requestDataClass == 202 && requestSubId == 100) {
            // An unsplit sub id 100 reply is read directly: the serial from bytes 7 to 10, the
            // model text from the 17 bytes starting at 12 with zero bytes dropped, and byte 28 as
            // the external flash flag, where any nonzero value means true.
            int mSerialNumber = (reply.getDataByte(7) & 0xFF) << 24 | (reply.getDataByte(8) & 0xFF) << 16 | (reply.getDataByte(9) & 0xFF) << 8 | reply.getDataByte(10) & 0xFF;
            int ext_ram = (reply.getDataByte(28) & 0xFF);
            StringBuilder modelBuilder = new StringBuilder();
            for (int i = 0; i < 17; i++) {
                int asciiValue = reply.getDataByte(12 + i) & 0xFF;
                char character = (char) asciiValue;
                if (asciiValue != 0) {
                    modelBuilder.append(character);
                }
            }

            BoardDetailsProtocol3 object = new BoardDetailsProtocol3();
            object.setTitle(modelBuilder.toString().trim());
            if (ext_ram == 0) {
                object.setExtFlash(false);
            } else {
                object.setExtFlash(true);
            }

            object.setNumber(String.valueOf(mSerialNumber));

            // Records added here also count toward the completion check in handleBoardData.
            boardDetailsArrayList.add(object);

            Log.d(TAG, "Board Name: " + modelBuilder.toString().trim() + "" + mSerialNumber + " flash:" + ext_ram);
        }


    }

    /**
     * Joins the 46 data bytes after the first half's 7-byte header with bytes 1 to 20 of the
     * second half into one 66-byte record, which is then read at fixed offsets. If the halves are
     * not exactly 53 and 21 bytes long, the record stays zero-filled and a board with serial 0,
     * empty texts and no external flash is added.
     */
    private void handleBoardData(byte[] firstPart, byte[] secondPart){

        byte[] mergedArray = new byte[66];

        if (firstPart.length == 53 && secondPart.length == 21) {
// Copy the data part of firstPart
            System.arraycopy(firstPart, 7, mergedArray, 0, 46);

// Copy 20 bytes from secondPart, skipping its first byte
            System.arraycopy(secondPart, 1, mergedArray, 46, 20);
        }

            // Offsets 0 to 3 are the big-endian serial number: 00 00 30 39 gives 12345.
            int mSerialNumber = (mergedArray[0] & 0xFF) << 24 | (mergedArray[1] & 0xFF) << 16 | (mergedArray[2] & 0xFF) << 8 | mergedArray[3] & 0xFF;

            StringBuilder modelBuilder = new StringBuilder();

            // Offset 4 is the length of the text starting at offset 5, so a length of 10 reads
            // offsets 5 to 14; the bound on mergedArray.length stops a large length from reading
            // past the record.
            int sw_serial_len = (mergedArray[4] & 0xFF);
            for (int i = 0; i < sw_serial_len && 5 + i < mergedArray.length; i++) {
                int asciiValue = mergedArray[5 + i] & 0xFF;
                char character = (char) asciiValue;
                if (asciiValue != 0) {
                    modelBuilder.append(character);
                }
            }
        String title = modelBuilder.toString().trim();

        // Offset 62 is the external flash flag, and any nonzero value means true.
        int ext_ram = (mergedArray[62] & 0xFF);
        BoardDetailsProtocol3 object = new BoardDetailsProtocol3();
        object.setTitle(title);
        object.setHw_sap_no(title);
        if (ext_ram == 0) {
            object.setExtFlash(false);
        } else {
            object.setExtFlash(true);
        }

        StringBuilder modelBuilder1 = new StringBuilder();
        // Offset 38 is the length of the software number text starting at offset 39, which is read
        // the same way.
        int sw_sap_no_len = (mergedArray[38] & 0xFF);
        for (int i = 0; i < sw_sap_no_len && 39 + i < mergedArray.length; i++) {
            int asciiValue = mergedArray[39 + i] & 0xFF;
            char character = (char) asciiValue;
            if (asciiValue != 0) {
                modelBuilder1.append(character);
            }
        }
            String sw_sap_no = modelBuilder1.toString().trim();
            object.setSw_sap_no(sw_sap_no);

        object.setNumber(String.valueOf(mSerialNumber));

        boardDetailsArrayList.add(object);

        Log.e(TAG,"Board Name: " + modelBuilder.toString().trim() + "" + mSerialNumber + " flash:" + ext_ram+ "BroadList:" + boardDetailsArrayList.size());
        // Only the add that makes the list size equal to mBoardCount fires the callback; both
        // handleData and this method add to that list.
        if (mFirmwareCallBack != null && !boardDetailsArrayList.isEmpty() && boardDetailsArrayList.size() == mBoardCount){
            mFirmwareCallBack.onSuccess();
        }

    }


    /**
     * Requests data id 202, sub id 8 through readGeniClass10 and starts the step sequence from the
     * reply; on a nonzero acknowledge the GUI is enabled again and nothing else is sent.
     */
    private  void getBoardCount(final GuiContext gc) {
        LdmGeniTelegramResponse ldmGeniTelegramResponse = new LdmGeniTelegramResponse() {

            @Override
            public void onGeniAPDUResponse(List<GeniAPDU> geniAPDURequest, List<GeniAPDU> geniAPDUReply, int failedCount) {

                for (int i=0; i<geniAPDURequest.size();i++) {
                    GeniAPDU reply = geniAPDUReply.get(i);
                    if (reply.getAcknowledgeCode() == 0) {

                        // mBoardCount must be set before getFirmwareECUOverViewDetails runs,
                        // because that method sizes its telegram list from it.
                        mBoardCount = (reply.getDataByte(7) & 0xFF) << 24 | (reply.getDataByte(8) & 0xFF) << 16 | (reply.getDataByte(9) & 0xFF) << 8 | reply.getDataByte(10) & 0xFF;

                        getFirmwareECUOverViewDetails(gc);

                    } else {
                        gc.setDisableEntireGui(false);
                    }
                }
            }

        };

        gc.readGeniClass10(202, 8, ldmGeniTelegramResponse);
    }

    /**
     * Returns the live list rather than a copy, and init replaces it with a new list.
     */
    public ArrayList<BoardDetailsProtocol3> getProtocol3BroadDetails() {

        return  boardDetailsArrayList;

    }

}
