/*
 * Shows a stored report, given as a JSON object, as a scrollable on-screen preview and lets the
 * user view, save or email it as a PDF. showAsRootWidget resolves the PDF file name and wires the
 * share panel. It then calls showPDFPreview, which fills the header from ReporterInfo and appends
 * one titled group of rows per known array key, choosing groups by the PumpDetails string. When a
 * button needs a PDF that is not yet in the report directory, createReportV2PDFFile copies the
 * header into the shared ReportDataHolder, builds the file on a long-running task and then emails
 * it, opens it or shows a failure dialog. Static heading flags must be set before each
 * product-info group is built, and remote images are fetched by the LoadImage task.
 */
package com.obnefen.r10k.gui.report;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.StringUtils;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kAsyncTask;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.ReportDataHolder;
import com.obnefen.r10k.report.ReportsUtil;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled in two stages. The constructor keeps the JSON and the file manager, and
 * showAsRootWidget later sets context, mReportHolder and reportName. The button handlers, preview
 * builders and email code all read those later fields, so they rely on showAsRootWidget having run
 * first.
 */
public class MenuJSONReportView extends GuiWidget {
    private static final String TAG = "MenuJSONReportView";
    /**
     * Selects the heading text in populateScrollViewProductinfo. Being static, the flag is shared
     * by every instance and keeps its value between groups, so each caller sets the whole flag set
     * just before it builds a group.
     */
    public static boolean productInfo = false;
    public static boolean mUniqueProductInfo = false;
    /**
     * Same role as the other heading flags, but only written inside this class. It ranks third in
     * the order populateScrollViewProductinfo checks the flags.
     */
    private static boolean mProductIdentificationInfo = false;
    public static boolean setupInfo = false;
    /**
     * Application context taken from the root layout in showAsRootWidget. It serves string lookups
     * in the preview, email and dialog code, including calls made later from task callbacks.
     */
    private Context context;
    /**
     * File name, relative to the report-V2 directory, that the view and email buttons act on; it
     * is resolved once in showAsRootWidget.
     */
    private String reportName;
    /**
     * Source of every shown value: an optional ReporterInfo object for the header, an optional
     * PumpDetails string that picks the group layout, and arrays keyed by group. The preview can
     * append entries to its values array in place.
     */
    private JSONObject jsonRoot;
    private final FileManager fileManager;
    /**
     * ReportDataHolder singleton, fetched in showAsRootWidget and fetched again before each PDF
     * build. getReportName and the date line fall back to it when ReporterInfo cannot be read.
     */
    private ReportDataHolder mReportHolder;

