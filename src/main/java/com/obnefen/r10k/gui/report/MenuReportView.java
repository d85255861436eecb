/*
 * Builds a report preview screen and the PDF behind it. When the widget is shown, a background
 * task assembles the report JSON into jsonRoot and stores it, with its image, histogram and
 * signature paths, in a local database. On completion it draws the preview from jsonRoot's
 * sections, and that drawing ends by starting a second background task that generates the PDF and
 * puts its file name in reportName, which the view, save and email buttons read. Both tasks go
 * through startReportGeneration, which may first send extra device polls. A broadcast receiver,
 * registered while the widget has focus, drives an image upload chain counted by the static
 * noOfImagescount.
 */
package com.obnefen.r10k.gui.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.TableOperationCallback;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.azure.ArchiveWidget;
import com.obnefen.azure.AzureClient;
import com.obnefen.azure.ReportImages;
import com.obnefen.azure.Reports;
import com.obnefen.azure.StorageService;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.StringUtils;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kAsyncTask;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.SignatureView;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.ReportDataHolder;
import com.obnefen.r10k.report.ReportsUtil;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GuiWidget whose preview headings depend on several static boolean flags shared by every
 * instance. showPDFPreview sets these flags just before each call to
 * populateScrollViewProductinfo, which reads them to choose the section heading. Because they are
 * static, a value left by one instance is still seen by the next one until it is set again.
 */
public class MenuReportView extends GuiWidget {

    private final GuiContext gc;
    private final FileManager fileManager;

    private ViewGroup frame;

    private ImageView imageView;
    private ReportDataBaseHelper reportDatabase;

    /**
     * Taken from ReportDataHolder.getInstance() in getPreviewData's task, in showPDFPreview and in
     * the PDF task's onPreExecute. It supplies the title, author, comment, image paths and
     * signature used throughout.
     */
    ReportDataHolder mReportHolder;
    /**
     * Together with productInfo, mUniqueProductInfo and setupInfo, this picks the heading in
     * populateScrollViewProductinfo. showPDFPreview sets one of them true and the others false
     * before each product-information block, so each block gets its own heading.
     */
    private static boolean mProductIdentificationInfo;
    public static boolean mUniqueProductInfo;
    /**
     * True only while the PDF task's doInBackground is generating; it is set back to false in a
     * finally block even when generation throws.
     */
    private boolean generatingPdfReport;
    public static boolean productInfo;
    public static boolean setupInfo;
    /**
     * Set true when a report is built with no current device and no manual connection.
     * showPDFPreview clears it when it draws unique or identification product info.
     */
    public static boolean mWithoutConnectReport;
    private final File file = null;
    /**
     * Name of the generated PDF, assigned on the main thread when the PDF task ends. It is null
     * until then and stays null if generation failed. While it is null, the view and email buttons
     * show the failure dialog instead of acting.
     */
    private String reportName;
    private String reportName1;
    private static final String alarmsTitle = "";
    private static final String warningsTitle = "";
    private static final String operationDataTitle = "";
    private static final String setDataTitle = "";
    private static final String valuesSettings = "";
    /**
     * Static upload counter, reset to 0 by every constructor call. The blob.created handler uses
     * it as the index into photoJSON and then increments it, and ImageUploaderTask uses it in the
     * next blob name. Because it is static, creating a new instance resets it for all instances.
     */
    private static int noOfImagescount;
    public static boolean isMyReportEnable;
    /**
     * Prefix for the storage URL recorded for each uploaded image; ImageUploaderTask appends the
     * blob name to it.
     */
    private static final String storeImageURL = "https://blobstore.example/reportimage/";
    /**
     * Compared with noOfImagescount after each successful upload to decide whether another blob is
     * requested or the container listing is loaded instead.
     */
    private static int noOfImages;
    private Context context;
    private JSONObject test;
    private StorageService mStorageService;

    /**
     * Container passed to the storage service both when a new blob is requested and when the
     * container's blobs are listed.
     */
    String mContainerName = "reportimage";
    /**
     * Name of the mobile-service table that receives one ReportImages record per requested blob.
     */
    public static String REPORTIMAGES_TABLE_NAME = "reportimages";
    /**
     * Read by index in the blob.created handler; each entry must be an object with a "Uri" string.
     */
    private JSONArray photoJSON;
    /**
     * Random id created once per widget. It becomes the report id, the owner key of every image
     * row and the prefix of every blob name, so all stored pieces of one report share it.
     */
    private final UUID uuid;
    private static final String TAG = "MenuReportView";
    private final String _EXCEPTION = "Exception: ";
    /**
     * Report JSON built in getPreviewData's task, or taken from R10kHomeScreen.currentJsonObject,
     * and read throughout showPDFPreview. showPDFPreview calls methods on it directly, so it must
     * be set before the preview is drawn.
     */
    private JSONObject jsonRoot;
    private static String productInformation;
    /**
     * handler posts run to the main looper so the background PDF task can disable the whole GUI.
     * The PDF task's onPostExecute enables it again.
     */
    private final Handler handler;
    private final Runnable run;
    private final BroadcastReceiver receiver;
    private SignatureView signatureView;
    /**
     * Guards registration so the receiver is never registered twice or unregistered while not
     * registered; Context.unregisterReceiver throws IllegalArgumentException for a receiver it
     * does not hold.
     */
    private boolean receiverRegistered;

