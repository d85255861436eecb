/*
 * Shows the parameters of one downloaded GSC configuration file and, on Send, writes it to the
 * connected product by opening a GscTransferProgressWidget. showAsRootWidget builds the parameter
 * list and the buttons. Send passes a two-second debounce and a stored disclaimer version, then
 * startWrite runs the checks. When isMagna() and isMyFile both hold, values read from the file are
 * compared with values read from the device over GENI telegrams, and the file number selects a
 * meta file. Otherwise writeGSCfileProcess may stop the product first and then looks for a meta
 * file named after the GSC file. A meta file starts an AsyncTask that queries each meta condition
 * from the device in turn and picks a versioned subfolder before the transfer widget opens.
 */
package com.obnefen.r10k.gui.gsc;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.GscGroup;
import com.obnefen.r10k.gsc.parser.GSCMetaCondition;
import com.obnefen.r10k.gsc.parser.GSCMetaParser;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Show contents of a hexFile from the GSC downloaded files
 */
public class GscConfigurationFileWidget extends GuiWidget {

    private static final String TAG = "GscConfigFileWidget";
    /**
     * Looked up only when the checkbox row is shown, so it stays null for products whose row is
     * hidden.
     */
    private CheckBox checkbox;
    private Button send;
    private Button cancel;

    /**
     * Container that receives one inflated result row per displayed parameter.
     */
    private ViewGroup gscConfigParameters;
    private final GscGroup gscGroup;
    /**
     * Passed unchanged to every GscTransferProgressWidget this class creates.
     */
    private final boolean parseFromZip;
    private String gscFileName = null;
    /**
     * Together with isMagna(), selects the device-comparison path in startWriteGSC and the warning
     * dialog on Send.
     */
    private final boolean isMyFile;
    /**
     * Set in showAsRootWidget; dialog texts and ProgressDialogs read it, so those paths work only
     * after the widget has been shown.
     */
    private Context ctx;
    /**
     * Label handed to the transfer widget: the segment cut from the file name when no parameter
     * rows exist, otherwise the full gscFileName.
     */
    private String widgetName;
    /**
     * When true, writeGSCfileProcess sends a stop command and waits for its delivery before the
     * transfer starts.
     */
    private boolean stopCheckBox;
    /**
     * Created in showAsRootWidget; holds the condition and version lists of the meta file parsed
     * last, which the condition walk and getVersionRrf read.
     */
    private GSCMetaParser metaParser;
    /**
     * Suffix appended to a file name or a file number to form the name of its meta entry in the
     * zip.
     */
    private static final String META = ".meta";
    /**
     * Compared with the value stored under "accepted.disclaimer.version"; a missing or different
     * stored value makes Send show the disclaimer first.
     */
    private static final String CURRENT_DISCLAIMER_VERSION = "1.0.0";
    /**
     * Maps each visited condition's value to its name; filled during the walk and read afterwards
     * to turn stored replies into condition names.
     */
    private final HashMap<String, String> gscConditionMap = new HashMap<>();
    /**
     * Names of conditions whose device reply matched; the input to getVersionRrf.
     */
    private final ArrayList<String> conditionsList = new ArrayList<>();
    /**
     * Result code of getMetaFileFloderObj meaning a version ref was found and fileVersionPath was
     * set; both tasks test it in onPostExecute.
     */
    private static final int META_FILE_VERSION_SUCCESS = 10;
    /**
     * Returned by the walk when a condition's reply is "-", and when a request fails without an
     * ack code.
     */
    private static final int META_FILE_VERSION_FAIL_NO_DATA = 4;
    /**
     * Set by callGscWrite just before GetMetaFileTask starts; that task's doInBackground reads it.
     */
    private String strGSCMeta = null;
    /**
     * Result of a complete walk with no version ref; both tasks then transfer the unversioned
     * file.
     */
    private static final int
            META_FILE_VERSION_FAIL_JANK = 5;
    /**
     * Static, so the folder found by the last lookup is shared by all instances until set again;
     * it is passed to transfer widgets even on paths that do no lookup.
     */
    private static String fileVersionPath;
    /**
     * Priority to ref for matched version entries.
     */
    private final HashMap<Integer, String> refHashMap = new HashMap<>();
    /**
     * Recomputed in startWriteGSC and writeGSCfileNumber, and set false before every error dialog
     * of the file-number path.
     */
    private boolean isGSCVersion = true;
    /**
     * Read from the product's GSC_FILE_NUMBER measure; GetMyFilesMetaFileTask builds the meta name
     * from it and later prefixes it with the version folder.
     */
    private String productGSCFileNumber = null;
    /**
     * Index of the next condition in the walk; reset to 0 at the start of each
     * getMetaFileFloderObj.
     */
    private int gscConditionsListPosition = 0;

    /**
     * Only stores its arguments; views, ctx and metaParser are built in showAsRootWidget.
     */
    public GscConfigurationFileWidget(GuiContext gc, String name, int id,
                                      String gscFileName, boolean parseFromZip, boolean isMyFile) {
        super(gc, name, id);
        this.gscFileName = gscFileName;
        gscGroup = new GscGroup();
        this.parseFromZip = parseFromZip;
        this.isMyFile = isMyFile;
    }

    public App getAppKind() {
        return App.REMOTE;
    }

