/*
 * Runs the report-information screen: showAsRootWidget resets report preferences, wires the title,
 * author, comments, service ID, warranty, lifecycle and four photo-slot views, and starts
 * JSONParse. That task disables the GUI, passes jsonRoot to gc.constructReportV2, then renders a
 * preview from jsonRoot. Mixit measurements get a RecyclerView adapter; other devices get
 * heading-and-row views chosen by device type and switch preference. Photo results arrive through
 * onActivityResult and the addImage/removeImage callbacks, which refresh the images in the shared
 * ReportDataHolder. The signature button copies the form and stored lifecycle choices into that
 * holder and opens MenuReportSign. Most methods rely on context, the holder and the views that
 * showAsRootWidget assigns.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.report.MenuReportSign;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.report.ReportDataHolder;
import com.obnefen.r10k.report.ReportsWizardPhotoHandler;
import com.obnefen.r10k.report.csv.ReportCsvManager;
import com.obnefen.r10k.reportv3.GenericReportAdapter;
import com.obnefen.r10k.reportv3.ReportJsonParser;
import com.obnefen.r10k.reportv3.model.RecyclerViewItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReportsWizardPhotoHandler.onSuccessImage so the photo handler created in
 * showAsRootWidget can report added and removed picture paths back through addImage and
 * removeImage.
 */
public class MenuReportInfo extends GuiWidget implements ReportsWizardPhotoHandler.onSuccessImage {
    private static final String TAG = MenuReportInfo.class.getSimpleName();
    /**
     * Widget id given to the constructor; the photo handler is built with id + 1, so the two ids
     * sit next to each other.
     */
    private final int id;
    /**
     * Shared singleton fetched in showAsRootWidget before addImagesToReport runs. Both image
     * methods and the signature button write into it, and MenuReportSign is opened after it is
     * filled.
     */
    private ReportDataHolder mReportHolder;
    private EditText serviceReportId;
    private TextView chooseLifecycle;
    private TextView lifeCycle1;
    private TextView lifeCycle2;
    private ImageView camera;
    private ReportsWizardPhotoHandler photo;
    private ViewGroup reportInfo;
    private TextView warrantyValue;
    /**
     * mImageArrayList, mImageDeleteArrayList and mImageRelativeArrayList are parallel lists. Index
     * n in each refers to the same photo slot (thumbnail, delete icon, container), so they are
     * shown, hidden and shrunk together.
     */
    private ArrayList<ImageView> mImageArrayList;
    private ArrayList<ImageView> mImageDeleteArrayList;
    private ArrayList<RelativeLayout> mImageRelativeArrayList;
    private LinearLayout measure_container;
    private Context context;
    /**
     * Used to clear the stored image selections when the screen opens and to drop one selection in
     * resetViews.
     */
    private final HandleImageSelection resetImagesNo = new HandleImageSelection();
    /**
     * Reads the stored image path for a numbered slot in addImagesToReport.
     */
    private final ReportSharedPreferences selectImagePreferences = new ReportSharedPreferences();
    /**
     * Four photo slots; MaxNoOfImages is one more so that loops running from 1 while i <
     * MaxNoOfImages visit slots 1 to 4 inclusive.
     */
    public static int noOfImages = 4;
    public static int MaxNoOfImages=noOfImages+1;
    /**
     * Static counter shared by every instance; showAsRootWidget sets it to 0 and resetViews
     * decrements it by one per removed photo.
     */
    public static int count = 0;
    private View lifeCycleValue = null;
    /**
     * Static flag cleared in onLoosingFocus.
     */
    public static boolean isMenuReportInfoEnable;
    /**
     * Holds the lifecycle phase, maintenance/service choice and parts text that the lifecycle
     * chooser stores. showAsRootWidget resets these values and seeds a default phase text.
     */
    private IqPilotSharedPreferences sharedPref = new IqPilotSharedPreferences();
    /**
     * A HashSet, so two slots holding the same path count as one image, and the order it hands to
     * the report holder is not the slot order.
     */
    private final HashSet<String> mImageUrlArrayList = new HashSet<>();
    /**
     * Static text for the warranty state, set from the "report.available" or "report.expired" keys
     * by the toggle code in showIQPivotFeatures.
     */
    public static String warranty = null;
    public static String value1;
    public static String value2;
    /**
     * Static flag set when the lifecycle row is clicked; onGainingFocus checks it to refresh the
     * lifecycle labels after the chooser returns. showAsRootWidget clears it.
     */
    public static boolean lifeCycleInfoData;
    /**
     * True once the user has clicked the lifecycle row. The signature button copies lifecycle data
     * into the report only when it is set.
     */
    private boolean isLifeCycleSelected = false;
    /**
     * Picture panel shown or hidden by the camera button through togglePictureLayout.
     */
    private View mGalleryPlaceHolder = null;
    /**
     * Paths reported by the photo handler, kept in arrival order. Duplicates are allowed, and
     * remove drops only the first matching entry.
     */
    private final ArrayList<String> mImagePath = new ArrayList<>();

    /**
     * Prefix for exception log lines in the populate methods.
     */
    private final String _EXCEPTION = "Exception: ";

    /**
     * Filled by Class9RoutingHelper.loadProductInfo when the current measurements are Mixit.
     */
    private final Map<String, String> routingInfo = new HashMap<String, String>();
    /**
     * Report content passed to gc.constructReportV2 and then read by the preview methods.
     * onBackPressed sets it to null, and onPostExecute skips the preview when it is null.
     */
    private JSONObject jsonRoot = new JSONObject();

    /**
     * Keeps the id for the photo handler; the log line prints jsonRoot, which is still the empty
     * object created with the field.
     */
    public MenuReportInfo(GuiContext gc, String description, int id) {
        super(gc, description, id);
        this.id = id;
        Log.d(TAG, "JSON::" + jsonRoot);
    }

    /**
     * Drops jsonRoot and opens the fly-in menu. If JSONParse is still running, its onPostExecute
     * then finds jsonRoot null and renders no preview, though it still re-enables the GUI.
     */
    @Override
    public boolean onBackPressed() {
        jsonRoot = null;
        gc.openFlyInMenu();
        return false;
    }

