/*
 * Drives a four-step report wizard on a ViewFlipper whose children are indexed by the page
 * constants below: notes, reporter details, signature and an export page. showAsRootWidget must
 * run first, because it inflates the layout, builds one handler per page and wires the arrow and
 * preview buttons; until then the view fields are null. Leaving the signature page calls
 * createPdfFile. It may first poll extra device values, then in the background it optionally
 * writes a CSV export and always attempts the PDF, whose name ends up in reportName. Only a
 * successful build moves on to the export page, whose buttons preview, email or confirm that file.
 * While the widget has focus, the inner R10kLocationManager keeps a verified fix that is added to
 * the report JSON.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.geni.GeniMappingParser;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LogicalMappingDeviceDescription;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;
import com.obnefen.r10k.ldm.impl.LogicalMappingParserCSV;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.ReportsUtil;
import com.obnefen.r10k.report.ReportsWizardExportHandler;
import com.obnefen.r10k.report.ReportsWizardHandler;
import com.obnefen.r10k.report.ReportsWizardNotesHandler;
import com.obnefen.r10k.report.ReportsWizardPhotoHandler;
import com.obnefen.r10k.report.ReportsWizardReporterHandler;
import com.obnefen.r10k.report.ReportsWizardSignatureHandler;
import com.obnefen.r10k.report.csv.ReportCsvManager;
import com.obnefen.v26changes.GenericFileProvider;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsWizardWidget extends GuiWidget {
    
    private static final String TAG = "ReportsWizardWidget";
    private View goLeft;
    private View goRight;
    private ViewFlipper flipper;
    private View controls;
    private TextView pageNumber;
    /**
     * Set to true for the whole of the background report build and back to false in its finally
     * block; while it is true, onBackPressed consumes every back press.
     */
    private boolean generatingPdfReport;
    private ReportsWizardNotesHandler notes;
    private ReportsWizardPhotoHandler photo;
    private ReportsWizardReporterHandler reporter;
    private ReportsWizardSignatureHandler signature;
    private ReportsWizardExportHandler export;
    private R10kLocationManager locationManager;
    private ContentResolver contentResolver;
    private List<ReportsWizardHandler> handlers;
    private Button previewButton;
    /**
     * Name of the generated PDF inside the report directory; null until a build succeeds and reset
     * to null each time the wizard is shown. Preview, email and export all read it.
     */
    private String reportName;
    private final FileManager fileManager;

    /**
     * These values double as ViewFlipper child indices and as the keys of the page switches: NOTES
     * is child 0, REPORTER, SIGNATURE and EXPORT are children 1 to 3, and COMPLETED is one past
     * the last page.
     */
    private static final int PHOTO = -1;
    private static final int NOTES = 0;
    private static final int REPORTER = 1;
    private static final int SIGNATURE = 2;
    private static final int EXPORT = 3;
    private static final int COMPLETED = 4;
    private final int id;
    private GuiContext gc;


    /**
     * Passed to the export page through the export handler's constructor; these three listeners
     * are how that page's buttons call back into this widget.
     */
    private final View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performExport();
        }
    };

    private final View.OnClickListener emailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendEmail();

        }
    };

    private final View.OnClickListener grfemailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInfoForSoldarelEmail(reportName);
        }
    };

    public ReportsWizardWidget(final GuiContext gc, final String name, final int id) {
        super(gc, name, id);
        this.id = id;
        this.gc = gc;
        fileManager = gc.getFileManager();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    private void trackNewReport() {
        trackReportEvent(13,"New report");
    }

    private void trackReportCompleted() {
        trackReportEvent(12,"Reporting completed");
    }

    /**
     * Rebuilds the wizard each time it is shown and clears reportName first. When external storage
     * is missing, it shows a dialog whose callback finishes the widget and returns before any
     * view, handler or location manager exists, which is why the focus and recycle methods
     * null-check those fields.
     */
    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {
        reportName = null;
        trackNewReport();

        if (!FileManager.isExternalStorageAvailable()) {

            FileManager.storageNotAvailableDialog(gc, () -> gc.widgetFinished()).show();
            return;
        }

        final Context context = rootLayout.getContext();
        locationManager = new R10kLocationManager(context);
        contentResolver = context.getContentResolver();
        handlers = new ArrayList<ReportsWizardHandler>();
        // Resets the shared lifecycle, maintenance and service choices to 0 and the other-parts
        // text to its placeholder before the page handlers are built.
        R10KPreferences.setLifeCycle(0);
        R10KPreferences.setChooseMaintence(0);
        R10KPreferences.setChooseService(0);
        R10KPreferences.setOtherParts(R10KApplication.getInstance().getResources()
                .getString(R.string.report_refill_enter_text_here));
        FrameLayout layout = new FrameLayout(context);

        inflateViewGroup(R.layout.reportswizardwidget, layout);
        flipper = (ViewFlipper)layout.findViewById(R.id.reportswizard_view_flipper);
        rootLayout.addView(layout);
        controls = layout.findViewById(R.id.reportswizard_controls);
        TextView totalPages = (TextView) controls.findViewById(R.id.reportswizard_page_counter_total_pages);
        pageNumber = (TextView) controls.findViewById(R.id.reportswizard_page_counter_pagenumber);
        // The total reads 4 although only pages 1 to 3 get a number; on the export page
        // updatePageNumber hides the counter and shows a completed label instead.
        totalPages.setText(" 4 ");

        notes = new ReportsWizardNotesHandler(gc, layout);
        photo = new ReportsWizardPhotoHandler(gc, id + 1, layout);
        reporter = new ReportsWizardReporterHandler(gc, layout);
        signature = new ReportsWizardSignatureHandler(gc, layout);
        export = new ReportsWizardExportHandler(gc, layout, exportClickListener, emailOnClickListener, grfemailOnClickListener);
        handlers.add(notes);
        handlers.add(photo);
        handlers.add(reporter);
        handlers.add(signature);
        handlers.add(export);

        goLeft  = layout.findViewById(R.id.reportswizard_button_goleft);
        goRight = layout.findViewById(R.id.reportswizard_button_goright);
        previewButton = (Button) layout.findViewById(R.id.reportswizard_button_generate_preview);

        // The wizard starts on NOTES, so the back arrow and the preview button start hidden.
        updateFlowButtons(NOTES);
        updatePageNumber(NOTES);
        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The target index is derived from the child now shown; from child 2 (signature)
                // it is 1, so goLeft runs its REPORTER case.
                final int pageNumber = flipper.getDisplayedChild() - 1;
                goLeft(pageNumber);
            }
        });

        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // From the signature page (child 2) the target is 3, EXPORT, which does not flip
                // directly: createPdfFile builds the report and flips only after it succeeds. From
                // the export page the target is 4, COMPLETED, which finishes the widget.
                final int pageNumber = flipper.getDisplayedChild() + 1;
                if(pageNumber == EXPORT){
                    createPdfFile();
                } else {
                    goRight(pageNumber);
                }
            }
        });

            previewButton.setOnClickListener(clickedView -> {

                // Storage is checked again at click time; here the dialog callback does nothing,
                // so the widget stays open.
                if (!FileManager.isExternalStorageAvailable()) {

                    FileManager.storageNotAvailableDialog(gc, () -> {
                    }).show();
                    return;
                }

                String dir = fileManager.getReportDir().getAbsolutePath();

                // reportName comes from the successful build that led to the export page, the only
                // page where this button is made visible.
                ReportsUtil.showPdfInReader(gc, previewButton.getResources(), dir, reportName);
            });

        helpRootLayout = rootLayout;

    }

    /**
     * Builds one object: a location object under "location", which is empty when no verified fix
     * exists, then the fields added by the notes, photo, reporter and signature handlers in that
     * order. Any JSONException is logged and null is returned instead of a partial object; the
     * export handler adds nothing.
     */
    private JSONObject gatherJSONFromWizard() {

        JSONObject json = new JSONObject();
        try {
            json.put("location", addLocation());
            notes.addToJSON(json);
            photo.addToJSON(json);
            reporter.addToJSON(json);
            signature.addToJSON(json);
            
            return json;
        } catch (JSONException ex) {
            Log.e(TAG, "failed to gather data from report wizard " + ex.getMessage(), ex);
        }
        
        return null;
    }



    /**
     * Works with any view that holds the counter ids and skips a null view or a missing TextView.
     * For pageNumber 2 and totalPageNumber 4 the texts become " 2 " and " 4".
     */
    public static void setPageNumber(int pageNumber, int totalPageNumber, View view) {
        if(view == null) return;
        TextView pageNumberTextView = (TextView) view.findViewById(R.id.reportswizard_page_counter_pagenumber);
        TextView totalPageTextView = (TextView) view.findViewById(R.id.reportswizard_page_counter_total_pages);
        Log.w(TAG, "updating page numbers for " + pageNumberTextView + " to " + pageNumber + " and " + totalPageTextView + " to " + totalPageNumber );
        if (pageNumberTextView != null) {
            pageNumberTextView.setText(" " + pageNumber + " ");
        }

        if (totalPageTextView != null) {
            totalPageTextView.setText(" " + totalPageNumber);
        }
    }

    /**
     * Used on reaching the export page: it hides the "of", page and total views and changes the
     * step label to the completed text.
     */
    private void showCompletedPageNumber(){
        final TextView of = (TextView) controls.findViewById(R.id.reportswizard_page_counter_of);
        final TextView pageNumber = (TextView) controls.findViewById(R.id.reportswizard_page_counter_pagenumber);
        final TextView total = (TextView) controls.findViewById(R.id.reportswizard_page_counter_total_pages);
        final TextView step = (TextView) controls.findViewById(R.id.reportswizard_page_counter_step);

        Log.e(TAG, "of: " + of + ", pageNumber: " + pageNumber + ", total: " + total + ", step: " + step);
        of.setVisibility(View.GONE);
        pageNumber.setVisibility(View.GONE);
        total.setVisibility(View.GONE);
        step.setText(R.string.report_completed);
    }

    /**
     * Maps a page index to the 1-based counter text: NOTES shows 1, REPORTER 2 and SIGNATURE 3.
     * EXPORT switches to the completed label, and COMPLETED or any other value is only logged.
     */
    private void updatePageNumber(final int page){
        switch (page) {
            case NOTES:
            case PHOTO:
                pageNumber.setText(" 1 ");
                break;
            case REPORTER:
                pageNumber.setText(" 2 ");
                break;
            case SIGNATURE:
                pageNumber.setText(" 3 ");
                break;
            case EXPORT:
                showCompletedPageNumber();
                break;
            default:
                Log.w(TAG, "pageNumber: " + page + "does not have a pagenumber for it");
        }
    }


    private void showGeneratePDFFailedDialog(){
        R10kDialog errorDialog = gc.createDialog();
        errorDialog.setYesButtonText(R.string.general_ok);
        errorDialog.setTitle(R.string.Warning);
        errorDialog.setText(R.string.report_failed_save);
        errorDialog.show();
    }



    /**
     * A null filename means no report exists, so the failure text is shown; otherwise the saved
     * text is followed by ": " and the name, as in "<saved text>: name.pdf".
     */
    private void savedFileDialog(Resources res, String filename) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.Warning);
        dialog.setYesButtonText(R.string.general_ok);

        if (filename == null) {
            dialog.setText(R.string.report_failed_save);
        } else {
            dialog.setText(res.getString(R.string.report_saved) + ": " + filename);
        }

        dialog.show();
    }

    @Override
    public String getTopTitle(final Context context) {
        return context.getString(R.string.report_create_new);
    }

    /**
     * Location updates run only while the widget has focus. The null check covers focus changes
     * before showAsRootWidget has created the manager, or after it returned early because storage
     * was missing.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        if (this.locationManager != null) {
            this.locationManager.setEnabled(true);
        }

    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if (this.locationManager != null) {
            this.locationManager.setEnabled(false);
        }
    }

    /**
     * Releases page resources. If the signature page is showing, it first steps back to the
     * reporter page, which also calls updateRotationSettings. It then recycles the photo and
     * signature handlers and drops all handler references, so methods that use them, such as
     * gatherJSONFromWizard, need showAsRootWidget to run again.
     */
    @Override
    public void recycle() {

        if (flipper != null && flipper.getDisplayedChild() == SIGNATURE) {
            goLeft(flipper.getDisplayedChild() - 1);
        }

        if(photo != null){
            photo.recycle();
        }

        if(signature != null){
            signature.recycle();
        }

        handlers = null;
        notes = null;
        photo = null;
        reporter = null;
        signature = null;
        export = null;

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The first request code goes to gallery handling and the second to camera handling; any
        // other code is left to the superclass call above. For a gallery pick, only RESULT_OK
        // reads a URI and anything else is reported to the photo handler as no photo. The camera
        // path passes the intent on whatever the result code.
        if (requestCode == 43962) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri photoUri = intent.getData();
                try {
                    photo.addPhotoFromGallery(photoUri);
                } catch (OutOfMemoryError e) {
                    // A decode that runs out of memory is logged and dropped, and the wizard
                    // carries on without the photo.
                    Log.d(TAG, "Failed to decode bitmap - out of memory");
                }
            } else {
                photo.noPhotoReceived();
            }
        } else if (requestCode == 64187) {
            photo.handlePhotoFromCamera(intent);
        }
    }

    /**
     * Back navigation mirrors the arrows. On the first page the superclass decides, on the export
     * page back hides an open pane or else finishes the widget, and on any other page it steps one
     * child back through goLeft. During a report build every press is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if(generatingPdfReport){
            return true;
        }

        if (this.flipper.getDisplayedChild() == NOTES) {
            return super.onBackPressed();
        } else if (this.flipper.getDisplayedChild() == PHOTO) {
            if (photo.isPaneVisible()) {
                photo.hidePane();
                return true;
            }
        } else if (this.flipper.getDisplayedChild() == EXPORT) {
            if(export.isPaneVisible()){
                export.hidePane();
            } else {
                gc.widgetFinished();
            }
            return true;
        }

        goLeft(this.flipper.getDisplayedChild() - 1);
        return true;
    }



    /**
     * Steps the flipper back by one child, with pageNumber as the target index; the counter is
     * updated first in every case. Going to NOTES uses the left-slide animations. Returning to
     * REPORTER or SIGNATURE clears the animations and refreshes rotation settings, and the
     * SIGNATURE case leaves the flow buttons unchanged. Any other index does nothing else.
     */
    private void goLeft(int pageNumber){
        updatePageNumber(pageNumber);
        switch (pageNumber) {
            case PHOTO:
            case NOTES:
                updateFlowButtons(pageNumber);
                setAnimationDirection(true, pageNumber);
                flipper.showPrevious();
                break;

            case REPORTER:
                updateFlowButtons(pageNumber);
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.showPrevious();
                gc.updateRotationSettings();
                break;

            case SIGNATURE:
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.showPrevious();
                gc.updateRotationSettings();
                break;

            default:
                break;
        }
    }

    /**
     * Advances by one child, with pageNumber as the target index. NOTES and REPORTER slide with
     * the right-to-left animations. SIGNATURE keeps whatever animations were last set and
     * refreshes rotation settings, and EXPORT clears the animations before flipping. COMPLETED,
     * one past the export page, finishes the widget instead of flipping.
     */
    public void goRight(int pageNumber){
        updatePageNumber(pageNumber);
        switch (pageNumber) {
            case PHOTO:
            case NOTES:
            case REPORTER:
                updateFlowButtons(pageNumber);
                setAnimationDirection(false, pageNumber);
                flipper.showNext();
                break;

            case SIGNATURE:
                updateFlowButtons(pageNumber);
                flipper.showNext();
                gc.updateRotationSettings();
                break;

            case EXPORT:
                updateFlowButtons(pageNumber);
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.showNext();
                gc.updateRotationSettings();
                break;

            case COMPLETED:
                gc.widgetFinished();
                break;

            default:
                break;
        }
    }

    /**
     * Sets arrow and preview visibility for the target page. NOTES leaves goRight untouched, the
     * middle pages show both arrows, and EXPORT hides the back arrow and shows preview.
     */
    private void updateFlowButtons(final int page){

        switch (page) {
            case NOTES:
                goLeft.setVisibility(View.GONE);
                previewButton.setVisibility(View.GONE);
                break;

            case PHOTO:
            case SIGNATURE:
            case REPORTER:
                goLeft.setVisibility(View.VISIBLE);
                goRight.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.GONE);
                break;

            case EXPORT:
                goLeft.setVisibility(View.GONE);
                goRight.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Going left brings the new page in from the left and pushes the old one out to the right;
     * going right does the reverse. nextChild does not affect the choice.
     */
    private void setAnimationDirection(final boolean goLeft, final int nextChild)
    {
        if(goLeft){
            flipper.setInAnimation(flipper.getContext(), R.anim.homescreen_viewflipper_in_fromleft_anim);
            flipper.setOutAnimation(flipper.getContext(), R.anim.homescreen_viewflipper_out_toright_anim);
        } else {
            flipper.setInAnimation(flipper.getContext(), R.anim.homescreen_viewflipper_in_fromright_anim);
            flipper.setOutAnimation(flipper.getContext(), R.anim.homescreen_viewflipper_out_toleft_anim);
        }
    }

    /**
     * Returns an empty object rather than null when there is no verified fix, so the "location"
     * key is present whenever gathering succeeds. Otherwise it holds the fix's latitude, longitude
     * and accuracy.
     */
    private JSONObject addLocation() throws JSONException {
        final JSONObject ll = new JSONObject();
        final Location location = locationManager.getLocation();

        if (location != null) {
            ll.put("latitude", location.getLatitude());
            ll.put("longitude", location.getLongitude());
            ll.put("accuracy", location.getAccuracy());
        } else {
            Log.d(TAG, "warning: unable to obtain location!");
        }

        return ll;
    }

    /**
     * Lets the main screen widget add extra values the report needs. If it adds any, they are
     * polled first in a request set with piggyback polling turned off, and the report task starts
     * only from the delivered callback; with none, the task starts at once.
     */
    private void startReportGeneration(R10kAsyncTask<String> reportGenerationRunnable)
    {
        GuiWidget pumpMainScreenWidget = gc.getPumpMainScreenWidget();
        LdmValueGroupImpl reportingExtraPolls = new LdmValueGroupImpl();
        pumpMainScreenWidget.addReportingExtraPolls(reportingExtraPolls);
        
        boolean needsExtraPoll = !reportingExtraPolls.getChildren().isEmpty();
        
        if (needsExtraPoll) 
        {
            GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {

                @Override
                public void delivered() {
                    gc.longRunningTask(reportGenerationRunnable);
                }
            };
            
            // Send the requests (asynchronously)
            LdmRequestSet readRequestSet = new LdmRequestSet();
            readRequestSet.setPollGroup(reportingExtraPolls);
            readRequestSet.setNoPiggyBackPoll(true);
            gc.sendRequestSet(readRequestSet, statusAdapter);
        } 
        else {
            gc.longRunningTask(reportGenerationRunnable);
        }
    }

    /**
     * Emails the generated report. When the user level is 1000 or higher, isMagna() is true and
     * CSV report data is enabled, the intent carries both the PDF and its CSV counterpart;
     * otherwise it carries the PDF alone. The send status is stored and tracked only once an
     * activity has started; with no email client the exception is logged and nothing is recorded.
     */
    private void sendEmail() {

        if (R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna() && R10KPreferences.isReportGeniCSVData()) {

            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);

            email.setType("message/rfc822");

            ArrayList<File> attachments = new ArrayList<File>();
            attachments.add(new java.io.File(fileManager.getReportDir()
                    .getAbsolutePath()
                    + "/" + this.reportName));
            // The CSV shares the PDF's base name, so "name.pdf" maps to "name.csv" in the CSV
            // report directory.
            String csvFilename = this.reportName.replace(".pdf", ".csv");
            attachments.add(new java.io.File(fileManager.getCSVReportDir()
                    .getAbsolutePath()
                    + "/" + csvFilename));

            ArrayList<Uri> uris = new ArrayList<>();
            // Only files that exist are attached, each as a content URI with permissions granted
            // through UriUtils; if neither file exists, the intent goes out with no stream extra
            // at all.
            for (File file : attachments) {
                if (file != null && file.exists()) {
                    Uri uri = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", file);
                    UriUtils.grantAllUriPermissions(gc.getContext(), email, uri);
                    uris.add(uri);
                }
            }
            if (!uris.isEmpty()) {
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            email.putExtra(
                    android.content.Intent.EXTRA_SUBJECT,
                    previewButton.getResources().getString(
                            R.string.report_report));

            try {
                gc.startActivity(email);
                gc.getReportStatusStorage().storeFilenameSendStatus(reportName, true);

                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();

            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No email clients found... ignoring");
            }
        } else {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            File file = new java.io.File(fileManager.getReportDir()
                    .getAbsolutePath()
                    + "/" + this.reportName);
            Uri value = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", file);
            intent.putExtra(Intent.EXTRA_STREAM, value);
            intent.putExtra(Intent.EXTRA_SUBJECT, previewButton.getResources().getString(R.string.report_report));
            UriUtils.grantAllUriPermissions(gc.getContext(), intent, value);
            try {
                gc.startActivity(intent);
                gc.getReportStatusStorage().storeFilenameSendStatus(reportName, true);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();

            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No email clients found... ignoring");
            }
        }
    }

    /**
     * The saved-file dialog is shown in every case, but the widget finishes only when a report
     * name exists; without one the user stays on the export page after the failure text.
     */
    private void performExport() {
        final Resources res = goLeft.getResources();
        savedFileDialog(res, this.reportName);
        if (this.reportName != null) {
            gc.widgetFinished();
        }

    }

    /**
     * Loads the logical mapping for the device described by the GENI device state. It registers
     * GeniMappingParser under "GCID", reads the bundled classpath resource
     * csv/AllLogicalMappings.csv, and throws UnknownDeviceException when that resource is missing.
     * The parse uses the unit family, type and version with the "/mobilitygrf" path, and its
     * duration in uptime milliseconds is logged.
     */
    private LogicalMappingDeviceDescription parseCSVMappingfile(GuiContext gc) throws IOException {

        /*
        * Register "GCID" parser.
        */
        LogicalMappingParser.registerMappingParser("GCID", new GeniMappingParser());

        /*
        * Check if there is any mapping file.
        */
        String mappingFilename = "AllLogicalMappings.csv";

        InputStream inputStream = LogicalMappingParser.class.getResourceAsStream("/csv/" + mappingFilename);
        if (inputStream == null) {
               throw new UnknownDeviceException("Missing file " + mappingFilename);
        }

        /*
        * Open and parse the file.
        */
        long start = SystemClock.uptimeMillis();

        LogicalMappingParserCSV parser = new LogicalMappingParserCSV();
        LogicalMappingDeviceDescription map = parser.parse(inputStream, gc.getGeniDeviceState().getUnitFamily(), gc.getGeniDeviceState()
                .getUnitType(), gc.getGeniDeviceState().getUnitVersion(), "/mobilitygrf");
        Log.d(TAG,"logicalMapping :: " + map.toString());
        long end = SystemClock.uptimeMillis();
        Log.d(TAG, "LogicalMappingParserCSV().parse took " + (end - start));
        return map;
    }

    /**
     * Builds the report off the UI thread. pageNumber is captured at click time, so from the
     * signature page it is 3, and goRight uses that value only after the build returns a file
     * name.
     */
    private void createPdfFile(){

        final int pageNumber = flipper.getDisplayedChild() + 1;

        startReportGeneration(new R10kAsyncTask<String>() {
            // Assigned in doInBackground and read in onPostExecute for its language; it stays null
            // when construction failed.
            private R10kReportV2 report;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Disables the whole GUI before the background build starts.
                gc.setDisableEntireGui(true);
            }

            @Override
            public String doInBackground() {
                generatingPdfReport = true;

                try {
                    String reportFile;
                    synchronized (this) {
                        try {
                            // The CSV export runs only when isMagna() is true and GENI report data
                            // is enabled. Each mapping node is cast to GeniValue and put into a
                            // map from its value address to its URI, and that map goes to
                            // ReportCsvManager.
                            if (isMagna() && R10KPreferences.isReportGeniData()) {
                                LogicalMappingDeviceDescription map = parseCSVMappingfile(gc);
                                HashMap list = new HashMap<>();
                                Log.d(TAG, " list :: 111>>before::"+ list.size());
                                for (LdmNode node : map.getValues()) {
                                    GeniValue val = (GeniValue) node;
                                    list.put(((GeniValue)node).getValueAddress(), val.getUri());
                                    Log.d(TAG, " list :: 111>>gn::"+ val.getUri() + " to " + val.getValueAddress());
                                }
                                Log.d(TAG, " list :: 111>>after::"+ list.size());
                                new ReportCsvManager(gc, list).initMethod();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "failed to generate csv report", e);
                        } finally {
                            // the PDF report is generated whether or not the CSV export succeeded
                            JSONObject reportJSON = gatherJSONFromWizard();
                            report = gc.constructReportV2(reportJSON);
                            final boolean pdf = true;
                            // The string returned by generate is later stored in reportName and
                            // used as a file name under the report directory.
                            reportFile = report.generate(pdf);
                        }
                    }
                    return reportFile;
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    // Cleared on every exit path, so back presses work again even after a failure.
                    generatingPdfReport = false;
                }
            }

            @Override
            public void onPostExecute(final String value) {

                // When the static isGBLocale flag is false and a report exists, the app locale is
                // set to the report's active language and the flag is set to true, so this runs at
                // most once until something else clears the flag.
                if(!R10kReportV2.isGBLocale && report != null) {
                    String lang = report.active.getLanguage();
                    updateLocale(flipper.getContext().getResources(), gc, lang);
                    R10kReportV2.isGBLocale = true;
                }

                // The outcome is posted to the main looper, so setting reportName and moving the
                // flipper run on the UI thread whatever thread calls onPostExecute.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() ->
                {
                    reportName = value;
                    if (value != null) {
                        trackReportCompleted();
                        goRight(pageNumber);
                    } else {
                        showGeneratePDFFailedDialog();
                    }
                });

            }
        });
    }

    /**
     * Stores the language under "userpref.locale" and reapplies the app locale. Any failure is
     * logged and swallowed, so the caller still posts the report outcome afterwards.
     */
    private void updateLocale(Resources resources, GuiContext gc, String lang) {
        try {
            SharedPreferences.Editor editor = gc.getSharedPreferences().edit();
            editor.putString("userpref.locale", lang);
            R10KPreferences.commitPreference(editor);
            R10KApplication.updateLocale(resources);
        } catch (Exception e) {
            Log.e(TAG, "Update loc:" + e.getMessage());
        }
    }

    /**
     * Every branch returns false, so no wizard page allows orientation changes.
     */
    @Override
    public boolean isAllowsScreenOrientationChanges() {
        if (flipper != null && flipper.getDisplayedChild() == NOTES) { //if on first window
            return false;
        }
        if (flipper != null && flipper.getDisplayedChild() == NOTES) {
            return false;
        }
        return false;
    }


    /**
     * Besides the superclass URIs, a Magna1 device also has its control mode and DI values
     * requested for display.
     */
    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup requestGroup) {
        super.addUrisRequiredForDisplay(requestGroup);
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements()))
        {
            requestGroup.addChild(LdmUris.MAGNA1_CONTROLMODE);
            requestGroup.addChild(LdmUris.MAGNA1_DI);

        }
    }

    /**
     * Holds the latest verified fix for the report. enable registers a listener on one provider
     * and disable unregisters it; the stored fix outlives disable and is read by addLocation.
     */
    private class R10kLocationManager {
        private final Context context;
        private LocationManager locationManager = null;
        private LocationListener locationListener = null;
        private Location location = null;

        // allow a location that is at most 120 seconds old
        private final static double MAX_AGE = 120.0D * 1000.0D; // millis

        /**
         * Compared with Location.getAccuracy, which is in meters; a fix must be strictly below
         * this bound.
         */
        private final static double MAX_ACCURACY_RANGE = 1000.0D;

        public R10kLocationManager(final Context context) {
            this.context = context;
        }

        public void setEnabled(final boolean enabled) {
            if (enabled) {
                enable();
            } else {
                disable();
            }
        }

        /**
         * Gets the system location service and registers nothing if none is available. The
         * listener is created before the permission check, so without permission the method
         * returns with a listener that was never registered. GPS is preferred and the network
         * provider is used only when GPS is disabled; with neither enabled, no updates are
         * requested. Each registration asks for every update (zero time and distance) and seeds
         * the fix from that provider's last known location.
         */
        private void enable() {
            try {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
                Log.d(TAG, "Cannot get location manager. Ignoring locations, then",e);
            }
            if (locationManager == null)
                return;

            // Register listeners
            locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(final String provider, final int status, final Bundle extras) {
                }

                @Override
                public void onProviderEnabled(final String provider) {
                }

                @Override
                public void onProviderDisabled(final String provider) {
                }

                @Override
                public void onLocationChanged(final Location location) {
                    Log.d(TAG,"onLocationChanged: " + location.toString());
                    // Every update replaces the stored fix, so an update that fails verification
                    // clears an earlier good one.
                    R10kLocationManager.this.location = verifyLocation(location);
                }
            };

            if(!RuntimePermissionUtil.getInstance().checkPermission((Activity) gc.getContext(), 101) )
                return;

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG,"LocationManager requestion updates from GPS_PROVIDER");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                location = verifyLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.d(TAG,
                        "LocationManager requestion updates from NETWORK_PROVIDER");
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                location = verifyLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
        }

        /**
         * Accepts a fix only when it is non-null, at most 120000 ms old by wall-clock time, and
         * reports an accuracy below 1000. A fix taken 130 s ago is rejected as too old; a 10 s old
         * fix with accuracy 1000.0 is rejected as imprecise, while one at 999.0 passes.
         */
        private Location verifyLocation(final Location location) {
            if (location == null) {
                return null;
            }

            final long locationTime = location.getTime();
            if (System.currentTimeMillis() - locationTime > MAX_AGE) {
                Log.d(TAG,"updateLocation: reject: new location is too old");
                return null;
            }
            if (!location.hasAccuracy() || location.getAccuracy() >= MAX_ACCURACY_RANGE) {
                Log.d(TAG,"updateLocation: reject: new location is not precise enough, accuracy: " + location.getAccuracy() + " max: " + MAX_ACCURACY_RANGE);
                return null;
            }

            return location;
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Unregisters the listener and drops the service reference but keeps the last verified
         * fix, so addLocation can still use it after focus is lost.
         */
        private void disable() {
            if (locationManager != null) {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    Log.d(TAG,
                            "LocationManager stopped listening");
                }
                locationListener = null;
                locationManager = null;
            }
        }
    }

    /**
     * Landscape is never forced for this widget.
     */
    @Override
    public boolean isEnforceLandscapeOrientation()
    {
        return false;
    }

}