    public void showAsRootWidget(ViewGroup parent) {
        // ctx and metaParser are set first because the dialogs and meta lookups started from the
        // buttons below depend on them.
        ctx = parent.getContext();
        metaParser = new GSCMetaParser(ctx);
        parent = inflateViewGroup(R.layout.gsc_configfile_withparameters, parent);
        super.showAsRootWidget(parent);
        // Default only: it is overwritten below, either by the checkbox listener or forced false
        // when the row is hidden.
        stopCheckBox = true;

        gscConfigParameters = parent.findViewById(R.id.gsc_parameters_widget_list_state);
        LinearLayout ll = parent.findViewById(R.id.gsc_parameters_widget_check_box);

        // The checkbox row appears only when none of the three LdmUtils product checks match the
        // current measurements; for matching products no stop command is ever sent.
        if (!LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) && !LdmUtils.isMagna1(gc.getCurrentMeasurements()) && !LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
            ll.setVisibility(View.VISIBLE);
            checkbox = parent.findViewById(R.id.list_item_checkbox);

            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                stopCheckBox = isChecked;
            });
        } else {
            ll.setVisibility(View.GONE);
            stopCheckBox = false;
        }

        send = parent.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            private long lastClickAt = 0;

            @Override
            public void onClick(View v) {
                // Debounce on uptime: after an accepted click at 10000 ms, a click at 11500 ms
                // (difference 1500) is ignored and one at 12100 ms (2100) is accepted.
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000L) {
                    String versionOfAcceptedDisclaimer
                            = R10KApplication.getSharedPreferencesSingleton().getString("accepted.disclaimer.version", "");
                    // Only an exact match of the stored version skips the disclaimer dialog.
                    if (CURRENT_DISCLAIMER_VERSION.equals(versionOfAcceptedDisclaimer)) {
                        // With isMagna() and isMyFile, a warning dialog comes first; its Continue
                        // also leads to startWrite.
                        if (isMagna() && isMyFile) {
                            showAlertMsgToUser();
                        } else {
                            startWrite();
                        }
                    } else {
                        showDisclaimerSendRequestOnAccept();
                    }
                    // Updated only for accepted clicks, so ignored clicks do not extend the
                    // lock-out.
                    lastClickAt = SystemClock.uptimeMillis();
                }

            }

        });

        cancel = parent.findViewById(R.id.cancel);
        // Cancel closes the widget without sending anything.
        cancel.setOnClickListener((v) -> gc.widgetFinished());

        ArrayList<GscGroup> groupValues = gscGroup.getParameterValues(gscFileName);

        // With no parameter rows, one bold label cut from the file name is shown instead.
        if (groupValues.isEmpty()) {

            String parameter;
            String value;
            View view = View.inflate(parent.getContext(), R.layout.gsc_parameters_widget_result_item, null);
            TextView parameterName = view.findViewById(R.id.gsc_parameter_widget_list_item_first);
            TextView parameterValue = view.findViewById(R.id.gsc_parameter_widget_list_item_second);
            // The name must have at least 33 characters before the label part or substring throws.
            // The first 8 and the next 19 characters are dropped, then 6 more; for the rest
            // "P-Q-R-Label.gsf", a2 is "Q-R-Label.gsf", a3 "R-Label.gsf", a4 "Label.gsf" and a5
            // "Label". A step with no '-' keeps its text unchanged, since indexOf gives -1 and the
            // substring starts at 0.
            String file = (new File(gscFileName)).getName();
            String filename = file.substring(8);
            String classNumber = filename.substring(0, 19);
            String manufacturerNo = (filename.substring(classNumber.length()));
            String a1 = manufacturerNo.substring(6, manufacturerNo.length());
            String a2 = (a1.substring(a1.indexOf('-') + 1, a1.length()));
            String a3 = (a2.substring(a2.indexOf('-') + 1, a2.length()));
            String a4 = (a3.substring(a3.indexOf('-') + 1, a3.length()));
            String a5 = (a4.substring(0, a4.indexOf(".gsf")));

            parameter = a5;
            value = "";
            widgetName = parameter;
            parameterName.setText(parameter);
            parameterValue.setText(value);
            parameterName.setTextSize(17);
            parameterName.setTypeface(null, Typeface.BOLD);
            gscConfigParameters.addView(view);
        } else {

            String parameter;
            String value;
            // In this branch the transfer widget gets the full file name as its label.
            widgetName = gscFileName;
            // Starts at index 1, so the element at index 0 is never shown.
            for (int i = 1; i < groupValues.size(); i++) {
                View view = View.inflate(parent.getContext(), R.layout.gsc_parameters_widget_result_item, null);
                TextView parameterName = view.findViewById(R.id.gsc_parameter_widget_list_item_first);
                TextView parameterValue = view.findViewById(R.id.gsc_parameter_widget_list_item_second);
                parameter = groupValues.get(i).getGroupName();
                value = groupValues.get(i).getGroupValue();
                parameterName.setText(parameter);
                parameterValue.setText(value);
                parameterName.setTextSize(17);
                parameterValue.setTextSize(17);
                parameterValue.setTypeface(null, Typeface.BOLD);
                gscConfigParameters.addView(view);
            }
        }
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar existingBar) {
        R10kActionBar ab = super.getActionBar(existingBar);
        // Adds the download icon state to the action bar built by the superclass.
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(ab, gc);
        return ab;
    }

    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        // Pairs each view with a help title and text; checkbox is null here when its row is
        // hidden.
        HelpOverlayContents temp = new HelpOverlayContents();
        temp.put(gscConfigParameters, R.string.helptitle_gsc_configuration_file_parameter_list, R.string.help_gsc_configuration_file_parameter_list);
        temp.put(checkbox, R.string.helptitle_gsc_configuration_file_stop_product, R.string.help_gsc_configuration_file_stop_product);
        temp.put(send, R.string.helptitle_gsc_configuration_file_send_button, R.string.help_gsc_configuration_file_send_button);
        temp.put(cancel, R.string.helptitle_gsc_configuration_file_cancel_button, R.string.help_gsc_configuration_file_cancel_button);

        return temp;
    }

    private void startWrite() {
        // Posts startWriteGSC to the UI thread; Send, the disclaimer's Yes and the warning's
        // Continue all reach the write through here.
        gc.runOnUiThread(this::startWriteGSC);
    }

    private void startWriteGSC() {

        if (isMagna() && (isMyFile)) {
            if (gscFileName != null) {
                // Values from the class 7 section of the file; null means the ID is missing, and
                // null or "-" becomes "" for the comparisons below.
                String class14FromFile = getClass7FromFile(gscFileName, "14", 7);
                String finalClass14FromFile;
                if (class14FromFile == null || class14FromFile.trim().equalsIgnoreCase("-")) {
                    finalClass14FromFile = "";
                } else {
                    finalClass14FromFile = class14FromFile.trim();
                }

                String class3FromFile = getClass7FromFile(gscFileName, "03", 7);
                String finalClass3FromFile;
                if (class3FromFile == null || class3FromFile.trim().equalsIgnoreCase("-")) {
                    finalClass3FromFile = "";
                } else {
                    finalClass3FromFile = class3FromFile.trim();
                }

                String class2FromFile = getClass7FromFile(gscFileName, "02", 7);
                String finalClass2FromFile;
                if (class2FromFile == null || class2FromFile.trim().equalsIgnoreCase("-")) {
                    finalClass2FromFile = "";
                } else {
                    finalClass2FromFile = class2FromFile.trim();
                }

                // Three device reads are chained: each request is sent only inside the previous
                // reply's callback, for IDs 3, 2 and 20, because every reply arrives
                // asynchronously.
                getVerisonDetails((byte) 3, (value, err) -> {
                    if (err == null) {
                        String class3ResponceFile;
                        if (value == null || value.trim().equalsIgnoreCase("-")) {
                            class3ResponceFile = "";
                        } else {
                            class3ResponceFile = value.trim();
                        }

                        getVerisonDetails((byte) 2, (value1, err1) -> {
                            if (err1 == null) {
                                String class2ResponceFile;
                                if (value1 == null || value1.trim().equalsIgnoreCase("-")) {
                                    class2ResponceFile = "";
                                } else {
                                    class2ResponceFile = value1.trim();
                                }

                                getVerisonDetails((byte) 20, (value2, err2) -> {
                                    // getVerisonDetails disabled the whole GUI; every terminal
                                    // path re-enables it, here for the third read and in the else
                                    // branches for failures of the first two.
                                    gc.setDisableEntireGui(false);

                                    if (err2 == null) {
                                        String class13ResponceFile;
                                        if (value2 == null || value2.trim().equalsIgnoreCase("-")) {
                                            class13ResponceFile = "";
                                        } else {
                                            class13ResponceFile = value2.trim();
                                        }

                                        boolean allClassesAreHex;
                                        // True only when all five raw strings are non-null; a "-"
                                        // value still counts as present because this test uses the
                                        // values before normalising.
                                        if (class3FromFile != null && class2FromFile != null
                                                && value2 != null && value != null && value1 != null) {
                                            allClassesAreHex = true;
                                        } else {
                                            allClassesAreHex = false;
                                        }

                                        // A file without an entry for "14" cannot be compared
                                        // further and goes to showMagnaerrorDialog, whose Continue
                                        // still writes.
                                        isGSCVersion = class14FromFile != null;

                                        // Case is ignored and replies are trimmed: file value "1A"
                                        // matches a device reply "1a\n".
                                        if (allClassesAreHex && finalClass3FromFile.equalsIgnoreCase(class3ResponceFile)
                                                && finalClass2FromFile.equalsIgnoreCase(class2ResponceFile)) {
                                            if (isGSCVersion) {
                                                // When the third value differs, writeGSCfileNumber
                                                // tries to match by file number instead.
                                                if (finalClass14FromFile.equalsIgnoreCase(class13ResponceFile)) {
                                                    try {
                                                        writeGSCfileProcess();
                                                    } catch (Exception e) {
                                                        // Exceptions while starting the write are only
                                                        // logged.
                                                        Log.d("LOG", e.getMessage());
                                                    }
                                                } else {
                                                    writeGSCfileNumber();
                                                }
                                            } else {
                                                showMagnaerrorDialog();
                                            }

                                        } else {
                                            erroDialog();
                                        }

                                    } else {
                                        erroDialog();
                                    }
                                });

                            } else {
                                gc.setDisableEntireGui(false);
                                erroDialog();
                            }
                        });
                    } else {
                        gc.setDisableEntireGui(false);
                        erroDialog();
                    }
                });

                // Returns so the plain path below does not also run; the outcome arrives later in
                // the callbacks above.
                return;
            }
        }

        // Reached with this condition false only when isMagna() and isMyFile hold and gscFileName
        // is null, in which case nothing is sent.
        if (!isMyFile || !isMagna()) {
            writeGSCfileProcess();
        }
    }

    public boolean isMagna() {
        // The current device is cast to GeniDevice; with no device the result is false.
        GeniDevice currentDevice = (GeniDevice) gc.getCurrentDevice();
        if (currentDevice != null) {
            return LdmUtils.isRedwolfDevice(currentDevice) || LdmUtils.isMagna1Device(currentDevice);
        }
        return false;
    }

    public void writeGSCfileNumber() {
        // Length argument 4 makes getClass7FromFile read the class 4 section, for IDs 0A to 0D.
        String class10FromFile = getClass7FromFile(gscFileName, "0A", 4);
        String class11FromFile = getClass7FromFile(gscFileName, "0B", 4);
        String class12FromFile = getClass7FromFile(gscFileName, "0C", 4);
        String class13FromFile = getClass7FromFile(gscFileName, "0D", 4);

        String gscFileNumberFromFile;

        // All four must be present; for "12", "34", "56" and "78" the number is "12345678".
        if (class10FromFile != null && class11FromFile != null && class12FromFile != null && class13FromFile != null) {
            isGSCVersion = true;
            gscFileNumberFromFile = class10FromFile.trim() + class11FromFile.trim() + class12FromFile.trim() + class13FromFile.trim();
        } else {
            isGSCVersion = false;
            gscFileNumberFromFile = null;
        }

        // When the measure is absent, productGSCFileNumber keeps its earlier value, which may be
        // null.
        LdmMeasure fileNumberMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.GSC_FILE_NUMBER);
        if (fileNumberMeasure != null) {
            productGSCFileNumber = fileNumberMeasure.getStringValue().trim();
        }

        // Both numbers must be exactly 8 characters and equal ignoring case: "1234abcd" matches
        // "1234ABCD", a 7-character value never matches.
        if (gscFileNumberFromFile != null && productGSCFileNumber != null && gscFileNumberFromFile.length() == 8 && productGSCFileNumber.length() == 8 && productGSCFileNumber.equalsIgnoreCase(gscFileNumberFromFile)) {
            isGSCVersion = true;

        } else {
            isGSCVersion = false;
        }

        // The meta entry is named after the product's file number, not the file name; AsyncTask
        // must be started on the UI thread, hence runOnUiThread.
        if (isGSCVersion && isMetaFilePresent(productGSCFileNumber + META)) {
            gc.runOnUiThread(() -> new GetMyFilesMetaFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        } else {
            isGSCVersion = false;
            showMagnaerrorDialog();
        }
    }

    public void writeGSCfileProcess() {
        // The stop command goes first, and the transfer starts only from its delivered() callback.
        if (stopCheckBox) {
            LdmRequestSet requestSet = new LdmRequestSet();
            requestSet.sendCommand(LdmUris.CMD_STOP);
            GuiContext.RequestSetStatusAdapter rsAdapter = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    callGscWrite();
                }
            };
            gc.sendRequestSet(requestSet, rsAdapter);
        } else {
            callGscWrite();
        }
    }

    private void callGscWrite() {
        // Must be set before the task starts, because its doInBackground reads this field.
        strGSCMeta = gscFileName + META;
        // A meta file triggers the version lookup; without one the transfer starts at once with
        // whatever fileVersionPath currently holds.
        if (isMetaFilePresent(strGSCMeta)) {
            gc.runOnUiThread(() -> new GetMetaFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        } else {
            gc.runOnUiThread(() -> {
                String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);
                GscTransferProgressWidget transferProgressWidget;
                // Only the isMagna() and isMyFile case passes the extra true argument to the
                // transfer widget.
                if (isMagna() && (isMyFile)) {
                    transferProgressWidget = new GscTransferProgressWidget(gc, gscFileName, getId() + 1, productName, gscFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, fileVersionPath, true);
                } else {
                    transferProgressWidget = new GscTransferProgressWidget(gc, gscFileName, getId() + 1, productName, gscFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, fileVersionPath);
                }
                gc.enterGuiWidget(transferProgressWidget);
            });
        }

    }

    public void erroDialog() {
        // Shows the mismatch text with no further action; the user stays on this widget.
        gc.runOnUiThread(() -> {
            GscDownloadHelper.showAlertDialog(gc, ctx.getResources().getString(R.string.gsc_file_missmatch_error));
        });
    }

    public void showMagnaerrorDialog() {
        // Same mismatch text as erroDialog, but the dialog offers Continue.
        gc.runOnUiThread(() -> {
            showAlertDialogForMagna(gc, ctx.getResources().getString(R.string.gsc_file_missmatch_error));
        });
    }

    /**
     * method define to show alert dialog
     *
     * @param gc
     */
    private void showAlertDialogForMagna(final GuiContext gc, String msg) {

        // Continue calls writeGSCfileProcess and writes despite the failed comparison; the other
        // button closes the widget.
        R10kDialog billingFailedDialog = gc.createDialog();
        billingFailedDialog.setText(msg);
        billingFailedDialog.setTitle(R.string.gsc_download_libary_cancel_downloading_title);
        billingFailedDialog.setYesButtonText(R.string.gsc_transfer_reset_caution_continue);
        billingFailedDialog.setNoButtonText(R.string.gsc_transfer_reset_caution_cancel);
        billingFailedDialog.setYesListener(this::writeGSCfileProcess);
        billingFailedDialog.setNoListener(gc::widgetFinished);
        billingFailedDialog.show();

    }

    /**
     * Method to extract the value of the given ID from the class 4 or class 7 section of the file
     */
    public String getClass7FromFile(String fileName, String classID, int classId) {
        // Null unless the section marker and the given ID are both found.
        String successClass7 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            // The whole file is read as ISO_8859_1 so every byte maps to one character; each line
            // gets System.lineSeparator() appended so the value's line end can be found below.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fis, StandardCharsets.ISO_8859_1))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(System.lineSeparator());
                }
                String result = sb.toString();

                String[] resutlValue = null;

                // Only 4 and 7 pick a section marker; any other value leaves the result null.
                // String.split treats the marker as a regular expression.
                if (classId == 4) {
                    resutlValue = result.split(GscFileStructureFactory.CLASS4_FRONT);
                } else if (classId == 7) {
                    resutlValue = result.split(GscFileStructureFactory.CLASS7_FRONT);
                }

                if (resutlValue != null) {
                    if (resutlValue.length >= 1) {
                        String classIDTemp = classID + ":";
                        String afterSplitRes;
                        // Class 4 takes the text before the first marker, class 7 the text between
                        // the first and any second marker.
                        if (classId == 4) {
                            afterSplitRes = resutlValue[0].trim();
                        } else {
                            afterSplitRes = resutlValue[1].trim();
                        }
                        // Splits on the ID plus ':'; in "03: 1A2B" followed by a line break and
                        // "02: 77", ID "03" yields "1A2B".
                        String[] splitClassVale = afterSplitRes.split(classIDTemp);
                        if (splitClassVale.length >= 1) {
                            // When the ID is absent, split returns one element and index 1 throws;
                            // the catch below turns that into null, which callers read as a
                            // missing value.
                            successClass7 = splitClassVale[1].trim();
                            if (successClass7.contains(System.lineSeparator())) {
                                successClass7 = successClass7.split(System.lineSeparator())[0].trim();
                            }
                            successClass7 = successClass7.trim();
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any failure, including a missing file or section, is logged and null is returned.
            Log.e(TAG, e.toString());
        }
        return successClass7;
    }

    /**
     * To check the meta file is present or not in the library(Folder)
     */
    private boolean isMetaFilePresent(String strFileExtension) {
        boolean flag = false;
        // Looks inside the downloaded zip, not on disk; entries sit under the "GSC Files/" folder.
        String targetFilePath = GscDownloadHelper.getGSCConfigFileName();

        try (java.util.zip.ZipFile zipFile = new ZipFile(targetFilePath)) {
            ZipEntry fileEntry = zipFile.getEntry("GSC Files/" + strFileExtension);
            if (fileEntry != null) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isMetaFilePresent Exception:" + e.getMessage());
        }
        return flag;
    }

    /**
     * Reference of the matching version entry with the lowest priority value
     */
    private String getVersionRrf(List<String> seletedMetaValue) {
        // refHashMap is keyed by priority, so a later match with the same priority overwrites the
        // earlier ref. It is a field, cleared at the start of each lookup. Example: matches with priority 3 → "a"
        // and 1 → "b" return "b".
        if (seletedMetaValue != null && !seletedMetaValue.isEmpty()) {

            // Each selected condition name is compared with every version entry's conditionValue
            // by exact equality.
            for (int i = 0; i < seletedMetaValue.size(); i++) {
                for (int j = 0; j < metaParser.gsc_version_list.size(); j++) {
                    if (metaParser.gsc_version_list.get(j).conditionValue.equals(seletedMetaValue.get(i))) {
                        refHashMap.put(metaParser.gsc_version_list.get(j).priority, metaParser.gsc_version_list.get(j).ref);
                    }
                }
            }
            // The smallest priority key wins; no match gives null.
            if (refHashMap.size() > 0) {
                int min = Collections.min(refHashMap.keySet());
                return refHashMap.get(min);
            } else {
                return null;
            }
        }
        return null;
    }

    private void showDisclaimerSendRequestOnAccept() {

        R10kDialog disclaimerDialog = gc.createDialog();
        disclaimerDialog.makeLarge();

        // Accepting stores the current version so later sends skip this dialog, then continues
        // exactly as Send does.
        disclaimerDialog.setYesListener(() -> {
            SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();

            editor.putString("accepted.disclaimer.version", CURRENT_DISCLAIMER_VERSION);
            R10KPreferences.commitPreference(editor);
            if (isMagna() && (isMyFile)) {
                showAlertMsgToUser();
            } else {
                startWrite();
            }
        });
        // No is the default and only closes the dialog.
        disclaimerDialog.setNoButtonDefault();
        // The centre button emails the disclaimer text; because it does not auto-hide, the user
        // must still accept or decline afterwards.
        disclaimerDialog.setCenterButtonListenerNoAutoHide(() -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("message/rfc822");
            send.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.disclaimer_title));
            send.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.disclaimer_text));
            try {
                gc.startActivity(Intent.createChooser(send, ctx.getResources().getString(R.string.general_email)));
            } catch (ActivityNotFoundException ex) {
                // With no email app the dialog simply stays open.
                Log.d(TAG, "No email clients found... ignoring");
            }
        });
        disclaimerDialog.setCenterButtonText(R.string.disclaimer_email);
        disclaimerDialog.setTitle(R.string.disclaimer_title);
        disclaimerDialog.setText(R.string.disclaimer_text);
        disclaimerDialog.show();
    }

    /**
     * Receives the text reply of a GENI request or the error that occurred
     */
    public interface OnCallBack {
        /**
         * In LdmStatusHandler's calls exactly one argument is non-null: the reply text or the
         * exception.
         */
        void onCompleted(String deviceVersion, Exception e);
    }

    private void getVerisonDetails(byte classID, OnCallBack mListener) {
        // 0x20 is used when no device is current.
        byte deviceHandle = (byte) 0x20;
        if (gc.hasCurrentDevice()) {
            GeniDevice device = (GeniDevice) gc.getCurrentDevice();
            deviceHandle = device.getAddress().getDeviceHandle();
        }
        // Builds a single telegram with one APDU of class 7, operation specifier 0 and one data
        // byte holding classID; geniReply decodes operation specifier 0 replies as text.
        GeniBuilder b = new GeniBuilder((byte) 0x27, (byte) 0x01, deviceHandle);
        b.addAPDU(7, 0x0, new byte[]{classID});
        GeniTelegram tele = b.close().asTelegram();
        List<GeniTelegram> bigReq = new ArrayList<>();
        bigReq.add(tele);
        // Disables the whole GUI; the callback chain in startWriteGSC re-enables it.
        gc.setDisableEntireGui(true);
        LdmStatusHandler h = new LdmStatusHandler(mListener);
        // Replies and failures reach mListener through LdmStatusHandler.
        gc.sendDirectTelegrams(bigReq, h, 1000);
    }

    /**
     * Method used for get the gsc condition values of the particular zip file
     */
    private void gscConditionsListGetResponce(final String[] strConditValueMeta, final OnCallBackASCII mListener) {
        // Asynchronous walk over the meta conditions, one request at a time;
        // gscConditionsListPosition is the cursor.
        if (gscConditionsListPosition < metaParser.gsc_condit_list.size()) {
            GSCMetaCondition gscMetaObj = metaParser.gsc_condit_list.get(gscConditionsListPosition);
            gscConditionMap.put(gscMetaObj.value, gscMetaObj.name);
            // geniClass and geniId are parsed as decimal integers.
            getASCIIMetaResponse(Integer.parseInt(gscMetaObj.geniClass), Integer.parseInt(gscMetaObj.geniId), (deviceVersion, err) -> {
                if (err == null) {
                    if (deviceVersion != null) {
                        // A "-" reply ends the walk with META_FILE_VERSION_FAIL_NO_DATA.
                        if (deviceVersion.trim().equals("-")) {
                            mListener.onCompleted(META_FILE_VERSION_FAIL_NO_DATA, null);
                        } else {
                            if (deviceVersion.trim().startsWith("GSC_V") || deviceVersion.trim().startsWith("")) {
                                // The reply is stored only when the condition value contains it;
                                // otherwise the slot stays null. The walk continues either way.
                                if (gscMetaObj.value.contains(deviceVersion.trim())) {
                                    strConditValueMeta[gscConditionsListPosition] = deviceVersion.trim();
                                }
                                // Advances the shared cursor and recurses from inside the
                                // callback, so the next request is sent only after this reply.
                                gscConditionsListPosition++;
                                gscConditionsListGetResponce(strConditValueMeta, mListener);
                            } else {
                                mListener.onCompleted(META_FILE_VERSION_FAIL_JANK, null);
                            }
                        }
                    }
                } else if (err.getMessage().contains(ACK_ERROR)) {
                    mListener.onCompleted(Integer.parseInt(err.getMessage().trim().replace(ACK_ERROR, "")), null);
                } else {
                    // A timeout or rejection also ends the walk.
                    mListener.onCompleted(META_FILE_VERSION_FAIL_NO_DATA, err);
                }
            });
        } else {
            // Past the last condition, -1 marks the walk as complete.
            mListener.onCompleted(-1, null);
        }

    }

    private static final String ACK_ERROR = "AckError#";

    /**
     * Written by the walk's callback, read by the polling worker thread.
     */
    int resultASCIICode = 0;
    /**
     * volatile, so the loop in getMetaFileFloderObj sees the callback's write from another thread.
     */
    volatile boolean isResponceGot = false;

    /**
     * Method for read the contents of the meta file and version number
     */
    private int getMetaFileFloderObj(String strGSCMeta) {
        // Runs on the AsyncTask worker thread and blocks it until the condition walk calls back on
        // another thread. The counters are reset first because they are fields shared between
        // lookups. A walk that ends early returns the code it reports; a complete walk (-1) is
        // replaced by META_FILE_VERSION_SUCCESS or META_FILE_VERSION_FAIL_JANK, depending only on
        // whether a version ref was found.
        resultASCIICode = 0;
        gscConditionsListPosition = 0;
        isResponceGot = false;
        conditionsList.clear();
        refHashMap.clear();
        // Parsing fills gsc_condit_list and gsc_version_list; the array gets one slot per
        // condition, indexed like the list.
        metaParser.parseGSCMetaFile(strGSCMeta);
        final String[] strConditValueMeta = new String[metaParser.gsc_condit_list.size()];
        // This callback runs on whatever thread delivers the last reply.
        gscConditionsListGetResponce(strConditValueMeta, (isSuccess, err) -> {
            resultASCIICode = isSuccess;
            if (isSuccess != -1) {
                isResponceGot = true;
                return;
            }
            // A condition counts only when the stored reply equals its value exactly.
            // conditionsList is a field, cleared at the start of each lookup.
            for (int i = 0; i < metaParser.gsc_condit_list.size(); i++) {
                if (metaParser.gsc_condit_list.get(i).value.equals(strConditValueMeta[i])) {
                    conditionsList.add(gscConditionMap.get(strConditValueMeta[i]));
                }
            }
            String ref = getVersionRrf(conditionsList);
            if (ref != null) {
                String fileVersion = metaParser.getFileVersion(ref);
                setFileVersionPath(fileVersion);
                resultASCIICode = META_FILE_VERSION_SUCCESS;
            } else {
                resultASCIICode = META_FILE_VERSION_FAIL_JANK;
            }
            isResponceGot = true;
        });
        // Polls every 2 seconds, so a result that arrives 100 ms after a check is seen about 1.9 s
        // later.
        while (!isResponceGot) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("Error", e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        return resultASCIICode;
    }

    public static void setFileVersionPath(String fileVersionPath) {
        // Static field, so the value is visible to every instance.
        GscConfigurationFileWidget.fileVersionPath = fileVersionPath;
    }

    /**
     * Method for Communication between product andd application based on the Class Id
     */
    private void getASCIIMetaResponse(int metaClassValue, int metaIDValue, OnCallBack mListener) {
        // 0x20 is used when no device is current.
        byte deviceHandle = (byte) 0x20;
        if (gc.hasCurrentDevice()) {
            GeniDevice device = (GeniDevice) gc.getCurrentDevice();
            deviceHandle = device.getAddress().getDeviceHandle();
        }
        GeniBuilder b = new GeniBuilder((byte) 0x27, (byte) 0x01, deviceHandle);
        // Same request as getVerisonDetails, but class and ID come from the meta file; the cast
        // keeps the low 8 bits, so 300 becomes 44.
        b.addAPDU(metaClassValue, 0x0, new byte[]{(byte) metaIDValue});
        GeniTelegram tele = b.close().asTelegram();
        List<GeniTelegram> bigReq = new ArrayList<>();
        bigReq.add(tele);
        // Disabled once per request; GetMetaFileTask and GetMyFilesMetaFileTask re-enable it in
        // onPostExecute or onCancelled.
        gc.setDisableEntireGui(true);
        LdmStatusHandler h = new LdmStatusHandler(mListener);
        gc.sendDirectTelegrams(bigReq, h, 1000);
    }

    /**
     * Method to show alert message all the time gsc- file write functionality
     */
    public void showAlertMsgToUser() {
        // Warning shown before every write on the isMagna() and isMyFile path; Continue calls
        // startWrite, the back button closes the widget.
        gc.runOnUiThread(() -> {
            showAlertDialogToUser(gc, ctx.getResources().getString(R.string.gsc_file_alert_message));
        });
    }

    /**
     * method define to show alert dialog
     *
     * @param gc
     */
    private void showAlertDialogToUser(final GuiContext gc, String msg) {

        R10kDialog billingFailedDialog = gc.createDialog();
        billingFailedDialog.setText(msg);
        billingFailedDialog.setTitle(R.string.ov_Warning);
        billingFailedDialog.setYesButtonText(R.string.gsc_transfer_reset_caution_continue);
        billingFailedDialog.setNoButtonText(R.string.gsc_file_alert_message_back_button);
        billingFailedDialog.setYesListener(this::startWrite);
        billingFailedDialog.setNoListener(gc::widgetFinished);
        billingFailedDialog.show();

    }

    /**
     * Version lookup for the meta file named after gscFileName, followed by the transfer.
     */
    public class GetMetaFileTask extends AsyncTask<Void, Void, Integer> {

        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created but never shown; the disabled GUI is the only busy state.
            dialog = new ProgressDialog(ctx);
            gc.setDisableEntireGui(true);
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // Blocks this background thread until the condition walk finishes.
            return getMetaFileFloderObj(strGSCMeta);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            gc.setDisableEntireGui(false);
        }

        @Override
        protected void onPostExecute(Integer files) {
            super.onPostExecute(files);
            gc.setDisableEntireGui(false);
            // On success the versioned name is folder + "/" + file name: folder "v2" and "a.gsc"
            // give "v2/a.gsc". An empty folder keeps the plain name; a null folder opens nothing.
            if (files == META_FILE_VERSION_SUCCESS) {
                if (fileVersionPath != null) {
                    String versionedFileName = gscFileName;
                    if (!fileVersionPath.equals(""))
                        versionedFileName = fileVersionPath + "/" + gscFileName;
                    String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);
                    GscTransferProgressWidget widget = new GscTransferProgressWidget(gc, versionedFileName, getId() + 1, productName, versionedFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, fileVersionPath);
                    gc.enterGuiWidget(widget);
                }
            } else if (files == META_FILE_VERSION_FAIL_JANK) {
                String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);
                GscTransferProgressWidget widget = new GscTransferProgressWidget(gc, gscFileName, getId() + 1, productName, gscFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, fileVersionPath);
                gc.enterGuiWidget(widget);

            } else {
                // Any other code ended the walk early and is shown as an error.
                showMetaAsciiResponseDialog(files);
            }
        }

        private void showMetaAsciiResponseDialog(int CODE) {
            R10kDialog dialog = gc.createDialog();
            // Codes 1 to 4 get a message; any other code shows the dialog with title and OK but no
            // text set here. Codes 1 and 2 come from ack errors, 4 from a "-" reply or a failed
            // request.
            switch (CODE) {
                case 1:
                    dialog.setText(R.string.gsc_file_download_error_class_unknown);
                    break;
                case 2:
                    dialog.setText(R.string.gsc_file_download_error_ID_unknown);
                    break;
                case 3:
                    dialog.setText(R.string.gsc_file_download_error);
                    break;
                case 4:
                    dialog.setText(R.string.gsc_file_download_error);
                    break;

            }
            dialog.setTitle(R.string.gsc_download_libary_cancel_downloading_title);
            dialog.setYesButtonText(R.string.caps_catalog_error_ok);
            // OK only hides the dialog; the widget stays open.
            dialog.setYesListener(dialog::hide);
            dialog.show();
        }

    }

    /**
     * Same lookup as GetMetaFileTask, but the meta file is named after productGSCFileNumber and
     * the GSC file must exist in the zip.
     */
    public class GetMyFilesMetaFileTask extends AsyncTask<Void, Void, Integer> {

        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ctx);
            gc.setDisableEntireGui(true);
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // Blocks this background thread; productGSCFileNumber was set by writeGSCfileNumber
            // before this task started.
            return getMetaFileFloderObj(productGSCFileNumber + META);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            gc.setDisableEntireGui(false);
        }

        @Override
        protected void onPostExecute(Integer files) {
            super.onPostExecute(files);

            gc.setDisableEntireGui(false);
            if (files == META_FILE_VERSION_SUCCESS) {
                if (fileVersionPath != null) {
                    // Prefixes the field itself: folder "v2" and "12345678" give "v2/12345678".
                    if (!fileVersionPath.equals(""))
                        productGSCFileNumber = fileVersionPath + "/" + productGSCFileNumber;
                    String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);

                    // The transfer starts only when "GSC Files/" + number + ".gsc" exists in the
                    // zip.
                    if (isMagnaGSCFilePresent(productGSCFileNumber)) {
                        // Passes null where the other path passes fileVersionPath, then isMyFile,
                        // the prefixed file number and fileVersionPath.
                        GscTransferProgressWidget widget = new GscTransferProgressWidget(gc, gscFileName, getId() + 1, productName, gscFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, null, isMyFile, productGSCFileNumber, fileVersionPath);
                        gc.enterGuiWidget(widget);
                    } else {
                        isGSCVersion = false;
                        showMagnaerrorDialog();
                    }

                }
            } else if (files == META_FILE_VERSION_FAIL_JANK) {
                // Without a version ref the unprefixed file number is checked and passed.
                String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);

                if (isMagnaGSCFilePresent(productGSCFileNumber)) {
                    GscTransferProgressWidget widget = new GscTransferProgressWidget(gc, gscFileName, getId() + 1, productName, gscFileName, parseFromZip, stopCheckBox, widgetName == null ? "" : widgetName, null, isMyFile, productGSCFileNumber, fileVersionPath);
                    gc.enterGuiWidget(widget);
                } else {
                    isGSCVersion = false;
                    showMagnaerrorDialog();
                }
            } else {
                // Any other code, ack errors included, shows the mismatch dialog with Continue.
                isGSCVersion = false;
                showMagnaerrorDialog();
            }
        }

        private boolean isMagnaGSCFilePresent(String strFileExtension) {
            boolean flag = false;
            String targetFilePath = GscDownloadHelper.getGSCConfigFileName();

            // Example: "12345678" is looked up as "GSC Files/12345678.gsc"; a missing or
            // unreadable zip gives false.
            try (java.util.zip.ZipFile zipFile = new ZipFile(targetFilePath)) {
                ZipEntry fileEntry = zipFile.getEntry("GSC Files/" + strFileExtension + ".gsc");
                if (fileEntry != null) {
                    flag = true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return flag;
        }
    }

    public interface OnCallBackASCII {
        /**
         * code is a META_FILE_VERSION_* value, an ack code parsed from an error, or -1 for a
         * complete walk.
         */
        void onCompleted(int code, Exception e);
    }

    /**
     * Adapts request status callbacks to one OnCallBack per outcome.
     */
    private class LdmStatusHandler implements LdmRequestSetStatusHandler {

        OnCallBack mTelListener;

        public LdmStatusHandler(OnCallBack mTelListener) {
            this.mTelListener = mTelListener;
        }

        @Override
        public void requestCompleted() {
            // Only logs; values arrive through geniReply and failures through the methods below.
            Log.d("<7,20/03>", "requestCompleted");

        }

        @Override
        public void requestTimedOut() {
            // Failures report a null value and an exception whose message names the failure.
            mTelListener.onCompleted(null, new Exception("requestTimedOut"));
        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
            mTelListener.onCompleted(null, new Exception("telegramRejected"));
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            mTelListener.onCompleted(null, new Exception("telegramTimedOut"));
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmMeasurementsToUpdate, boolean isFinalReply) {
            // Request and reply APDUs are paired by position; a different count throws.
            List<GeniAPDU> requestApdus = request.parseAsApduList();
            List<GeniAPDU> replyApdus = reply.parseAsApduList();
            if (requestApdus.size() != replyApdus.size()) {
                throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
            }
            Iterator<GeniAPDU> replyIt = replyApdus.iterator();
            String device_version = "";
            for (GeniAPDU requestApdu : requestApdus) {
                GeniAPDU replyApdu = replyIt.next();
                int ackCode = replyApdu.getAcknowledgeCode();

                int opSpec = requestApdu.getOperationSpecifier();
                String measurementValue;
                // Only acknowledged APDUs with operation specifier 0 are decoded; an acknowledged
                // APDU with another specifier produces no callback.
                if (ackCode == 0) {
                    switch (opSpec) {
                        case 0:
                            int len = replyApdu.getDataLength();
                            byte[] bytes = new byte[len];
                            for (int i = 0; i < len; i++) {
                                bytes[i] = replyApdu.getDataByte(i);
                            }
                            // Decodes with the platform default charset and appends "\n"; callers
                            // trim it away.
                            measurementValue = new String(bytes);
                            device_version = device_version + measurementValue + "\n";
                            // Called once per APDU with the text collected so far; the requests
                            // here carry one APDU, so one call per reply.
                            mTelListener.onCompleted(device_version, null);
                            break;
                    }
                } else {
                    // A non-zero ack becomes "AckError#" + code, for example "AckError#2", which
                    // gscConditionsListGetResponce parses back.
                    mTelListener.onCompleted(null, new Exception(ACK_ERROR + ackCode));
                }
            }
            return null;
        }
    }

}