    /**
     * Stores the JSON reference as given, without copying it, and caches the file manager. Views
     * and context are not touched until showAsRootWidget.
     */
    public MenuJSONReportView(GuiContext gc, String name, int layoutResourceId, JSONObject jsonRoot) {
        super(gc, name, layoutResourceId);
        this.jsonRoot = jsonRoot;
        fileManager = gc.getFileManager();
    }


    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Empties the supplied default bar and returns that same instance, so this screen
        // contributes no action bar entries.
        defBar.clear();
        return defBar;
    }

    public boolean isPDFfileAvailable(String pdffile) {
        // Only tests that a file of this name exists directly inside the report-V2 directory. It
        // does not open or validate the file.
        File file = new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + pdffile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // The application context rather than the layout's own is kept, because task callbacks
        // that run after layout changes still use it for resource lookups.
        context = rootLayout.getContext().getApplicationContext();
        mReportHolder = ReportDataHolder.getInstance();
        // use the new report view layout
        ViewGroup reportv2View = inflateViewGroup(R.layout.report_view_v2, rootLayout);
        // send_pdf_main only reveals the share panel. The four buttons inside that panel each hide
        // it again, except cancel, whose only action is hiding it.
        Button send_pdf_main = (Button) reportv2View.findViewById(R.id.send_pdf);
        ViewGroup mSendPdfLlay = (ViewGroup) reportv2View.findViewById(R.id.reportswizard_confirm_export);
        Button report_view_pdf = (Button) mSendPdfLlay.findViewById(R.id.report_view_pdf);
        Button report_save_pdf = (Button) mSendPdfLlay.findViewById(R.id.report_export_save);
        Button report_send_pdf = (Button) mSendPdfLlay.findViewById(R.id.report_export_user_email);
        Button report_cancel_sharepdf = (Button) mSendPdfLlay.findViewById(R.id.report_confirm_cancel);

        // The name is resolved in three steps. First comes CloudManager's filename for the JSON
        // plus ".pdf", else getReportName(). Then, if no file of that name exists yet, the
        // widget's own name is used, with ".pdf" added unless it already ends so. Example: a
        // generated base "Pump A" gives "Pump A.pdf"; if that file is absent and the widget name
        // is "Site report", reportName becomes "Site report.pdf".
        String reportNamecustomname = null;
        // The generator is called twice, once to test for null and once for the value, so the trim
        // only runs on a non-null result.
        if (jsonRoot != null && CloudManager.generateFilenameWithoutSpecialChar(jsonRoot) != null) {
            reportNamecustomname = Objects.requireNonNull(CloudManager.generateFilenameWithoutSpecialChar(jsonRoot)).trim();
        }
        if (reportNamecustomname != null) {
            reportName = reportNamecustomname + ".pdf";
        } else {
            reportName = getReportName();
        }
        // This fallback applies even to a freshly generated name. When the file has never been
        // created, the button handlers therefore look for and generate under the widget-based
        // name.
        if (!isPDFfileAvailable(reportName)) {
            if (name != null && name.trim().endsWith(".pdf")) {
                reportName = name;
            } else {
                reportName = name + ".pdf";
            }
        }
        Log.d("RName", "Report Name:" + reportName);
        // The extra email button exists in the layout for everyone but is only shown and wired at
        // user level 1000 or above.
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            Button soldarelEMailButton = (Button) mSendPdfLlay.findViewById(R.id.report_export_soldarel_email);
            soldarelEMailButton.setVisibility(View.VISIBLE);
            // Hides the panel and, if the resolved PDF already exists, goes straight to the info
            // step. Otherwise it generates the PDF with the GRFEMAIL action, which reaches the
            // same info step with the new file name.
            soldarelEMailButton.setOnClickListener(v -> {
                TrackerUtils.getTrackerInstance().trackEvent("emailToSoldarelReportClicked");
                mSendPdfLlay.setVisibility(View.GONE);
                if (getReportName() != null) {
                    File reportFile = new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName);
                    if (reportFile.exists()) {
                        showInfoForSoldarelEmail(reportName);
                    } else {
                        createReportV2PDFFile(USER_ACTION.GRFEMAIL);
                    }
                } else {
                    createReportV2PDFFile(USER_ACTION.GRFEMAIL);
                }
            });
        }
        // showPdf returns false only when the file is absent. That triggers a build with VIEW,
        // whose completion tries to open the result again.
        report_view_pdf.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("viewPDFClicked");
            mSendPdfLlay.setVisibility(View.GONE);
            boolean result = showPdf(reportName);
            if (result == false) {
                createReportV2PDFFile(USER_ACTION.VIEW);
            }
        });
        send_pdf_main.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("shareReportClicked");
            mSendPdfLlay.setVisibility(View.VISIBLE);
        });
        // Reuses an existing PDF and attaches it at once. Otherwise the PDF is generated first and
        // sendEmail runs with the name the generator returns.
        report_send_pdf.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("emailReportClicked");
            mSendPdfLlay.setVisibility(View.GONE);
            if (getReportName() != null) {
                File reportFile = new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName);
                if (reportFile.exists()) {
                    sendEmail(reportName);
                } else {
                    createReportV2PDFFile(USER_ACTION.EMAIL);
                }
            } else {
                createReportV2PDFFile(USER_ACTION.EMAIL);
            }
        });
        // Save always rebuilds the PDF, even when one exists, and its VIEW action then opens the
        // new file.
        report_save_pdf.setOnClickListener(view -> createReportV2PDFFile(USER_ACTION.VIEW));

        report_cancel_sharepdf.setOnClickListener(view -> mSendPdfLlay.setVisibility(View.GONE));
        // The archive button is hidden unconditionally on this screen.
        Button archiveReport = (Button) reportv2View.findViewById(R.id.archive_pdf_btn);
        archiveReport.setVisibility(View.GONE);
        // Content is built after the buttons are wired. It is appended into the list inside the
        // same inflated layout.
        showPDFPreview(reportv2View);
    }

    /**
     * Rows for service-only fields stay in their default layout visibility unless the current user
     * level is 1000 or more; this method never hides anything.
     */
    public void visibleServiceView(ViewGroup v, int id) {
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            v.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the group is null or lacks the id, so placeholder ids missing from a
     * layout are skipped silently. The text is trimmed before display.
     */
    private void updateText(ViewGroup eventActivity, int id, String data) {
        if (null != eventActivity && eventActivity.findViewById(id) != null) {
            ((TextView) eventActivity.findViewById(id)).setText(data.trim());
        }
    }

    /**
     * What to do once a PDF has been generated. EMAIL sends it, GRFEMAIL goes to the level-gated
     * info step, and VIEW opens it or reports a save failure.
     */
    protected enum USER_ACTION {
        EMAIL, GRFEMAIL, VIEW
    }

    private boolean showPdf(String reportName) {
        // Looks only in the report-V2 directory. The reader is launched only for an existing file,
        // and the return value tells callers whether they still need to generate one.
        File file = new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName);
        Log.d("RName", "Report path Name:" + fileManager.getReportV2Dir().getAbsolutePath() + "/" + reportName);
        if (file.exists()) {
            ReportsUtil.showPdfInReader(gc, context.getResources(), fileManager.getReportV2Dir().getAbsolutePath(), reportName);
            return true;
        }
        return false;
    }


    /**
     * Puts defaults into every header field before real values are applied. Notes show "-" and the
     * image count shows "0" when their keys are absent; the rest are blank.
     */
    private void initReporterInfo(ViewGroup eventActivity) {
        updateText(eventActivity, R.id.title_txt, "");
        updateText(eventActivity, R.id.command_txt, "-");
        updateText(eventActivity, R.id.author_txt, "");
        updateText(eventActivity, R.id.date_txt, "");
        updateText(eventActivity, R.id.number_txt, "0");
        updateText(eventActivity, R.id.txtServiceReportID, "");
        updateText(eventActivity, R.id.txtWarranty, "");
        updateText(eventActivity, R.id.txtLifecyclePhase, "");
        updateText(eventActivity, R.id.txtMaintanence, "");
        updateText(eventActivity, R.id.txtOtherparts, "");
    }


    /**
     * Builds a file name from a fixed prefix plus the title, author and service report ID that are
     * present, then a formatted report date and ".pdf". Empty parts are left out along with their
     * underscore. Example: title "Pump A", author empty, ID "42" gives prefix + "_Pump A_42_" +
     * date + ".pdf". The date is formatted as day, short month, year, 12-hour hour, minute and
     * AM/PM marker, joined by underscores.
     */
    public String getReportName() {
        String reportTitle = "";
        String reportauthorname = "";
        String reportServiceReportID = "";
        String name = "";
        try {
            // A JSONException here switches all three parts to the holder's stored values. Any
            // part already read from JSON is then replaced.
            if (jsonRoot.has("ReporterInfo")) {
                JSONObject receivedReportInfo = jsonRoot.optJSONObject("ReporterInfo");
                if (receivedReportInfo.has("Title")) {
                    reportTitle = receivedReportInfo.getString("Title");
                }
                if (receivedReportInfo.has("Name")) {
                    reportauthorname = receivedReportInfo.getString("Name");
                }
                if (receivedReportInfo.has("ServiceReportID")) {
                    reportServiceReportID = receivedReportInfo.getString("ServiceReportID");
                }
            }
        } catch (JSONException exp) {
            reportTitle = mReportHolder.getReportTitle();
            reportauthorname = mReportHolder.getReportAuthor();
            reportServiceReportID = mReportHolder.getReportServiceReportID();
        }
        name = "GO_Remote";
        name += TextUtils.isEmpty(reportTitle) ? "" : "_" + reportTitle;
        name += TextUtils.isEmpty(reportauthorname) ? "" : "_" + reportauthorname;
        name += TextUtils.isEmpty(reportServiceReportID) ? "" : "_" + reportServiceReportID;
        // The pattern has no explicit locale, so month and AM/PM text follow the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd_MMM_yyyy_hh_mm_a");
        try {
            // The report date is first tried as date text. If that throws IllegalArgumentException,
            // it is read again as epoch milliseconds. Any other failure is only logged, and then
            // the name ends with neither a date nor ".pdf".
            name += "_" + df.format(new Date(mReportHolder.getReportDate())) + ".pdf";
        } catch (IllegalArgumentException e) {
            // The second attempt treats the stored date as epoch milliseconds. If that is not a
            // number either, the name is returned without a date or extension.
            try {
                name += "_" + df.format(new Date(Long.parseLong(mReportHolder.getReportDate()))) + ".pdf";
            } catch (NumberFormatException nfe) {
                Log.d(TAG, "Date error", nfe.getCause());
            }
        } catch (Exception e) {
            Log.d(TAG, "Date error", e.getCause());
        }
        // The assembled name is passed through CloudManager.updateReportName, and that result, not
        // the raw string, is what callers get.
        return CloudManager.updateReportName(name);
    }

    /**
     * Overwrites the placeholders set by initReporterInfo with whatever ReporterInfo keys are
     * present. Service fields also reveal their row for users at level 1000 or above. All reads
     * share one try block, so the first JSONException stops the remaining fields.
     */
    private void updateReporterInfo(ViewGroup eventActivity) {
        try {
            if (jsonRoot.has("ReporterInfo")) {
                JSONObject receivedReportInfo = jsonRoot.optJSONObject("ReporterInfo");
                if (receivedReportInfo.has("Title")) {
                    updateText(eventActivity, R.id.title_txt, receivedReportInfo.getString("Title"));
                }
                if (receivedReportInfo.has("Name")) {
                    updateText(eventActivity, R.id.author_txt, receivedReportInfo.getString("Name"));
                }
                // Notes replace the "-" placeholder only when non-empty, so an empty Notes string
                // keeps the dash.
                if (receivedReportInfo.has("Notes") && receivedReportInfo.getString("Notes").toString().length() > 0) {
                    updateText(eventActivity, R.id.command_txt, receivedReportInfo.getString("Notes"));
                }
                if (receivedReportInfo.has("ServiceReportID")) {
                    updateText(eventActivity, R.id.txtServiceReportID, receivedReportInfo.getString("ServiceReportID"));
                    visibleServiceView(eventActivity, R.id.service_id);
                }
                if (receivedReportInfo.has("Warranty")) {
                    updateText(eventActivity, R.id.txtWarranty, receivedReportInfo.getString("Warranty"));
                    visibleServiceView(eventActivity, R.id.warranty);
                }
                if (receivedReportInfo.has("NoOfImages")) {
                    // The image count is shown as given in the JSON. It is not compared with the
                    // number of entries in the Photos array.
                    updateText(eventActivity, R.id.number_txt, receivedReportInfo.getString("NoOfImages"));
                }
                if (receivedReportInfo.has("Lifecyclephase")) {
                    updateText(eventActivity, R.id.txtLifecyclePhase, receivedReportInfo.getString("Lifecyclephase"));
                    visibleServiceView(eventActivity, R.id.lifecyclePhase);
                }
                if (receivedReportInfo.has("Maintenance")) {
                    updateText(eventActivity, R.id.txtMaintanence, receivedReportInfo.getString("Maintenance"));
                    visibleServiceView(eventActivity, R.id.maintenance);
                }
                if (receivedReportInfo.has("OtherParts")) {
                    updateText(eventActivity, R.id.txtOtherparts, receivedReportInfo.getString("OtherParts"));
                    visibleServiceView(eventActivity, R.id.otherParts);
                }
            }
        } catch (JSONException exp) {
            Log.d(TAG, "Error in updateReporterInfo", exp.getCause());
        }
    }

    /**
     * Builds the whole preview in a fixed order: header placeholders, date, header values, product
     * groups, PumpDetails-specific groups, alarms and warnings, setup info, signature, photos and
     * trend images. Each group is appended to the same list, so this order is the on-screen order.
     */
    private void showPDFPreview(ViewGroup eventActivity) {
        String reportDateTime = "";
        String pump_details = "";
        // Placeholders must be set before the date and updateReporterInfo, which overwrite only
        // the fields they find.
        initReporterInfo(eventActivity);
        Date dt = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        try {
            if (jsonRoot.has("ReporterInfo")) {
                JSONObject receivedReportInfo = jsonRoot.optJSONObject("ReporterInfo");
                if (receivedReportInfo.has("Date")) {
                    reportDateTime = receivedReportInfo.getString("Date");
                }
            }
        } catch (JSONException exp) {
            reportDateTime = mReportHolder.getReportDate();
        }
        // A Date string in ReporterInfo is shown verbatim. When it is missing or empty, the
        // holder's date is parsed as epoch milliseconds and formatted like "MMM dd, yyyy hh:mm a".
        // If parsing fails, dt still holds the current time, so the preview shows the time of
        // viewing.
        if (mReportHolder != null) {
            if (reportDateTime == null || reportDateTime.equals("")) {
                try {
                    dt.setTime(Long.parseLong(mReportHolder.getReportDate()));
                } catch (Exception error) {
                    Log.d(TAG, "Error in date of report", error.getCause());
                }
                updateText(eventActivity, R.id.date_txt, fmt.format(dt));
            } else {
                updateText(eventActivity, R.id.date_txt, reportDateTime);
            }
        }

        updateReporterInfo(eventActivity);
        // Every group below is added as child views of this one container.
        ViewGroup mLinearLayout = (ViewGroup) eventActivity.findViewById(R.id.write_pump_profile_list_profiles);

        // PumpDetails stays an empty string when absent or unreadable, which sends the layout
        // choice to the final default branch.
        if (jsonRoot.has("PumpDetails")) {
            try {
                pump_details = jsonRoot.getString("PumpDetails").toString();
            } catch (Exception e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }

        }

        // Each product group sets all three flags so that exactly one is true when
        // populateScrollViewProductinfo picks its heading. If several of these keys exist, each
        // gets its own group, in this order.
        if (jsonRoot.has("Unique_product_info")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = true;
            populateScrollViewProductinfo(mLinearLayout, jsonRoot.optJSONArray("Unique_product_info"));

        }

        if (jsonRoot.has("Product_identification_info")) {
            productInfo = false;
            mProductIdentificationInfo = true;
            mUniqueProductInfo = false;
            populateScrollViewProductinfo(mLinearLayout, jsonRoot.optJSONArray("Product_identification_info"));

        }

        if (jsonRoot.has("product_info")) {
            productInfo = true;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewProductinfo(mLinearLayout, jsonRoot.optJSONArray("product_info"));

        }

        // The first four branches are chosen by exact PumpDetails values, and each adds system,
        // per-pump and historical groups in its own order. Any other value, including an empty
        // one, falls through to the generic layout at the end.
        if (pump_details.equals("Magna3System")) {

            if (jsonRoot.has("systemoperation")) {
                String msysoperation = context.getResources().getString(R.string.report_system_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemoperation"), msysoperation);
            }
            if (jsonRoot.has("systemsetup")) {
                String mSystemSetup = context.getResources().getString(R.string.report_system_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemsetup"), mSystemSetup);
            }
            if (jsonRoot.has("values")) {

                // In this branch the values array is titled as pump 1 operation data, not as
                // generic operation data.
                String values = context.getResources().getString(R.string.report_pump1_operation_data);
                JSONArray jsonListC = jsonRoot.optJSONArray("values");

                populateScrollView(mLinearLayout, jsonListC, values);
            }
            if (jsonRoot.has("product2OperationData")) {
                String values = context.getResources().getString(R.string.report_pump2_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("product2OperationData"), values);

            }


            if (pump_details.equals("Magna3Master")) {
                if (jsonRoot.has("pumpsetup")) {
                    String pumpsetup = context.getResources().getString(R.string.report_pump1_setup);
                    populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pumpsetup"), pumpsetup);
                }

                if (jsonRoot.has("IOsetupMaster")) {

                    String IOsetup = context.getResources().getString(R.string.wn_Pump_1)
                            + " " + context.getResources().getString(R.string.report_input_output_setup);
                    populateScrollView(mLinearLayout,
                            jsonRoot.optJSONArray("IOsetupMaster"), IOsetup);
                }
            }

            if (jsonRoot.has("syshistorical")) {
                String syshistorical = context.getResources().getString(R.string.report_system) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("syshistorical"), syshistorical);
            }

            if (jsonRoot.has("pump1historical")) {
                String pump1historical = context.getResources().getString(R.string.wn_Pump_1) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump1historical"), pump1historical);
            }

            if (jsonRoot.has("pump2historical")) {
                String pump2historical = context.getResources().getString(R.string.wn_Pump_2) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump2historical"), pump2historical);
            }

        } else if (pump_details.equals("Magna3Master")) {
            // Same groups as the first branch, plus pump 1 setup and the master I/O setup, which
            // here sit between the operation and historical groups.
            if (jsonRoot.has("systemoperation")) {
                String msysoperation = context.getResources().getString(R.string.report_system_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemoperation"), msysoperation);
            }
            if (jsonRoot.has("systemsetup")) {
                String mSystemSetup = context.getResources().getString(R.string.report_system_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemsetup"), mSystemSetup);
            }
            if (jsonRoot.has("values")) {

                String values = context.getResources().getString(R.string.report_pump1_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("values"), values);
            }

            if (jsonRoot.has("product2OperationData")) {
                String values = context.getResources().getString(R.string.report_pump2_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("product2OperationData"), values);

            }
            if (jsonRoot.has("pumpsetup")) {
                String pumpsetup = context.getResources().getString(R.string.report_pump1_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pumpsetup"), pumpsetup);
            }

            if (jsonRoot.has("IOsetupMaster")) {

                String IOsetup = context.getResources().getString(R.string.wn_Pump_1) + " "
                        + context.getResources().getString(R.string.report_input_output_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("IOsetupMaster"), IOsetup);
            }
            if (jsonRoot.has("syshistorical")) {
                String syshistorical = context.getResources().getString(R.string.report_system) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("syshistorical"), syshistorical);
            }

            if (jsonRoot.has("pump1historical")) {
                String pump1historical = context.getResources().getString(R.string.wn_Pump_1) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump1historical"), pump1historical);
            }

            if (jsonRoot.has("pump2historical")) {
                String pump2historical = context.getResources().getString(R.string.wn_Pump_2) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump2historical"), pump2historical);
            }

        } else if (pump_details.equals("Magna3Single")) {

            // Single-pump layout: generic operation data, assisted setup, I/O setup and one
            // historical group, without system or second-pump groups.
            if (jsonRoot.has("values")) {
                String values = context.getResources().getString(R.string.report_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("values"), values);
            }
            if (jsonRoot.has("pumpsetup")) {
                String psetup = context.getResources().getString(R.string.wn_assisted_pumpsetup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pumpsetup"), psetup);
            }

            if (jsonRoot.has("IOsetup")) {
                String IOsetup = context.getResources().getString(R.string.report_input_output_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("IOsetup"), IOsetup);
            }
            if (jsonRoot.has("historical")) {
                String historical = context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("historical"), historical);
            }

        } else if (pump_details.equals("Magna1Multi")) {

            // Multi-pump layout without setup groups: system operation, system setup, per-pump
            // operation data and the three historical groups.
            if (jsonRoot.has("systemoperation")) {
                String msysoperation = context.getResources().getString(R.string.report_system_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemoperation"), msysoperation);
            }
            if (jsonRoot.has("systemsetup")) {
                String mSystemSetup = context.getResources().getString(R.string.report_system_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("systemsetup"), mSystemSetup);
            }
            if (jsonRoot.has("values")) {

                String values = context.getResources().getString(R.string.report_pump1_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("values"), values);
            }

            if (jsonRoot.has("product2OperationData")) {
                String values = context.getResources().getString(R.string.report_pump2_operation_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("product2OperationData"), values);

            }

            if (jsonRoot.has("syshistorical")) {
                String syshistorical = context.getResources().getString(R.string.report_system) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("syshistorical"), syshistorical);
            }

            if (jsonRoot.has("pump1historical")) {
                String pump1historical = context.getResources().getString(R.string.wn_Pump_1) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump1historical"), pump1historical);
            }

            if (jsonRoot.has("pump2historical")) {
                String pump2historical = context.getResources().getString(R.string.wn_Pump_2) + " "
                        + context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pump2historical"), pump2historical);
            }
        } else {

            // In the generic layout, when connected-pump history exists, the values array absorbs
            // status and history entries and is shown under a combined heading.
            if (jsonRoot.has("values")) {

                JSONArray jsonnr = jsonRoot.optJSONArray("values");

                // The merge appends to the values array inside jsonRoot itself. Example: 3 values,
                // 2 status entries and 4 connected entries give one 9-row group. The connected
                // history is then shown again in its own group further down, and a second preview
                // of the same object would see the already-merged array.
                if (jsonRoot.has("ConnectedPumpHistoricalData")) {
                    if (jsonRoot.has("PumpStatus")) {
                        mergeJsonArray(jsonnr, jsonRoot.optJSONArray("PumpStatus"));
                    }
                    mergeJsonArray(jsonnr, jsonRoot.optJSONArray("ConnectedPumpHistoricalData"));
                    if (jsonRoot.has("OtherPumpHistoricalData")) {
                        mergeJsonArray(jsonnr, jsonRoot.optJSONArray("OtherPumpHistoricalData"));
                    }
                    populateScrollView(mLinearLayout, jsonnr, context.getResources()
                            .getString(R.string.report_values_settings));
                } else {
                    String values = context.getResources().getString(R.string.report_operation_data);
                    populateScrollView(mLinearLayout, jsonnr, values);
                }

            }
            if (jsonRoot.has("CalenderFunctionData")) {
                String mCalenderData = context.getResources().getString(R.string.report_calendar);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("CalenderFunctionData"), mCalenderData);
            }
            if (jsonRoot.has("ConnectedPumpHistoricalData")) {
                String connected_historical = context.getResources().getString(R.string.report_connected_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("ConnectedPumpHistoricalData"), connected_historical);
            }
            if (jsonRoot.has("OtherPumpHistoricalData")) {
                String historical = context.getResources().getString(R.string.report_other_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("OtherPumpHistoricalData"), historical);
            }
            if (jsonRoot.has("pumpsetup")) {
                String psetup = context.getResources().getString(R.string.wn_assisted_pumpsetup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("pumpsetup"), psetup);
            }
            if (jsonRoot.has("IOsetup")) {
                String IOsetup = context.getResources().getString(R.string.report_input_output_setup);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("IOsetup"), IOsetup);
            }

            if (jsonRoot.has("historical")) {
                String historical = context.getResources().getString(R.string.report_historical_data);
                populateScrollView(mLinearLayout, jsonRoot.optJSONArray("historical"), historical);
            }
        }

        // All product flags are cleared before each alarm or warning group.
        // populateScrollViewForAlarm does not read them, but a later product-info call would.
        if (jsonRoot.has("alarms")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewForAlarm(mLinearLayout, jsonRoot.optJSONArray("alarms"), "alarms");

        }

        if (jsonRoot.has("warnings")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewForAlarm(mLinearLayout, jsonRoot.optJSONArray("warnings"), "warnings");

        }

        // Second-pump arrays are passed as the type "alarms2" or "warnings2", which is what the
        // label selection in populateScrollViewForAlarm matches on.
        if (jsonRoot.has("alarms1")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewForAlarm(mLinearLayout, jsonRoot.optJSONArray("alarms1"), "alarms2");

        }

        if (jsonRoot.has("warnings1")) {
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewForAlarm(mLinearLayout, jsonRoot.optJSONArray("warnings1"), "warnings2");

        }

        // SetupInfo sets its own flag and clears the others, so the group gets the setup heading.
        // setupInfo itself is not cleared anywhere in this class.
        if (jsonRoot.has("SetupInfo")) {
            setupInfo = true;
            productInfo = false;
            mProductIdentificationInfo = false;
            mUniqueProductInfo = false;
            populateScrollViewProductinfo(mLinearLayout, jsonRoot.optJSONArray("SetupInfo"));

        }

        if (jsonRoot.has("Signature")) {
            // optJSONArray yields null when Signature holds an object, so the single-object
            // overload handles that form.
            if (jsonRoot.optJSONArray("Signature") != null) {
                populateSignatureView(mLinearLayout, jsonRoot.optJSONArray("Signature"));

            } else {
                populateSignatureView(mLinearLayout, jsonRoot.optJSONObject("Signature"));
            }
        }
        if (jsonRoot.has("Photos")) {
            // Photos are labelled "Attached images" (status true). Trend images below pass false
            // and get "Trend data".
            populateScrollViewPhoto(mLinearLayout,
                    jsonRoot.optJSONArray("Photos"), true);
        }

        if (jsonRoot.has("histogram3d")) {
            populateScrollViewHistogram(mLinearLayout,
                    jsonRoot.optJSONArray("histogram3d"), false);
        }
    }

    /**
     * Appends every element of jsa2 to the end of jsa1 in place, keeping order. An element that is
     * not a JSON object is logged and skipped, and jsa2 is left unchanged.
     */
    private void mergeJsonArray(JSONArray jsa1, JSONArray jsa2) {
        int len2 = jsa2.length();
        for (int i = 0; i < len2; i++) {
            try {
                jsa1.put(jsa2.getJSONObject(i));
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }
        }
    }

    /**
     * Reads the argument as epoch milliseconds and formats it as year_month_day_hour_minute, with
     * a 24-hour hour. Example: a non-numeric or null string is caught and gives "", never a
     * partial date.
     */
    public static String reportSavingDateFormat(String date) {
        String divDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
        Date dt = new Date();
        try {
            dt.setTime(Long.parseLong(date));
            divDate = simpleDateFormat.format(dt);
        } catch (Exception error) {
            Log.d("eee", "====Parse Exception === " + error.getMessage());
        }
        return divDate;
    }

    /**
     * Adds one image row per element of the Photos array. Each image is fetched asynchronously by
     * LoadImage from the entry's raw Uri, so rows appear first and bitmaps fill in later.
     */
    private void populateScrollViewPhoto(ViewGroup mLinearLayout,
                                         JSONArray valueMap, boolean status) {
        JSONObject jsonnr = null;
        for (int i = 0; i < valueMap.length(); i++) {
            try {
                jsonnr = valueMap.getJSONObject(i);
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }
            String actionName = jsonnr.keys().next();
            View scrollContent = View.inflate(mLinearLayout.getContext(),
                    R.layout.report_pump_image_preview, null);
            TextView actionVal = (TextView) scrollContent.findViewById(R.id.report_pump_imageNo);
            ImageView imageVal = (ImageView) scrollContent.findViewById(R.id.report_pump_image);
            String imagePath;
            try {
                Log.d("BLOB", "image uri " + jsonnr.getString("Uri"));
                android.util.Log.d("MenuJSONReportView", "populateScrollViewPhoto: uro" + jsonnr.getString("Uri"));
                imageVal.setVisibility(View.VISIBLE);
                imagePath = jsonnr.getString("Uri").toString();
                // The stripped, rewritten and decoded path is built only to log and to test for
                // the literal text null. LoadImage is handed the original Uri and applies its own
                // folder rewrite.
                imagePath = imagePath.replaceAll("file:///", "");
                // Paths inside the fixed shared-storage report folder are rewritten by
                // splitPictureURL to the app's internal files folder.
                if (imagePath.contains("/storage/emulated/0/Grundfos/R10000/")) {
                    imagePath = splitPictureURL(imagePath);
                }
                Log.d("BLOB", "image filePath " + imagePath);
                imagePath = URLDecoder.decode(imagePath, "UTF-8");
                Log.d("BLOB", "image imagePath " + imagePath);
                String tmpimagePath;
                // Restores the second slash after the scheme for logging, because earlier steps
                // can leave a scheme followed by only one slash.
                if (imagePath.contains("https")) {
                    tmpimagePath = imagePath.replaceAll("https:/", "https://");
                } else {
                    tmpimagePath = imagePath.replaceAll("http:/", "http://");
                }
                Log.d("BLOB", "image finalPath " + tmpimagePath);
                // Entries whose Uri text is the word null, in any case, keep an empty image view.
                // The row is still added.
                if (!tmpimagePath.trim().equalsIgnoreCase("null")) {
                    LoadImage loadImage = new LoadImage(imageVal);
                    loadImage.execute(jsonnr.getString("Uri"));
                }
                actionVal.setVisibility(View.VISIBLE);
                if (status) {
                    actionVal.setText("Attached images");
                } else {
                    actionVal.setText("Trend data");
                }
                // Only the first row shows the caption, so the whole group carries a single
                // heading.
                if (i == 0) {
                    actionVal.setVisibility(View.VISIBLE);
                } else {
                    actionVal.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());

            } catch (UnsupportedEncodingException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }

            mLinearLayout.addView(scrollContent);
        }
    }

    public static String splitPictureURL(String url) {
        String[] temp;
        String delimiter = "/";
        String imaURI = "file:///data/user/0/com.soldarel.go/files/Soldarel/R10000/";
        try {
            temp = url.split(delimiter);
            return imaURI + temp[8] + "/" + temp[9];
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Like the photo group, but each bitmap is decoded from a local file synchronously on the
     * calling thread and scaled to about 500x500 by getResizedBitmap. Any failure is logged and
     * the row is still added, without an image.
     */
    private void populateScrollViewHistogram(ViewGroup mLinearLayout, JSONArray valueMap, boolean status) {
        JSONObject jsonNRIndex = null;
        for (int i = 0; i < valueMap.length(); i++) {
            try {
                jsonNRIndex = valueMap.getJSONObject(i);
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }
            String actionName = jsonNRIndex.keys().next();
            View scrollContent = View.inflate(mLinearLayout.getContext(),
                    R.layout.report_pump_image_preview, null);
            TextView actionVal = (TextView) scrollContent.findViewById(R.id.report_pump_imageNo);
            ImageView imageVal = (ImageView) scrollContent.findViewById(R.id.report_pump_image);

            try {
                imageVal.setVisibility(View.VISIBLE);
                String filePath = jsonNRIndex.getString("Uri").replaceAll("file://", "");
                if (filePath.contains("/storage/emulated/0/Grundfos/R10000/")) {
                    filePath = ReportDataBaseHelper.splitURL(filePath);
                }
                Bitmap backGroundBitmap = getResizedBitmap(500, 500, filePath);

                imageVal.setImageBitmap(backGroundBitmap);
                actionVal.setVisibility(View.VISIBLE);
                if (status) {
                    actionVal.setText("Attached images");
                } else {
                    actionVal.setText("Trend data");
                }
                if (i == 0) {
                    actionVal.setVisibility(View.VISIBLE);
                } else {
                    actionVal.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d("yyyyyyy", " error = " + e);
                Log.d("eee", "====Exception === " + e.getMessage());

            }
            mLinearLayout.addView(scrollContent);
        }
    }

    /**
     * One signature row per array element. Empty or null arrays add nothing, and each image is
     * fetched by LoadImage from the raw Uri after the same literal-null check as photos.
     */
    private void populateSignatureView(ViewGroup mLinearLayout,
                                       JSONArray valueMap) {
        JSONObject jsonnr = null;
        if (valueMap != null && valueMap.length()>0) {
            for (int i = 0; i < valueMap.length(); i++) {
                View scrollContent = View.inflate(mLinearLayout.getContext(),
                        R.layout.reportspreview_signature, null);
                try {
                    jsonnr = valueMap.getJSONObject(i);
                } catch (JSONException e) {
                    Log.d("eee", "====Exception === " + e.getMessage());
                }
                String actionName = jsonnr.keys().next();

                ImageView preViewSig = (ImageView) scrollContent.findViewById(R.id.report_signature_preview);

                String imagePath;
                try {
                    Log.d("BLOB" , "image uri "+jsonnr.getString("Uri"));
                    preViewSig.setVisibility(View.VISIBLE);
                    imagePath = jsonnr.getString("Uri").toString();
                    imagePath = imagePath.replaceAll("file:///" , "");
                    Log.d("BLOB" , "image filePath "+imagePath);
                    imagePath = URLDecoder.decode(imagePath, "UTF-8");
                    Log.d("BLOB" , "image imagePath "+imagePath);
                    String tmpimagePath ;
                    if (imagePath.contains("https")) {
                        tmpimagePath = imagePath.replaceAll("https:/" , "https://");
                    } else {
                        tmpimagePath = imagePath.replaceAll("http:/" , "http://");
                    }
                    Log.d("BLOB" , "image finalPath "+tmpimagePath);
                    if (!tmpimagePath.trim().equalsIgnoreCase("null")) {
                        LoadImage loadImage = new LoadImage(preViewSig);
                        loadImage.execute(jsonnr.getString("Uri"));
                    }
                } catch (JSONException e) {
                    Log.d("eee", "====Exception === " + e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    Log.d("eee", "====Exception === " + e.getMessage());
                }
                mLinearLayout.addView(scrollContent);
            }
        }
    }

    /**
     * Single-object signature form. The row is added even when the object is null or its Uri is
     * the word null, leaving an empty image. A missing Uri key throws JSONException, and then the
     * row is not added.
     */
    private void populateSignatureView(ViewGroup mLinearLayout,
                                       JSONObject valueMap) {
        View scrollContent = View.inflate(mLinearLayout.getContext(),
                R.layout.reportspreview_signature, null);
        ImageView preViewSig = (ImageView) scrollContent.findViewById(R.id.report_signature_preview);
        try {
            if (valueMap != null) {
                String imguri = valueMap.getString("Uri");
                if (imguri != null) {
                    Log.d("Signature", "imageuri :::" + imguri);
                    if (!imguri.trim().equalsIgnoreCase("null")) {
                        LoadImage loadImage = new LoadImage(preViewSig);
                        loadImage.execute(imguri);
                    }
                }
            }
            mLinearLayout.addView(scrollContent);
        } catch (JSONException e) {
            Log.d("MenuJSONReportView", e.getMessage());
        }
    }

    /**
     * Decodes a file at reduced size in two passes. The first reads only the dimensions, and the
     * second decodes pixels with a sample size from those dimensions. Example: a 2000x1500 image
     * with a 500x500 target gives width ratio 4 and height ratio 3, so the sample size is 3. The
     * decoder rounds that down to a power of two, 2, and the result is 1000x750.
     */
    public Bitmap getResizedBitmap(int requiredWidth, int requiredHeight, String filePath) {

        BitmapFactory.Options bitMapFactoryOptions = new BitmapFactory.Options();
        bitMapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Decode only the bounds first; the actual pixels in the image are
        // not read at this stage
        bitMapFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decoder returns null and only fills outWidth and
        // outHeight. The value of this first assignment is never used.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitMapFactoryOptions);

        int imageWidth = bitMapFactoryOptions.outWidth;
        int imageHeight = bitMapFactoryOptions.outHeight;

        // Sample size is the smaller of the width and height ratios
        int widthRatio = imageWidth / requiredWidth;
        int heigthRatio = imageHeight / requiredHeight;
        // Integer division means an image smaller than the target in either dimension gives ratio
        // 0. The decoder treats a sample size of 1 or less as full size.
        int ratio = Math.min(widthRatio, heigthRatio);

        bitMapFactoryOptions.inJustDecodeBounds = false;
        bitMapFactoryOptions.inSampleSize = ratio;
        bitMapFactoryOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(filePath, bitMapFactoryOptions);

        return bitmap;
    }

    /**
     * Adds a heading row chosen from the static flags, then one row per key of every object in the
     * array, with the key as the label and its string value in bold. The heading is added even for
     * a null or empty array. Key order follows the JSON object's iteration order.
     */
    private void populateScrollViewProductinfo(ViewGroup mLinearLayout,
                                               JSONArray valueMap) {
        View scrollContent = View.inflate(mLinearLayout.getContext(), R.layout.product_information_desc, null);
        ((TextView) scrollContent.findViewById(R.id.prodct_info_heading)).setVisibility(View.GONE);
        TextView tv_prod_info = (TextView) scrollContent.findViewById(R.id.prodct_info);

        // The flags are tested in this fixed order, so when several are true the first one wins.
        // With none set, the alarms heading text is used.
        if (productInfo) {
            tv_prod_info.setText(R.string.wn_Product_information);
            mLinearLayout.addView(scrollContent);
        } else if (mUniqueProductInfo) {
            tv_prod_info.setText(R.string.report_unique_product_identification);
            mLinearLayout.addView(scrollContent);
        } else if (mProductIdentificationInfo) {
            tv_prod_info.setText(R.string.report_pump_id_data);
            mLinearLayout.addView(scrollContent);
        } else if (setupInfo) {
            tv_prod_info.setText(R.string.report_setup_info);
            mLinearLayout.addView(scrollContent);
        } else {
            tv_prod_info.setText(R.string.wn_Alarms);
            mLinearLayout.addView(scrollContent);
        }

        JSONObject jsonnr = null;
        if (valueMap != null) {
            for (int i = 0; i < valueMap.length(); i++) {
                try {
                    jsonnr = valueMap.getJSONObject(i);
                } catch (JSONException e) {
                    Log.d("eee", "====Exception === " + e.getMessage());
                }
                Iterator x = null;
                // A null or non-object element gives no iterator and no rows, and the loop moves
                // on.
                if (jsonnr != null) {
                    x = jsonnr.keys();
                }
                while (x != null && x.hasNext()) {
                    String actionName = (String) x.next();
                    View scrollContent1 = View.inflate(mLinearLayout.getContext(), R.layout.report_pump_profile_preview, null);

                    TextView actionVal = (TextView) scrollContent1.findViewById(R.id.read_list_item_first);
                    actionVal.setTextSize(14);
                    actionVal.setText("" + actionName);

                    TextView value = (TextView) scrollContent1.findViewById(R.id.read_list_item_second);
                    value.setTextSize(14);
                    value.setTypeface(null, Typeface.BOLD);
                    try {
                        value.setText("" + jsonnr.getString(actionName));
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e.getMessage());

                    }
                    mLinearLayout.addView(scrollContent1);
                }
            }
        }
    }


    /**
     * Adds a titled group of rows, one per array element, taking the label from "name" and the
     * value from "value", both trimmed. The title row is added only when the array has elements. A
     * missing key leaves that TextView with its layout default.
     */
    private void populateScrollView(ViewGroup mLinearLayout,
                                    JSONArray valueMap, String scrollTitle) {
        View scrollContent = View.inflate(mLinearLayout.getContext(),
                R.layout.product_information_desc, null);
        ((TextView) scrollContent.findViewById(R.id.prodct_info_heading)).setVisibility(View.GONE);
        TextView tv_scroll_title = (TextView) scrollContent.findViewById(R.id.prodct_info);
        tv_scroll_title.setText(scrollTitle);
        if (valueMap.length() > 0) {
            mLinearLayout.addView(scrollContent);
        }

        JSONObject jsonnr = null;
        for (int i = 0; i < valueMap.length(); i++) {
            try {
                jsonnr = valueMap.getJSONObject(i);
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());

            }
            String actionName = jsonnr.keys().next();
            View scrollContent1 = View.inflate(mLinearLayout.getContext(),
                    R.layout.report_pump_profile_preview, null);

            TextView actionVal = (TextView) scrollContent1
                    .findViewById(R.id.read_list_item_first);
            actionVal.setTextSize(14);

            try {
                actionVal.setText(jsonnr.getString("name").trim());
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());

            }
            TextView value = (TextView) scrollContent1
                    .findViewById(R.id.read_list_item_second);
            value.setTextSize(14);
            value.setTypeface(null, Typeface.BOLD);

            try {
                value.setText(jsonnr.getString("value").trim());
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());

            }
            mLinearLayout.addView(scrollContent1);
        }
    }

    /**
     * Label/value rows from "dcd_id" and "values", with no heading row. Unlike populateScrollView
     * the strings are not trimmed, and the "" prefix turns them into plain text.
     */
    private void populateDCDScrollView(ViewGroup mLinearLayout,
                                       JSONArray valueMap) {
        JSONObject jsonnr = null;
        for (int i = 0; i < valueMap.length(); i++) {
            try {
                jsonnr = valueMap.getJSONObject(i);
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }
            String actionName = jsonnr.keys().next();
            View scrollContent = View.inflate(mLinearLayout.getContext(),
                    R.layout.report_pump_profile_preview, null);

            TextView actionVal = (TextView) scrollContent
                    .findViewById(R.id.read_list_item_first);
            actionVal.setTextSize(14);

            try {
                actionVal.setText("" + jsonnr.getString("dcd_id"));
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());
            }

            TextView value = (TextView) scrollContent
                    .findViewById(R.id.read_list_item_second);
            value.setTextSize(14);
            value.setTypeface(null, Typeface.BOLD);

            try {
                value.setText("" + jsonnr.getString("values"));
            } catch (JSONException e) {
                Log.d("eee", "====Exception === " + e.getMessage());

            }
            mLinearLayout.addView(scrollContent);
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Starts an email share of the report. There are two forms: PDF plus CSV, or PDF alone. The
     * send status for pdfname is stored only after an email activity has started. If no app can
     * take the intent, the failure is logged and nothing is recorded or tracked.
     */
    private void sendEmail(String pdfname) {
        // The two-attachment form needs user level 1000 or above, the device check and the CSV
        // report setting all to hold. Otherwise a single-attachment intent is built.
        if (R10KPreferences.getCurrentUserLevel() >= 1000
                && isMagna() && R10KPreferences.isReportGeniCSVData()) {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("message/rfc822");
            ArrayList<File> attachedFiles = new ArrayList<File>();
            // This form attaches the file named by a fresh getReportName() call, not pdfname. The
            // status record still uses pdfname.
            File reportpdf = new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + getReportName());
            attachedFiles.add(reportpdf);
            // The CSV is looked up in the CSV report directory under the PDF name with ".pdf"
            // replaced by ".csv". Example: "Pump A_42.pdf" becomes "Pump A_42.csv".
            String csvname = getReportName().replace(".pdf", ".csv");
            File reportCsv = new File(fileManager.getCSVReportDir().getAbsolutePath() + "/" + csvname);
            attachedFiles.add(reportCsv);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : attachedFiles) {
                // Only files that exist get a provider URI. Either attachment can be absent, and
                // with neither present the intent carries no stream at all.
                if (file != null && file.exists()) {
                    Uri u1 = GenericFileProvider.getUriForFile(
                            gc.getContext(),
                            "com.soldarel.go.GenericFileProvider",
                            file);
                    uris.add(u1);
                }
            }
            if (!uris.isEmpty()) {
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_report));
            try {
                gc.startActivity(share);
                gc.getReportStatusStorage().storeFilenameSendStatus(pdfname,true);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                Log.d("MenuJSONReportView", "No email clients found... ignoring");
            }

        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("message/rfc822");
            // The PDF is shared through the app's file provider authority instead of a file URI.
            // Permission on that URI is granted explicitly to every app that can receive the
            // intent.
            Uri u1 = GenericFileProvider.getUriForFile(
                    gc.getContext(),
                    "com.soldarel.go.GenericFileProvider",
                    new File(fileManager.getReportV2Dir().getAbsolutePath() + "/" + pdfname));
            share.putExtra(Intent.EXTRA_STREAM, u1);
            UriUtils.grantAllUriPermissions(gc.getContext(), share, u1);
            share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_report));
            try {
                gc.startActivity(share);
                gc.getReportStatusStorage().storeFilenameSendStatus(pdfname,true);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                Log.d("MenuJSONReportView", "No email clients found... ignoring");
            }
        }
    }

    /**
     * Builds the PDF on a long-running task and then acts on the result according to userAction.
     * The task reads jsonRoot and the holder on entry and only touches views from the main looper.
     */
    private void createReportV2PDFFile(final USER_ACTION userAction) {
        R10kAsyncTask<String> reportCreationTask = new R10kAsyncTask<String>() {
            private R10kReportV2 reportV2;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The holder is fetched again and loaded with the header fields before the report
                // JSON is gathered, so the generated PDF uses this report's title, date and
                // author.
                ReportDataHolder oldData = mReportHolder;
                mReportHolder = ReportDataHolder.getInstance();
                updateReportInfo();
                JSONObject jsonObject = mReportHolder.gatherJSONForReportV2WithoutConnect(jsonRoot);
                reportV2 = gc.constructReportV2WithoutConnect(jsonObject);
            }

            @Override
            public String doInBackground() {
                try {
                    return reportV2.generateV2WithoutConnect();
                } catch (RuntimeException e) {
                    Logger.INSTANCE.logFMUFailMessage("Report generation Exception", e.getCause());
                    return null;
                }
            }

            @Override
            public void onPostExecute(final String result) {
                // Work is posted to the main looper because it shows dialogs, starts activities
                // and opens the reader.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (result != null) {
                        gc.setDisableEntireGui(false);

                        // Even after a successful build, nothing is sent or opened when external
                        // storage is unavailable; only the storage dialog appears.
                        if (!FileManager.isExternalStorageAvailable()) {
                            R10kDialog storageDialog = FileManager.storageNotAvailableDialog(gc, () -> {
                            });
                            storageDialog.show();
                        } else {
                            if (userAction == USER_ACTION.EMAIL) {
                                sendEmail(result);

                            } else if (userAction == USER_ACTION.GRFEMAIL) {
                                showInfoForSoldarelEmail(result);

                            } else {
                                // VIEW opens the new file. If the reader cannot find it, the user
                                // sees the failure dialog naming the file.
                                boolean reportShown = showPdf(result);
                                if (!reportShown) {
                                    showFileSaveDialog(context, result);
                                }
                            }
                        }
                    } else {
                        // On a failed build the dialog names the file the generator would have
                        // used, computed again here.
                        showFileSaveDialog(context, getReportName());
                    }
                });
            }
        };
        // The task is handed to the GUI context, which owns its scheduling.
        gc.longRunningTask(reportCreationTask);
    }

    /**
     * Copies every ReporterInfo field into the holder, using "" for absent or unreadable keys.
     * Without ReporterInfo, the holder keeps whatever it held before.
     */
    private void updateReportInfo() {

        if (jsonRoot.has("ReporterInfo")) {
            JSONObject mReportInfoArray = jsonRoot.optJSONObject("ReporterInfo");

            String title = getValueFromJson("Title", mReportInfoArray);
            mReportHolder.setReportTitle(title);

            String date = getValueFromJson("Date", mReportInfoArray);
            mReportHolder.setReportDate(date);

            String author = getValueFromJson("Name", mReportInfoArray);
            mReportHolder.setReportAuthor(author);

            String notes = getValueFromJson("Notes", mReportInfoArray);
            mReportHolder.setReportComment(notes);

            String serviceReportID = getValueFromJson("ServiceReportID", mReportInfoArray);
            mReportHolder.setReportServiceReportID(serviceReportID);

            String warranty = getValueFromJson("Warranty", mReportInfoArray);
            mReportHolder.setReportWarranty(warranty);

            String noOfImages = getValueFromJson("NoOfImages", mReportInfoArray);
            mReportHolder.setReportNoOfImages(noOfImages);

            String lifeCyclePhase = getValueFromJson("Lifecyclephase", mReportInfoArray);
            mReportHolder.setReportLifecycle(lifeCyclePhase);

            String maintenance = getValueFromJson("Maintenance", mReportInfoArray);
            mReportHolder.setReportMaintenance(maintenance);

            String otherParts = getValueFromJson("OtherParts", mReportInfoArray);
            mReportHolder.setReportMaintenanceOthers(otherParts);
        }
    }

    /**
     * Never throws and never returns null from a missing key: absent keys and read errors both
     * yield "".
     */
    private String getValueFromJson(String key, JSONObject mReportInfoArray) {
        try {
            if (mReportInfoArray.has(key)) {
                return mReportInfoArray.getString(key);
            }
        } catch (Exception error) {
            Log.e("MissingData", error.getMessage());
        }
        return "";
    }

    /**
     * Fetches one image by URL in the background and sets it on the given view when the task
     * finishes. The view is held by reference, so a row whose fetch fails keeps an empty image.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        ImageView bmImage;

        public LoadImage(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            Log.d("LoadImage" , " ERROR information "+args[0]);
            try {
                // The folder rewrite replaces the argument in place. If splitPictureURL returns
                // null, new URL throws, and that is caught below.
                if(args[0].contains("/storage/emulated/0/Grundfos/R10000/")){
                    args[0] = splitPictureURL(args[0]);
                }
                // The URL's content is cast to an InputStream and closed by the try block. For the
                // schemes used here, file and http(s), the connection content is a stream.
                try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.d("LoadImage" , " ERROR information "+e);
                Log.d("eee", "====Exception === " + e.getMessage());
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // A null bitmap covers every failure path in doInBackground; the view is then left
            // untouched.
            if (image != null) {
                bmImage.setImageBitmap(image);
            } else {
                Log.i("LoadImage AsyncTask" , "Blob NUll imge");
            }
        }
    }

    /**
     * Shows a single-button warning that saving failed. When a name is given, it is appended after
     * a colon. A null name gives the bare message from the resource.
     */
    private void showFileSaveDialog(Context con, String reportName) {
        R10kDialog dialog;
        dialog = gc.createDialog();
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setTitle(R.string.Warning);
        if (reportName == null) {
            dialog.setText(R.string.report_failed_save);
        } else {
            dialog.setText(con.getResources().getString(R.string.report_failed_save) + ": " + reportName);
        }
        dialog.show();

    }

    /**
     * Adds one group of alarm or warning rows. The shared "alarms and warnings" heading is shown
     * only for the "alarms" type, so it appears once above the first group. The group's label
     * depends on the device kind and on Type. Any exception in the setup is logged and leaves the
     * group partly or wholly missing.
     */
    private void populateScrollViewForAlarm(ViewGroup mLinearLayout, JSONArray valueMap, String Type) {
        try {
            JSONObject jsonnr = null;
            View scrollContent = View
                    .inflate(mLinearLayout.getContext(), R.layout.product_information_desc, null);
            TextView tv_prod_info = (TextView) scrollContent.findViewById(R.id.prodct_info);
            TextView tv_prod_info_heading = (TextView) scrollContent.findViewById(R.id.prodct_info_heading);

            tv_prod_info_heading.setText(R.string.wn_Alarms_and_warnings);

            if (StringUtils.INSTANCE.isSameObj(Type, "alarms")) {
                tv_prod_info_heading.setVisibility(View.VISIBLE);
            }
            // Multi-pump or system devices preferring the system view get pump 1 or pump 2 labels
            // for all four types. A multi master pump gets three of them: "warnings2" matches none
            // there and keeps the layout's default text. Every other device gets plain alarm or
            // warning labels.
            if ((LdmUtils.isMagna3Multipump(gc) || LdmUtils.isMagna1SystemOrPump(gc))
                    && gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {
                if (StringUtils.INSTANCE.isSameObj(Type, "alarms")) {
                    tv_prod_info.setText(R.string.report_pump1_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(Type, "alarms2")) {
                    tv_prod_info.setText(R.string.report_pump2_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(Type, "warnings")) {
                    tv_prod_info.setText(R.string.report_pump1_warnings);
                } else if (StringUtils.INSTANCE.isSameObj(Type, "warnings2")) {
                    tv_prod_info.setText(R.string.report_pump2_warnings);
                }
            } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                if (StringUtils.INSTANCE.isSameObj(Type, "alarms")) {
                    tv_prod_info.setText(R.string.report_pump1_alarms);
                } else if (StringUtils.INSTANCE.isSameObj(Type, "warnings")) {
                    tv_prod_info.setText(R.string.report_pump1_warnings);
                } else if (StringUtils.INSTANCE.isSameObj(Type, "alarms2")) {
                    tv_prod_info.setText(R.string.report_pump2_alarms);
                }
            } else {
                if (StringUtils.INSTANCE.isSameObj(Type, "alarms")) {
                    tv_prod_info.setText(R.string.wn_Alarms);
                } else {
                    tv_prod_info.setText(R.string.wn_Warnings);
                }
            }

            // The heading is added only when there are entries. Rows are added one by one, so an
            // entry that fails to parse is skipped without affecting the others.
            if (valueMap.length() > 0) {
                mLinearLayout.addView(scrollContent);
            }
            String eventLogValue;
            for (int index = 0; index < valueMap.length(); index++) {
                View scrollContentAlarm = View.inflate(mLinearLayout.getContext(),
                        R.layout.report_pump_profile_preview, null);
                TextView tvActionVal = (TextView) scrollContentAlarm.findViewById(R.id.read_list_item_first);
                TextView actionLatestValue = (TextView) scrollContentAlarm.findViewById(R.id.read_list_item_second);

                try {
                    jsonnr = (JSONObject) valueMap.get(index);
                    String latestEventVal = jsonnr.getString("On");
                    String firstEventVal = jsonnr.getString("Off");
                    tvActionVal.setText(jsonnr.getString("type").toString());
                    tvActionVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // An On or Off value that is non-empty and not "-" gets a localized prefix. An
                    // empty value stays empty, and "-" is kept as it is. Example: On "-" and Off
                    // "" give "-" and "", which are not both empty, so the row shows the
                    // description, then "-", then an empty line.
                    if (!"".equals(latestEventVal) && !"-".equals(latestEventVal)) {
                        latestEventVal = context.getResources().getString(R.string.alarmlog_on) + ": " + latestEventVal;
                    } else if (!"-".equals(latestEventVal)) {
                        latestEventVal = "";
                    }
                    if (!"".equals(firstEventVal) && !"-".equals(firstEventVal)) {
                        firstEventVal = context.getResources().getString(R.string.alarmlog_off) + ": " + firstEventVal;
                    } else if (!"-".equals(firstEventVal)) {
                        firstEventVal = "";
                    }
                    // With both times empty only the description is shown. Otherwise the
                    // description, on time and off time are stacked on three lines.
                    if (latestEventVal.equals("") && firstEventVal.equals("")) {
                        eventLogValue = jsonnr.getString("description").toString();
                    } else {
                        eventLogValue = jsonnr.getString("description").toString()
                                + "\n"
                                + latestEventVal
                                + "\n"
                                + firstEventVal;
                    }
                    actionLatestValue.setText(eventLogValue);
                    actionLatestValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    actionLatestValue.setTypeface(null, Typeface.BOLD);

                    mLinearLayout.addView(scrollContentAlarm);
                } catch (JSONException e) {
                    Log.d("eee", "====Exception === " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d("", "" + e.toString());
        }
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