    /**
     * Resets the shared upload counter, creates the per-report uuid, and builds the runnable and
     * the broadcast receiver. Nothing is registered or drawn until showAsRootWidget runs.
     */
    public MenuReportView(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.gc = gc;
        fileManager = gc.getFileManager();
        noOfImagescount = 0;
        uuid = UUID.randomUUID();

        run = new Runnable() {

            @Override
            public void run() {
                gc.setDisableEntireGui(true);
            }
        };
        handler = new Handler(Looper.getMainLooper());

        // Handles the two actions added in registerUploadReceiver. Broadcasts arrive on the main
        // thread, so the counter update and the start of the uploader task happen there.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("blobs.loaded")) {
                    List<Map<String, String>> blobs = mStorageService.getLoadedBlobNames();
                    String[] blobNames = null;
                    if (blobs != null) {
                        blobNames = new String[blobs.size()];
                        for (int i = 0; i < blobs.size(); i++) {
                            blobNames[i] = blobs.get(i).get("BlobName");
                        }
                    }
                } else if (action.equals("blob.created") && !intent.hasExtra("error")) {
                    String absoluteFilePath = null;
                    JSONObject jsonObject;
                    try {
                        jsonObject = photoJSON.getJSONObject(noOfImagescount);
                        Log.d("BLOB", " noOfImagescount 1  " + noOfImagescount);
                        absoluteFilePath = jsonObject.getString("Uri").replaceAll("file://", "");
                        // The counter advances only when the lookup succeeded, because a
                        // JSONException skips this line.
                        noOfImagescount++;
                        Log.d("BLOB", " noOfImagescount 2  " + noOfImagescount);
                    } catch (JSONException e) {
                        Log.d(TAG, _EXCEPTION + e.getMessage());
                    }
                    // toString() on a JSON string primitive keeps the surrounding double quotes;
                    // ImageUploaderTask strips them before it builds the URL.
                    String azureStorageSasUrl = mStorageService.getLoadedBlob().getAsJsonPrimitive("sasUrl").toString();
                    new ImageUploaderTask(azureStorageSasUrl, absoluteFilePath).execute();
                }
            }
        };
    }

    /**
     * Clears the default action bar and returns it, so this screen shows no action bar items.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    /**
     * Inflates the report layout, shows the archive toast, starts building the report data and
     * registers the upload receiver. It then wires the archive, send, view, save, email and cancel
     * buttons. The preview itself is drawn later, when getPreviewData's task completes.
     */
    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {

        Log.d("Report", "showAsRootWidget start");

        ViewGroup myFrame = inflateViewGroup(R.layout.report_view_v2, rootLayout);
        // context must be set before getPreviewData and registerUploadReceiver run: the background
        // task opens the database with it, and the receiver is only registered once it is
        // non-null.
        context = rootLayout.getContext().getApplicationContext();
        archivedTost(context, rootLayout);
        isMyReportEnable = true;
        // Returns at once; the preview is filled in later by the task's onPostExecute.
        getPreviewData(myFrame);

        Log.d("BLOB", " BOLB  showAsRootWidget  start");

        registerUploadReceiver();
        Log.d("BLOB", " BOLB  registerReceiver  completed");

        Button archivePdfButton = (Button) myFrame.findViewById(R.id.archive_pdf_btn);
        // Finishes this widget before entering the archive widget, so the archive screen takes its
        // place rather than sitting on top of it.
        archivePdfButton.setOnClickListener(v -> {
            this.gc.widgetFinished();
            ArchiveWidget archiveWidget = new ArchiveWidget(this.gc, "Archive", 11122, this.context.getApplicationContext());
            this.gc.enterGuiWidget(archiveWidget);
        });

        Button sendPdfBtn = (Button) myFrame.findViewById(R.id.send_pdf);
        // The confirm-export panel starts hidden. The send button shows it, and each choice inside
        // it hides it again before acting.
        ViewGroup confirmExport = (ViewGroup) myFrame.findViewById(R.id.reportswizard_confirm_export);
        Button viewPdfBtn = (Button) confirmExport.findViewById(R.id.report_view_pdf);
        Button saveBtn = (Button) confirmExport.findViewById(R.id.report_export_save);
        Button emailBtn = (Button) confirmExport.findViewById(R.id.report_export_user_email);
        Button cancelBtn = (Button) confirmExport.findViewById(R.id.report_confirm_cancel);

        // The extra email button is made visible and wired only at user level 1000 or above. At
        // lower levels it keeps the layout's visibility and has no listener from this code.
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            Button soldarelEmailBtn = (Button) confirmExport.findViewById(R.id.report_export_soldarel_email);
            soldarelEmailBtn.setVisibility(View.VISIBLE);
            soldarelEmailBtn.setOnClickListener(v -> {
                confirmExport.setVisibility(View.GONE);

                // With a generated name, the extra email path is taken. Without one,
                // showPDFFileName shows the failed-save warning because reportName is null.
                if (reportName != null) {
                    showInfoForSoldarelEmail(reportName);
                } else {
                    showPDFFileName();
                }
            });
        }

        viewPdfBtn.setOnClickListener(v -> {
            confirmExport.setVisibility(View.GONE);

            if (reportName != null) {
                // Opens the PDF named reportName from the report directory in an external reader.
                ReportsUtil.showPdfInReader(gc, context.getResources(), fileManager.getReportV2Dir().getAbsolutePath(), reportName);
            } else {
                showPDFFileName();
            }
        });

        sendPdfBtn.setOnClickListener(v -> confirmExport.setVisibility(View.VISIBLE));

        emailBtn.setOnClickListener(v -> {
            confirmExport.setVisibility(View.GONE);

            if (reportName != null) {
                sendEmail();
            } else {
                showPDFFileName();
            }
        });

        // Save writes nothing itself. It only shows the dialog for the name the PDF task already
        // produced: a success message with the name, or a warning when reportName is null.
        saveBtn.setOnClickListener(v -> showPDFFileName());

        cancelBtn.setOnClickListener(v -> confirmExport.setVisibility(View.GONE));
    }

    /**
     * Registers the receiver at most once. It does nothing while context is null, which holds
     * until showAsRootWidget assigns it, so a focus gain before then registers nothing.
     */
    private void registerUploadReceiver() {
        if (context != null && !receiverRegistered) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("blobs.loaded");
            mIntentFilter.addAction("blob.created");
            // Registered on the application context for the two broadcasts the upload chain relies on.
            // From API 33 a receiver registered at run time must declare whether other apps may
            // reach it; RECEIVER_NOT_EXPORTED accepts only this app's broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, mIntentFilter);
            }
            receiverRegistered = true;
        }
    }

    /**
     * Runs one background task that builds jsonRoot and stores the report and its file paths in
     * the local database. With a current device, the JSON comes from the holder's
     * gatherJSONForReportV2. Otherwise it is the manual-connection JSON from R10kHomeScreen or a
     * new empty object. onPostExecute closes the database, re-enables the GUI and draws the
     * preview, which in turn starts PDF generation.
     */
    private void getPreviewData(final ViewGroup frame) {

        startReportGeneration(new R10kAsyncTask<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public String doInBackground() {
                String reportName = null;

                AzureClient.getInstance();
                AzureClient.getMSClient();
                // The database is opened here and closed in onPostExecute, so every insertRow call
                // below must stay inside doInBackground.
                reportDatabase = new ReportDataBaseHelper(context);
                reportDatabase.open();
                mReportHolder = ReportDataHolder.getInstance();
                if (gc.hasCurrentDevice()) {
                    // Creates the picture directory and any missing parents; mkdirs simply returns
                    // false if it already exists.
                    gc.getFileManager().getPictureDir().mkdirs();

                    // jsonRoot becomes the holder's gathered JSON. The object returned by
                    // constructReportV2 is not kept here; the PDF task builds its own.
                    jsonRoot = mReportHolder.gatherJSONForReportV2();
                    gc.constructReportV2(jsonRoot);

                    Reports r = new Reports();
                    r.setTitle(mReportHolder.getReportTitle());
                    r.setAuthor(mReportHolder.getReportAuthor());
                    r.setServiceid(mReportHolder.getReportServiceReportID());
                    r.setReportid("" + uuid);
                    try {
                        // Each put replaces any same-named key from the gathered JSON. On Android,
                        // putting a null value removes the key, so a missing field is left out
                        // rather than stored as null.
                        jsonRoot.put("Notes", mReportHolder.getReportComment());
                        jsonRoot.put("NoOfImages", mReportHolder.getReportNoOfImages());
                        jsonRoot.put("Warranty", mReportHolder.getReportWarranty());
                        jsonRoot.put("Lifecyclephase", mReportHolder.getReportLifecycle());
                        jsonRoot.put("Maintenance", mReportHolder.getReportMaintenance());
                        jsonRoot.put("OtherParts", mReportHolder.getReportMaintenanceOthers());

                        // The report date is a string of epoch milliseconds, formatted with a full
                        // month name, a two-digit day, the year, 12-hour time and an AM/PM marker.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
                        String jsondate = mReportHolder.getReportDate();
                        Date dateobj = new Date();
                        String fileDate = "";
                        try {
                            // A null date leaves fileDate empty, and a non-numeric one throws
                            // NumberFormatException, which is caught below. In both cases "Date"
                            // is stored as an empty string.
                            if (jsondate != null) {
                                dateobj.setTime(Long.parseLong(jsondate));
                                fileDate = dateFormat.format(dateobj);
                                Log.d("ddd", " === json fileDate == " + fileDate);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }

                        jsonRoot.put("Date", fileDate);
                    } catch (JSONException e) {
                        Log.d(TAG, _EXCEPTION + e.getMessage());
                    }

                    try {
                        // Runs after the puts above, so "PumpDetails" is added to the same
                        // jsonRoot that is serialised next.
                        addPumpDetails(gc);
                    } catch (JSONException e) {
                        Log.d(TAG, _EXCEPTION + e.getMessage());
                    }

                    // Serialises jsonRoot as it stands now; later changes to jsonRoot are not
                    // reflected in r.
                    r.setData(jsonRoot.toString());

                    String serviceId = mReportHolder.getReportServiceReportID();
                    String uIdForReport = "" + uuid;
                    // This is the time the row is created, not the report's own date formatted
                    // above.
                    String date = "" + Calendar.getInstance().getTimeInMillis();

                    // Stores the report row under uuid with the full JSON text. The file name
                    // comes from CloudManager.generateFilename applied to the title, author and
                    // service report id.
                    reportDatabase.insertRow(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), jsonRoot.toString(),
                                    "4321", serviceId, uIdForReport, date, "No", CloudManager.generateFilename(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), mReportHolder.getReportServiceReportID()));

                    String[] images = null;
                    images = mReportHolder.getReportImages();
                    // Each image path becomes a row with category 1 and its array index as the
                    // order. A failing entry is logged and skipped, so the remaining entries are
                    // still stored. getReportImages must return an array, because images.length is
                    // read outside the per-entry try.
                    for (int r1 = 0; r1 < images.length; r1++) {
                        String absoluteFilePath = "";
                        try {
                            absoluteFilePath = images[r1].trim().replaceAll("file://", "");
                            Log.d("INSERT", "filePath " + absoluteFilePath);
                            Log.d("INSERT", "uuid " + uuid);
                            Log.d("INSERT", "ReportSQLiteHelper.PUMP_CATEGORY 1");
                            Log.d("INSERT", "r " + r1);
                            reportDatabase.insertRow("" + uuid, absoluteFilePath, 1, r1);
                        } catch (Exception e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }
                    }

                    // Histogram entries are stored with category 2 and their index as the order;
                    // each entry needs a "Uri" string or it is skipped.
                    if (jsonRoot.has("histogram3d")) {
                        JSONArray histogramJson = jsonRoot.optJSONArray("histogram3d");
                        JSONObject jObject = null;
                        for (int r2 = 0; r2 < histogramJson.length(); r2++) {
                            String absoluteFilePath = "";
                            if (histogramJson.length() > 0) {
                                try {
                                    jObject = histogramJson.getJSONObject(r2);
                                    absoluteFilePath = jObject.getString("Uri").replaceAll("file://", "");
                                    Log.d("INSERT", "filePath " + absoluteFilePath);
                                    Log.d("INSERT", "uuid " + uuid);
                                    Log.d("INSERT", "ReportSQLiteHelper.HISTOGRAM3D_CATEGORY 2");
                                    Log.d("INSERT", "r " + r2);
                                    reportDatabase.insertRow("" + uuid, absoluteFilePath, 2, r2);
                                } catch (Exception e) {
                                    Log.d(TAG, _EXCEPTION + e.getMessage());
                                }
                            }
                        }
                    }

                    // The signature, when present, is stored with category 3 and order 0. A
                    // signature without "Uri" is logged and not stored.
                    JSONObject mSignature = mReportHolder.getReportSignature();
                    if (mSignature != null) {
                        try {
                            String absoluteFilePath = mSignature.getString("Uri").replaceAll("file://", "");
                            reportDatabase.insertRow("" + uuid, absoluteFilePath, 3, 0);
                        } catch (JSONException e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }
                    }
                } else {
                    JSONArray multipleobj = new JSONArray();

                    // On a manual connection, the JSON already held by R10kHomeScreen is reused.
                    // Otherwise a new empty object is built and the report is marked as made
                    // without a connection.
                    if (R10kHomeScreen.mReportManualConnection) {
                        jsonRoot = R10kHomeScreen.currentJsonObject;
                    } else {
                        jsonRoot = new JSONObject();
                        multipleobj = new JSONArray();
                        mWithoutConnectReport = true;
                    }

                    Reports r = new Reports();
                    r.setTitle(mReportHolder.getReportTitle());
                    r.setAuthor(mReportHolder.getReportAuthor());
                    r.setServiceid(mReportHolder.getReportServiceReportID());
                    r.setReportid("" + uuid);

                    try {
                        // Passes jsonRoot to the holder so it can add the report fields; in this
                        // branch the return value is not used.
                        mReportHolder.gatherJSONForReportV2WithoutConnect(jsonRoot);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
                        String jsondate = mReportHolder.getReportDate();
                        Date dateobj = new Date();
                        String fileDate = "";
                        try {
                            // Unlike the connected branch, there is no null check.
                            // Long.parseLong(null) throws NumberFormatException, which is caught
                            // below, so a missing date also ends as an empty "Date".
                            dateobj.setTime(Long.parseLong(jsondate));
                            fileDate = dateFormat.format(dateobj);
                            Log.d(TAG, " === json fileDate == " + fileDate);
                        } catch (Exception e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }

                        jsonRoot.put("Date", fileDate);

                        // The product block is built only when a product number exists. An empty
                        // serial number or production code is shown as "-". For example, product
                        // number X with an empty serial gives entries for product name X, serial
                        // number "-" and the production code. getSerialNumber and getProductCode
                        // must not return null, since equals is called on them.
                        if (!TextUtils.isEmpty(mReportHolder.getProductNumber())) {
                            multipleobj.put(new JSONObject().put("Product Name", mReportHolder.getProductNumber()));

                            if (mReportHolder.getSerialNumber().equals("")) {
                                multipleobj.put(new JSONObject().put("Serial Number", "-"));
                            } else {
                                multipleobj.put(new JSONObject().put("Serial Number", mReportHolder.getSerialNumber()));
                            }

                            if (mReportHolder.getProductCode().equals("")) {
                                multipleobj.put(new JSONObject().put("Production Code", "-"));
                            } else {
                                multipleobj.put(new JSONObject().put("Production Code", mReportHolder.getProductCode()));
                            }

                            jsonRoot.put("Unique_product_info", multipleobj);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, _EXCEPTION + e.getMessage());
                    }

                    // Stores the newly built object back into R10kHomeScreen so the PDF task's
                    // onPreExecute, which reads currentJsonObject when there is no device, works
                    // on the same data.
                    if (!R10kHomeScreen.mReportManualConnection) {
                        R10kHomeScreen.currentJsonObject = jsonRoot;
                    }

                    try {
                        addPumpDetails(gc);
                    } catch (JSONException e) {
                        Log.d(TAG, _EXCEPTION + e.getMessage());
                    }

                    r.setData(jsonRoot.toString());

                    String serviceId = mReportHolder.getReportServiceReportID();
                    String uIdForReport = "" + uuid;
                    String date = "" + Calendar.getInstance().getTimeInMillis();
                    reportDatabase.insertRow(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), jsonRoot.toString(),
                                    "4321", serviceId, uIdForReport, date, "No", CloudManager.generateFilename(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), mReportHolder.getReportServiceReportID()));

                    String[] images = null;
                    images = mReportHolder.getReportImages();
                    for (int r1 = 0; r1 < images.length; r1++) {
                        String absoluteFilePath = "";
                        try {
                            absoluteFilePath = images[r1].trim().replaceAll("file://", "");
                            Log.d("INSERT", "filePath " + absoluteFilePath);
                            Log.d("INSERT", "uuid " + uuid);
                            Log.d("INSERT", "ReportSQLiteHelper.PUMP_CATEGORY 1");
                            Log.d("INSERT", "r " + r1);
                            reportDatabase.insertRow("" + uuid, absoluteFilePath, 1, r1);
                        } catch (Exception e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }
                    }

                    // optJSONArray returns null when the key is absent or not an array, hence the
                    // null check here instead of has().
                    JSONArray histogramJson = jsonRoot.optJSONArray("histogram3d");
                    JSONObject jObject = null;
                    if (histogramJson != null) {
                        for (int r2 = 0; r2 < histogramJson.length(); r2++) {
                            String absoluteFilePath = "";

                            if (histogramJson.length() > 0) {
                                try {
                                    jObject = histogramJson.getJSONObject(r2);
                                    absoluteFilePath = jObject.getString("Uri").replaceAll("file://", "");
                                    reportDatabase.insertRow("" + uuid, absoluteFilePath, 2, r2);
                                } catch (Exception e) {
                                    Log.d(TAG, _EXCEPTION + e.getMessage());
                                }
                            }
                        }
                    }

                    JSONObject mSignature = mReportHolder.getReportSignature();
                    if (mSignature != null) {
                        try {
                            String absoluteFilePath = mSignature.getString("Uri").replaceAll("file://", "");
                            reportDatabase.insertRow("" + uuid, absoluteFilePath, 3, 0);
                        } catch (JSONException e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }
                    }
                }

                // The local reportName is never assigned in this task, so the name passed to
                // onPostExecute is null; the real PDF name is set later by createReportV2PDFFile.
                return reportName;
            }

            // The database is closed first and the GUI re-enabled before drawing. showPDFPreview
            // then draws the preview and starts the PDF task.
            @Override
            public void onPostExecute(final String reportName) {
                reportDatabase.close();
                gc.setDisableEntireGui(false);

                showPDFPreview(frame);
            }
        });

    }

    /**
     * Clears isMyReportEnable and unregisters the receiver before the superclass handles the focus
     * loss; the flag keeps a later unregister from throwing.
     */
    @Override
    public void onLoosingFocus() {
        isMyReportEnable = false;
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onLoosingFocus();
    }

    /**
     * Registers the receiver again after a focus loss; the guard in registerUploadReceiver makes
     * repeated calls harmless.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        registerUploadReceiver();
    }

    /**
     * Fills the preview: header fields from the holder, then sections from jsonRoot in a fixed
     * order. The order is product-information blocks, data sections chosen by pump kind and switch
     * preference, alarms and warnings, setup info, signature, photos and histograms.
     * "ReporterInfo" then overrides the header fields, and PDF generation starts last. Every
     * section is appended to profileList, so this order is the on-screen order.
     */
    private void showPDFPreview(ViewGroup currentFrame) {
        mReportHolder = ReportDataHolder.getInstance();

        TextView title = (TextView) currentFrame.findViewById(R.id.title_txt);
        TextView comment = (TextView) currentFrame.findViewById(R.id.command_txt);
        TextView author = (TextView) currentFrame.findViewById(R.id.author_txt);
        TextView date = (TextView) currentFrame.findViewById(R.id.date_txt);
        TextView number = (TextView) currentFrame.findViewById(R.id.number_txt);
        LinearLayout ll_service_id = (LinearLayout) currentFrame.findViewById(R.id.service_id);
        LinearLayout ll_warranty = (LinearLayout) currentFrame.findViewById(R.id.warranty);
        LinearLayout ll_lifecycle = (LinearLayout) currentFrame.findViewById(R.id.lifecyclePhase);
        LinearLayout ll_maintenance = (LinearLayout) currentFrame.findViewById(R.id.maintenance);
        LinearLayout ll_other_parts = (LinearLayout) currentFrame.findViewById(R.id.otherParts);
        TextView serviceReportID = (TextView) currentFrame.findViewById(R.id.txtServiceReportID);
        TextView warranty = (TextView) currentFrame.findViewById(R.id.txtWarranty);
        TextView lifecyclePhase = (TextView) currentFrame.findViewById(R.id.txtLifecyclePhase);
        TextView maintenance = (TextView) currentFrame.findViewById(R.id.txtMaintanence);
        TextView otherParts = (TextView) currentFrame.findViewById(R.id.txtOtherparts);
        TextView reportNotesTitle = (TextView) currentFrame.findViewById(R.id.report_notes_title_text);

        imageView = (ImageView) currentFrame.findViewById(R.id.report_pump_image);

        if (mReportHolder != null) {

            title.setText(mReportHolder.getReportTitle());
            // getReportComment must not return null. A comment made only of whitespace hides both
            // the notes title and the notes text.
            if (mReportHolder.getReportComment().trim().length() > 0) {
                reportNotesTitle.setVisibility(View.VISIBLE);
                comment.setVisibility(View.VISIBLE);
                comment.setText(mReportHolder.getReportComment());
            } else {
                reportNotesTitle.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
            }
            author.setText(mReportHolder.getReportAuthor());
            // The service report id, warranty, lifecycle, maintenance and other-parts rows are
            // shown and filled only at user level 1000 or above.
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                ll_service_id.setVisibility(View.VISIBLE);
                ll_warranty.setVisibility(View.VISIBLE);
                ll_lifecycle.setVisibility(View.VISIBLE);
                ll_maintenance.setVisibility(View.VISIBLE);
                ll_other_parts.setVisibility(View.VISIBLE);
                serviceReportID.setText(mReportHolder.getReportServiceReportID());
                warranty.setText(mReportHolder.getReportWarranty());
                lifecyclePhase.setText(mReportHolder.getReportLifecycle());
                maintenance.setText(mReportHolder.getReportMaintenance());
                otherParts.setText(mReportHolder.getReportMaintenanceOthers());
            }
            if (mReportHolder.getReportNoOfImages() != null) {
                number.setText(mReportHolder.getReportNoOfImages());
            }
        }
        // The date row shows the current time with an abbreviated month name, not the report's
        // stored date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        String date1 = dateFormat.format(new Date());
        date.setText(date1);

        ViewGroup profileList = (ViewGroup) currentFrame.findViewById(R.id.write_pump_profile_list_profiles);
        // The flags are set immediately before each product-information call because
        // populateScrollViewProductinfo reads them to choose the heading. When several of these
        // keys exist, each block gets its own heading.
        if (jsonRoot.has("Unique_product_info")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = true;
            mWithoutConnectReport = false;
            JSONArray profilesJson = jsonRoot.optJSONArray("Unique_product_info");
            populateScrollViewProductinfo(profileList, profilesJson);
        }

        if (jsonRoot.has("Product_identification_info")) {
            productInfo = false;
            mProductIdentificationInfo = true;
            mUniqueProductInfo = false;
            mWithoutConnectReport = false;
            JSONArray profilesJson = jsonRoot.optJSONArray("Product_identification_info");
            populateScrollViewProductinfo(profileList, profilesJson);
        }

        if (jsonRoot.has("product_info")) {
            productInfo = true;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray profilesJson = jsonRoot.optJSONArray("product_info");
            populateScrollViewProductinfo(profileList, profilesJson);
        }

        // Three layouts are chosen here. The first is a multipump device preferring the system
        // view. The second is a multipump device not preferring it, split into master and
        // non-master. The last covers everything else, split by isMagna1SystemOrPump. Each has
        // checks for key presence, so absent sections are simply skipped.
        if (LdmUtils.isMagna3Multipump(gc) && gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {
            if (jsonRoot.has("systemoperation")) {
                JSONArray pump1OperationJson = jsonRoot.optJSONArray("systemoperation");
                populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_system_operation_data));
            }
            if (jsonRoot.has("systemsetup")) {
                JSONArray pump1setupJson = jsonRoot.optJSONArray("systemsetup");
                populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.report_system_setup));
            }
            if (jsonRoot.has("values")) {
                JSONArray pump1OperationJson = jsonRoot.optJSONArray("values");
                populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_pump1_operation_data));
            }
            if (jsonRoot.has("product2OperationData")) {
                JSONArray pump2OperationJson = jsonRoot.optJSONArray("product2OperationData");
                populateScrollView(profileList, pump2OperationJson, context.getResources().getString(R.string.report_pump2_operation_data));
            }
            // Pump-1 setup and its input/output setup appear in the system view only when this
            // device is the master pump.
            if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("pumpsetup");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.report_pump1_setup));
                }
                if (jsonRoot.has("IOsetupMaster")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("IOsetupMaster");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.wn_Pump_1) + " " + context.getResources().getString(R.string.report_input_output_setup));
                }
            }
            if (jsonRoot.has("syshistorical")) {
                JSONArray systemHistoricalJson = jsonRoot.optJSONArray("syshistorical");
                populateScrollView(profileList, systemHistoricalJson, context.getResources().getString(R.string.report_system) + " " + context.getResources().getString(R.string.report_historical_data));
            }
            if (jsonRoot.has("pump1historical")) {
                JSONArray pump1HistoricalJson = jsonRoot.optJSONArray("pump1historical");
                populateScrollView(profileList, pump1HistoricalJson, context.getResources().getString(R.string.wn_Pump_1) + " " + context.getResources().getString(R.string.report_historical_data));
            }
            if (jsonRoot.has("pump2historical")) {
                JSONArray pump2HistoricalJson = jsonRoot.optJSONArray("pump2historical");
                populateScrollView(profileList, pump2HistoricalJson, context.getResources().getString(R.string.wn_Pump_2) + " " + context.getResources().getString(R.string.report_historical_data));
            }
        } else if (LdmUtils.isMagna3Multipump(gc) && gc.getSwitchDevicePreference() != SwitchDevicePreference.PREFER_SYSTEM) {
            if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                if (jsonRoot.has("systemoperation")) {
                    JSONArray pump1OperationJson = jsonRoot.optJSONArray("systemoperation");
                    populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_system_operation_data));
                }
                if (jsonRoot.has("systemsetup")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("systemsetup");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.report_system_setup));
                }
                if (jsonRoot.has("values")) {
                    JSONArray pump1OperationJson = jsonRoot.optJSONArray("values");
                    populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_pump1_operation_data));
                }
                if (jsonRoot.has("product2OperationData")) {
                    JSONArray pump2OperationJson = jsonRoot.optJSONArray("product2OperationData");
                    populateScrollView(profileList, pump2OperationJson, context.getResources().getString(R.string.report_pump2_operation_data));
                }
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("pumpsetup");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.report_pump1_setup));
                }
                if (jsonRoot.has("IOsetupMaster")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("IOsetupMaster");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.wn_Pump_1) + " " + context.getResources().getString(R.string.report_input_output_setup));
                }
                if (jsonRoot.has("syshistorical")) {
                    JSONArray systemHistoricalJson = jsonRoot.optJSONArray("syshistorical");
                    populateScrollView(profileList, systemHistoricalJson, context.getResources().getString(R.string.report_system) + " " + context.getResources().getString(R.string.report_historical_data));
                }
                if (jsonRoot.has("pump1historical")) {
                    JSONArray pump1HistoricalJson = jsonRoot.optJSONArray("pump1historical");
                    populateScrollView(profileList, pump1HistoricalJson, context.getResources().getString(R.string.wn_Pump_1) + " " + context.getResources().getString(R.string.report_historical_data));
                }
                if (jsonRoot.has("pump2historical")) {
                    JSONArray pump2HistoricalJson = jsonRoot.optJSONArray("pump2historical");
                    populateScrollView(profileList, pump2HistoricalJson, context.getResources().getString(R.string.wn_Pump_2) + " " + context.getResources().getString(R.string.report_historical_data));
                }
            } else {
                if (jsonRoot.has("values")) {
                    JSONArray operationJson = jsonRoot.optJSONArray("values");
                    populateScrollView(profileList, operationJson, context.getResources().getString(R.string.report_operation_data));
                }
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pumpsetupJson = jsonRoot.optJSONArray("pumpsetup");
                    populateScrollView(profileList, pumpsetupJson, context.getResources().getString(R.string.wn_assisted_pumpsetup));
                }
                if (jsonRoot.has("IOsetup")) {
                    JSONArray iosetupJson = jsonRoot.optJSONArray("IOsetup");
                    populateScrollView(profileList, iosetupJson, context.getResources().getString(R.string.report_input_output_setup));
                }
                if (jsonRoot.has("historical")) {
                    JSONArray historicalJson = jsonRoot.optJSONArray("historical");
                    populateScrollView(profileList, historicalJson, context.getResources().getString(R.string.report_historical_data));
                }
            }
        } else {
            // The system layout here omits pump setup and I/O setup; it shows system data, both
            // pumps' operation data and the historical blocks.
            if (LdmUtils.isMagna1SystemOrPump(gc)) {
                if (jsonRoot.has("systemoperation")) {
                    JSONArray pump1OperationJson = jsonRoot.optJSONArray("systemoperation");
                    populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_system_operation_data));
                }
                if (jsonRoot.has("systemsetup")) {
                    JSONArray pump1setupJson = jsonRoot.optJSONArray("systemsetup");
                    populateScrollView(profileList, pump1setupJson, context.getResources().getString(R.string.report_system_setup));
                }
                if (jsonRoot.has("values")) {
                    JSONArray pump1OperationJson = jsonRoot.optJSONArray("values");
                    populateScrollView(profileList, pump1OperationJson, context.getResources().getString(R.string.report_pump1_operation_data));
                }
                if (jsonRoot.has("product2OperationData")) {
                    JSONArray pump2OperationJson = jsonRoot.optJSONArray("product2OperationData");
                    populateScrollView(profileList, pump2OperationJson, context.getResources().getString(R.string.report_pump2_operation_data));
                }
                if (jsonRoot.has("syshistorical")) {
                    JSONArray systemHistoricalJson = jsonRoot.optJSONArray("syshistorical");
                    populateScrollView(profileList, systemHistoricalJson, context.getResources().getString(R.string.report_system) + " " + context.getResources().getString(R.string.report_historical_data));
                }
                if (jsonRoot.has("pump1historical")) {
                    JSONArray pump1HistoricalJson = jsonRoot.optJSONArray("pump1historical");
                    populateScrollView(profileList, pump1HistoricalJson, context.getResources().getString(R.string.wn_Pump_1) + " " + context.getResources().getString(R.string.report_historical_data));
                }
                if (jsonRoot.has("pump2historical")) {
                    JSONArray pump2HistoricalJson = jsonRoot.optJSONArray("pump2historical");
                    populateScrollView(profileList, pump2HistoricalJson, context.getResources().getString(R.string.wn_Pump_2) + " " + context.getResources().getString(R.string.report_historical_data));
                }
            } else {
                if (jsonRoot.has("values")) {
                    JSONArray operationJson = jsonRoot.optJSONArray("values");
                    // When connected-pump historical data exists, the "PumpStatus" entries, then
                    // the connected-pump entries, then the other-pump entries are appended to the
                    // "values" array itself. All of them appear under one values-and-settings
                    // heading. This changes jsonRoot's own array, so drawing the preview a second
                    // time from the same jsonRoot would append them again.
                    if (jsonRoot.has("ConnectedPumpHistoricalData")) {
                        if (jsonRoot.has("PumpStatus")) {
                            JSONArray pumpRunningJson = jsonRoot.optJSONArray("PumpStatus");
                            AddingJsonArray(operationJson, pumpRunningJson);
                        }
                        JSONArray ConnectedPumpHistoricalDataJson = jsonRoot.optJSONArray("ConnectedPumpHistoricalData");
                        AddingJsonArray(operationJson, ConnectedPumpHistoricalDataJson);

                        if (jsonRoot.has("OtherPumpHistoricalData")) {
                            JSONArray otherPumpHistoricalDataJson = jsonRoot.optJSONArray("OtherPumpHistoricalData");
                            AddingJsonArray(operationJson, otherPumpHistoricalDataJson);
                        }
                        populateScrollView(profileList, operationJson, context.getResources().getString(R.string.report_values_settings));
                    } else {
                        populateScrollView(profileList, operationJson, context.getResources().getString(R.string.report_operation_data));
                    }
                }
                if (jsonRoot.has("CalenderFunctionData")) {
                    JSONArray calendarJson = jsonRoot.optJSONArray("CalenderFunctionData");
                    populateScrollView(profileList, calendarJson, context.getResources().getString(R.string.report_calendar));
                }
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pumpsetupJson = jsonRoot.optJSONArray("pumpsetup");
                    populateScrollView(profileList, pumpsetupJson, context.getResources().getString(R.string.wn_assisted_pumpsetup));
                }
                if (jsonRoot.has("IOsetup")) {
                    JSONArray iosetupJson = jsonRoot.optJSONArray("IOsetup");
                    populateScrollView(profileList, iosetupJson, context.getResources().getString(R.string.report_input_output_setup));
                }
                if (jsonRoot.has("historical")) {
                    JSONArray historicalJson = jsonRoot.optJSONArray("historical");
                    populateScrollView(profileList, historicalJson, context.getResources().getString(R.string.report_historical_data));
                }
            }
        }
        // All product flags are cleared before alarm and warning lists. The keys "alarms1" and
        // "warnings1" are passed as types "alarms2" and "warnings2", which
        // populateScrollViewForAlarm uses to pick the second-pump titles.
        if (jsonRoot.has("alarms")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray alarmsJson = jsonRoot.optJSONArray("alarms");
            populateScrollViewForAlarm(profileList, alarmsJson, "alarms");
        }

        if (jsonRoot.has("warnings")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray warningsJson = jsonRoot.optJSONArray("warnings");
            populateScrollViewForAlarm(profileList, warningsJson, "warnings");
        }

        if (jsonRoot.has("alarms1")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray alarmsJson = jsonRoot.optJSONArray("alarms1");
            populateScrollViewForAlarm(profileList, alarmsJson, "alarms2");
        }

        if (jsonRoot.has("warnings1")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray warningsJson = jsonRoot.optJSONArray("warnings1");
            populateScrollViewForAlarm(profileList, warningsJson, "warnings2");
        }

        // setupInfo is checked after productInfo, mUniqueProductInfo and
        // mProductIdentificationInfo in populateScrollViewProductinfo, so those three are cleared
        // here to let the setup heading win.
        if (jsonRoot.has("SetupInfo")) {
            setupInfo = true;
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            JSONArray SetuuplistJson = jsonRoot.optJSONArray("SetupInfo");
            populateScrollViewProductinfo(profileList, SetuuplistJson);
        }

        // The signature block is added even when the holder has no signature; it then shows an
        // empty image.
        populateSignatureView(profileList);

        // populateScrollViewPhoto takes its images from the holder's image list, not from this
        // "Photos" array.
        JSONArray photoJson = jsonRoot.optJSONArray("Photos");
        populateScrollViewPhoto(profileList, photoJson, true);
        // photo=false gives histogram rows the trend-data label and a fixed 300 dp image height.
        if (jsonRoot.has("histogram3d")) {
            photoJson = jsonRoot.optJSONArray("histogram3d");
            populateScrollViewHistogram(profileList, photoJson, false);
        }

        try {
            // Values from "ReporterInfo" override the header fields already set from the holder.
            // Notes are replaced only when non-empty, so an empty string keeps the holder's
            // comment.
            if (jsonRoot.has("ReporterInfo")) {
                JSONObject reporterInfo = jsonRoot.optJSONObject("ReporterInfo");
                if (reporterInfo.has("Title")) {
                    title.setText(reporterInfo.getString("Title"));
                }
                if (reporterInfo.has("Name")) {
                    author.setText(reporterInfo.getString("Name"));
                }
                if (reporterInfo.has("Notes") && reporterInfo.getString("Notes").length() > 0) {
                    comment.setText(reporterInfo.getString("Notes"));
                }
                if (reporterInfo.has("ServiceReportID")) {
                    serviceReportID.setText(reporterInfo.getString("ServiceReportID"));
                }
                if (reporterInfo.has("Warranty")) {
                    warranty.setText(reporterInfo.getString("Warranty"));
                }
                if (reporterInfo.has("Lifecyclephase")) {
                    lifecyclePhase.setText(reporterInfo.getString("Lifecyclephase"));
                }
                if (reporterInfo.has("Maintenance")) {
                    maintenance.setText(reporterInfo.getString("Maintenance"));
                }
                if (reporterInfo.has("OtherParts")) {
                    otherParts.setText(reporterInfo.getString("OtherParts"));
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, _EXCEPTION + e.getMessage());
        }
        // Generation starts only after the preview is drawn, and its task does not reuse the JSON
        // object from getPreviewData.
        createReportV2PDFFile();
    }

    /**
     * Appends each object of child to rootArray in order; for example [a] plus [b, c] gives [a, b,
     * c]. A non-object entry throws JSONException and is skipped. child must not be null, since
     * its length is read first.
     */
    private void AddingJsonArray(JSONArray rootArray, JSONArray child) {
        int size = child.length();
        for (int i = 0; i < size; i++) {
            try {
                rootArray.put(child.getJSONObject(i));
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
        }
    }

    /**
     * Adds one image row per entry, each decoded near 500×500 pixels from its "Uri" path. Only the
     * first row shows its label, so the whole run of images sits under one caption. A decode
     * failure is logged, and the row is still added with whatever the layout shows.
     */
    private void populateScrollViewHistogram(ViewGroup profileList, JSONArray profiles, boolean photo) {
        JSONObject item = null;
        View profileView;
        for (int i = 0; i < profiles.length(); i++) {
            try {
                item = profiles.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            profileView = View.inflate(profileList.getContext(), R.layout.report_pump_image_preview, null);
            TextView tv_pump_image = (TextView) profileView.findViewById(R.id.report_pump_imageNo);
            ImageView report_pump_image = (ImageView) profileView.findViewById(R.id.report_pump_image);
            if (item != null) {
                try {
                    report_pump_image.setVisibility(View.VISIBLE);
                    Bitmap bitmap = getResizedBitmap(500, 500, item.getString("Uri").replaceAll("file://", ""));
                    tv_pump_image.setVisibility(View.VISIBLE);
                    if (photo) {
                        tv_pump_image.setText("Attached images");
                    } else {
                        tv_pump_image.setText("Trend data");
                        // Trend images get a fixed height of 300 dp, converted to pixels for this
                        // display.
                        report_pump_image.getLayoutParams().height = (int) convertDpToPixel(300, context);
                    }
                    report_pump_image.setImageBitmap(bitmap);

                    if (i == 0) {
                        tv_pump_image.setVisibility(View.VISIBLE);
                    } else {
                        tv_pump_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception:" + e.getMessage());
                }
            }
            profileList.addView(profileView);
        }
    }

    /**
     * Converts dp to pixels by scaling with densityDpi/160. For example, 300 dp is 900 px at 480
     * dpi and 300 px at 160 dpi. The result is not rounded; callers cast it to int, which
     * truncates.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Uses the holder's image paths, not the profiles array. Each image is decoded near 500×500
     * and turned so that portrait images display in landscape. A failing image is logged, and its
     * row is still added without a picture.
     */
    private void populateScrollViewPhoto(ViewGroup profileList, JSONArray profiles, boolean photo) {
        View profileView;
        String[] images = null;
        images = mReportHolder.getReportImages();
        for (int i = 0; i < images.length; i++) {
            profileView = View.inflate(profileList.getContext(), R.layout.report_pump_image_preview, null);
            TextView tv_pump_image = (TextView) profileView.findViewById(R.id.report_pump_imageNo);
            ImageView report_pump_image = (ImageView) profileView.findViewById(R.id.report_pump_image);
            try {
                report_pump_image.setVisibility(View.VISIBLE);
                Bitmap bitmap = getResizedBitmap(500, 500, images[i].trim().replaceAll("file://", ""));
                // getResizedBitmap returns null when decoding fails. RotateBitmap then throws,
                // which is caught below, so that row keeps no image.
                Bitmap bitmap1 = RotateBitmap(bitmap);
                report_pump_image.setImageBitmap(bitmap1);
                tv_pump_image.setVisibility(View.VISIBLE);
                if (photo) {
                    tv_pump_image.setText("Attached images");
                } else {
                    tv_pump_image.setText("Trend data");
                }

                if (i == 0) {
                    tv_pump_image.setVisibility(View.VISIBLE);
                } else {
                    tv_pump_image.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            profileList.addView(profileView);
        }
    }

    /**
     * Adds one row per entry, showing "dcd_id" as the name and "values" as the value. Each entry
     * must be an object with at least one key, because item.keys().next() throws on an empty
     * object.
     */
    private void populateDCDScrollView(ViewGroup profileList, JSONArray profiles) {
        JSONObject item = null;
        for (int i = 0; i < profiles.length(); i++) {
            try {
                item = profiles.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            String name = item.keys().next();

            View profileView = View.inflate(profileList.getContext(), R.layout.report_pump_profile_preview, null);

            TextView valueName = (TextView) profileView.findViewById(R.id.read_list_item_first);
            valueName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            try {
                valueName.setText("" + item.getString("dcd_id"));
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }

            TextView value = (TextView) profileView.findViewById(R.id.read_list_item_second);
            value.setTextSize(14);
            value.setTypeface(null, Typeface.BOLD);
            try {
                value.setText("" + item.getString("values"));
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            profileList.addView(profileView);
        }
    }

    /**
     * Applies a 90-degree rotation only when the image is taller than wide, so a 300×400 source
     * becomes 400×300. Any other source is passed through createBitmap with an identity matrix.
     * source must not be null.
     */
    public static Bitmap RotateBitmap(Bitmap source) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        if (source.getHeight() > source.getWidth()) {
            matrix.postRotate(90);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes a file at reduced size in two passes. The first pass reads only the dimensions; the
     * second decodes with a sample size of min(width/reqWidth, height/reqHeight). For a 4000×3000
     * file with 500×500 requested, that is min(8, 6) = 6, which the decoder rounds down to 4,
     * giving 1000×750. Images smaller than the request give 0, treated as 1. A missing file leaves
     * the dimensions at -1 and the method returns null.
     */
    public Bitmap getResizedBitmap(int reqWidth, int reqHeight, String filename) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // Calculate inSampleSize
        options.inSampleSize = Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inPurgeable is ignored from API 21 onward.
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Adds a heading chosen by the first true flag, in the order productInfo, mUniqueProductInfo,
     * mProductIdentificationInfo, setupInfo; if none is true, the alarms heading is used. The
     * heading is added even when profiles is null or empty. Each key of each object then becomes
     * its own row with the trimmed key and trimmed string value.
     */
    private void populateScrollViewProductinfo(ViewGroup profileList, JSONArray profiles) {
        View productview = View.inflate(profileList.getContext(), R.layout.product_information_desc, null);
        TextView headingproduct = (TextView) productview.findViewById(R.id.prodct_info);
        // The secondary text view of this layout is hidden, so only the heading text shows.
        TextView product_info_desceription = (TextView) productview.findViewById(R.id.prodct_info_heading);
        product_info_desceription.setVisibility(View.GONE);

        if (productInfo) {
            headingproduct.setText(R.string.wn_Product_information);
            profileList.addView(productview);
        } else if (mUniqueProductInfo) {
            headingproduct.setText(R.string.report_unique_product_identification);
            profileList.addView(productview);
        } else if (mProductIdentificationInfo) {
            headingproduct.setText(R.string.report_pump_id_data);
            profileList.addView(productview);
        } else if (setupInfo) {
            headingproduct.setText(R.string.report_setup_info);
            profileList.addView(productview);
        } else {
            headingproduct.setText(R.string.wn_Alarms);
            profileList.addView(productview);
        }

        JSONObject item = null;

        if (profiles != null) {
            for (int i = 0; i < profiles.length(); i++) {
                try {
                    item = profiles.getJSONObject(i);
                } catch (JSONException e) {
                    Log.d(TAG, _EXCEPTION + e.getMessage());
                }
                if (item != null) {
                    Iterator<String> keysItr = item.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        View profileView = View.inflate(profileList.getContext(), R.layout.report_pump_profile_preview, null);

                        TextView tempKey = (TextView) profileView.findViewById(R.id.read_list_item_first);
                        tempKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tempKey.setText(key.trim());

                        TextView tempKey1 = (TextView) profileView.findViewById(R.id.read_list_item_second);
                        tempKey1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tempKey1.setTypeface(null, Typeface.BOLD);
                        try {
                            tempKey1.setText("" + item.getString(key).trim());
                        } catch (JSONException e) {
                            Log.d(TAG, _EXCEPTION + e.getMessage());
                        }
                        profileList.addView(profileView);
                    }
                }
            }
        }
    }

    /**
     * Adds the given title, but only when profiles has entries, then one row per entry with its
     * "name" and "value". A missing key leaves that text blank. profiles must not be null: callers
     * check has(), but optJSONArray returns null when the value is not an array.
     */
    private void populateScrollView(ViewGroup profileList, JSONArray profiles, String opearationdataTile) {
        View profileView1 = View.inflate(profileList.getContext(), R.layout.product_information_desc, null);
        TextView headingproduct = (TextView) profileView1.findViewById(R.id.prodct_info);
        TextView product_info_desceription = (TextView) profileView1.findViewById(R.id.prodct_info_heading);
        product_info_desceription.setVisibility(View.GONE);
        headingproduct.setText(opearationdataTile);
        if (profiles.length() > 0) {
            profileList.addView(profileView1);
        }
        JSONObject item = null;
        for (int i = 0; i < profiles.length(); i++) {
            try {
                item = profiles.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            // item.keys().next() throws on an empty object, so each entry needs at least one key.
            String name = item.keys().next();

            View profileView = View.inflate(profileList.getContext(), R.layout.report_pump_profile_preview, null);

            TextView valueName = (TextView) profileView.findViewById(R.id.read_list_item_first);
            valueName.setTextSize(14);
            try {
                valueName.setText(item.getString("name").trim());
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }

            TextView value = (TextView) profileView.findViewById(R.id.read_list_item_second);
            value.setTextSize(14);
            value.setTypeface(null, Typeface.BOLD);
            try {
                value.setText(item.getString("value").trim());
            } catch (JSONException e) {
                Log.d(TAG, _EXCEPTION + e.getMessage());
            }
            profileList.addView(profileView);
        }
    }

    /**
     * Adds the signature block with the image loaded from the signature's "Uri". If the signature
     * exists but has no "Uri", getString throws before addView, so the whole block is left out.
     */
    private void populateSignatureView(ViewGroup profile) {
        View profileView = View.inflate(profile.getContext(), R.layout.reportspreview_signature, null);
        ImageView signatureImageView = (ImageView) profileView.findViewById(R.id.report_signature_preview);
        try {
            if (mReportHolder != null) {
                JSONObject signature = mReportHolder.getReportSignature();
                String imagelocation;
                if (signature != null) {
                    imagelocation = signature.getString("Uri");
                    if (imagelocation != null) {
                        Log.d("Signature", "imageuri :::" + imagelocation);
                        Uri mSigImagepath = Uri.parse(imagelocation);
                        signatureImageView.setImageURI(mSigImagepath);
                    }
                }
            }

            profile.addView(profileView);

        } catch (JSONException e) {
            Log.d(TAG, _EXCEPTION + e.getMessage());
        }
    }

    /**
     * Generates the PDF in the background. onPreExecute builds reportV2 from fresh JSON: from the
     * holder when a device is present, otherwise from R10kHomeScreen.currentJsonObject or a new
     * empty object. doInBackground disables the GUI and generates the file, and onPostExecute
     * stores the name on the main thread.
     */
    private void createReportV2PDFFile() {
        startReportGeneration(new R10kAsyncTask<String>() {
            private R10kReportV2 reportV2;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                mReportHolder = ReportDataHolder.getInstance();
                if (gc.hasCurrentDevice()) {
                    JSONObject json = mReportHolder.gatherJSONForReportV2();
                    reportV2 = gc.constructReportV2(json);
                } else {
                    // Also overwrites the jsonRoot field. That is harmless here because the
                    // preview has already been drawn from it.
                    jsonRoot = R10kHomeScreen.currentJsonObject;
                    if (jsonRoot == null) {
                        jsonRoot = new JSONObject();
                    }
                    JSONObject json = mReportHolder.gatherJSONForReportV2WithoutConnect(jsonRoot);
                    reportV2 = gc.constructReportV2WithoutConnect(json);
                }
            }

            @Override
            public String doInBackground() {
                generatingPdfReport = true;
                // The GUI is disabled through the main looper, because this runs on the background
                // thread.
                handler.post(run);
                String reportName = null;
                try {
                    if (gc.hasCurrentDevice()) {
                        reportName = reportV2.generateV2();
                    } else {
                        reportName = reportV2.generateV2WithoutConnect();
                    }
                } catch (RuntimeException r10e) {
                    Logger.INSTANCE.logFMUFailMessage("Report generate exception", r10e.fillInStackTrace());
                    reportName = null;
                } finally {
                    generatingPdfReport = false;
                }
                return reportName;
            }

            @Override
            public void onPostExecute(final String reportName) {
                // Posting to the main looper keeps the reportName update and the GUI change on the
                // main thread, matching the button listeners that read reportName.
                new Handler(Looper.getMainLooper()).post(() -> {
                    MenuReportView.this.reportName = reportName;
                    // The GUI disabled through handler.post(run) is re-enabled here, whether or
                    // not generation returned a file name.
                    gc.setDisableEntireGui(false);
                    if (reportName != null) {
                        // A file name came back but external storage is not available, so the
                        // storage warning is shown with a callback that does nothing.
                        if (!FileManager.isExternalStorageAvailable()) {
                            FileManager.storageNotAvailableDialog(gc, () -> {
                            }).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts asyncTask through gc.longRunningTask, possibly after extra polls. When connected by
     * BLE, radio or hardware and the main screen widget adds polls, it sends them without a
     * piggy-back poll and starts the task only in delivered(). When there is no connection, no
     * polls are added, or anything throws before the flag is set, the finally block starts the
     * task directly.
     */
    private void startReportGeneration(final R10kAsyncTask<String> asyncTask) {
        // A one-element array holds the flag so it can be set inside the try and read in finally.
        final boolean[] longRunningTaskHasBeenStarted = { false };

        try {
            if (gc.isConnectedUsingBLE() || gc.isConnectedUsingRadio() || gc.isHardwareConnected()) {
                GuiWidget pumpMainScreenWidget = gc.getPumpMainScreenWidget();
                LdmValueGroupImpl polls = new LdmValueGroupImpl();
                if (pumpMainScreenWidget != null) {
                    pumpMainScreenWidget.addReportingExtraPolls(polls);
                }

                if (!polls.getChildren().isEmpty()) {
                    // From here on the task is left to the delivery callback, even if sending fails
                    longRunningTaskHasBeenStarted[0] = true;
                    LdmRequestSet requestSet = new LdmRequestSet();
                    requestSet.setPollGroup(polls);
                    requestSet.setNoPiggyBackPoll(true);
                    gc.sendRequestSet(requestSet, new GuiContext.RequestSetStatusAdapter() {

                        @Override
                        public void delivered() {
                            gc.longRunningTask(asyncTask);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("BUG==>", "" + e.toString());
        } finally {
            if (!longRunningTaskHasBeenStarted[0]) {
                gc.longRunningTask(asyncTask);
            }
        }
    }

    /**
     * Saves lang under "userpref.locale" through R10KPreferences.commitPreference and then updates
     * the application's resources with R10KApplication.updateLocale. Any exception is logged and
     * not rethrown.
     */
    private void updateLocale(Resources resource, GuiContext gc, String lang) {
        try {
            SharedPreferences prefs = gc.getSharedPreferences();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("userpref.locale", lang);
            R10KPreferences.commitPreference(ed);
            R10KApplication.updateLocale(resource);
        } catch (Exception ex) {
            Log.e(TAG, "Update loc:" + ex.getMessage());
        }
    }

    /**
     * Shows a long custom toast across the full width at the top of the screen, offset downward by
     * the action bar height so it appears below the bar.
     */
    private void archivedTost(Context context, View myFrame) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.report_archive_toast_layout, (ViewGroup) myFrame.findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, getActionBarHeight(context));

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns the action bar height in pixels. It tries the actionBarSize attribute from the
     * com.ti.ti_oad R class first, then the platform attribute, and returns 0 when neither
     * resolves.
     */
    private int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(com.ti.ti_oad.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB &&
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public boolean isDynamicName() {

        return true;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Sends the report by email. At user level 1000 or above, when isMagna() holds and the CSV
     * preference is on, the PDF and its CSV are attached together; otherwise only the PDF is sent.
     * Send status and tracking are recorded only when startActivity does not throw
     * ActivityNotFoundException. reportName must not be null; the callers check this first.
     */
    private void sendEmail() {

        if (R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna() && R10KPreferences.isReportGeniCSVData()) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            i.setType("message/rfc822");

            ArrayList<File> files = new ArrayList<File>();
            ArrayList<Uri> uris = new ArrayList<Uri>();

            files.add(new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName));

            // String.replace replaces every occurrence, so "pump.pdf" gives "pump.csv", and
            // "a.pdf.pdf" would give "a.csv.csv".
            String csvReportName = reportName.replace(".pdf", ".csv");
            files.add(new File(fileManager.getCSVReportDir().getAbsolutePath() + "/" + csvReportName));

            for (File file : files) {
                if (file != null) {
                    // Only files that exist are attached, so a missing CSV still lets the PDF go
                    // alone.
                    if (file.exists()) {
                        i.setType("message/rfc822");
                        // The file is shared through a content URI from the app's file provider
                        // authority instead of a file path, and grantAllUriPermissions applies the
                        // permissions for this intent.
                        Uri uri = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", file);
                        UriUtils.grantAllUriPermissions(gc.getContext(), i, uri);
                        uris.add(uri);
                    }
                }
            }

            // If neither file exists, the chooser still opens with a subject but no attachment.
            if (!uris.isEmpty()) {
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_report));
            try {
                gc.startActivity(i);
                // The sent status is stored as soon as the email activity starts, not after the
                // user actually sends.
                gc.getReportStatusStorage().storeFilenameSendStatus(reportName, true);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d(TAG, "No email clients found... ignoring");
            }
        } else {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("message/rfc822");
            Uri uri = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName));
            UriUtils.grantAllUriPermissions(gc.getContext(), i, uri);
            i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_report));
            try {
                gc.startActivity(i);
                gc.getReportStatusStorage().storeFilenameSendStatus(reportName, true);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d(TAG, "No email clients found... ignoring");
            }
        }
    }

    private void showPDFFileName() {
        Log.d(TAG, "reportName:::::::" + reportName);
        showFileSaveDialog(context, reportName);
    }

    /**
     * A null name gives the warning title with the failed-save text. Any other name gives the
     * success title and the saved text followed by the name.
     */
    private void showFileSaveDialog(Context con, String fileName) {
        R10kDialog dialog = gc.createDialog();
        dialog.setYesButtonText(R.string.general_ok);
        if (fileName == null) {
            dialog.setTitle(R.string.Warning);
            dialog.setText(R.string.report_failed_save);
        } else {
            dialog.setTitle(R.string.premium_package_alert_success);
            dialog.setText(con.getResources().getString(R.string.report_saved) + ": " + fileName);
        }

        dialog.show();
    }

    /**
     * Adds a heading and one row per entry for the given alarm or warning list.
     *
     * @param profileList the list the rows are added to
     * @param profiles    the alarm or warning entries
     * @param alarmsType  "alarms", "warnings", "alarms2" or "warnings2"
     */
    private void populateScrollViewForAlarm(ViewGroup profileList, JSONArray profiles, String alarmsType) {
        try {
            String timeOn = "";
            String timeOff = "";
            View profileView1 = View.inflate(profileList.getContext(), R.layout.product_information_desc, null);
            // In this layout the roles are swapped compared with the other populate methods:
            // prodct_info_heading holds the shared alarms-and-warnings heading, and prodct_info
            // holds the per-list title. The shared heading is made visible only for the "alarms"
            // list, and other lists keep the layout's visibility.
            TextView headingproduct = (TextView) profileView1.findViewById(R.id.prodct_info_heading);
            TextView product_info_desceription = (TextView) profileView1.findViewById(R.id.prodct_info);
            headingproduct.setText(R.string.wn_Alarms_and_warnings);
            if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms"))
                headingproduct.setVisibility(View.VISIBLE);
            // Titles depend on the device layout. The system view names pump 1 and pump 2 lists
            // separately. The master-pump branch sets no title for "warnings2", so the layout's
            // text stays. Any other layout shows the alarms title for "alarms" only, so "alarms2",
            // "warnings" and "warnings2" all get the warnings title.
            if ((LdmUtils.isMagna3Multipump(gc) || LdmUtils.isMagna1SystemOrPump(gc)) && gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {
                if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms")) {
                    product_info_desceription.setText(R.string.report_pump1_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms2")) {
                    product_info_desceription.setText(R.string.report_pump2_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(alarmsType, "warnings")) {
                    product_info_desceription.setText(R.string.report_pump1_warnings);
                } else if (StringUtils.INSTANCE.isSameObj(alarmsType, "warnings2")) {
                    product_info_desceription.setText(R.string.report_pump2_warnings);
                }
            } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms")) {
                    product_info_desceription.setText(R.string.report_pump1_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(alarmsType, "warnings")) {
                    product_info_desceription.setText(R.string.report_pump1_warnings);
                } else if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms2")) {
                    product_info_desceription.setText(R.string.report_pump2_alarms);
                }
            } else {
                if (StringUtils.INSTANCE.isSameObj(alarmsType, "alarms")) {
                    product_info_desceription.setText(R.string.wn_Alarms);
                } else {
                    product_info_desceription.setText(R.string.wn_Warnings);
                }
            }
            // The heading block is added only when the list has entries, matching
            // populateScrollView.
            if (profiles.length() > 0) {
                profileList.addView(profileView1);
            }
            for (int i = 0; i < profiles.length(); i++) {
                View profileView = View.inflate(profileList.getContext(), R.layout.report_pump_profile_preview, null);
                TextView valueName = (TextView) profileView.findViewById(R.id.read_list_item_first);
                TextView value = (TextView) profileView.findViewById(R.id.read_list_item_second);
                try {
                    JSONObject item = (JSONObject) profiles.get(i);
                    // "On", "Off", "type" and "description" are required; a missing key throws
                    // JSONException before addView, so that entry is skipped.
                    timeOn = item.getString("On");
                    timeOff = item.getString("Off");

                    valueName.setText(item.getString("type"));
                    valueName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Only a value other than "" and "-" gets the label prefix, so X becomes the
                    // on-label, a colon and X. An empty value stays "", and "-" stays "-", so a
                    // dash still appears as its own line.
                    if ("".equals(timeOn) || "-".equals(timeOn)) {
                        if (!"-".equals(timeOn)) {
                            timeOn = "";
                        }
                    } else {
                        timeOn = context.getResources().getString(R.string.alarmlog_on) + ": " + timeOn;
                    }

                    if ("".equals(timeOff) || "-".equals(timeOff)) {
                        if (!"-".equals(timeOff)) {
                            timeOff = "";
                        }
                    } else {
                        timeOff = context.getResources().getString(R.string.alarmlog_off) + ": " + timeOff;
                    }

                    // Only when both times are empty does the value show just the description.
                    // Otherwise it shows three lines; for example On "-" and Off "" give the
                    // description, a line with "-", and an empty line.
                    if (timeOn.equals("") && timeOff.equals("")) {
                        value.setText("" + item.getString("description"));
                    } else {
                        value.setText(item.getString("description") + "\n" + timeOn + "\n" + timeOff);
                    }
                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    value.setTypeface(null, Typeface.BOLD);

                    profileList.addView(profileView);
                } catch (JSONException e) {
                    Log.d(TAG, _EXCEPTION + e.getMessage());
                }
            }
        } catch (Exception e) {
            // Catches anything outside the per-entry try, such as a null profiles array, so a
            // failure here leaves the list as it was when the exception occurred.
            Log.d("", "" + e.toString());
        }

    }

    /**
     * Puts one of five fixed labels under "PumpDetails", chosen from the current measurements and,
     * for multipump devices, from the switch preference and master check. When neither product
     * check matches, no "PumpDetails" key is added.
     */
    private void addPumpDetails(final GuiContext gc) throws JSONException {
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            if (LdmUtils.isMagna1SystemOrPump(gc)) {
                jsonRoot.put("PumpDetails", "Magna1Multi");
            } else {
                jsonRoot.put("PumpDetails", "Magna1Single");
            }
        } else if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
            if (LdmUtils.isMagna3Multipump(gc) && gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {
                jsonRoot.put("PumpDetails", "Magna3System");
            } else if (LdmUtils.isMagna3Multipump(gc) && gc.getSwitchDevicePreference() != SwitchDevicePreference.PREFER_SYSTEM) {
                if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                    jsonRoot.put("PumpDetails", "Magna3Master");
                } else {
                    jsonRoot.put("PumpDetails", "Magna3Single");
                }
            } else {
                jsonRoot.put("PumpDetails", "Magna3Single");
            }
        }
    }

    /**
     * Uploads one image file to a blob URL. The whole file is read into memory and sent with an
     * HTTP PUT and an image/jpeg content type, and only a 201 response counts as success. On
     * success, onPostExecute requests the next blob or, when none remain, loads the container's
     * blob list.
     */
    class ImageUploaderTask extends AsyncTask<Void, Void, Boolean> {

        private final String absoluteFilePath;
        private final String mUrl;
        private boolean hasNext;

        public ImageUploaderTask(String url, String absoluteFilePath) {
            this.mUrl = url;
            this.absoluteFilePath = absoluteFilePath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileInputStream fis = null;
            try {
                Log.d("BLOB", " BOLB  thread start ");
                Log.d("BLOB", " doInBackground  absoluteFilePath " + absoluteFilePath);
                // A null path skips all I/O and falls through to return false.
                if (absoluteFilePath != null) {
                    fis = new FileInputStream(absoluteFilePath);
                    Log.d("BLOB", " doInBackground  fis " + fis);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    Log.d("BLOB", " doInBackground  bos " + bos);
                    // The file is read in 1 KB chunks into a byte array stream, so memory use
                    // grows with the file size.
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = fis.read(buf)) != -1) {
                        bos.write(buf, 0, n);
                    }

                    byte[] data = bos.toByteArray();

                    Log.d("BLOB", " doInBackground  byte array ");

                    // Strips the quotes kept by the JSON primitive's toString() so the text parses
                    // as a URL.
                    URL mUrlUp = new URL(mUrl.replace("\"", ""));

                    HttpURLConnection urlConnection = (HttpURLConnection) mUrlUp.openConnection();
                    try {
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("PUT");

                        urlConnection.addRequestProperty("Content-Type", "image/jpeg");
                        // The exact length is set because the whole body is already in memory.
                        urlConnection.setRequestProperty("Content-Length", "" + data.length);

                        Log.d("BLOB", " doInBackground  Write image data to server ");
                        // The output stream is closed in finally before the response code is read.
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        try {
                            wr.write(data);
                            wr.flush();
                        } finally {
                            wr.close();
                        }
                        Log.d("BLOB", " doInBackground  wr.close(); ");

                        int n1 = urlConnection.getResponseCode();
                        String message = urlConnection.getResponseMessage();

                        // Success needs status 201. Any other response, including other 2xx
                        // codes, returns false, and onPostExecute then ends the chain.
                        if (n1 == HttpURLConnection.HTTP_CREATED)
                            return true;
                    } finally {
                        // The connection is released whether the status check returns or throws.
                        urlConnection.disconnect();
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                // The file stream is closed on every path; a close failure is only logged.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on success only; a false result ends the upload chain without further calls.
            if (result) {
                Log.d("BLOB", " onPostExecute noOfImagescount  " + noOfImagescount);
                Log.d("BLOB", " onPostExecute noOfImages  " + noOfImages);
                // The next blob is named from uuid and the updated counter; for example, a counter
                // of 2 gives uuid followed by "-pump-2".
                String blobName = uuid + "-pump-" + noOfImagescount;
                // While fewer uploads than noOfImages are counted, a new blob is requested and its
                // storage URL is recorded in the images table. Otherwise the container's blob list
                // is requested.
                if (noOfImages > noOfImagescount) {
                    mStorageService.getSasForNewBlob(mContainerName, blobName);
                    AzureClient.getInstance();
                    MobileServiceTable<ReportImages> mImagesTable = AzureClient.getMSClient().getTable(REPORTIMAGES_TABLE_NAME, ReportImages.class);
                    final ReportImages item = new ReportImages();

                    item.setReportid("" + uuid);
                    item.setStorageurl(storeImageURL + blobName);
                    // The record is inserted when the blob is requested, before that blob's own
                    // upload runs. The callback only logs whether the insert succeeded.
                    mImagesTable.insert(item, new TableOperationCallback<ReportImages>() {
                        public void onCompleted(ReportImages entity, Exception exception, ServiceFilterResponse response) {

                            if (exception == null) {
                                Log.d(TAG, "Testing :::: inserted success");
                            } else {
                                Log.d(TAG, "Testing :::: inserted failed : " + exception.getMessage());
                            }
                        }
                    });
                } else {
                    mStorageService.getBlobsForContainer(mContainerName);
                }
            }
        }
    }

}
