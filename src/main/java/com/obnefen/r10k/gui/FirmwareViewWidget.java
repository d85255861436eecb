/*
 * Reads the device's board list over direct telegrams, one request at a time, and shows the boards
 * as a list once every reply is in. Gaining focus calls init, which disables the GUI, queues the
 * board-count request and sends it. Each reply reaches the FirmwareCallback, which parses it into
 * a BoardDetails row, queues the per-board requests after the first reply and posts the next
 * telegram. The shared counter indexes mGeniTelegramList and so picks what getStepTelegram hands
 * out, cNoOfTimeOut limits resends, and cancelled stops the sequence. showAsRootWidget must run
 * before focus is gained, since it creates the views, lists and adapter that init uses.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ServiceUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.firmware.BoardDetails;
import com.obnefen.r10k.gui.firmware.FirmwareBoardAdapter;
import com.obnefen.r10k.gui.firmware.FirmwareCallback;
import com.obnefen.r10k.gui.firmware.FirmwareStatusHandler;
import com.obnefen.r10k.gui.firmware.FirmwareTelegramHelper;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class FirmwareViewWidget extends GuiWidget {

    public FirmwareViewWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    private Context context;
    private ViewGroup layout;

    private TextView mInfoText;
    private RecyclerView listView;
    /**
     * Backing list of the adapter itself, so rows that handleData and handleBoardData add here
     * show after the next notifyDataSetChanged.
     */
    ArrayList<BoardDetails> boardDetailsArrayList;
    FirmwareBoardAdapter listAdapter;
    String TAG = "FirmwareViewWidget";
    /**
     * The board count handleData reads; the focus and overview telegrams are queued for it once
     * the count's reply is in.
     */
    private int mBoardCount = 2;
    List<GeniTelegram> mGeniTelegramList;
    FirmwareStatusHandler statusHandler = null;

    /**
     * Counts resends of the current telegram. Once it reaches cTotalNoOfTimeOutTry (2), the
     * reply's ACK (or the missing reply) is shown in a dialog instead of resending.
     */
    private int cNoOfTimeOut = 0;
    private int cTotalNoOfTimeOutTry = 2;
    private boolean cancelled = false;
    /**
     * Index of the telegram now being sent or awaited. It advances after each successful reply
     * except a stored first overview part. A value of 0 on success marks the board-count reply,
     * after which the per-board telegrams are queued.
     */
    int counter = 0;

    @Override
    public void onLoosingFocus() {
        // Setting cancelled makes the callback drop replies still in flight and stops resends. The
        // GUI that init disabled is enabled again here.
        cancelled = true;
        counter = 0;
        mInfoText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        boardDetailsArrayList.clear();      
        gc.setDisableEntireGui(false);
        super.onLoosingFocus();
    }

    @Override
    public void onGainingFocus() {
        // The queue is rebuilt on each focus: clearing it and resetting counter makes init's first
        // telegram index 0.
        mGeniTelegramList.clear();
        cancelled = false;
        counter = 0;
        init();
        super.onGainingFocus();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    /**
     * Builds the views and both lists once. The adapter gets boardDetailsArrayList itself, so
     * later adds and clears change what it shows. The list stays hidden behind the info text until
     * the whole sequence finishes.
     */
    @Override
    public void showAsRootWidget(final ViewGroup rowLayout) {
        super.showAsRootWidget(rowLayout);
        this.context = rowLayout.getContext();
        layout = inflateViewGroup(R.layout.firmwarewidget, rowLayout);
        mInfoText = layout.findViewById(R.id.info_txt);
        listView   = (RecyclerView) layout.findViewById(R.id.board_list);
        boardDetailsArrayList = new ArrayList<>();
        mGeniTelegramList = new ArrayList<>();
        mInfoText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        listView.setHasFixedSize(true);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(context);
        listView.setLayoutManager(horizontalLayout);
        listAdapter = new FirmwareBoardAdapter(boardDetailsArrayList,gc,this);
        listView.setAdapter(listAdapter);
        new ServiceUtils().startFMService(gc);  // Start FM service
    }

    // When widget in focus
    private  void init() {

        // Returns to the loading state: list hidden, rows removed, the rest of the GUI disabled
        // until the last reply or focus loss, and the resend count cleared.
        mInfoText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        boardDetailsArrayList.clear();
        listAdapter.notifyDataSetChanged();
        gc.setDisableEntireGui(true);
        cNoOfTimeOut = 0;
        FirmwareTelegramHelper firmwareTelegramHelper = new FirmwareTelegramHelper();

        // The destination handle is set only when a current device exists, and the cast takes that
        // device to be a GeniDevice.
        if (gc.hasCurrentDevice()) {
            firmwareTelegramHelper.setDstHandle(((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle());
        }

        // Queue order is the ECU count, then a set-focus and an overview pair for each of
        // mBoardCount boards, queued when the count's reply is in. getStepTelegram hands them out
        // one at a time.
        mGeniTelegramList.add(firmwareTelegramHelper.getNumberofECUs());

       // One callback serves every telegram in the sequence. tempBytes1 keeps the first part of an
       // overview reply across calls until the matching 0x65 reply arrives.
       FirmwareCallback callback=new FirmwareCallback() {
           byte[] tempBytes1;
           byte[] tempBytes2;

           @Override
           public void onSuccess(Exception e, GeniAPDU sentAPDU,GeniAPDU receivedAPDU) {
              if (e==null){
               // A reply that comes once cancelled (focus lost, or the error shown) is dropped: it sends
               // nothing more.
               if (cancelled) {
                   return;
               }
               // An overview request (class 10, bytes CA 00 64) whose 53-byte reply has 0x42 at
               // byte 6 is kept as the first part, and the method returns without advancing
               // counter or sending anything. Other 0x64 replies fall through to handleData's
               // fixed-offset parse.
               if (sentAPDU.getOperationSpecifier() == 0 && sentAPDU.getDataClass()==10 && (sentAPDU.getDataByte(0) & 0xff) == 0xCA&& sentAPDU.getDataByte(1) == 0x00 && sentAPDU.getDataByte(2) == 0x64){
                   if( receivedAPDU.getDataLength()== 53){
                   if (receivedAPDU.getDataByte(6) == 0x42) {
                       tempBytes1 = new byte[receivedAPDU.getDataLength()];
                       receivedAPDU.copyAllBytesTo(tempBytes1);
                      return;
                   }

               }}
               // A 0x65 reply is joined with the stored 0x64 bytes into one board by
               // handleBoardData. Every other reply goes to handleData, which also resets the
               // resend count.
               if (sentAPDU.getOperationSpecifier() == 0 && (sentAPDU.getDataClass()==10) && (sentAPDU.getDataByte(0) & 0xff) == 0xCA&& sentAPDU.getDataByte(1) == 0x00 && sentAPDU.getDataByte(2) == 0x65){
                   tempBytes2 = new byte[receivedAPDU.getDataLength()];
                   receivedAPDU.copyAllBytesTo(tempBytes2);
                   handleBoardData(tempBytes1,tempBytes2);
                   Log.d(TAG, "SubID:101: ");
               }else {
                   handleData(sentAPDU,receivedAPDU);
               }
               // Runs once, after the board-count reply, so mBoardCount already holds that reply's
               // value, or stays 2 if the reply didn't carry it. Example: with 3 boards, three
               // focus-and-overview groups are appended after the count telegram.
               if (counter == 0) {
                   for (int i = 0; i < mBoardCount; i++) {
                       mGeniTelegramList.addAll(firmwareTelegramHelper.setEcuInFocusByIndex(i));
                       mGeniTelegramList.addAll(firmwareTelegramHelper.getECUOverview());
                   }
               }
               counter = counter + 1;
               // The next telegram is sent 500 ms later from the main looper, and getStepTelegram
               // reads counter when the post runs, not now. Example: a queue of 7 shows the list
               // once the seventh reply sets counter to 7.
               if (counter < mGeniTelegramList.size()) {
               Handler fmHandler = new Handler(Looper.getMainLooper());
               fmHandler.postDelayed(() -> {
                       gc.sendDirectTelegrams(getStepTelegram(), statusHandler, 1000);
               },500);
                   }
               // After the last reply the list replaces the info text and the GUI is enabled
               // again, on the main thread (the reply comes on the bus's).
               if( counter >= mGeniTelegramList.size()){
                   gc.runOnUiThread(() -> {
                   mInfoText.setVisibility(View.GONE);
                   listView.setVisibility(View.VISIBLE);
                   gc.setDisableEntireGui(false);
                   listAdapter.notifyDataSetChanged();
                   });
               }
              }else{
                  // counter is unchanged on error, so the same telegram is sent again, up to
                  // cTotalNoOfTimeOutTry times; then the error is shown.
                  if (counter < mGeniTelegramList.size() && !cancelled) {
                      if (cNoOfTimeOut < cTotalNoOfTimeOutTry) {
                          cNoOfTimeOut++;
                          gc.sendDirectTelegrams(getStepTelegram(), statusHandler, 1500);
                      } else {
                          // Once the resends run out, the exception's message is shown, and the
                          // dialog sets cancelled, which ends the sequence.
                          showRejectTelegramDialog(null, null, e.getMessage());
                      }
                  }
                }
           }

           // Resends the current telegram 500 ms later, without advancing counter, until
           // cNoOfTimeOut reaches the limit. After that it maps ACK 1, 2 and 3 to a dialog message
           // and any other value to a generic one.
           @Override
           public void sendRetryTelegrms(GeniTelegram sendTelegram, int ACK, GeniTelegram receivedTelegrams, GeniAPDU receivedAPDU) {

               // A class 10 busy status (0x02 in a reply acknowledged 0) resets the count, so a
               // busy pump is asked again until it answers; a reply acknowledged 0x02 (data item
               // unknown) counts towards the limit like the others and then shows its dialog.
               if (cNoOfTimeOut < cTotalNoOfTimeOutTry) {
                   cNoOfTimeOut++;
                   byte ackByte = (byte) ACK;
                   try {
                       // receivedAPDU is read only when ACK is 0x02, so a null reply with another
                       // ACK is still resent. An exception in this block is logged, and the resend
                       // is skipped.
                       if (ackByte == (byte) 0x02 && receivedAPDU.getAcknowledgeCode() == 0) {
                           cNoOfTimeOut = 0;
                       }

                       if (mGeniTelegramList.size() > 0 && !cancelled) {
                       Handler fmHandler = new Handler(Looper.getMainLooper());
                           fmHandler.postDelayed(() -> {
                       gc.sendDirectTelegrams(getStepTelegram(), statusHandler, 1000);
                           },500);
                           }
                   } catch (Exception e) {
                       Log.e(TAG, "Exception :" + e.getMessage());
                }
               } else {
                   if (ACK == 0x01)
                       showRejectTelegramDialog(sendTelegram,receivedTelegrams,"Data Class unknown");
                   else if (ACK == 0x02) {
                       // With ACK 0x02 and no reply APDU, no dialog is shown.
                       if (receivedAPDU != null) {
                           int firstUnknownField = receivedAPDU.getDataByte(0) & 0xff;
                           showRejectTelegramDialog(sendTelegram,receivedTelegrams,"First unknown field:" + firstUnknownField);
                       }
                   } else if (ACK == 0x03)
                       showRejectTelegramDialog(sendTelegram,receivedTelegrams,"Operation illegal or Data Class write buffer is full");
                   else
                       showRejectTelegramDialog(sendTelegram,receivedTelegrams,"Reply had a nonzero ACK");

               }

           }
       };

        statusHandler=new FirmwareStatusHandler(callback);
        // Sends the first queued telegram, the board count, with counter at 0. Every later step is
        // driven by the callback.
        gc.sendDirectTelegrams(getStepTelegram(), statusHandler, 1000);

    }

    /**
     * Runs on the UI thread and shows at most one dialog per sequence. The first call sets
     * cancelled, later calls see it and do nothing, and the callback then drops further replies.
     */
    private void showRejectTelegramDialog(final GeniTelegram reqTelegram, final GeniTelegram replyTelegram,final String msg ) {
        gc.runOnUiThread(() -> {
            if (!cancelled) {
                gc.showGSCErrorDialog(msg, reqTelegram, replyTelegram);
                cancelled = true;
            }
        });
    }



    /**
     * Wraps the telegram at counter in a one-element list, or returns null once counter has passed
     * the end of the queue.
     */
    List<GeniTelegram> getStepTelegram(){
        List<GeniTelegram> stepWiseTelegram = null;
        if( counter < mGeniTelegramList.size()){
            stepWiseTelegram = new ArrayList<GeniTelegram>();
            stepWiseTelegram.add(mGeniTelegramList.get(counter));
        }
        return stepWiseTelegram;
    }

    private void handleData(GeniAPDU sentAPDU,GeniAPDU receivedAPDU){
        cNoOfTimeOut = 0;
        // The request's first data byte is the data class, and bytes 1-2 are a big-endian sub ID.
        // For example, CA 00 08 gives class 0xCA and sub ID 8.
        int dataClass = sentAPDU.getDataByte(0) & 0xff;
        int subID = ((sentAPDU.getDataByte(1) & 0xff) << 8 )| (sentAPDU.getDataByte(2) & 0xff);
        if ((dataClass) == 0xCA && subID == 0x07) {   // Firmware Manager software version
            int releaseMajorVersion = (receivedAPDU.getDataByte(7) & 0xFF);
            int releaseMinorVersion = (receivedAPDU.getDataByte(8) & 0xFF);
            int productVersion = (receivedAPDU.getDataByte(9) & 0xFF);
            int buildVersion = (receivedAPDU.getDataByte(10) & 0xFF);
            // Each part is printed with at least two digits: 1, 2, 3, 4 become 01.02.03.04.
            NumberFormat formatter = new DecimalFormat("#00");
            String vesionString = formatter.format(releaseMajorVersion) + "." + formatter.format(releaseMinorVersion) + "." + formatter.format(productVersion) + "." + formatter.format(buildVersion);
            Log.d(TAG, "Firmware Manager software version : " + vesionString);
        }else if ((dataClass) == 0xCA && subID == 0x08) {   // Number of board
            // Big-endian 32-bit count from reply bytes 7 to 10, so 00 00 00 03 gives 3. The
            // callback uses it right after this call, on the first reply.
            mBoardCount = (receivedAPDU.getDataByte(7) & 0xFF) << 24 | (receivedAPDU.getDataByte(8) & 0xFF) << 16 |(receivedAPDU.getDataByte(9) & 0xFF) << 8 |(receivedAPDU.getDataByte(10) & 0xFF) ;
            Log.d(TAG, "Number of board: " + mBoardCount);
        }else if ((dataClass) == 0xCA && subID == 0x09) {   // set ecu in firmware session focus
            // The index is read from the request, not from the reply.
            int setFocuesIndex = (sentAPDU.getDataByte(13) & 0xFF);
            Log.d(TAG, "Set focues index# " + setFocuesIndex);
        }else if ((dataClass) == 0xCA && subID == 0x0B) {   // get ecu in firmware session focus
            int getFocuesNumber = (receivedAPDU.getDataByte(7) & 0xFF);
            Log.d(TAG, "Set focues Number# " + getFocuesNumber);
        }else if ((dataClass) == 0xCA && subID == 0x64) {   // ECU overview
            // The serial is big-endian in reply bytes 7-10. The name is read from 17 bytes
            // starting at byte 12, with zero bytes dropped, and a nonzero byte 28 marks external
            // flash.
            int boardSerialNumber = (receivedAPDU.getDataByte(7) & 0xFF) << 24 | (receivedAPDU.getDataByte(8) & 0xFF) << 16 | (receivedAPDU.getDataByte(9) & 0xFF) << 8 | (receivedAPDU.getDataByte(10) & 0xFF);
            int hasExternalFlash = (receivedAPDU.getDataByte(28)&0xFF);
            StringBuilder boardName = new StringBuilder();
            for (int j=0; j<17; ++j) {
                int a = (receivedAPDU.getDataByte(j + 12) & 0xFF);
                char c = (char) a;
                if (a != 0) {
                    boardName.append(c);
                }
            }
            BoardDetails boardDetails =new  BoardDetails();
            boardDetails.setTitle(boardName.toString().trim());
             if(hasExternalFlash == 0){
                 boardDetails.setExtFlash(false);
             }else{
                 boardDetails.setExtFlash(true);
             }
                boardDetails.setNumber(String.valueOf(boardSerialNumber));
             // No notify happens here; the callback notifies the adapter after the last reply.
             boardDetailsArrayList.add(boardDetails);

            Log.d(TAG, "Board Name: " + boardName.toString().trim() + " No:"+ boardSerialNumber + " flash:" + hasExternalFlash);
        }
    }

    /**
     * Builds one board from the two overview parts: 46 bytes from offset 7 of the 53-byte part,
     * then 20 bytes from offset 1 of the 21-byte part. Together they form a 66-byte record: serial
     * (0-3), name length (4), name from 5, and flash flag at 62. If the lengths differ, the record
     * stays all zero, so the row gets serial 0, an empty title and no flash.
     */
    private void handleBoardData(byte[] myArray1,byte[] myArray2){
        byte[] myArray3 = new byte[66];
        if(myArray1.length == 53 && myArray2.length == 21) {
            System.arraycopy(myArray1,7,myArray3,0,46);
            System.arraycopy(myArray2,1,myArray3,46,20);
        }
        int boardSerialNumber = (myArray3[0] & 0xFF) << 24 | (myArray3[1] & 0xFF) << 16 | (myArray3[2] & 0xFF) << 8 | (myArray3[3] & 0xFF);
        int nameLength = (myArray3[4]&0xFF);
        StringBuilder boardName = new StringBuilder();
        // Only nameLength bytes are read, zero bytes among them are skipped, and the result is
        // then trimmed.
        for (int j=0; j<nameLength; ++j) {
            int a = (myArray3[j + 5] & 0xFF);
            char c = (char) a;
            if (a != 0) {
                boardName.append(c);
            }
        }
        BoardDetails boardDetails =new  BoardDetails();
        boardDetails.setTitle(boardName.toString().trim());
        int hasExternalFlash = (myArray3[62]&0xFF);
        if(hasExternalFlash == 0){
            boardDetails.setExtFlash(false);
        }else{
            boardDetails.setExtFlash(true);
        }
        boardDetails.setNumber(String.valueOf(boardSerialNumber));
        boardDetailsArrayList.add(boardDetails);
        Log.d(TAG, "Board Name: " + boardName.toString().trim() + " No:"+ boardSerialNumber + " flash:" + hasExternalFlash);
    }


    @Override
    public boolean isDynamicName() {
        return true;
    }
}
