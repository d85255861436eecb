/*
 * Shows the details of one firmware board. On display it inflates a layout, then sends a fixed
 * sequence of GENI telegrams one at a time through gc.sendDirectTelegrams, and handleData decodes
 * each reply into table rows and the current-version label. The field counter indexes
 * mGeniTelegramList, and getStepTelegram wraps the entry at counter. The FirmwareCallback advances
 * counter on success, or resends the same step on failure or rejection. setDisableEntireGui(true)
 * is called when the sequence starts, and false once counter reaches the list size or focus is
 * lost. A file picker sets fmFile and the new-version label, and the update button hands the file
 * path, board number, freeze flag and spinner choice to FirmwareProgressUIWidget.
 */
package com.obnefen.r10k.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.firmware.BoardDetails;
import com.obnefen.r10k.gui.firmware.FirmwareCallback;
import com.obnefen.r10k.gui.firmware.FirmwareStatusHandler;
import com.obnefen.r10k.gui.firmware.FirmwareTelegramHelper;
import com.obnefen.r10k.gui.firmware.FirmwareUtils;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BoardDetailsWidget extends GuiWidget {

    private static final String TAG = "BoardDetailsWidget";
    /**
     * Passed to gc.startActivityForResult and matched in onActivityResult, so that result is
     * recognised as coming from the file picker.
     */
    public static final int FILE_SELECT_REQUEST_CODE = 61822;
    /**
     * Built in init around the callback and passed with every send of the sequence, including the
     * delayed resends, so all replies return to the same callback.
     */
    FirmwareStatusHandler sh = null;
    /**
     * The chosen firmware file; stays null until onActivityResult receives a URI.
     */
    File fmFile = null;

    /**
     * Limit on consecutive resends in sendRetryTelegrms: counts 0 and 1 each trigger a resend, and
     * at 2 the next rejection opens the reject dialog instead.
     */
    private static final int cTotalNoOfTimeOutTry = 2;

    /**
     * Consecutive rejection count; reset by init and by handleData after every decoded reply, so
     * only rejections in a row add up.
     */
    private int cNoOfTimeOut = 0;

    /**
     * Set when a reject dialog is shown; after that no resend is posted and no second dialog
     * opens.
     */
    private boolean cancelled = false;

    private Context context;
    TableLayout table_view;

    Spinner spinner;
    ImageView selectBtn;
    TextView mCurrentVersion;
    TextView mNewVersion;
    Button mUpdateButton;

    /**
     * The telegram sequence built in init; only the entry at counter is sent at a time.
     */
    List<GeniTelegram> mGeniTelegramList;
    String widgetName;
    BoardDetails item;
    /**
     * Index of the next telegram to send; it grows by one per successful reply.
     */
    int counter = 0;
    /**
     * The FwUpdate_frez_flag byte (reply byte 23) of the details reply, handed to the progress
     * widget by the update button.
     */
    int flag = 0;

    /**
     * Byte 9 of the details reply, shown in the table as the board number.
     */
    int boardNumber =0;


    /**
     * item supplies the board number used to focus the ECU and to start the update; name is kept
     * as widgetName for the progress widget.
     */
    public BoardDetailsWidget(GuiContext gc, String name, int id, BoardDetails item) {
        super(gc, name, id);
        this.item = item;
        widgetName = name;

    }

    @Override
    public void onLoosingFocus() {
        // Re-enables the GUI so that leaving before the sequence finishes does not leave it
        // disabled.
        gc.setDisableEntireGui(false);
        super.onLoosingFocus();
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {

        super.showAsRootWidget(rootLayout);
        // Taken from the root first; reassigned from the inflated layout below, and that context
        // is used for every view created later.
        context = rootLayout.getContext();
        ViewGroup layout = inflateViewGroup(R.layout.boarddetailswidget, rootLayout);

        table_view = layout.findViewById(R.id.table_view);

        context = layout.getContext();
        // Rows are only appended per reply, so the table is cleared before a new sequence fills
        // it.
        table_view.removeAllViews();
        // Created in code rather than found in the layout; tableSpinnerRow fills and places this
        // same instance, and the update button reads its selection.
        spinner = new Spinner(context);
        selectBtn = layout.findViewById(R.id.new_version_img);
        mCurrentVersion = layout.findViewById(R.id.old_version_info);
        mNewVersion = layout.findViewById(R.id.new_version_info);
        mUpdateButton = layout.findViewById(R.id.new_version_btn);
        mUpdateButton.setOnClickListener(view -> {
            // The spinner holds the strings "1" to "4", so this parses to 1..4 and is stored as
            // the APDU count preference.
            int selectedSpinner = Integer.parseInt(spinner.getSelectedItem().toString());
            if (!mNewVersion.getText().toString().trim().trim().equalsIgnoreCase("-") || fmFile != null) {
                Log.i("FWUPDATE", "Offline Update Button click Time:" + Utils.getCurrentTime());
                R10KPreferences.setFWAPDUCount(selectedSpinner);
                Log.i("FWUPDATE", "fmFile.getPath():" + fmFile.getPath());
                Log.i("FWUPDATE", "name:" + widgetName);
                Log.i("FWUPDATE", "flag:" + flag);
                Log.i("FWUPDATE", "Number:" + Integer.valueOf(item.getNumber()));
                // The progress widget receives the file path, the board number parsed from item
                // and the freeze flag read from the details reply.
                FirmwareProgressUIWidget firmwareProgressUIWidget = new FirmwareProgressUIWidget(gc, widgetName, 251, fmFile.getPath(), Integer.parseInt(item.getNumber()),flag);
                gc.enterGuiWidget(firmwareProgressUIWidget);
            } else {
                Toast.makeText(context, "Select 'xcbin' file for firmware update", Toast.LENGTH_LONG).show();
            }
        });
        selectBtn.setOnClickListener(view -> {
            Intent intent;
            // API 19 and later opens the document picker with any MIME type; older devices use
            // ACTION_GET_CONTENT.
            if (Build.VERSION.SDK_INT >= 19) {
                // For Android KitKat and later use
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .setType("*/*");
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("file*//*");
            }
            gc.startActivityForResult(intent,
                    FILE_SELECT_REQUEST_CODE);
        });
        // A fresh list on each display keeps init from appending a second copy of the sequence to
        // the old one.
        mGeniTelegramList = new ArrayList<>();
        init();

    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the picker's request code is handled; other results fall through silently.
        if (requestCode == FILE_SELECT_REQUEST_CODE) {
            if (data != null && data.getData() != null) {

                Uri uri = data.getData();

                UriUtils uriUtils = new UriUtils(context, uri);
                // UriUtils turns the content URI into a file path. The label then shows the file
                // name with ".xcbin" removed, e.g. "board_fw.xcbin" becomes "board_fw".
                String path = uriUtils.getFilePath();
                fmFile = new File(path);

                String fileName = fmFile.getName().replace(".xcbin", "");
                mNewVersion.setText(fileName.trim());

            } else {
                // A cancelled pick or empty result is only logged; fmFile and the label keep their
                // earlier values.
                Log.d(TAG, "onActivityResult else" + requestCode);

            }
        }
    }

    /**
     * Builds a white two-column row with layout weights 1 and 3, so the value takes three quarters
     * of the width; the label gets ": " appended.
     */
    private TableRow tableRow(String lable, String value) {

        TableRow row = new TableRow(context);
        TextView tv1 = new TextView(context);
        TableRow.LayoutParams tvLayoutParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1f);
        tv1.setLayoutParams(tvLayoutParam);
        tv1.setTextColor(Color.WHITE);
        tv1.setText(lable + ": ");

        TextView tv2 = new TextView(context);
        tvLayoutParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                3f);
        tv2.setLayoutParams(tvLayoutParam);
        tv2.setTextColor(Color.WHITE);
        tv2.setText(value);
        // we add the text view to the table row
        row.addView(tv1);
        row.addView(tv2);
        return row;
    }

    /**
     * Fills the shared spinner with the strings "1" up to maxNumber, e.g. 4 gives "1","2","3","4",
     * and puts it next to a label in one row.
     */
    private TableRow tableSpinnerRow(String lable, int maxNumber) {

        TableRow row = new TableRow(context);
        TextView tv1 = new TextView(context);
        TableRow.LayoutParams tvLayoutParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1f);
        tv1.setLayoutParams(tvLayoutParam);
        tv1.setTextColor(Color.WHITE);
        tv1.setText(lable + ": ");

        List<String> list = new ArrayList<>();
        for (int i = 1; i <= maxNumber; i++) {
            list.add(String.valueOf(i));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, list);

        spinner.setAdapter(dataAdapter);

        // we add the text view and the spinner to the table row
        row.addView(tv1);
        row.addView(spinner);
        return row;
    }

    /**
     * Resets the step state and builds the sequence: the ECU-count request, the telegrams that
     * focus the ECU by item's number, then the ECU detail requests. It then sends the first step.
     */
    private void init() {
        gc.setDisableEntireGui(true);
        cNoOfTimeOut = 0;
        counter = 0;
        cancelled = false;

        FirmwareTelegramHelper firmwareTelegramHelper = new FirmwareTelegramHelper();
        // The destination handle is set only when a current device exists; the cast assumes that
        // device is a GeniDevice.
        if (gc.hasCurrentDevice()) {
            GeniDevice geniDevice = (GeniDevice) gc.getCurrentDevice();
            firmwareTelegramHelper.setDstHandle(geniDevice.getAddress().getDeviceHandle());
        }
        mGeniTelegramList.add(firmwareTelegramHelper.getNumberofECUs());
        mGeniTelegramList.addAll(firmwareTelegramHelper.setEcuInFocusByECUNumber(Integer.parseInt( item.getNumber())));
        mGeniTelegramList.addAll(firmwareTelegramHelper.getECUDetailsInfo());

        FirmwareCallback callback = new FirmwareCallback() {

            @Override
            public void sendRetryTelegrms(GeniTelegram firmwareReqTel, int ack, GeniTelegram reply, GeniAPDU rep_apu) {
                Log.e(TAG, "sendRetryTelegrms :");

                // A rejected reply is retried at most cTotalNoOfTimeOutTry times in a row. A class
                // 10 busy status (2 in a reply acknowledged 0) sets the count back to zero, so a
                // busy pump keeps being asked; a reply acknowledged 2 (data item unknown) counts.
                // The ack-specific dialogs below are reached only after the retries run out.
                if (cNoOfTimeOut < cTotalNoOfTimeOutTry) {

                    cNoOfTimeOut++;
                    // ack is narrowed to a byte before being compared with 2.
                    byte _ack = (byte) ack;
                    try {
                        if (_ack == 2 && rep_apu.getAcknowledgeCode() == 0) {
                            cNoOfTimeOut = 0;
                        }
                        // counter is not advanced here, so getStepTelegram returns the same
                        // rejected telegram for the resend.
                        if (mGeniTelegramList.size() > 0 && !cancelled) {
                            Handler myHandler = new Handler(Looper.getMainLooper());

                            // Posted on the main looper 500 ms later with the same handler and
                            // arguments as the first send.
                            myHandler.postDelayed(() -> gc.sendDirectTelegrams(getStepTelegram(), sh, 1000), 500);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception :" + ex.getMessage());
                    }
                } else if (ack == 1) {
                    showRejectTelegramDialog(firmwareReqTel, reply, "Data Class unknown");
                } else if (ack == 2) {
                    if (rep_apu != null) {
                        // The reason shown is the first data byte of the reply APDU, read as
                        // 0..255.
                        int reason_code = getApduValue(0, rep_apu);
                        showRejectTelegramDialog(firmwareReqTel, reply, "First unknown field:" + reason_code);
                    }
                } else if (ack == 3) {
                    showRejectTelegramDialog(firmwareReqTel, reply,
                            "Operation illegal or Data Class write buffer is full");
                } else {
                    showRejectTelegramDialog(firmwareReqTel, reply, "Reply had a nonzero ACK");
                }

            }

            @Override
            public void onSuccess(Exception exception, GeniAPDU requestApdu, GeniAPDU replyApdu) {
                Log.e(TAG, "onSuccess :");
                // counter is incremented before the check, so after the last reply it equals the
                // list size. With five telegrams, the fifth reply sets it to 5, nothing more is
                // sent and the GUI is re-enabled.
                if (exception == null) {
                    counter++;
                    if (counter < mGeniTelegramList.size()) {
                        Handler myHandler = new Handler(Looper.getMainLooper());

                        myHandler.postDelayed(() -> gc.sendDirectTelegrams(getStepTelegram(), sh, 1000), 500);
                    }
                    // The table is filled on the main thread (the reply comes on the bus's).
                    gc.runOnUiThread(() -> {
                    handleData(requestApdu, replyApdu);
                    if (counter >= mGeniTelegramList.size()) {
                        gc.setDisableEntireGui(false);
                    }
                    });
                } else {
                    // On an exception the same step is sent again at once with 1500 instead of
                    // 1000; counter is unchanged.
                    if (counter < mGeniTelegramList.size()) {
                        gc.sendDirectTelegrams(getStepTelegram(), sh, 1500);
                    }

                }

            }

        };

        sh = new FirmwareStatusHandler(callback);
        gc.sendDirectTelegrams(getStepTelegram(), sh, 1000);

    }

    /**
     * Runs on the UI thread. The cancelled check there lets only the first rejection open a
     * dialog, and setting it stops later resends.
     */
    private void showRejectTelegramDialog(final GeniTelegram firmwareReqTel, final GeniTelegram reply,
                                          final String result) {

        gc.runOnUiThread(() -> {

            if (!cancelled) {
                gc.showGSCErrorDialog(result, firmwareReqTel, reply);
                cancelled = true;
            }

        });
    }

    /**
     * Returns a one-element list holding the telegram at counter, or null once counter has passed
     * the end of the list.
     */
    List<GeniTelegram> getStepTelegram() {
        if (counter < mGeniTelegramList.size()) {
            List<GeniTelegram> list = new ArrayList<>();
            list.add(mGeniTelegramList.get(counter));
            return list;
        }
        return null;
    }

    /**
     * mainId is request byte 0, and subId is bytes 1 and 2 big-endian. For example, bytes 202, 0,
     * 10 give mainId 202 and subId 10. Only subId 10 fills the table and labels; the other handled
     * subIds are only logged.
     */
    private void handleData(GeniAPDU requestApdu, GeniAPDU replyApdu) {

        // A decoded reply ends any run of rejections, so the retry budget starts over for the next
        // step.
        cNoOfTimeOut = 0;
        int mainId = getApduValue(0, requestApdu);
        int subId = getApduValue(1, requestApdu) << 8 | getApduValue(2, requestApdu);
        Log.d(TAG, "mainId: " + mainId + " subID: " + subId);
        if (mainId == 202 && subId == 7) {
            int value1 = getApduValue(7, replyApdu);
            int value2 = getApduValue(8, replyApdu);
            int value3 = getApduValue(9, replyApdu);
            int value4 = getApduValue(10, replyApdu);
            // "#00" pads to at least two digits: 3 becomes "03", while 123 stays "123".
            NumberFormat formatter = new DecimalFormat("#00");

            String fw = formatter.format(value1) + "." + formatter.format(value2) + "." + formatter.format(value3) + "."
                    + formatter.format(value4);

            Log.d(TAG, "Firmware Manager software version : " + fw);
        } else if (mainId == 202 && subId == 8) {

            int value1 = getApduValue(7, replyApdu);
            int value2 = getApduValue(8, replyApdu);
            int value3 = getApduValue(9, replyApdu);
            int value4 = getApduValue(10, replyApdu);
            // Four reply bytes form a big-endian int: 0, 0, 1, 2 gives 258.
            int boardCount = value1 << 24 | value2 << 16 | value3 << 8 | value4;
            Log.d(TAG, "Number of board: " + boardCount);
        } else if (mainId == 202 && subId == 9) {
            // For subId 9 the value logged is read from request byte 13, not from the reply.
            int value = getApduValue(13, requestApdu);
            Log.d(TAG, "Set focues index# " + value);
        } else if (mainId == 202 && subId == 10) {
            Log.d(TAG, "Main id# 202 sub id 10 ");
            int value = getApduValue(7, replyApdu);
            // Reply byte 7 equal to 1 means setup info; any other value is shown as failure info.
            if (value == 1) {
                table_view.addView(tableRow("Message type", "FWMGR_SETUP_INFO"));
            } else {
                table_view.addView(tableRow("Message type", "FWMGR_FAILURE_INFO"));
            }
            value = getApduValue(8, replyApdu);
            table_view.addView(tableRow("Total Number of boards", value + ""));

            value = getApduValue(9, replyApdu);
            boardNumber = value;

            table_view.addView(tableRow("Board Number", value + ""));



            value = getApduValue(10, replyApdu);
            table_view.addView(tableRow("External flash", value == 1 ? "Avaiable" : "Not avaiable"));

            NumberFormat formatter2 = new DecimalFormat("#00");
            NumberFormat formatter5 = new DecimalFormat("#00000");

            value = getApduValue(11, replyApdu);
            int value2 = getApduValue(12, replyApdu);
            int value3 = getApduValue(13, replyApdu);
            // Each image version is three two-digit bytes plus a 16-bit build number from two
            // bytes, padded to five digits. For example, bytes 1, 2, 3, 1, 2 give
            // "01.02.03.00258".
            int value4 = getApduValue(14, replyApdu) << 8 | getApduValue(15, replyApdu);
            String imageVersion0 = formatter2.format(value) + "." + formatter2.format(value2) + "."
                    + formatter2.format(value3) + "." + formatter5.format(value4);
            table_view.addView(tableRow("Image Version 0", imageVersion0));

            value = getApduValue(16, replyApdu);
            value2 = getApduValue(17, replyApdu);
            value3 = getApduValue(18, replyApdu);
            value4 = getApduValue(19, replyApdu) << 8 | getApduValue(20, replyApdu);
            String imageVersion1 = formatter2.format(value) + "." + formatter2.format(value2) + "."
                    + formatter2.format(value3) + "." + formatter5.format(value4);
            table_view.addView(tableRow("Image Version 1", imageVersion1));

            value = getApduValue(21, replyApdu);
            table_view.addView(tableRow("FwUpdate_req_flag", value + ""));

            value = getApduValue(22, replyApdu);
            table_view.addView(tableRow("FwUpdate_cmp_flag", value + ""));

             value = getApduValue(23, replyApdu);
            // Kept in the field so the update button can pass it to the progress widget.
            flag = value;
            table_view.addView(tableRow("FwUpdate_frez_flag", value + ""));

            value = getApduValue(24, replyApdu);
            table_view.addView(tableRow("FwUpdate_rollback_flag", value + ""));

            int activeBin = getApduValue(25, replyApdu);
            table_view.addView(tableRow("FwUpdate_actbin_flag", activeBin + ""));

            value = getApduValue(26, replyApdu);
            table_view.addView(tableRow("FwUpdate_appcnt_flag", value + ""));

            value = getApduValue(27, replyApdu);
            value2 = getApduValue(28, replyApdu);
            value3 = getApduValue(29, replyApdu);
            value4 = getApduValue(30, replyApdu) << 8 | getApduValue(31, replyApdu);

            table_view.addView(tableRow("Sub ECU version", formatter2.format(value) + "." + formatter2.format(value2) + "."
                    + formatter2.format(value3) + "." + formatter5.format(value4)));

            int value6 = getApduValue(32, replyApdu);
            table_view.addView(tableRow("Sub ECU Board number", value6 + ""));

            value = getApduValue(33, replyApdu);
            value2 = getApduValue(34, replyApdu);
            value3 = getApduValue(35, replyApdu);
            value4 = getApduValue(36, replyApdu) << 8 | getApduValue(37, replyApdu);

            table_view.addView(tableRow("Aux image version", formatter2.format(value) + "." + formatter2.format(value2) + "."
                    + formatter2.format(value3) + "." + formatter5.format(value4)));

            value = getApduValue(38, replyApdu);
            value2 = getApduValue(39, replyApdu);
            value3 = getApduValue(40, replyApdu);
            value4 = getApduValue(41, replyApdu);

            // Bytes 38 to 41 form a big-endian 32-bit code, which FirmwareUtils.getErrorCode turns
            // into the text shown.
            int error_code = value << 24 | value2 << 16 | value3 << 8 | value4;

            FirmwareUtils fu = new FirmwareUtils();
            table_view.addView(tableRow("Self prog error code", fu.getErrorCode(error_code)));

            value = getApduValue(42, replyApdu);
            table_view.addView(tableRow("Sub ECU Image status", value + ""));

            // the active binary flag tells which image is currently running
            if (activeBin == 1) {
                // Only activeBin 1 selects image 1; every other value, including 0, shows image 0.
                mCurrentVersion.setText(imageVersion1);
            } else {
                mCurrentVersion.setText(imageVersion0);
            }
            // The APDU-count spinner row is added last and offers 1 to 4.
            table_view.addView(tableSpinnerRow("Select Number of APDU", 4));


        } else if (mainId == 202 && subId == 11) {
            int value = getApduValue(7, replyApdu);
            Log.d(TAG, "Set focues Number# " + value);
        } else if (mainId == 202 && subId == 100) {
            int value1 = getApduValue(7, replyApdu);
            int value2 = getApduValue(8, replyApdu);
            int value3 = getApduValue(9, replyApdu);
            int value4 = getApduValue(10, replyApdu);
            // The board number comes from bytes 7 to 10 big-endian, and the external-flash byte
            // comes from byte 28.
            int no = value1 << 24 | value2 << 16 | value3 << 8 | value4;
            int flash = getApduValue(28, replyApdu);
            StringBuilder builder = new StringBuilder();
            // The name is read from the 17 bytes at 12 to 28, one char per byte, with zero bytes
            // skipped and surrounding spaces trimmed.
            for (int i = 0; i < 17; i++) {
                int value = getApduValue(12 + i, replyApdu);
                char _char = (char) value;
                if (value != 0) {
                    builder.append(_char);
                }

            }
                BoardDetails item =new BoardDetails();
                item.setTitle(builder.toString().trim());
                item.setExtFlash(flash!=0);
                item.setNumber(String.valueOf(no));
            Log.d(TAG, "Board Name: " + builder.toString().trim() +" No:"+no +" flash:"+flash);
        }

    }

    /**
     * Masks the signed byte to 0..255, so 0xFF reads as 255 rather than -1. Without this, the
     * shifts and ORs that build multi-byte values would be filled with sign bits.
     */
    private int getApduValue(int index, GeniAPDU apdu) {
        return apdu.getDataByte(index) & 0xff;

    }

}
