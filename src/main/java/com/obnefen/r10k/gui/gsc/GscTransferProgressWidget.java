/*
 * Shows a progress screen while a configuration file is parsed into a device state on a background
 * task, then hands that state to a write task that sends it to the device. showAsRootWidget and
 * startGscTransfer both reset the counters and the static cancel, stop and enable flags, then
 * launch TransferConfigurationFileTask. doInBackground parses through GSCFileParsing and then
 * loads restricted IDs per segment for the product. The cloud branch waits on callback-driven
 * reads by polling in a sleep loop, and the local branch reads synchronously. onPostExecute either
 * builds a GscConfigurationWriteTask from the filled GscDeviceState or shows an alert chosen by
 * the parser status.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gsc.GscConfigurationWriteTask;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.cloud.GscParserCallback;
import com.obnefen.r10k.gsc.parser.GscDeviceState;
import com.obnefen.r10k.gsc.parser.GscFileClassEndInfo;
import com.obnefen.r10k.gsc.parser.GscFileReader;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gsc.parser.GscFileStructureInfo;
import com.obnefen.r10k.gsc.parser.GscParserStatus;
import com.obnefen.r10k.gsc.parser.GscParserUtil;
import com.obnefen.r10k.gsc.parser.GscRestrictedDataController;
import com.obnefen.r10k.gsc.parser.GscSegmentSeparator;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupDetailsWrapper;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GscTransferProgressWidget extends GuiWidget {

    private String TAG = GscTransferProgressWidget.class.getSimpleName();
    private ImageView pumpImageView, progressValueImage;
    private ImageView progressBarImage;
    private TextView progressValue;
    /**
     * Last percent drawn; updateProgressBarImage returns early when asked for the same value. It
     * starts at 0, so the first updateProgressBarImage(0) from onPreExecute changes nothing on
     * screen.
     */
    private int ProgressValue = 0;

    private ViewGroup layout;
    private TextView description;
    /**
     * Static, so it always holds the write task created by the most recent successful parse of any
     * instance.
     */
    public static GscConfigurationWriteTask gscConfigurationWriteTask;
    private String gscFileName, gscProductName;
    /**
     * Static flags read by the parsing loops on the background thread: cancelTransfer records
     * ParserCancelled and cancels the task, and stopTransfer holds the loop in a 5 second sleep
     * until cleared. Both are reset to false whenever a transfer starts.
     */
    public static boolean cancelTransfer, stopTransfer;
    /**
     * Set true when a transfer starts, and set false only when the parse result is anything other
     * than Success.
     */
    public static boolean isGSCTransferEnable;
    /**
     * Reset to zero on every start, and otherwise changed only through the public setters below.
     */
    private int totalTelegramSend, totalTelegram;
    private LinearLayout gscProgressContainer1;
    /**
     * Taken from the root layout in showAsRootWidget, so it is null until the widget is shown; the
     * back-press dialog and the write task both use it.
     */
    private Context context;
    /**
     * When true, the local constructors append ".gsc" to the file name, the local read opens it in
     * zip mode, and the send name is cut at ".gsc" instead of being parsed out of a file name.
     */
    private boolean parseFromZip;
    private String filepath;
    private String downloadGSCFilePath;
    private String metaPath;
    /**
     * Together with one specific product name, this enables skipping of some class 4 and class 7
     * IDs and, with productGscFileNumber, the extra product-file read.
     */
    private boolean myFile = false;
    /**
     * Replaced in doInBackground after parsing, whatever the parse result, and passed to the write
     * task.
     */
    private Map<Integer, List<Integer>> segmentRestrictedIDs = new HashMap<Integer, List<Integer>>();
    private boolean stopCheckBox;
    /**
     * Each constructor creates a fresh state; parsing fills it and the write task receives the
     * same object.
     */
    private final GscDeviceState gscDeviceState;
    /**
     * Set only by the last constructor. When non-null, include files are resolved against
     * includeGSCFilePath and always read in zip mode instead of using filepath and parseFromZip.
     */
    private String productGscFileNumber;
    private String includeGSCFilePath;


    /**
     * Set by every constructor and decides which parsing branch this widget runs. Only the first
     * constructor can set it true.
     */
    private boolean isCloudGsc;

    /**
     * Cloud constructor: parseFromZip is false, filepath is null and the file name gets no ".gsc"
     * suffix. widgetName must be non-null because isEmpty is called on it; an empty name falls
     * back to "GscTransferProgress".
     */
    public GscTransferProgressWidget(GuiContext gc, String name, int WidgetID, String gscProductName, String gscFileName, String widgetName, boolean isClouldGsc, String downloadFilePath, String metaPath) {
        super(gc, widgetName.isEmpty() ? "GscTransferProgress" : widgetName, WidgetID);
        this.gscProductName = gscProductName;
        parseFromZip = false;
        stopCheckBox = false;
        filepath = null;
        this.gscFileName = gscFileName;
        gscDeviceState = new GscDeviceState();
        isCloudGsc = isClouldGsc;
        this.downloadGSCFilePath = downloadFilePath;
        this.metaPath = metaPath;
    }

    /**
     * Local constructor: with parseFromZip the name gains ".gsc", so "abc" becomes "abc.gsc".
     * myFile keeps its default false and productGscFileNumber stays null.
     */
    public GscTransferProgressWidget(GuiContext gc, String name, int WidgetID, String gscProductName, String gscFileName, boolean parseFromZip, boolean stopCheckBox, String widgetName, String filepath) {
        super(gc, (widgetName.isEmpty()) ? "GscTransferProgress" : widgetName, WidgetID);
        this.gscProductName = gscProductName;
        this.parseFromZip = parseFromZip;
        this.stopCheckBox = stopCheckBox;
        this.filepath = filepath;
        Log.d("filepath", "filepath:" + filepath);
        if (parseFromZip) {
            this.gscFileName = gscFileName + ".gsc";
        } else {
            this.gscFileName = gscFileName;
        }
        gscDeviceState = new GscDeviceState();
        isCloudGsc = false;
    }

    /**
     * Same as the previous constructor, with myFile also set from the caller.
     */
    public GscTransferProgressWidget(GuiContext gc, String name, int WidgetID, String gscProductName, String gscFileName, boolean parseFromZip, boolean stopCheckBox, String widgetName, String filepath, boolean myFile) {
        super(gc, (widgetName.isEmpty()) ? "GscTransferProgress" : widgetName, WidgetID);
        this.gscProductName = gscProductName;
        this.parseFromZip = parseFromZip;
        this.stopCheckBox = stopCheckBox;
        this.filepath = filepath;
        this.myFile = myFile;

        if (parseFromZip) {
            this.gscFileName = gscFileName + ".gsc";
        } else {
            this.gscFileName = gscFileName;
        }
        gscDeviceState = new GscDeviceState();
        isCloudGsc = false;
    }


    /**
     * Adds productGscFileNumber and includeGSCFilePath, which change how include files are
     * resolved in the local branch.
     */
    public GscTransferProgressWidget(GuiContext gc, String name, int WidgetID, String gscProductName, String gscFileName, boolean parseFromZip, boolean stopCheckBox, String widgetName, String filepath, boolean myFile, String productGscFileNumber, String includeGSCFilePath) {
        super(gc, (widgetName.isEmpty()) ? "GscTransferProgress" : widgetName, WidgetID);
        this.gscProductName = gscProductName;
        this.parseFromZip = parseFromZip;
        this.stopCheckBox = stopCheckBox;
        this.filepath = filepath;
        this.myFile = myFile;
        this.productGscFileNumber = productGscFileNumber;
        this.includeGSCFilePath = includeGSCFilePath;

        if (parseFromZip) {
            this.gscFileName = gscFileName + ".gsc";
        } else {
            this.gscFileName = gscFileName;
        }
        gscDeviceState = new GscDeviceState();
        isCloudGsc = false;
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Views must be bound before the task starts, because onPreExecute and progress updates write
     * to them. The task gets no parameters here, so params is empty and the production-data line
     * is never inserted.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        context = rootLayout.getContext();
        layout = inflateViewGroup(R.layout.gsc_transfer_progress_layout, rootLayout);
        pumpImageView = (ImageView) layout.findViewById(R.id.gsc_progress_pump);
        progressBarImage = (ImageView) layout.findViewById(R.id.gsc_progress_bar);
        progressValue = (TextView) layout.findViewById(R.id.gsc_precentage_value);
        description = (TextView) layout.findViewById(R.id.gsc_description);
        progressValueImage = (ImageView) layout.findViewById(R.id.gsc_progress_value_image);
        gscProgressContainer1 = (LinearLayout) layout.findViewById(R.id.gsc_progress_container);
        totalTelegramSend = 0;
        totalTelegram = 0;
        cancelTransfer = false;
        stopTransfer = false;
        isGSCTransferEnable = true;
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing behind them on the serial executor.
        new TransferConfigurationFileTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // The default bar is cleared and returned, so this screen shows an empty action bar.
        defBar.clear();
        return defBar;
    }

    public int getTotalTelegramSend() {
        return totalTelegramSend;
    }

    public void setTotalTelegramSend(int totalTelegramSend) {
        this.totalTelegramSend = totalTelegramSend;
    }

    public int getTotalTelegram() {
        return totalTelegram;
    }

    public void setTotalTelegram(int totalTelegram) {
        this.totalTelegram = totalTelegram;
    }


    /**
     * These static setters change flags that any running parse loop checks on each line, whichever
     * instance started it.
     */
    public static void setStopTransfer(boolean stopTransfer) {
        GscTransferProgressWidget.stopTransfer = stopTransfer;
    }

    public static void setGSCTransferEnable(boolean current_stopTransfer) {
        GscTransferProgressWidget.isGSCTransferEnable = current_stopTransfer;
    }

    public static void setCancelTransfer(boolean cancelTransfer) {
        GscTransferProgressWidget.cancelTransfer = cancelTransfer;
    }

    /**
     * Back always opens the stop-transfer dialog and returns true, instead of leaving the screen.
     */
    @Override
    public boolean onBackPressed() {
        GscInterruptDialogs gscInterruptDialogs = new GscInterruptDialogs(gc, context.getApplicationContext());
        gscInterruptDialogs.showStopTransferDialog();
        return true;
    }

    /**
     * Same reset as showAsRootWidget but views are not rebound, so they must already exist.
     * direction becomes params[0], which the parser may add as an extra class 7 line prefixed with
     * "61: ".
     */
    public void startGscTransfer(String direction) {
        totalTelegramSend = 0;
        totalTelegram = 0;
        cancelTransfer = false;
        stopTransfer = false;
        isGSCTransferEnable = true;
        new TransferConfigurationFileTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, direction);
    }

    /**
     * Bar width is the container width times percent over 100: a 400 px container at 25 gives 100
     * px. The label and marker image get that same value as left margin so they follow the bar
     * end. A container that is not yet laid out has width 0, which gives width 0 at any percent.
     */
    public void updateProgressBarImage(int progressValue) {
        if (ProgressValue == progressValue)
            return;
        ProgressValue = progressValue;
        if (this.progressValue != null)
            this.progressValue.setText(progressValue + "%");
        if (progressBarImage != null) {
            // The existing layout params are copied so that only the width changes and other
            // attributes are kept.
            LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(progressBarImage.getLayoutParams());
            progressBarLayoutParams.width = (int) (gscProgressContainer1.getWidth() * (progressValue / 100.0f));
            progressBarImage.setLayoutParams(progressBarLayoutParams);
            progressBarImage.invalidate();
        }
        if (this.progressValue != null) {
            int value = (int) (gscProgressContainer1.getWidth() * (progressValue / 100.0f));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(progressValueImage.getLayoutParams());
            // One LayoutParams object with the computed left margin is applied to both the percent
            // label and the marker image.
            layoutParams.setMargins(value, 0, 0, 0);
            GscTransferProgressWidget.this.progressValue.setPadding(0, 6, 0, 0); //left top right bottom
            GscTransferProgressWidget.this.progressValue.setLayoutParams(layoutParams);
            GscTransferProgressWidget.this.progressValue.invalidate();
            progressValueImage.setLayoutParams(layoutParams);
            progressValueImage.invalidate();
        }
    }

    /**
     * An interrupted sleep is logged and the method returns early, so the polling loops that call
     * it simply check their flag again.
     */
    public void delayLoop(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            Log.d(TAG, " Exception in loop :: " + e.getMessage());
        }
    }

    /**
     * Case-insensitive match against four fixed two-character IDs.
     */
    private boolean checkclass4Id(String classid) {
        return classid.equalsIgnoreCase("0A") || classid.equalsIgnoreCase("0B") || classid.equalsIgnoreCase("0C") || classid.equalsIgnoreCase("0D");
    }

    /**
     * True for ID "15" in class 7 or one of the checkclass4Id IDs in class 4; the parser skips
     * such data lines only for the specific product when myFile is set.
     */
    private boolean removeClass4And7Id(int classID, String Id) {
        if ((classID == 7 && Id.equalsIgnoreCase("15")) || (classID == 4 && checkclass4Id(Id))) {
            return true;
        }
        return false;
    }

    /**
     * Takes optional string parameters, reports integer percent progress, and returns a parser
     * status. Its running flags and stored statuses are written by reader callbacks and polled by
     * doInBackground.
     */
    public class TransferConfigurationFileTask extends AsyncTask<String, Integer, GscParserStatus> {

        private GscTransferProgressWidget gscTransferProgressWidget;
        boolean isRuning = true;
        boolean isIncludeRuning = true;
        /**
         * Hold the statuses delivered by the main-file and include-file callbacks in the cloud
         * branch.
         */
        GscParserStatus gscMainFileStatus = null, gscIncludeFileStatus = null;

        public TransferConfigurationFileTask(GscTransferProgressWidget gscTransferProgressWidget) {
            this.gscTransferProgressWidget = gscTransferProgressWidget;
        }

        @Override
        protected void onPreExecute() {
            // Production setup runs skip every view update here and in onProgressUpdate.
            if (!ProductionSetupDetailsWrapper.isFromProductionsetup()) {
                pumpImageView.setImageResource(R.drawable.gsc_transfer_progress_icon);
                description.setText(R.string.gsc_transfer_terfer_message);
                updateProgressBarImage(0);
            }
        }

        @Override
        protected GscParserStatus doInBackground(String... params) {

            // Restricted IDs are loaded after parsing even when parsing failed; one product name
            // is looked up under a different key.
            GscParserStatus status = GSCFileParsing(GscTransferProgressWidget.this.gscDeviceState, params);
            GscRestrictedDataController gscc = new GscRestrictedDataController();
            gscc.parseRestrictData();
            if (gscProductName.equalsIgnoreCase("SaVer")) {
                segmentRestrictedIDs = gscc.readRestrictData("MGE 1/3PH H/I");
            } else {
                segmentRestrictedIDs = gscc.readRestrictData(gscProductName);
            }

            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (!ProductionSetupDetailsWrapper.isFromProductionsetup()) {
                // Only the first progress value is used, as a percent.
                updateProgressBarImage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(GscParserStatus result) {
            // When the task was cancelled, AsyncTask calls onCancelled instead of this method, so
            // a cancelled parse never reaches the write step.
            stepsPostExecute(result);
        }

        /**
         * On Success it resolves a device handle and a send name, then starts the write task; on
         * any other status, including null, it shows an alert.
         */
        public void stepsPostExecute(GscParserStatus result) {
            if (result == GscParserStatus.Success) {
                byte handle;
                // The cast runs before hasCurrentDevice is checked; casting null is allowed in
                // Java, and the handle is read from it only when a device exists, falling back to
                // 32 otherwise.
                final GeniDevice currentDevice = (GeniDevice) gc.getCurrentDevice();

                if (gc.hasCurrentDevice()) {
                    handle = currentDevice.getAddress().getDeviceHandle();
                } else {
                    handle = 32;
                }
                String SendGscName = null;
                if (isCloudGsc) {
                    // Cloud send name is the download path with metaPath removed and backslashes
                    // dropped: path "/m\x.gsc" with metaPath "/m" gives "x.gsc".
                    if ((downloadGSCFilePath != null) && (metaPath != null)) {
                        SendGscName = downloadGSCFilePath.replace(metaPath, "").replace("\\", "");
                    } else {
                        SendGscName = downloadGSCFilePath;
                    }
                } else {
                    if (!(parseFromZip)) {
                        // Fixed-offset parse of the file name: drop 8 characters, then 19, then 6,
                        // then keep what follows the third hyphen up to ".gsf". "AAAAAAAA" + 19
                        // chars + "CCCCCC" + "p-q-r-NAME.gsf" gives "NAME". A missing hyphen
                        // leaves the string unchanged, since indexOf gives -1 and +1 makes 0, but
                        // a short name or a missing ".gsf" makes substring throw.
                        File file = new File(gscFileName);
                        String fname = file.getName();
                        fname = fname.substring(8);
                        String version = fname.substring(0, 19);
                        fname = fname.substring(version.length());
                        fname = fname.substring(6);
                        version = fname.substring(fname.indexOf('-') + 1);
                        version = version.substring(version.indexOf('-') + 1);
                        version = version.substring(version.indexOf('-') + 1);
                        SendGscName = version.substring(0, version.indexOf(".gsf"));
                    } else {
                        // Cuts at the ".gsc" the constructor appended, so "abc.gsc" sends "abc".
                        SendGscName = gscFileName.substring(0, gscFileName.indexOf(".gsc"));
                    }
                }

                // The widget itself is passed in, so the write task can reach the progress methods
                // and counters; the task is kept in the static field.
                gscConfigurationWriteTask = new GscConfigurationWriteTask(context, gc, gscDeviceState, handle, gscTransferProgressWidget, SendGscName, stopCheckBox, segmentRestrictedIDs, filepath);

                gscConfigurationWriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // Most statuses share the mismatch message; only InValidDataSegment and
                // IDUnknownError get their own texts. Any status not listed, such as
                // ParserCancelled, Class10Error, NotGSCStructureDefined or null, falls to the last
                // branch.
                isGSCTransferEnable = false;
                if (result == GscParserStatus.Fail) {
                    Log.d(TAG, " Error = GSC PARSE FAIL");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_missmatch_error));
                } else if (result == GscParserStatus.NotGSCSupported) {
                    Log.d(TAG, " Error = GSC PARSE NOT SUPPORTED");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_missmatch_error));
                } else if (result == GscParserStatus.InValidCodeName) {
                    Log.d(TAG, " Error = GSC PARSE INVALID CODENAME");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_missmatch_error));
                } else if (result == GscParserStatus.InValidDataSegment) {
                    Log.d(TAG, " Error = GSC PARING ERROR BODY DATA SEGMENT ERROR");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_download_error_class_unknown));
                } else if (result == GscParserStatus.GSCFileDoesNotExist) {
                    Log.d(TAG, " Error = GSC PARING ERROR BODY FILE NOT EXISTS");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_missmatch_error));
                } else if (result == GscParserStatus.IDUnknownError) {
                    Log.d(TAG, " Error =GSC file download error (ID unknown)");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_download_error_ID_unknown));
                } else {
                    Log.d(TAG, " Error = GSC PARSE UNKNOWERROR");
                    GscDownloadHelper.showAlertDialog(gc, R10KApplication.getInstance().getResources().getString(R.string.gsc_file_missmatch_error));
                }
                // On failure in production setup the whole GUI is enabled again; the success path
                // leaves that to other code.
                if (ProductionSetupDetailsWrapper.isFromProductionsetup()) {
                    gc.setDisableEntireGui(false);
                }
            }
        }

        /**
         * Returns Success only when no step recorded a status. A reader status other than
         * GSCFileReaderCompleted is returned as it is. The cloud or local branch is chosen by this
         * widget's isCloudGsc.
         */
        public GscParserStatus GSCFileParsing(GscDeviceState gscDeviceState, String... params) {

            // An empty product name returns NotGSCSupported and a product with no defined
            // structure returns NotGSCStructureDefined, both before any file is opened.
            if (GscTransferProgressWidget.this.isCloudGsc) {
                Log.d(TAG, " GSC need to download .. . . . ");
                if (GscTransferProgressWidget.this.gscProductName.equals("")) {
                    return GscParserStatus.NotGSCSupported;
                }
                GscFileStructureInfo gscFileStructureInfo = GscFileStructureFactory.getGSCFileStructureInfo(GscTransferProgressWidget.this.gscProductName);
                if (gscFileStructureInfo == null) {
                    Log.d(TAG, " GSC not support. . . . ");
                    return GscParserStatus.NotGSCStructureDefined;
                }

                ArrayList masterSeparators = gscFileStructureInfo.getSeparatorList();
                Log.d(TAG, " masterSeparators . . . . . . . . . . " + masterSeparators);
                GscFileReader gscFileReader = new GscFileReader(masterSeparators, gscFileStructureInfo.getCodeName());
                try {
                GscParserStatus includeStatus = null;
                isRuning = true;
                // Flag and status are reset before the read so values from an earlier run cannot
                // end the wait or pass the check.
                gscMainFileStatus = null;
                gscFileReader.readfile(downloadGSCFilePath, true, new GscParserCallback() {
                    @Override
                    public void onComplete(GscParserStatus status) {
                        Log.d(TAG, " Cloud GSC file to Status --------------------------------->>>> " + status);
                        gscMainFileStatus = status;
                        isRuning = false;
                    }
                });
                // The callback ends this wait, which polls every 2 seconds, so up to 2 seconds can
                // pass after the read finishes.
                while (isRuning) {
                    delayLoop(2000);
                }
                Log.d(TAG, "<<<<<<<<<< Cloud GSC file to Status --------------------------------->>>> " + gscMainFileStatus);
                // Any main-file status other than GSCFileReaderCompleted is returned unchanged.
                if (gscMainFileStatus != GscParserStatus.GSCFileReaderCompleted) {
                    Log.d(TAG, "  GSCFileReaderCompleted ");
                    return gscMainFileStatus;
                }
                // Header fields are stored before the line loop, so they are set even if a later
                // line records an error.
                gscDeviceState.setGscFileName(GscTransferProgressWidget.this.gscFileName);
                gscDeviceState.setDescription(gscFileReader.getDescription());
                gscDeviceState.setModuleTypeNumber(gscFileReader.getModuleTypeNumber());
                gscDeviceState.setCodeName(gscFileStructureInfo.getCodeName());
                gscDeviceState.setProductName(gscFileStructureInfo.getProductName());
                gscDeviceState.setIsConfiguartionSetObjectExists(gscFileStructureInfo.getIsConfiguartionSetObjectExists());

                GscFileClassEndInfo gscFileClassEndInfo = null;
                String gscLineData;
                while ((gscLineData = gscFileReader.readLine()) != null) {
                    // Every run of four question marks is replaced by a localized string resource
                    // before the line is classified; the local branch does no such replacement.
                    gscLineData = gscLineData.replace("????", R10kHomeScreen.getInstance().getResources().getString(R.string.cl7_front));
                    Log.d("merge", "gscLine:" + gscLineData);
                    // The status is set to ParserCancelled and the task is cancelled, but reading
                    // goes on, and a later status assignment on another line can replace it.
                    if (cancelTransfer) {
                        this.cancel(true);
                        includeStatus = GscParserStatus.ParserCancelled;
                    }
                    while (stopTransfer) {
                        delayLoop(5000);
                    }
                    // The DEFAULT class end info is used at the start and after each include, and
                    // is registered in the device state only once.
                    if (gscFileClassEndInfo == null) {
                        gscFileClassEndInfo = GscSegmentSeparator.gscMasterFileClassEndInfos
                                .get("DEFAULT");
                        if (!(gscDeviceState
                                .isGscFileClassEndInfoExists(gscFileClassEndInfo))) {
                            gscDeviceState
                                    .addGscFileClassEndInfo(gscFileClassEndInfo);
                        }
                    }
                    // Empty and comment lines are skipped before any classification.
                    if (gscLineData.equals("")) {
                        Log.d(TAG, "  empty line ");
                        continue;
                    }
                    if (GscParserUtil.isGscCommentLine(gscLineData)) {
                        Log.d(TAG, "  isGscCommentLine ");
                        continue;
                    }
                    // A failed class 10 update records Class10Error but parsing continues with the
                    // next line.
                    if (GscParserUtil.isGSCClass10DataObject(gscLineData)) {
                        Log.d(TAG, "  isGSCClass10DataObject ");
                        if (!(GscParserUtil.updateClass10DataObject(gscDeviceState, gscLineData))) {
                            Log.d(TAG, "  Class10Error ");
                            includeStatus = GscParserStatus.Class10Error;
                        }
                        continue;
                    }
                    // A configuration-set line always ends the loop. ConfigurationSetError,
                    // checked second, replaces InValidConfigurationSetObject when both apply.
                    if (GscParserUtil.isGscConfigurationSet(gscLineData)) {
                        Log.d(TAG, "  ConfigurationSet ");
                        if (!gscFileStructureInfo.getIsConfiguartionSetObjectExists())
                            includeStatus = GscParserStatus.InValidConfigurationSetObject;
                        if (!(GscParserUtil.updateConfigurationSet(gscLineData))) {
                            includeStatus = GscParserStatus.ConfigurationSetError;
                        }
                        break;
                    }
                    // Data lines are recognized by the class of the current segment; the first two
                    // characters are the ID.
                    if (GscParserUtil.isGSCGeniDataInfoLine(
                            gscFileClassEndInfo.getClassId(),
                            gscLineData)) {
                        String Id = gscLineData.substring(0, 2);
                        int classId = gscFileClassEndInfo.getClassId();
                        // The line is kept unless all three hold: the specific product name,
                        // myFile, and an ID that removeClass4And7Id accepts.
                        if (!(gscProductName.trim().equalsIgnoreCase("RedWolf")) || !(myFile) || !removeClass4And7Id(classId, Id.trim())) {
                            gscDeviceState
                                    .AddGSCGeniDataInfo(
                                            gscFileClassEndInfo,
                                            GscParserUtil.parseGeniDataInfo(
                                                    gscFileClassEndInfo.getClassId(),
                                                    gscLineData));
                        }
                        // For class 7 on the two controller kinds, with the include flag set, the
                        // flag is cleared first so the extra line is added at most once. The extra
                        // line is params[0] prefixed with "61: ".
                        if ((LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) && ProductionSetupDetailsWrapper.isIncludeProductionData()
                                && (classId == 7)) {
                            ProductionSetupDetailsWrapper.setIncludeProductionData(false);
                            if (params != null && params.length > 0 && params[0] != null) {
                                gscLineData = params[0];
                                gscDeviceState
                                        .AddGSCGeniDataInfo(
                                                gscFileClassEndInfo,
                                                GscParserUtil.parseGeniDataInfo(gscFileClassEndInfo.getClassId(), "61: " + gscLineData));
                            }
                        }
                    } else if (GscParserUtil.isSegmentSeparatorLine(gscLineData)) {
                        Log.d(TAG, "  SegmentSeparatorLine ");
                        // Data-segment validation is skipped for three product names; for any
                        // other product, a failure records InValidDataSegment and stops reading.
                        if (!(GscTransferProgressWidget.this.gscProductName.equalsIgnoreCase("RedWolf")) && !GscTransferProgressWidget.this.gscProductName.equalsIgnoreCase("LCLCD Modular") && !GscTransferProgressWidget.this.gscProductName.equalsIgnoreCase("LCLCD Walmount") && !(gscFileReader.validateDataSegment())) {
                            includeStatus = GscParserStatus.InValidDataSegment;
                            break;
                        }
                        // The separator line's own text is the lookup key for the next segment's
                        // class end info.
                        gscFileClassEndInfo = GscSegmentSeparator.gscMasterFileClassEndInfos.get(gscLineData);
                        if (!(gscDeviceState
                                .isGscFileClassEndInfoExists(gscFileClassEndInfo))) {
                            gscDeviceState
                                    .addGscFileClassEndInfo(gscFileClassEndInfo);
                        }
                    } else if (GscParserUtil.isIncludeLine(gscLineData)) {
                        String includeGscFileName = GscParserUtil.parseIncludeGscFileName(gscLineData);
                        // The include name is joined to metaPath only when a download path exists
                        // and metaPath is longer than 2 characters: "/dl" and "inc.gsc" give
                        // "/dl/inc.gsc".
                        if ((downloadGSCFilePath != null) && (metaPath != null) && (metaPath.length() > 2)) {
                            includeGscFileName = metaPath + "/" + GscParserUtil.parseIncludeGscFileName(gscLineData);
                        }
                        isIncludeRuning = true;
                        gscFileReader.readfile(includeGscFileName, false, new GscParserCallback() {
                            @Override
                            public void onComplete(GscParserStatus status) {
                                gscIncludeFileStatus = status;
                                isIncludeRuning = false;

                            }
                        });
                        // Polls every second until the include callback reports a status; any
                        // status other than completed stops the main loop and becomes the result.
                        while (isIncludeRuning) {
                            delayLoop(1000);
                        }
                        Log.d(TAG, "includeGscFileName:" + includeGscFileName);
                        Log.d(TAG, "  gscIncludeFileStatus: " + gscIncludeFileStatus);
                        if (gscIncludeFileStatus != GscParserStatus.GSCFileReaderCompleted) {
                            includeStatus = gscIncludeFileStatus;
                            break;
                        }
                        Log.d(TAG, "<<<<<<<<<<<<<<<  IncludeLine " + gscIncludeFileStatus + ">>>>>>>>>>>>>>>>>>>>>>");
                        // Resetting to null makes the next line start again from the DEFAULT class
                        // end info.
                        gscFileClassEndInfo = null;
                    }
                }
                Log.d(TAG,
                        " <<<<<<<<<<---------------------------------------->>>> ");
                if (includeStatus != null) {
                    Log.d(TAG, "  includeStatus. . . . .  " + includeStatus);
                    return includeStatus;
                } else {
                    Log.d(TAG, "  includeStatus. . . . Success.  ");
                    return GscParserStatus.Success;
                }
                } finally {
                    // Closes the reader on every exit from the cloud branch, including the early
                    // return after the main-file read.
                    gscFileReader.close();
                }
            } else {
                // Starts null so the finally block can skip close when parsing fails before the
                // reader is built.
                GscFileReader gscFileReader = null;
                try {

                    if (gscProductName.equals("")) {
                        return GscParserStatus.NotGSCSupported;
                    }

                    GscFileStructureInfo gscFileStructureInfo = GscFileStructureFactory.getGSCFileStructureInfo(gscProductName);
                    if (gscFileStructureInfo == null) {
                        Log.d(TAG, " GSC not support. . . . ");
                        return GscParserStatus.NotGSCStructureDefined;
                    }
                    ArrayList masterSeparators = gscFileStructureInfo.getSeparatorList();
                    Log.d(TAG, " masterSeparators . . . . . . . . . . " + masterSeparators);
                    gscFileReader = new GscFileReader(masterSeparators, gscFileStructureInfo.getCodeName());
                    // The local read returns its status directly instead of going through a
                    // callback.
                    GscParserStatus includeStatus = gscFileReader.readfile(gscFileName, true, parseFromZip);
                    if (includeStatus != GscParserStatus.GSCFileReaderCompleted) {
                        Log.d(TAG, "  GSCFileReaderCompleted ");
                        return includeStatus;
                    }

                    gscDeviceState.setGscFileName(gscFileName);
                    gscDeviceState.setDescription(gscFileReader.getDescription());
                    gscDeviceState.setModuleTypeNumber(gscFileReader.getModuleTypeNumber());
                    gscDeviceState.setCodeName(gscFileStructureInfo.getCodeName());
                    gscDeviceState.setProductName(gscFileStructureInfo.getProductName());
                    gscDeviceState.setIsConfiguartionSetObjectExists(gscFileStructureInfo.getIsConfiguartionSetObjectExists());
                    String gscLine;

                    // For RedWolf with myFile, the product file is read in as a main file from zip
                    // before the line loop, with ".gsc" appended to its name. If the
                    // read completes, the status is cleared. Any other status is kept as the
                    // result unless a later line replaces it, and parsing still runs.
                    if ((productGscFileNumber != null) && (myFile) && (gscProductName.trim().equalsIgnoreCase("RedWolf"))) {
                        String productGscFile = productGscFileNumber + ".gsc";

                        includeStatus = gscFileReader.readfile(productGscFile, true, true);
                        if (includeStatus == GscParserStatus.GSCFileReaderCompleted) {
                            includeStatus = null;
                        }
                    } else {
                        includeStatus = null;
                    }

                    GscFileClassEndInfo gscFileClassEndInfo = null;
                    // The same line rules as the cloud branch apply here, except that four
                    // question marks are not replaced and include files are read synchronously.
                    while ((gscLine = gscFileReader.readLine()) != null) {
                        Log.d("merge", "gscLine:" + gscLine);
                        if (cancelTransfer) {
                            this.cancel(true);
                            includeStatus = GscParserStatus.ParserCancelled;
                        }
                        while (stopTransfer) {
                            // Thread.sleep is called directly here, so an interrupt goes to the
                            // generic catch below and the method returns null.
                            Thread.sleep(5000);
                        }
                        if (gscFileClassEndInfo == null) {
                            gscFileClassEndInfo = GscSegmentSeparator.gscMasterFileClassEndInfos
                                    .get("DEFAULT");
                            if (!(gscDeviceState
                                    .isGscFileClassEndInfoExists(gscFileClassEndInfo))) {
                                gscDeviceState
                                        .addGscFileClassEndInfo(gscFileClassEndInfo);
                            }
                        }
                        if (gscLine.equals("")) {
                            Log.d(TAG, "  empty line ");
                            continue;
                        }
                        if (GscParserUtil.isGscCommentLine(gscLine)) {
                            Log.d(TAG, "  isGscCommentLine ");
                            continue;
                        }
                        if (GscParserUtil.isGSCClass10DataObject(gscLine)) {
                            Log.d(TAG, "  isGSCClass10DataObject ");
                            if (!(GscParserUtil.updateClass10DataObject(gscDeviceState, gscLine))) {
                                Log.d(TAG, "  Class10Error ");
                                includeStatus = GscParserStatus.Class10Error;
                            }
                            continue;
                        }
                        if (GscParserUtil.isGscConfigurationSet(gscLine)) {
                            Log.d(TAG, "  ConfigurationSet ");
                            if (!gscFileStructureInfo.getIsConfiguartionSetObjectExists())
                                includeStatus = GscParserStatus.InValidConfigurationSetObject;
                            if (!(GscParserUtil.updateConfigurationSet(gscLine))) {
                                includeStatus = GscParserStatus.ConfigurationSetError;
                            }
                            break;
                        }
                        if (GscParserUtil.isGSCGeniDataInfoLine(
                                gscFileClassEndInfo.getClassId(),
                                gscLine)) {

                            String Id = gscLine.substring(0, 2);
                            int classId = gscFileClassEndInfo.getClassId();
                            if (!(gscProductName.trim().equalsIgnoreCase("RedWolf")) || !(myFile) || !removeClass4And7Id(classId, Id.trim())) {
                                gscDeviceState
                                        .AddGSCGeniDataInfo(
                                                gscFileClassEndInfo,
                                                GscParserUtil.parseGeniDataInfo(
                                                        gscFileClassEndInfo.getClassId(),
                                                        gscLine));
                            }
                            if ((LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) && ProductionSetupDetailsWrapper.isIncludeProductionData()
                                    && (classId == 7)) {
                                ProductionSetupDetailsWrapper.setIncludeProductionData(false);
                                if (params != null && params.length > 0 && params[0] != null) {
                                    gscLine = params[0];
                                    gscDeviceState
                                            .AddGSCGeniDataInfo(
                                                    gscFileClassEndInfo,
                                                    GscParserUtil.parseGeniDataInfo(gscFileClassEndInfo.getClassId(), "61: " + gscLine));
                                }
                            }

                        } else if (GscParserUtil.isSegmentSeparatorLine(gscLine)) {
                            Log.d(TAG, "  SegmentSeparatorLine ");
                            if (!(gscProductName.equalsIgnoreCase("RedWolf")) && !gscProductName.equalsIgnoreCase("LCLCD Modular") && !gscProductName.equalsIgnoreCase("LCLCD Walmount") && !(gscFileReader.validateDataSegment())) {
                                includeStatus = GscParserStatus.InValidDataSegment;
                                break;
                            }
                            gscFileClassEndInfo = GscSegmentSeparator.gscMasterFileClassEndInfos
                                    .get(gscLine);
                            if (!(gscDeviceState.isGscFileClassEndInfoExists(gscFileClassEndInfo))) {
                                gscDeviceState.addGscFileClassEndInfo(gscFileClassEndInfo);
                            }
                        } else if (GscParserUtil.isIncludeLine(gscLine)) {
                            Log.d(TAG, "  IncludeLine ");
                            String includeGscFileName = GscParserUtil.parseIncludeGscFileName(gscLine);
                            GscParserStatus includeFileStatus;
                            // With productGscFileNumber set, includes are resolved against
                            // includeGSCFilePath and read in zip mode. Otherwise filepath is used
                            // with parseFromZip; filepath " /x " is trimmed, giving "/x/inc.gsc".
                            if (productGscFileNumber != null) {
                                if ((includeGSCFilePath != null) && !(includeGSCFilePath.equals(""))) {
                                    includeGscFileName = includeGSCFilePath.trim() + "/" + includeGscFileName;
                                }
                                includeFileStatus = gscFileReader.readfile(includeGscFileName, false, true);
                            } else {
                                if ((filepath != null) && !(filepath.equals(""))) {
                                    includeGscFileName = filepath.trim() + "/" + includeGscFileName;
                                }
                                includeFileStatus = gscFileReader.readfile(includeGscFileName, false, parseFromZip);
                            }
                            Log.d("merge", "includeGscFileName:" + includeGscFileName);
                            Log.d("merge", "  gscIncludeFileStatus: " + includeFileStatus);

                            // A failed include read stops the loop and becomes the result.
                            if (includeFileStatus != GscParserStatus.GSCFileReaderCompleted) {
                                includeStatus = includeFileStatus;
                                break;
                            }
                            gscFileClassEndInfo = null;
                        }
                    }
                    // A null status means no step recorded a problem, so Success is returned.
                    if (includeStatus != null) {
                        Log.d(TAG, "  includeStatus. . . . .  " + includeStatus);
                        return includeStatus;
                    } else {
                        Log.d(TAG, "  includeStatus. . . . Success.  ");
                        return GscParserStatus.Success;
                    }
                } catch (NumberFormatException e) {
                    System.out.println(e.getMessage());
                    return GscParserStatus.IDUnknownError;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    if (gscFileReader != null) gscFileReader.close();
                }
            }
            // Only the local branch's generic catch reaches here; the cloud branch returns from
            // inside its try.
            return null;
        }
    }
}