    /**
     * Clears the action bar, so this screen adds no items of its own.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar bar) {
        bar.clear();
        return bar;
    }


    /**
     * Builds the screen every time it is shown. The order matters: context is assigned first
     * because the preference resets and addImagesToReport need it. The holder is fetched before
     * addImagesToReport writes into it. showIQPivotFeatures assigns serviceReportId and
     * warrantyValue before the signature listener reads them.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {

        super.showAsRootWidget(rootLayout);

        context = rootLayout.getContext();
        // Each showing starts with no lifecycle selection, so the signature button stores empty
        // lifecycle fields until the row is clicked again.
        isLifeCycleSelected = false;
        lifeCycleInfoData = false;
        // Clears the image selections kept from an earlier report before addImagesToReport reads
        // the slots.
        resetImagesNo.resetReportPreferences(context);
        // Seeds the lifecycle phase with the "report.normal.operation" text, so
        // getIqpilotPreferences has a value before the user opens the chooser; lifeCycleData trims
        // it without a null check.
        sharedPref.setIqpilotPreferences(context, this.mapStringKeyToString(context, "report.normal.operation"));
        sharedPref.resetGroupPosition(context);
        sharedPref.resetMaintenanceReportParts(context);
        sharedPref.resetServiceReportPartsPreferences(context);
        sharedPref.resetMaintenanceAndService(context);
        // The lifecycle, maintenance and service choice indices go back to 0 along with the text
        // preferences above.
        R10KPreferences.setLifeCycle(0);
        R10KPreferences.setChooseMaintence(0);
        R10KPreferences.setChooseService(0);

        count = 0;

        mReportHolder = ReportDataHolder.getInstance();

        context.getContentResolver();

        // Reads slots 1 to 4 after the reset above, so the holder's image list and count are
        // refreshed from whatever the slots now hold.
        addImagesToReport();

        // Inflates the layout into rootLayout; every findViewById below searches this view group.
        reportInfo = inflateViewGroup(R.layout.report_info_connect_unconnect, rootLayout);
        camera = reportInfo.findViewById(R.id.reportswizard_notes_camera);

        // The title field is prefilled from the "userinfo.title" shared preference when that value
        // is non-empty; otherwise only the hint is shown.
        EditText title = reportInfo.findViewById(R.id.report_title);
        title.setHint(this.mapStringKeyToString(context, "personal.title"));
        String storedTitle = gc.getSharedPreferences().getString("userinfo.title", "");
        if (!TextUtils.isEmpty(storedTitle)) {
            title.setText(storedTitle);
        }
        // The author field is prefilled the same way from "userinfo.name".
        EditText author = reportInfo.findViewById(R.id.report_author);
        String txt = gc.getSharedPreferences().getString("userinfo.name", "");
        if (!TextUtils.isEmpty(txt)) {
            author.setText(txt);
        }
        author.setVisibility(View.VISIBLE);
        EditText comments = reportInfo.findViewById(R.id.report_comments);
        LinearLayout report_product = reportInfo.findViewById(R.id.report_product);
        LinearLayout collect_data = reportInfo.findViewById(R.id.collect_data);
        // The product and collect-data sections of this layout are hidden on this screen.
        collect_data.setVisibility(View.GONE);
        report_product.setVisibility(View.GONE);

        // Slot order is fixed here: index 0 is photo 1 through index 3 for photo 4, and the three
        // lists below follow the same order.
        ImageView addPhoto1 = reportInfo.findViewById(R.id.reporting_add_photo_1);
        ImageView addPhoto2 = reportInfo.findViewById(R.id.reporting_add_photo_2);
        ImageView addPhoto3 = reportInfo.findViewById(R.id.reporting_add_photo_3);
        ImageView addPhoto4 = reportInfo.findViewById(R.id.reporting_add_photo_4);

        RelativeLayout photo1Button = reportInfo.findViewById(R.id.reporting_photo_1_button);
        RelativeLayout photo2Button = reportInfo.findViewById(R.id.reporting_photo_2_button);
        RelativeLayout photo3Button = reportInfo.findViewById(R.id.reporting_photo_3_button);
        RelativeLayout photo4Button = reportInfo.findViewById(R.id.reporting_photo_4_button);

        ImageView deletePhoto1 = reportInfo.findViewById(R.id.reporting_photo_1_delete);
        ImageView deletePhoto2 = reportInfo.findViewById(R.id.reporting_photo_2_delete);
        ImageView deletePhoto3 = reportInfo.findViewById(R.id.reporting_photo_3_delete);
        ImageView deletePhoto4 = reportInfo.findViewById(R.id.reporting_photo_4_delete);

        mGalleryPlaceHolder = reportInfo.findViewById(R.id.reportswizard_notes_pictures);

        mImageArrayList = new ArrayList<>();
        mImageArrayList.add(addPhoto1);
        mImageArrayList.add(addPhoto2);
        mImageArrayList.add(addPhoto3);
        mImageArrayList.add(addPhoto4);

        mImageDeleteArrayList = new ArrayList<>();
        mImageDeleteArrayList.add(deletePhoto1);
        mImageDeleteArrayList.add(deletePhoto2);
        mImageDeleteArrayList.add(deletePhoto3);
        mImageDeleteArrayList.add(deletePhoto4);

        mImageRelativeArrayList = new ArrayList<>();
        mImageRelativeArrayList.add(photo1Button);
        mImageRelativeArrayList.add(photo2Button);
        mImageRelativeArrayList.add(photo3Button);
        mImageRelativeArrayList.add(photo4Button);

        // The photo handler gets gc, id + 1 and the root layout; the listener set next is how it
        // reports added and removed paths.
        photo = new ReportsWizardPhotoHandler(this.gc, id + 1, rootLayout);
        photo.setListenerforConnectPump(this);
        // The camera icon only shows or hides the picture panel; picking photos goes through the
        // handler and onActivityResult.
        camera.setOnClickListener(v -> togglePictureLayout());

        // For Mixit measurements the routing helper is told it was opened from "reports" and loads
        // product info into routingInfo.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            Class9RoutingHelper.Companion.getInstance(gc).setFromScreenOption("reports");
            Class9RoutingHelper.Companion.getInstance(gc).loadProductInfo(routingInfo);
        }
        // Must run before the signature listener is used, since it assigns serviceReportId,
        // warrantyValue and the lifecycle views.
        showIQPivotFeatures(reportInfo);

        // Builds the report and preview through the task's steps; the GUI stays disabled from
        // onPreExecute until onPostExecute.
        JSONParse jsonParsing = new JSONParse();
        jsonParsing.execute();

        TrackerUtils.getTrackerInstance().trackPage("newReportShown");

        // Copies the form into mReportHolder at click time, so edits made after the screen opened
        // are included.
        Button nextButton = reportInfo.findViewById(R.id.signature_btn);
        nextButton.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("signatureClicked");
            String title1 = title.getText().toString().trim();

            Date today = new Date();
            // Abbreviated month, two-digit day, four-digit year and 12-hour time with an AM/PM
            // marker, formatted in the device's default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            String date = dateFormat.format(today);

            mReportHolder.setReportDate(date);


            mReportHolder.setReportTitle(title1);

            mReportHolder.setReportAuthor(author.getText().toString().trim());
            mReportHolder.setReportComment(comments.getText().toString().trim());
            // Stored trimmed. For user levels of 1000 and above, an empty trimmed ID is written
            // again as an empty string in the next block.
            mReportHolder.setReportServiceReportID(serviceReportId.getText().toString().trim());

            int userLevel = R10KPreferences.getCurrentUserLevel();
            if (userLevel >= 1000) {
                String id = serviceReportId.getText().toString().trim();
                if (id.isEmpty()) {
                    mReportHolder.setReportServiceReportID("");
                }
            }
            // Takes the displayed warranty label, not the static warranty value, so the report
            // gets the longer "report.warranty.*" text.
            mReportHolder.setReportWarranty(warrantyValue.getText().toString().trim());

            // Lifecycle fields depend on two preferences. Without a maintenance/service choice,
            // lifecycle is the phase text and the other two fields are "". With one, lifecycle is
            // that choice and maintenance is the phase text. Others comes from the non-empty
            // maintenance parts, else the non-empty service parts, else "".
            if (isLifeCycleSelected) {

                // store it to pass to titles in report
                mReportHolder.setReportLifecycle(sharedPref.getIqpilotPreferences(context));

                if (sharedPref.getMaintenanceAndService(context) != null) {
                    // store it to pass to titles in report
                    mReportHolder.setReportLifecycle(sharedPref.getMaintenanceAndService(context));
                    mReportHolder.setReportMaintenance(sharedPref.getIqpilotPreferences(context));

                    // Maintenance parts win over service parts when both are non-empty.
                    if (sharedPref.getMaintenanceReportParts(context) != null &&
                            !sharedPref.getMaintenanceReportParts(context).equals("")) {
                        // store it to pass to titles in report
                        String maintenanceReportParts = sharedPref.getMaintenanceReportParts(context);
                        mReportHolder.setReportMaintenanceOthers(maintenanceReportParts.trim());

                    } else if (sharedPref.getServiceReportParts(context) != null &&
                            !sharedPref.getServiceReportParts(context).equals("")) {
                        // store it to pass to titles in report
                        String serviceReportParts = sharedPref.getServiceReportParts(context);
                        mReportHolder.setReportMaintenanceOthers(serviceReportParts.trim());

                    } else {
                        mReportHolder.setReportMaintenanceOthers("");
                    }

                } else {
                    // Here lifecycle keeps the phase text stored just above; only maintenance
                    // fields are blanked.
                    mReportHolder.setReportMaintenance("");
                    mReportHolder.setReportMaintenanceOthers("");
                }

            } else {
                // store it to pass to titles in report
                mReportHolder.setReportLifecycle("");
                // No lifecycle click on this showing: all three lifecycle fields go to the report
                // as empty strings.
                mReportHolder.setReportMaintenance("");
                mReportHolder.setReportMaintenanceOthers("");
            }
            // The signature screen receives a file name built by CloudManager.generateFilename
            // from the stored title, author and service ID, plus widget id 100124.
            gc.enterGuiWidget(new MenuReportSign(gc, CloudManager.generateFilename(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), mReportHolder.getReportServiceReportID()), 100124));
        });

        // Reports the "report"/"reports" start state to the Adobe tracker once the screen and its
        // listeners are set up.
        AdobeTracker.getInstance().trackAdobeStartState("report", "reports");


    }

    /**
     * Passes the string straight to BitmapFactory.decodeFile, so it must be a file-system path;
     * decodeFile returns null when the file can't be decoded.
     */
    public Bitmap imageUriToBitmap(String selectedImageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(selectedImageUri);
    }

    /**
     * Renders jsonRoot as heading-and-row sections in the list container. Unique product info,
     * product identification and product info come first when present. Then exactly one of four
     * device branches adds its sections. Alarms, warnings and setup info close the list. A section
     * appears only if its key exists in jsonRoot, and a present but empty array adds no heading.
     */
    private void showPDFPreview(ViewGroup rootView, JSONObject jsonRoot) {
        ViewGroup scrollContainer = rootView.findViewById(R.id.write_pump_profile_widget_list_profiles);


        if (jsonRoot.has("Unique_product_info")) {
            JSONArray upiData = jsonRoot.optJSONArray("Unique_product_info");
            String upiHeading = context.getResources().getString(R.string.report_unique_product_identification);
            populateScrollView(scrollContainer, upiData, upiHeading);
        }
        if (jsonRoot.has("Product_identification_info")) {
            JSONArray pumpIdData = jsonRoot.optJSONArray("Product_identification_info");
            String pumpIdHeading = context.getResources().getString(R.string.report_pump_id_data);
            populateScrollView(scrollContainer, pumpIdData, pumpIdHeading);
        }
        // Product info rows come from every key/value pair of each object, not from the name/value
        // layout that populateScrollView uses.
        if (jsonRoot.has("product_info")) {

            JSONArray value = jsonRoot.optJSONArray("product_info");

            populateScrollViewProductinfo(scrollContainer, value);

        }
        // Magna3 multipump preferring the system view: system sections come first, then pump 1 and
        // pump 2 operation data. Master pumps add their setup sections, and historical data for
        // system, pump 1 and pump 2 ends the branch.
        if (LdmUtils.isMagna3Multipump(gc) &&
                gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {

            if (jsonRoot.has("systemoperation")) {
                JSONArray systemOperationData = jsonRoot.optJSONArray("systemoperation");
                String systemOperationHeading = context.getResources().getString(R.string.report_system_operation_data);
                populateScrollView(scrollContainer, systemOperationData, systemOperationHeading);
            }
            if (jsonRoot.has("systemsetup")) {
                JSONArray systemSetupData = jsonRoot.optJSONArray("systemsetup");
                String systemSetupHeading = context.getResources().getString(R.string.report_system_setup);
                populateScrollView(scrollContainer, systemSetupData, systemSetupHeading);
            }
            if (jsonRoot.has("values")) {
                JSONArray pumpOperationData = jsonRoot.optJSONArray("values");
                String pumpOperationDataHeading = context.getResources().getString(R.string.report_pump1_operation_data);
                populateScrollView(scrollContainer, pumpOperationData, pumpOperationDataHeading);
            }

            if (jsonRoot.has("product2OperationData")) {
                JSONArray pump2OperationData = jsonRoot.optJSONArray("product2OperationData");
                String pump2OperationDataHeading = context.getResources().getString(R.string.report_pump2_operation_data);
                populateScrollView(scrollContainer, pump2OperationData, pump2OperationDataHeading);

            }
            // Only a master pump adds pump setup and the pump-1 input/output setup sections here.
            if (LdmUtils.isMagna3Multi_Masterpump(gc)) {

                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pumpSetupDataTitle = jsonRoot.optJSONArray("pumpsetup");
                    String pumpSetupData = context.getResources().getString(R.string.report_pump1_setup);
                    populateScrollView(scrollContainer, pumpSetupDataTitle, pumpSetupData);
                }
                if (jsonRoot.has("IOsetupMaster")) {
                    JSONArray inOutMasterSetupDataTitle = jsonRoot.optJSONArray("IOsetupMaster");

                    String inOutMasterSetupData1 = context.getResources().getString(R.string.wn_Pump_1);
                    String inOutMasterSetupData = context.getResources().getString(R.string.report_input_output_setup);
                    // Heading is the two resource strings joined by one space, here pump 1 and
                    // input/output setup.
                    String headerInoutMaster = inOutMasterSetupData1 + " " + inOutMasterSetupData;
                    populateScrollView(scrollContainer, inOutMasterSetupDataTitle, headerInoutMaster);
                }
            }

            // Headings for the three historical sections are built the same way, joining "system",
            // "pump 1" or "pump 2" with the historical-data string.
            if (jsonRoot.has("syshistorical")) {
                JSONArray systemHistoricalDataTitle = jsonRoot.optJSONArray("syshistorical");

                String systemHistoricalData = context.getResources().getString(R.string.report_system);
                String systemHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                String systemHistoricalDataHeading = systemHistoricalData + " " + systemHistoricalData1;
                populateScrollView(scrollContainer, systemHistoricalDataTitle, systemHistoricalDataHeading);
            }
            if (jsonRoot.has("pump1historical")) {
                JSONArray pumpHistoricalDataTitle = jsonRoot.optJSONArray("pump1historical");

                String pumpHistoricalData = context.getResources().getString(R.string.wn_Pump_1);
                String pumpHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                String pumpHistoricalDataHeading = pumpHistoricalData + " " + pumpHistoricalData1;
                populateScrollView(scrollContainer, pumpHistoricalDataTitle, pumpHistoricalDataHeading);
            }
            if (jsonRoot.has("pump2historical")) {
                JSONArray pump2HistoricalDataTitle = jsonRoot.optJSONArray("pump2historical");

                String pumpHistoricalData2 = context.getResources().getString(R.string.wn_Pump_2);
                String pumpHistoricalData3 = context.getResources().getString(R.string.report_historical_data);
                String pump2HistoricalDataHeading = pumpHistoricalData2 + " " + pumpHistoricalData3;
                populateScrollView(scrollContainer, pump2HistoricalDataTitle, pump2HistoricalDataHeading);
            }


        } else if (LdmUtils.isMagna3Multipump(gc) &&
                gc.getSwitchDevicePreference() != SwitchDevicePreference.PREFER_SYSTEM) {
            // Magna3 multipump not preferring the system view: a master pump shows the same
            // sections as the branch above, with setup placed before historical data. Any other
            // pump gets the single-pump set below.
            if (LdmUtils.isMagna3Multi_Masterpump(gc)) {

                if (jsonRoot.has("systemoperation")) {
                    JSONArray systemOperationData = jsonRoot.optJSONArray("systemoperation");
                    String systemOperationHeading = context.getResources().getString(R.string.report_system_operation_data);
                    populateScrollView(scrollContainer, systemOperationData, systemOperationHeading);
                }
                if (jsonRoot.has("systemsetup")) {
                    JSONArray systemSetupData = jsonRoot.optJSONArray("systemsetup");
                    String systemSetupHeading = context.getResources().getString(R.string.report_system_setup);
                    populateScrollView(scrollContainer, systemSetupData, systemSetupHeading);
                }
                if (jsonRoot.has("values")) {
                    JSONArray pumpOperationData = jsonRoot.optJSONArray("values");
                    String pumpOperationDataHeading = context.getResources().getString(R.string.report_pump1_operation_data);
                    populateScrollView(scrollContainer, pumpOperationData, pumpOperationDataHeading);
                }

                if (jsonRoot.has("product2OperationData")) {
                    JSONArray pump2OperationData = jsonRoot.optJSONArray("product2OperationData");
                    String pump2OperationDataHeading = context.getResources().getString(R.string.report_pump2_operation_data);
                    populateScrollView(scrollContainer, pump2OperationData, pump2OperationDataHeading);

                }
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pumpSetupDataTitle = jsonRoot.optJSONArray("pumpsetup");
                    String pumpSetupData = context.getResources().getString(R.string.report_pump1_setup);
                    populateScrollView(scrollContainer, pumpSetupDataTitle, pumpSetupData);
                }
                if (jsonRoot.has("IOsetupMaster")) {
                    JSONArray inOutMasterSetupDataTitle = jsonRoot.optJSONArray("IOsetupMaster");

                    String inOutMasterSetupData1 = context.getResources().getString(R.string.wn_Pump_1);
                    String inOutMasterSetupData = context.getResources().getString(R.string.report_input_output_setup);
                    String headerInoutMaster = inOutMasterSetupData1 + " " + inOutMasterSetupData;
                    populateScrollView(scrollContainer, inOutMasterSetupDataTitle, headerInoutMaster);
                }
                if (jsonRoot.has("syshistorical")) {
                    JSONArray systemHistoricalDataTitle = jsonRoot.optJSONArray("syshistorical");

                    String systemHistoricalData = context.getResources().getString(R.string.report_system);
                    String systemHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                    String systemHistoricalDataHeading = systemHistoricalData + " " + systemHistoricalData1;
                    populateScrollView(scrollContainer, systemHistoricalDataTitle, systemHistoricalDataHeading);
                }
                if (jsonRoot.has("pump1historical")) {
                    JSONArray pumpHistoricalDataTitle = jsonRoot.optJSONArray("pump1historical");

                    String pumpHistoricalData = context.getResources().getString(R.string.wn_Pump_1);
                    String pumpHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                    String pumpHistoricalDataHeading = pumpHistoricalData + " " + pumpHistoricalData1;
                    populateScrollView(scrollContainer, pumpHistoricalDataTitle, pumpHistoricalDataHeading);
                }
                if (jsonRoot.has("pump2historical")) {
                    JSONArray pump2HistoricalDataTitle = jsonRoot.optJSONArray("pump2historical");

                    String pumpHistoricalData2 = context.getResources().getString(R.string.wn_Pump_2);
                    String pumpHistoricalData3 = context.getResources().getString(R.string.report_historical_data);
                    String pump2HistoricalDataHeading = pumpHistoricalData2 + " " + pumpHistoricalData3;
                    populateScrollView(scrollContainer, pump2HistoricalDataTitle, pump2HistoricalDataHeading);
                }
            } else {
                // Non-master pump: generic operation data, assisted pump setup, input/output setup
                // and historical data, using the "IOsetup" and "historical" keys instead of the
                // master/system ones.
                if (jsonRoot.has("values")) {
                    JSONArray pumpOperationData = jsonRoot.optJSONArray("values");
                    String pumpOperationDataHeading = context.getResources().getString(R.string.report_operation_data);
                    populateScrollView(scrollContainer, pumpOperationData, pumpOperationDataHeading);
                }
                if (jsonRoot.has("pumpsetup")) {
                    JSONArray pumpSetupData1 = jsonRoot.optJSONArray("pumpsetup");
                    String pumpSetupDataHeading = context.getResources().getString(R.string.wn_assisted_pumpsetup);
                    populateScrollView(scrollContainer, pumpSetupData1, pumpSetupDataHeading);
                }
                if (jsonRoot.has("IOsetup")) {
                    JSONArray inOutSetupDataTitle = jsonRoot.optJSONArray("IOsetup");
                    String inOutSetupDataHeading = context.getResources().getString(R.string.report_input_output_setup);
                    populateScrollView(scrollContainer, inOutSetupDataTitle, inOutSetupDataHeading);
                }
                if (jsonRoot.has("historical")) {
                    JSONArray historicalDataTitle = jsonRoot.optJSONArray("historical");
                    String historicalDataHeading = context.getResources().getString(R.string.report_historical_data);
                    populateScrollView(scrollContainer, historicalDataTitle, historicalDataHeading);
                }
            }
        } else if (LdmUtils.isMagna1SystemOrPump(gc)) {
            // Magna1 system or pump: system and per-pump operation and historical sections, but no
            // setup sections for the pumps.
            if (jsonRoot.has("systemoperation")) {
                JSONArray systemOperationData = jsonRoot.optJSONArray("systemoperation");
                String systemOperationHeading = context.getResources().getString(R.string.report_system_operation_data);
                populateScrollView(scrollContainer, systemOperationData, systemOperationHeading);
            }
            if (jsonRoot.has("systemsetup")) {
                JSONArray systemSetupData = jsonRoot.optJSONArray("systemsetup");
                String systemSetupHeading = context.getResources().getString(R.string.report_system_setup);
                populateScrollView(scrollContainer, systemSetupData, systemSetupHeading);
            }
            if (jsonRoot.has("values")) {
                JSONArray pumpOperationData = jsonRoot.optJSONArray("values");
                String pumpOperationDataHeading = context.getResources().getString(R.string.report_pump1_operation_data);
                populateScrollView(scrollContainer, pumpOperationData, pumpOperationDataHeading);
            }
            if (jsonRoot.has("product2OperationData")) {
                JSONArray pump2OperationData = jsonRoot.optJSONArray("product2OperationData");
                String pump2OperationDataHeading = context.getResources().getString(R.string.report_pump2_operation_data);
                populateScrollView(scrollContainer, pump2OperationData, pump2OperationDataHeading);

            }
            if (jsonRoot.has("syshistorical")) {
                JSONArray systemHistoricalDataTitle = jsonRoot.optJSONArray("syshistorical");

                String systemHistoricalData = context.getResources().getString(R.string.report_system);
                String systemHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                String systemHistoricalDataHeading = systemHistoricalData + " " + systemHistoricalData1;
                populateScrollView(scrollContainer, systemHistoricalDataTitle, systemHistoricalDataHeading);
            }
            if (jsonRoot.has("pump1historical")) {
                JSONArray pumpHistoricalDataTitle = jsonRoot.optJSONArray("pump1historical");

                String pumpHistoricalData = context.getResources().getString(R.string.wn_Pump_1);
                String pumpHistoricalData1 = context.getResources().getString(R.string.report_historical_data);
                String pumpHistoricalDataHeading = pumpHistoricalData + " " + pumpHistoricalData1;
                populateScrollView(scrollContainer, pumpHistoricalDataTitle, pumpHistoricalDataHeading);
            }
            if (jsonRoot.has("pump2historical")) {
                JSONArray pump2HistoricalDataTitle = jsonRoot.optJSONArray("pump2historical");

                String pumpHistoricalData2 = context.getResources().getString(R.string.wn_Pump_2);
                String pumpHistoricalData3 = context.getResources().getString(R.string.report_historical_data);
                String pump2HistoricalDataHeading = pumpHistoricalData2 + " " + pumpHistoricalData3;
                populateScrollView(scrollContainer, pump2HistoricalDataTitle, pump2HistoricalDataHeading);
            }
        } else {

            // Any other device. When "ConnectedPumpHistoricalData" exists, pump status,
            // connected-pump history and other-pump history are appended to the "values" array.
            // The result is one section under the values/settings heading; otherwise "values" gets
            // the plain operation-data heading.
            if (jsonRoot.has("values")) {
                JSONArray pumpOperationData = jsonRoot.optJSONArray("values");
                // Appends in place, so the "values" array inside jsonRoot grows. For example, 3
                // values, 2 status entries and 4 connected entries give one section of 9 rows in
                // that order.
                if (jsonRoot.has("ConnectedPumpHistoricalData")) {
                    if (jsonRoot.has("PumpStatus")) {
                        JSONArray pumpStatusDataArray = jsonRoot.optJSONArray("PumpStatus");
                        mergeJsonArray(pumpOperationData, pumpStatusDataArray);
                    }
                    JSONArray combinedHistAndOperationData = jsonRoot.optJSONArray("ConnectedPumpHistoricalData");
                    mergeJsonArray(pumpOperationData, combinedHistAndOperationData);
                    if (jsonRoot.has("OtherPumpHistoricalData")) {
                        JSONArray otherPumpHistoricalData = jsonRoot.optJSONArray("OtherPumpHistoricalData");
                        mergeJsonArray(pumpOperationData, otherPumpHistoricalData);
                    }
                    populateScrollView(scrollContainer, pumpOperationData, context.getResources().getString(R.string.report_values_settings));
                } else {
                    String pumpOperationDataHeading = context.getResources().getString(R.string.report_operation_data);
                    populateScrollView(scrollContainer, pumpOperationData, pumpOperationDataHeading);
                }
            }
            // The key is spelled "CalenderFunctionData" and must match how the report JSON names
            // it.
            if (jsonRoot.has("CalenderFunctionData")) {
                JSONArray calendarFunctionData = jsonRoot.optJSONArray("CalenderFunctionData");
                String calendarFunctionDataHeading = context.getResources().getString(R.string.report_calendar);
                populateScrollView(scrollContainer, calendarFunctionData, calendarFunctionDataHeading);
            }

            if (jsonRoot.has("pumpsetup")) {
                JSONArray pumpSetupData1 = jsonRoot.optJSONArray("pumpsetup");
                String pumpSetupDataHeading = context.getResources().getString(R.string.wn_assisted_pumpsetup);
                populateScrollView(scrollContainer, pumpSetupData1, pumpSetupDataHeading);
            }
            if (jsonRoot.has("IOsetup")) {
                JSONArray inOutSetupDataTitle = jsonRoot.optJSONArray("IOsetup");
                String inOutSetupDataHeading = context.getResources().getString(R.string.report_input_output_setup);
                populateScrollView(scrollContainer, inOutSetupDataTitle, inOutSetupDataHeading);
            }
            if (jsonRoot.has("historical")) {
                JSONArray historicalDataTitle = jsonRoot.optJSONArray("historical");
                String historicalDataHeading = context.getResources().getString(R.string.report_historical_data);
                populateScrollView(scrollContainer, historicalDataTitle, historicalDataHeading);
            }
        }
        // Alarm and warning sections are added for every device type. The type string passed on
        // selects the heading in populateScrollViewForAlarm.
        if (jsonRoot.has("alarms")) {
            JSONArray alarmsData = jsonRoot.optJSONArray("alarms");
            populateScrollViewForAlarm(scrollContainer, alarmsData, "alarms");

        }
        if (jsonRoot.has("warnings")) {
            JSONArray warningsData = jsonRoot.optJSONArray("warnings");
            populateScrollViewForAlarm(scrollContainer, warningsData, "warnings");

        }
        // The "alarms1" and "warnings1" keys are rendered with types "alarms2" and "warnings2",
        // which map to the pump 2 headings on system and master layouts.
        if (jsonRoot.has("alarms1")) {
            JSONArray alarmsData = jsonRoot.optJSONArray("alarms1");
            populateScrollViewForAlarm(scrollContainer, alarmsData, "alarms2");

        }
        if (jsonRoot.has("warnings1")) {
            JSONArray warningsData = jsonRoot.optJSONArray("warnings1");
            populateScrollViewForAlarm(scrollContainer, warningsData, "warnings2");

        }
        // Setup info is the last section, added after the alarms for every device type.
        if (jsonRoot.has("SetupInfo")) {
            JSONArray setupInfoData = jsonRoot.optJSONArray("SetupInfo");
            String setupInfoHeading = context.getResources().getString(R.string.report_setup_info);
            populateScrollView(scrollContainer, setupInfoData, setupInfoHeading);

        }
    }

    /**
     * Appends each object of the second array to the end of the first, changing the first array in
     * place; the second array is left as it was.
     */
    private void mergeJsonArray(JSONArray jsonArray1, JSONArray jsonArray2) {
        int tmpArray2Length = jsonArray2.length();
        for (int i = 0; i < tmpArray2Length; i++) {
            try {
                // An element that is not a JSON object throws here and is skipped after logging;
                // the loop continues with the next index.
                jsonArray1.put(jsonArray2.getJSONObject(i));
            } catch (JSONException e) {
                Log.d(TAG, "Exception: " + e.getMessage());
            }
        }

    }

    /**
     * Adds a fixed product-information heading, then one two-column row per key of every object in
     * the array. An object {"Model":"X","Serial":"7"} gives two rows: Model | X and Serial | 7.
     */
    private void populateScrollViewProductinfo(ViewGroup scrollContainer, JSONArray jsonData) {

        View header = View.inflate(scrollContainer.getContext(), R.layout.product_information_desc, null);

        TextView profileHeader = header.findViewById(R.id.prodct_info);
        TextView profileHeaderDesc = header.findViewById(R.id.prodct_info_heading);
        profileHeaderDesc.setVisibility(View.GONE);
        profileHeader.setText(R.string.wn_Product_information);

        // An empty array adds nothing, not even the heading.
        if (jsonData.length() > 0) {
            scrollContainer.addView(header);
        } else {
            return;
        }
        JSONObject productinfoObject = null;
        // One heading covers all objects; rows from later objects follow rows from earlier ones in
        // the same container.
        for (int i = 0; i < jsonData.length(); i++) {
            View pumpProfileListView = null;
            try {
                productinfoObject = jsonData.getJSONObject(i);
            } catch (JSONException e) {
                Log.e(TAG, _EXCEPTION + e.getMessage());
            }

            Iterator<String> keys = null;
            if (productinfoObject != null) {
                keys = productinfoObject.keys();
            }

            // Keys stays null when no object was read, so the while loop adds no rows for that
            // index.
            while (keys != null && keys.hasNext()) {

                String key = keys.next();

                pumpProfileListView = View.inflate(scrollContainer.getContext(), R.layout.report_pump_profile_preview, null);

                TextView firstcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_first);

                firstcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                firstcolumnValue.setText("" + key);

                TextView secondcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_second);
                secondcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                secondcolumnValue.setTypeface(null, Typeface.BOLD);

                try {
                    // The value is read as a string and shown in bold; a failing read is logged
                    // and the row is still added with an empty value column.
                    secondcolumnValue.setText("" + productinfoObject.getString(key));

                } catch (JSONException e) {
                    Log.e(TAG, _EXCEPTION + e.getMessage());
                }

                scrollContainer.addView(pumpProfileListView);
            }

        }

    }

    /**
     * Adds a heading with the given text, then one row per array element. The label is "name" when
     * present, else the object's first key trimmed. The value is "value" when present, else the
     * string under that first key. {"name":"Head","value":"4 m"} gives Head | 4 m, and
     * {"Speed":"1200"} gives Speed | 1200.
     */
    private void populateScrollView(ViewGroup scrollContainer, JSONArray jsonData, String productName) {

        View header = View.inflate(scrollContainer.getContext(), R.layout.product_information_desc, null);

        TextView profileHeader = header.findViewById(R.id.prodct_info);
        TextView profileHeaderDesc = header.findViewById(R.id.prodct_info_heading);
        profileHeaderDesc.setVisibility(View.GONE);
        profileHeader.setText(productName);
        // A null array adds nothing. This matters because optJSONArray returns null when the key
        // holds something other than an array.
        if (jsonData != null) {
            if (jsonData.length() > 0) {
                scrollContainer.addView(header);
            } else {
                return;
            }


            String key;
            JSONObject obj = null;
            for (int i = 0; i < jsonData.length(); i++) {
                View pumpProfileListView;
                try {
                    obj = jsonData.getJSONObject(i);
                } catch (JSONException e) {
                    Log.e(TAG, _EXCEPTION + e.getMessage());
                }
                // The first key is read for every object, even when "name" and "value" are present
                // and it ends up unused.
                key = (String) obj.keys().next();


                pumpProfileListView = View.inflate(scrollContainer.getContext(), R.layout.report_pump_profile_preview, null);

                TextView firstcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_first);

                firstcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                try {

                    // Errors while reading either column are caught separately and logged, and the
                    // row is still added with whatever text was set.
                    if (obj.has("name")) {
                        firstcolumnValue.setText("" + obj.getString("name"));
                    } else
                        firstcolumnValue.setText("" + key.trim());

                } catch (Exception e) {
                    Log.e(TAG, _EXCEPTION + e.getMessage());
                }

                TextView secondcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_second);
                secondcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                secondcolumnValue.setTypeface(null, Typeface.BOLD);

                try {
                    if (obj.has("value")) {
                        secondcolumnValue.setText("" + obj.getString("value"));
                    } else secondcolumnValue.setText("" + obj.getString(key));

                } catch (Exception e) {
                    Log.e(TAG, _EXCEPTION + e.getMessage());
                }


                scrollContainer.addView(pumpProfileListView);

            }
        }
    }

    /**
     * Shows the thumbnail, delete icon and container at the given slot index in the three parallel
     * lists.
     */
    public void setImagesVisisble(int imageId) {
        mImageArrayList.get(imageId).setVisibility(View.VISIBLE);
        mImageDeleteArrayList.get(imageId).setVisibility(View.VISIBLE);
        mImageRelativeArrayList.get(imageId).setVisibility(View.VISIBLE);

    }

    /**
     * Hides the same three views at the given index with GONE, so the slot takes no layout space.
     */
    public void setImagesInVisible(int imageId) {
        mImageArrayList.get(imageId).setVisibility(View.GONE);
        mImageDeleteArrayList.get(imageId).setVisibility(View.GONE);
        mImageRelativeArrayList.get(imageId).setVisibility(View.GONE);

    }

    /**
     * Removes one photo. The stored selection for imagePath and listNo is dropped and count goes
     * down by one. The slot is hidden before the lists shrink, because removal shifts later
     * entries down and id would then point at a different slot.
     */
    public void resetViews(int id, String imagePath, int listNo) {
        resetImagesNo.removeImageSelected(context, imagePath, listNo);
        count--;
        setImagesInVisible(id);
        removeViewsInArray(id);
    }

    /**
     * Removes index id from all three lists together so they stay aligned. After removing index 1
     * of four, the old index 2 becomes index 1.
     */
    public void removeViewsInArray(int id) {
        mImageArrayList.remove(id);
        mImageDeleteArrayList.remove(id);
        mImageRelativeArrayList.remove(id);
    }

    /**
     * Rebuilds the holder's image list from the stored slot selections 1 to 4, skipping empty
     * slots. Slots holding a, b, a and nothing give two distinct paths, so the count stored is
     * "2".
     */
    public void addImagesToReport() {

        mImageUrlArrayList.clear();
        String imageSelectedValue;
        for (int i = 1; i < MaxNoOfImages; i++) {
            imageSelectedValue = selectImagePreferences.getImageSelectedValue(context, i);
            if (imageSelectedValue != null) {
                mImageUrlArrayList.add(imageSelectedValue);
            }
        }
        String[] items = new String[mImageUrlArrayList.size()];
        mImageUrlArrayList.toArray(items);

        // The array is written even when empty, so an earlier report's images are replaced by an
        // empty list.
        mReportHolder.setReportImages(items);
        if (mImageUrlArrayList.size() != 0) {
            mReportHolder.setReportNoOfImages(String.valueOf(mImageUrlArrayList.size()));
        } else {
            mReportHolder.setReportNoOfImages("0");
        }

    }

    /**
     * Sets up the service-report-ID, warranty and lifecycle views. Stored lifecycle labels start
     * hidden, and the section is visible only for user levels of 1000 and above. Clicking the
     * lifecycle row opens the chooser.
     */
    private void showIQPivotFeatures(final View rootView) {

        LinearLayout iqpilotFeaturesInfo = rootView.findViewById(R.id.iqpilotReport);
        iqpilotFeaturesInfo.setVisibility(View.VISIBLE);

        // These two fields are read by the signature button, which is why this method has to run
        // before that button can be used.
        serviceReportId = rootView.findViewById(R.id.reportswizard_r2_service_reprot_id);
        warrantyValue = rootView.findViewById(R.id.r2_warranty_value);
        warrantyValue.setText(this.mapStringKeyToString(context, "report.warranty.expired"));

        lifeCycle1 = rootView.findViewById(R.id.measure_title);
        lifeCycle2 = rootView.findViewById(R.id.measure_title1);
        chooseLifecycle = rootView.findViewById(R.id.choose_life_cycle);
        // Both lifecycle label lines use the light green text colour.
        lifeCycle1.setTextColor(ContextCompat.getColor(context, R.color.textLightGreen));
        lifeCycle2.setTextColor(ContextCompat.getColor(context, R.color.textLightGreen));

        lifeCycleValue = rootView.findViewById(R.id.r2_lifecycle_values);
        measure_container = rootView.findViewById(R.id.measure_lines_container);

        R10kToggle warrantyToggle = rootView.findViewById(R.id.preferences_include_geni_data_r2_toggle);
        chooseLifecycle.setVisibility(View.VISIBLE);
        // Each toggle change flips between the two states by comparing the static warranty text
        // with the report_expired string. Available becomes expired and anything else becomes
        // available, updating the static value and the label together.
        warrantyToggle.setOnCheckedChangeListener(isChecked -> {

            if (warranty.equals(context.getResources().getString(R.string.report_expired))) {
                warranty = MenuReportInfo.this.mapStringKeyToString(context, "report.available");
                warrantyValue.setText(MenuReportInfo.this.mapStringKeyToString(context, "report.warranty.available"));
            } else {

                warranty = MenuReportInfo.this.mapStringKeyToString(context, "report.expired");
                warrantyValue.setText(MenuReportInfo.this.mapStringKeyToString(context, "report.warranty.expired"));
            }
        });
        // The toggle is set to unchecked before the check below, so the expired text and label are
        // what the screen starts with.
        warrantyToggle.setChecked(false);
        if (warrantyToggle.isChecked()) {
            warranty = this.mapStringKeyToString(context, "report.available");
            warrantyValue.setText(this.mapStringKeyToString(context, "report.warranty.available"));
        } else {
            warranty = this.mapStringKeyToString(context, "report.expired");
            warrantyValue.setText(this.mapStringKeyToString(context, "report.warranty.expired"));

        }
        // The lifecycle detail lines stay hidden until lifeCycleData fills them.
        measure_container.setVisibility(View.GONE);
        lifeCycle2.setVisibility(View.GONE);
        lifeCycle1.setVisibility(View.GONE);

        LinearLayout iqpilotReport = rootView.findViewById(R.id.iqpilotReport);
        // The iqpilotReport section was made visible above; here it is hidden again for user
        // levels below 1000.
        int userLevel = R10KPreferences.getCurrentUserLevel();
        if (userLevel >= 1000) {
            iqpilotReport.setVisibility(View.VISIBLE);
        } else {
            iqpilotReport.setVisibility(View.GONE);
        }
        lifeCycleValue.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp of the last click that opened the chooser; it starts at 0, so
            // the first click opens once uptime is past 2000 ms.
            private long lastClickAt = 0;

            @Override
            public void onClick(final View v) {
                // Both flags are set before the time check, so even an ignored click marks a
                // lifecycle as selected for the signature button.
                isLifeCycleSelected = true;
                lifeCycleInfoData = true;
                // Ignore repeated clicks within two seconds
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {

                    // Opens only when more than 2000 ms passed since the last opening. With
                    // lastClickAt at 10000, a click at 11500 (difference 1500) is ignored and one
                    // at 12100 (difference 2100) opens it. The chooser gets gc, a title, id 20000
                    // and a callback.
                    Expandablelistview2Activity expandableListView2Activity = new Expandablelistview2Activity(gc, "choose lifecycle phase", 20000, new OnListItemClicked<String>() {

                        @Override
                        public void onItemClicked(final String values) {

                            // When an item is picked, the labels are refreshed from the
                            // preferences the chooser writes.
                            lifeCycleData();

                        }

                    });

                    gc.enterGuiWidget(expandableListView2Activity);
                    // The timestamp is taken after entering the chooser and only on clicks that
                    // opened it.
                    lastClickAt = SystemClock.uptimeMillis();
                }
            }
        });
    }


    /**
     * Shows the stored lifecycle choice in two label lines. With a maintenance/service choice,
     * line one shows it and line two the phase; otherwise line one shows the phase alone.
     * Non-empty maintenance parts, then non-empty service parts, then override this with the phase
     * on line one and the parts on line two.
     */
    public void lifeCycleData() {
        if (sharedPref.getMaintenanceAndService(context) != null) {
            lifeCycle1.setVisibility(View.VISIBLE);
            lifeCycle1.setText(sharedPref.getMaintenanceAndService(context));
            // Line two and its container appear only when the phase text is non-null.
            if (sharedPref.getIqpilotPreferences(context) != null) {
                measure_container.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(sharedPref.getIqpilotPreferences(context).trim());
            }

        } else {

            // Without a maintenance/service choice, the phase is trimmed with no null check;
            // showAsRootWidget seeds it with a default text first.
            lifeCycle1.setVisibility(View.VISIBLE);
            lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
            measure_container.setVisibility(View.GONE);
            lifeCycle2.setVisibility(View.GONE);

        }
        // Checked after the block above, so non-empty parts replace what that block displayed.
        if (sharedPref.getMaintenanceReportParts(context) != null) {
            String maintenanceReportParts = sharedPref.getMaintenanceReportParts(context);
            if (maintenanceReportParts != null && !maintenanceReportParts.equals("")) {
                lifeCycle1.setVisibility(View.VISIBLE);
                lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
                String maintenanceReportParts1 = sharedPref.getMaintenanceReportParts(context);
                measure_container.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(maintenanceReportParts1.trim());
            }

        }

        // Checked last: when both parts values are non-empty, the service parts end up on line
        // two.
        if (sharedPref.getServiceReportParts(context) != null) {
            String serviceReportParts = sharedPref.getServiceReportParts(context);
            if (serviceReportParts != null && !serviceReportParts.equals("")) {
                lifeCycle1.setVisibility(View.VISIBLE);
                lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
                String serviceReportParts1 = sharedPref.getServiceReportParts(context);
                measure_container.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(serviceReportParts1.trim());
            }

        }

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Refreshes the lifecycle labels when the screen regains focus after the lifecycle row was
     * clicked, such as when returning from the chooser.
     */
    @Override
    public void onGainingFocus() {
        if (lifeCycleInfoData) {
            lifeCycleData();
        }

    }

    /**
     * Clears the static flag before the base class handles the focus loss.
     */
    @Override
    public void onLoosingFocus() {
        isMenuReportInfoEnable = false;
        super.onLoosingFocus();
    }


    /**
     * Toggles the visibility of the picture panel.
     */
    private void togglePictureLayout() {
        // Switches the picture panel between GONE and VISIBLE and keeps the camera icon's selected
        // state in step: selected while the panel is shown.
        if (mGalleryPlaceHolder.getVisibility() == View.GONE) {
            camera.setSelected(true);
            mGalleryPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            camera.setSelected(false);
            mGalleryPlaceHolder.setVisibility(View.GONE);
        }

    }

    /**
     * Writes mImagePath to the holder as the report's images with its size as the image count, or
     * "0" when the list is empty. Each callback from the photo handler replaces the holder's list
     * this way.
     */
    public void addImagestoReports() {
        String[] items = new String[mImagePath.size()];
        mImagePath.toArray(items);

        mReportHolder.setReportImages(items);
        if (!mImagePath.isEmpty()) {
            mReportHolder.setReportNoOfImages(String.valueOf(mImagePath.size()));
        } else {
            mReportHolder.setReportNoOfImages("0");
        }
    }

    /**
     * Called by the photo handler with the new picture's path; the holder is refreshed right away.
     */
    @Override
    public void addImage(String path) {
        mImagePath.add(path);
        addImagestoReports();
    }

    /**
     * Removes the first matching path, if any, and refreshes the holder.
     */
    @Override
    public void removeImage(String path) {
        mImagePath.remove(path);
        addImagestoReports();

    }

    /**
     * Routes activity results to the photo handler. One request code carries a gallery pick, and
     * the other passes its data to handlePhotoFromCamera without checking resCode here.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if (reqCode == 43962) {
            if (resCode == Activity.RESULT_OK) {
                // The gallery result's URI goes to the handler; an out-of-memory error while the
                // handler adds the photo is logged instead of ending the screen.
                Uri selectedImage = data.getData();
                try {


                    photo.addPhotoFromGallery(selectedImage);

                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "Failed to decode bitmap - out of memory");
                }
            } else {
                // A gallery result that is not RESULT_OK is reported to the handler as no photo
                // received.
                photo.noPhotoReceived();
            }
        } else if (reqCode == 64187) {

            photo.handlePhotoFromCamera(data);
        }
    }

    /**
     * Case-insensitive string equality that returns false when either argument is null, so
     * isValidType("ALARMS", "alarms") is true.
     */
    public boolean isValidType(String first, String second) {
        if (first == null) return false;
        if (second == null) return false;
        return (second.equalsIgnoreCase(first)) ? true : false;
    }

    /**
     * Adds one alarm or warning section: a heading chosen from device type, switch preference and
     * type, then one row per entry. Each row shows the entry's "type", then its "description"
     * followed by On and Off lines. Any exception outside the row loop, such as a null array, is
     * logged and ends the section.
     */
    private void populateScrollViewForAlarm(ViewGroup scrollContainer, JSONArray jsonData, String type) {
        View pumpProfileListView;
        try {
            View header = View.inflate(scrollContainer.getContext(), R.layout.product_information_desc, null);

            TextView profileHeader = header.findViewById(R.id.prodct_info);
            TextView profileHeaderDesc = header.findViewById(R.id.prodct_info_heading);


            // The "Alarms and warnings" subtitle is set on every heading but made visible only for
            // type "alarms".
            profileHeaderDesc.setText(R.string.wn_Alarms_and_warnings);

            if (type != null && type.equalsIgnoreCase("alarms")) {
                profileHeaderDesc.setVisibility(View.VISIBLE);
            }

            // Magna3 multipump or Magna1 preferring the system view: "alarms", "alarms2",
            // "warnings" and "warnings2" map to the pump 1 and pump 2 alarm and warning headings.
            if ((LdmUtils.isMagna3Multipump(gc) ||
                    LdmUtils.isMagna1SystemOrPump(gc)) &&
                    gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM) {

                if (isValidType(type, "alarms")) {
                    profileHeader.setText(R.string.report_pump1_alarms);
                } else if (isValidType(type, "alarms2")) {
                    profileHeader.setText(R.string.report_pump2_alarms);
                } else if (isValidType(type, "warnings")) {
                    profileHeader.setText(R.string.report_pump1_warnings);
                } else if (isValidType(type, "warnings2")) {
                    profileHeader.setText(R.string.report_pump2_warnings);
                }
            } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {

                // Master pumps outside system preference use the same four pump 1 and pump 2
                // headings.
                if (isValidType(type, "alarms")) {
                    profileHeader.setText(R.string.report_pump1_alarms);
                } else if (isValidType(type, "warnings")) {
                    profileHeader.setText(R.string.report_pump1_warnings);
                } else if (isValidType(type, "alarms2")) {
                    profileHeader.setText(R.string.report_pump2_alarms);
                } else if (isValidType(type, "warnings2")) {
                    profileHeader.setText(R.string.report_pump2_warnings);
                }
            } else {
                // Every other device: "alarms" gets the Alarms heading and every other type,
                // including "alarms2" and "warnings2", gets the Warnings heading.
                if (isValidType(type, "alarms")) {
                    profileHeader.setText(R.string.wn_Alarms);
                } else {
                    profileHeader.setText(R.string.wn_Warnings);
                }
            }
            // The heading is added only for a non-empty array; an empty one adds nothing.
            if (jsonData.length() > 0) {
                scrollContainer.addView(header);
            } else {
                return;
            }

            for (int i = 0; i < jsonData.length(); i++) {

                pumpProfileListView = View.inflate(scrollContainer.getContext(), R.layout.report_pump_profile_preview, null);

                TextView firstcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_first);
                TextView secondcolumnValue = pumpProfileListView.findViewById(R.id.read_list_item_second);
                try {


                    // Each row is built inside its own try. A missing "On", "Off", "type" or
                    // "description" key throws, and that entry's row is never added while the loop
                    // goes on.
                    JSONObject stationRequestObject = (JSONObject) jsonData.get(i);
                    String alarmOn = stationRequestObject.getString("On");
                    String alarmOff = stationRequestObject.getString("Off");
                    firstcolumnValue.setText(stationRequestObject.getString("type"));
                    firstcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    String on = "";
                    String off = "";
                    // A non-empty On or Off time becomes a label line such as the alarmlog_on
                    // text, a colon, a space and the time. An empty value leaves that line as "".
                    if (alarmOn != null && !alarmOn.equals("")) {
                        on = context.getResources().getString(R.string.alarmlog_on) + ": " + alarmOn;
                    }
                    if (alarmOff != null && !alarmOff.equals("")) {
                        off = context.getResources().getString(R.string.alarmlog_off) + ": " + alarmOff;
                    }

                    // With neither time present the value column is the description alone.
                    // Otherwise both lines are always appended, so On set and Off empty gives the
                    // description, the On line and an empty last line.
                    if (on.equals("") && off.equals("")) {

                        secondcolumnValue.setText("" + stationRequestObject.getString("description"));

                    } else {
                        secondcolumnValue.setText(stationRequestObject.getString("description") + "\n" + on + "\n" + off);
                    }

                    secondcolumnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    secondcolumnValue.setTypeface(null, Typeface.BOLD);

                    scrollContainer.addView(pumpProfileListView);


                } catch (JSONException e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }

            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }

    }

    /**
     * Preview for Mixit: hides the classic list container and shows the RecyclerView.
     * ReportJsonParser turns jsonRoot's groups into items, and GenericReportAdapter displays them.
     */
    private void showPDFPreviewMixit(ViewGroup rootView, JSONObject jsonRoot) {

        View outerLL = rootView.findViewById(R.id.write_pump_profile_widget_list_profiles);
        // INVISIBLE keeps the container's layout space while the RecyclerView is shown.
        outerLL.setVisibility(View.INVISIBLE);

        RecyclerView rv = rootView.findViewById(R.id.recyclerview_report_info);
        rv.setVisibility(View.VISIBLE);

        ArrayList<RecyclerViewItems> recyclerViewItemsList = new ArrayList<>();
        // Fills recyclerViewItemsList from jsonRoot; the final false is passed through to the
        // parser unchanged.
        ReportJsonParser.INSTANCE.parseGroupsData(context, jsonRoot, recyclerViewItemsList, false);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        GenericReportAdapter aAdapter = new GenericReportAdapter(context, gc);
        rv.setAdapter(aAdapter);

        // The items are handed over after the adapter is attached to the RecyclerView.
        aAdapter.setListValues(recyclerViewItemsList);
    }


    /**
     * The report build is split into the task's steps. onPreExecute disables the whole GUI,
     * doInBackground builds the report, and onPostExecute renders the preview and enables the GUI
     * again.
     */
    private class JSONParse extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the user from interacting while the report is built; onPostExecute re-enables
            // it.
            gc.setDisableEntireGui(true);
        }

        @Override
        protected Void doInBackground(final String... params) {
            try {
                // jsonRoot is passed to gc.constructReportV2, and onPostExecute then renders
                // whatever jsonRoot holds.
                gc.constructReportV2(jsonRoot);
                // The CSV manager is created and started only when
                // R10KPreferences.isReportGeniData() returns true, using gc and an empty map.
                if (R10KPreferences.isReportGeniData()) {
                    ReportCsvManager csv = new ReportCsvManager(gc, new HashMap<>());
                    csv.initMethod();
                }

            } catch (Exception exception) {
                // The exception itself is logged, so it is kept even when it has no cause.
                Logger.INSTANCE.logFMUFailMessage("Error", exception);
            }
            // Failures are logged above and the method still returns null, so onPostExecute runs
            // and the GUI is re-enabled.
            return null;
        }


        @Override
        protected void onPostExecute(Void json) {

            // Mixit measurements get the RecyclerView preview and other devices get the list
            // preview. A null jsonRoot, after onBackPressed, gets neither.
            if (jsonRoot != null && LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                showPDFPreviewMixit(reportInfo, jsonRoot);
            } else if (jsonRoot != null) {
                showPDFPreview(reportInfo, jsonRoot);
            }
            // Runs whether or not a preview was drawn, so the GUI does not stay disabled.
            gc.setDisableEntireGui(false);
        }


    }


}
