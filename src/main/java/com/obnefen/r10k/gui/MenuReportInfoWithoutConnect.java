/*
 * Collects the details of a report made without a pump connection, fills the ReportDataHolder
 * singleton and hands off to the signature screen. showAsRootWidget inflates the layout, resets
 * the shared-preference state left from a previous report, wires the photo handler, QR scanner,
 * lifecycle chooser and production-code formatter, and shows a preview when an imported JSON
 * report is set on R10kHomeScreen. Photos arrive through the addImage and removeImage callbacks,
 * and QR results arrive through onActivityResult and fill the product fields. The view fields stay
 * null until showAsRootWidget assigns them, so the other handlers rely on it having run first.
 * Static flags such as lifeCycle, productInformation and warranty carry state between this screen
 * and the screens it opens.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.license.BarcodeScanningActivity;
import com.obnefen.r10k.gui.report.MenuReportSign;
import com.obnefen.r10k.report.ReportDataHolder;
import com.obnefen.r10k.report.ReportsWizardPhotoHandler;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report screen for creating a report without a pump connection.
 * Values of an imported report are previewed in the product information section.
 */
public class MenuReportInfoWithoutConnect extends GuiWidget implements ReportsWizardPhotoHandler.onSuccessImage {
    private static final String TAG = MenuReportInfoWithoutConnect.class.getSimpleName();
    /**
     * Resolved once, when the class is loaded, from the home screen instance; it is used only to
     * look up resource strings for hints and warranty labels.
     */
    private static Context publicContext = R10kHomeScreen.getInstance();
    /**
     * Kept so the photo handler can be given the next id (id + 1) in showAsRootWidget.
     */
    private final int id;
    private GuiContext gc;
    /**
     * Root of the inflated report layout; each view lookup in this class goes through it.
     */
    protected ViewGroup reportInfo;
    private ReportDataHolder mReportHolder;
    private Context context;
    private ImageView camera, imageView1, imageView2, imageView3, imageView4, deletePhoto1, deletePhoto2, deletePhoto3, deletePhoto4;

    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4;
    /**
     * Clears the image-slot preferences when the screen opens and removes a single slot's URL when
     * a photo is deleted.
     */
    private HandleImageSelection resetImageNumbers = new HandleImageSelection();

    /**
     * Reads the stored image URL for each slot, numbered 1 to noOfImages.
     */
    private ReportSharedPreferences selectImagePreferences = new ReportSharedPreferences();
    public static int noOfImages = 4;
    /**
     * Exclusive upper bound for the slot loop, so with 4 images the loop in addImagesToReport
     * reads slots 1, 2, 3 and 4.
     */
    public static int MaxNoOfImages = noOfImages + 1;
    /**
     * A set, so two slots with the same URL count once in the report's image number, and the slot
     * order is not kept.
     */
    private HashSet<String> mImageUrlArrayList = new HashSet<>();
    /**
     * Shared-preference store for the chosen lifecycle phase, the maintenance/service choice and
     * the selected parts; lifeCycleData and the submit handler read it.
     */
    private IqPilotSharedPreferences sharedPref = new IqPilotSharedPreferences();
    private EditText reportTitle, reportAuthor, reportComment, serviceReportId;
    private TextView lifeCycle1, lifeCycle2, warrantyValue, chooseLifecycle;
    private LinearLayout measureContainer;
    private ReportsWizardPhotoHandler photo;
    private R10kToggle reportGeniDataToggle;
    /**
     * Set only by a click on the lifecycle row; the submit handler copies lifecycle values into
     * the report only when it is true.
     */
    private boolean isLifeCycleSelected = false;
    /**
     * True while this screen is showing; set on creation and focus, cleared on losing focus.
     */
    public static boolean isMyReportWithoutConnectEnable = false;
    /**
     * Static so it survives the trip to the lifecycle chooser; when true, onGainingFocus refreshes
     * the lifecycle labels.
     */
    public static boolean lifeCycle = false;
    /**
     * While true, the production-code watcher skips its YYYY-Wk formatting so that text written by
     * manageResult is kept as scanned.
     */
    protected boolean isCodeFromQr;
    protected EditText productNumber;
    protected EditText serialNumber;
    protected EditText mEdtProductionCode;
    /**
     * Last production-code text the watcher accepted; it is written back when a typed segment
     * grows past four characters.
     */
    String mTextValue = "";
    /**
     * Last character before the pending edit, captured in beforeTextChanged so onTextChanged can
     * tell that a dash was deleted.
     */
    Character mLastChar = '\0';
    /**
     * Picks the header that populateScrollViewProductinfo shows: true gives the
     * product-information title, false gives the alarms title.
     */
    public static boolean productInformation = false;
    private View mGalleryPlaceHolder;
    /**
     * Becomes 1 after a delete key event and is reset to 0 once onTextChanged has handled the
     * deletion.
     */
    int mKeyDel;
    /**
     * Parallel lists: the same index in the image, delete-button and frame lists always refers to
     * the same photo slot.
     */
    ArrayList<ImageView> mImageArrayList;
    ArrayList<ImageView> mImageDeleteArrayList;
    ArrayList<RelativeLayout> mImageRelativeArrayList;
    /**
     * Current warranty string, flipped between the available and expired resource values by the
     * warranty toggle.
     */
    public static String warranty;
    /**
     * Uptime in milliseconds of the last accepted lifecycle-row click, used to ignore repeated
     * clicks.
     */
    private long mLastClickTime = 0;

    public MenuReportInfoWithoutConnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
        // Created here because the field is declared further down without an initialiser, and
        // addImage or removeImage may be called before anything else sets it.
        mImagePath = new ArrayList<>();
        mGalleryPlaceHolder = null;
        this.gc = gc;
        this.id = id;
        // Clears any imported report on construction, so a preview is shown only if the home
        // screen sets a new JSON object after this widget is created.
        R10kHomeScreen.currentJsonObject = null;

    }


    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Returns the default bar with its contents cleared, so this screen has no action-bar
        // items.
        defBar.clear();
        return defBar;
    }

    @Override
    public void onGainingFocus() {
        isMyReportWithoutConnectEnable = true;
        // Looked up on each focus gain because showAsRootWidget may have been given a new layout.
        ViewGroup mListContainer = (ViewGroup) reportInfo.findViewById(R.id.write_pump_profile_widget_list_profiles);
        // The preview is shown only for an imported report while the manual-connection flag is
        // set. Rows already in the container are removed before the rows are added again.
        if (R10kHomeScreen.currentJsonObject != null && R10kHomeScreen.mReportManualConnection) {
            mListContainer.removeAllViews();
            showPDFPreview(mListContainer, R10kHomeScreen.currentJsonObject);
        }
        //refresh the lifecycle values when coming back to this screen
        if (lifeCycle) {
            // The lifecycle chooser sets lifeCycle, so returning from it redraws the labels from
            // the preferences it wrote.
            lifeCycleData();
        }

    }

    @Override
    public void onLoosingFocus() {
        // Cleared before the superclass runs, so code that checks the flag during the transition
        // already sees this screen as inactive.
        isMyReportWithoutConnectEnable = false;
        super.onLoosingFocus();
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        // Inflated again on each show, so every view field below is reassigned from this fresh
        // layout.
        reportInfo = inflateViewGroup(R.layout.report_info_connect_unconnect, rootLayout);
        mReportHolder = ReportDataHolder.getInstance();
        context = reportInfo.getContext();
        // The per-report flags start false on each show; a lifecycle choice or QR scan from an
        // earlier report is not carried over.
        isLifeCycleSelected = false;
        lifeCycle = false;
        isCodeFromQr = false;
        // Resets the image slots and the lifecycle preferences, and stores the normal-operation
        // string as the default lifecycle phase, so no earlier report's choices leak into this
        // one.
        resetImageNumbers.resetReportPreferences(context);
        sharedPref.setIqpilotPreferences(context, publicContext.getResources().getString(R.string.report_normal_operation));
        sharedPref.resetGroupPosition(context);
        sharedPref.resetMaintenanceReportParts(context);
        sharedPref.resetServiceReportPartsPreferences(context);
        sharedPref.resetMaintenanceAndService(context);
        isMyReportWithoutConnectEnable = true;
        // Shared photo counter; resetViews decrements it each time a photo is deleted.
        MenuReportInfo.count = 0;
        // Must follow the assignments of mReportHolder and context above, because it reads
        // preferences through context and writes to the holder.
        addImagesToReport();
        ImageView qrScanReport = reportInfo.findViewById(R.id.qr_image);
        productNumber = reportInfo.findViewById(R.id.product_number);
        serialNumber = reportInfo.findViewById(R.id.serial_number);
        reportTitle = reportInfo.findViewById(R.id.report_title);
        reportTitle.setHint(publicContext.getResources().getString(R.string.personal_title));
        mEdtProductionCode = reportInfo.findViewById(R.id.edt_production_code);
        mEdtProductionCode.setHint(publicContext.getResources().getString(R.string.wn_Production_code) + " (YYYY-Wk)");
        reportComment = reportInfo.findViewById(R.id.report_comments);
        reportAuthor = reportInfo.findViewById(R.id.report_author);
        reportAuthor.setVisibility(View.VISIBLE);
        camera = reportInfo.findViewById(R.id.reportswizard_notes_camera);
        imageView1 = reportInfo.findViewById(R.id.reporting_add_photo_1);
        imageView2 = reportInfo.findViewById(R.id.reporting_add_photo_2);
        imageView3 = reportInfo.findViewById(R.id.reporting_add_photo_3);
        imageView4 = reportInfo.findViewById(R.id.reporting_add_photo_4);
        relativeLayout1 = reportInfo.findViewById(R.id.reporting_photo_1_button);
        relativeLayout2 = reportInfo.findViewById(R.id.reporting_photo_2_button);
        relativeLayout3 = reportInfo.findViewById(R.id.reporting_photo_3_button);
        relativeLayout4 = reportInfo.findViewById(R.id.reporting_photo_4_button);
        deletePhoto1 = reportInfo.findViewById(R.id.reporting_photo_1_delete);
        deletePhoto2 = reportInfo.findViewById(R.id.reporting_photo_2_delete);
        deletePhoto3 = reportInfo.findViewById(R.id.reporting_photo_3_delete);
        deletePhoto4 = reportInfo.findViewById(R.id.reporting_photo_4_delete);
        mGalleryPlaceHolder = reportInfo.findViewById(R.id.reportswizard_notes_pictures);
        // Slot order 1 to 4 here defines the index that setImagesInVisible, resetViews and
        // removeViewsInArray use.
        mImageArrayList = new ArrayList<>();
        mImageArrayList.add(imageView1);
        mImageArrayList.add(imageView2);
        mImageArrayList.add(imageView3);
        mImageArrayList.add(imageView4);

        mImageDeleteArrayList = new ArrayList<>();
        mImageDeleteArrayList.add(deletePhoto1);
        mImageDeleteArrayList.add(deletePhoto2);
        mImageDeleteArrayList.add(deletePhoto3);
        mImageDeleteArrayList.add(deletePhoto4);


        mImageRelativeArrayList = new ArrayList<>();
        mImageRelativeArrayList.add(relativeLayout1);
        mImageRelativeArrayList.add(relativeLayout2);
        mImageRelativeArrayList.add(relativeLayout3);
        mImageRelativeArrayList.add(relativeLayout4);
        // The handler reports added and removed photos back through addImage and removeImage on
        // this object.
        photo = new ReportsWizardPhotoHandler(gc, id + 1, rootLayout);
        photo.setListener(this);
        // Must run before the submit button can be used, because it assigns serviceReportId and
        // warrantyValue, which the submit handler reads.
        showIQPivotFeatures(reportInfo);
        camera.setOnClickListener(view -> togglePictureLayout());
        qrScanReport.setOnClickListener(view -> {
            // The scanner opens only if the permission check passes at the time of the click;
            // otherwise the click does nothing further here.
            if (RuntimePermissionUtil.getInstance().checkPermission((Activity) context, 108)) {
                Intent i = new Intent(context, BarcodeScanningActivity.class);
                // Request code 5 is the one that onActivityResult matches to read the scanned
                // contents.
                i.putExtra("GSCConfigNumber", 5);
                ((Activity) context).startActivityForResult(i, 5);
            }
        });


        View view = reportInfo.findViewById(R.id.collect_data);
        // On first display the whole layout is passed; showPDFPreview then finds the list
        // container inside it.
        if (R10kHomeScreen.currentJsonObject != null && R10kHomeScreen.mReportManualConnection) {
            showPDFPreview(reportInfo, R10kHomeScreen.currentJsonObject);
        }

        view.setOnClickListener(v -> {
            // The data-collection screen gets the next widget id, and the keyboard is hidden after
            // it is entered.
            MenuReportInfoMainWidget mainWidget = new MenuReportInfoMainWidget(gc, "New report", getId() + 1);
            gc.enterGuiWidget(mainWidget);
            gc.hideVirtualKeyboard();
        });

        Button submit = reportInfo.findViewById(R.id.signature_btn);
        submit.setOnClickListener(view1 -> {
            // Each field is read and trimmed at click time, so edits made up to the moment of
            // submitting are included.
            String reportTitleName = reportTitle.getText().toString().trim();
            Date date = new Date();
            // The pattern gives an abbreviated month name, two-digit day, four-digit year and
            // 12-hour time with an AM/PM marker, in the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            String dateTime = format.format(date);
            mReportHolder.setReportDate(dateTime);
            mReportHolder.setReportTitle(reportTitleName);
            mReportHolder.setReportAuthor(reportAuthor.getText().toString().trim());
            mReportHolder.setReportComment(reportComment.getText().toString().trim());
            mReportHolder.setReportServiceReportID(serviceReportId.getText().toString().trim());
            mReportHolder.setReportWarranty(warrantyValue.getText().toString().trim());
            mReportHolder.setProductNumber(productNumber.getText().toString().trim());
            mReportHolder.setProductCode(mEdtProductionCode.getText().toString().trim());
            mReportHolder.setSerialNumber(serialNumber.getText().toString().trim());

            // With a maintenance/service choice stored, lifecycle takes that choice and
            // maintenance takes the phase string; the extra parts are the maintenance parts if
            // non-empty, else the service parts if non-empty, else empty. Without one, lifecycle
            // keeps the phase string and the other two are emptied. Without a lifecycle click, all
            // three are empty.
            if (isLifeCycleSelected) {
                mReportHolder.setReportLifecycle(sharedPref.getIqpilotPreferences(context));
                if (sharedPref.getMaintenanceAndService(context) != null) {
                    mReportHolder.setReportLifecycle(sharedPref.getMaintenanceAndService(context));
                    mReportHolder.setReportMaintenance(sharedPref.getIqpilotPreferences(context));
                    if (sharedPref.getMaintenanceReportParts(context) != null && !sharedPref.getMaintenanceReportParts(context).equals("")) {
                        String maintenanceValues = sharedPref.getMaintenanceReportParts(context);
                        mReportHolder.setReportMaintenanceOthers(maintenanceValues.trim());
                    } else if (sharedPref.getServiceReportParts(context) != null && !sharedPref.getServiceReportParts(context).equals("")) {
                        String serviceValues = sharedPref.getServiceReportParts(context);
                        mReportHolder.setReportMaintenanceOthers(serviceValues.trim());
                    } else {
                        mReportHolder.setReportMaintenanceOthers("");
                    }
                } else {
                    mReportHolder.setReportMaintenance("");
                    mReportHolder.setReportMaintenanceOthers("");
                }
            } else {
                mReportHolder.setReportLifecycle("");
                mReportHolder.setReportMaintenance("");
                mReportHolder.setReportMaintenanceOthers("");
            }
            // The signature screen's name is a filename built from the title, author and service
            // report ID just stored in the holder, so these must be set before this line.
            MenuReportSign menuReportSign = new MenuReportSign(gc, CloudManager.generateFilename(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), mReportHolder.getReportServiceReportID()), 100124);
            gc.enterGuiWidget(menuReportSign);
        });
        // Registered after mEdtProductionCode has been looked up above.
        setListener();
        AdobeTracker.getInstance().trackAdobeStartState("report", "reports");
    }


    //hides the image, delete button and frame at the given position
    public void setImagesInVisible(int position) {
        // Hides all three views of the slot; the list entries stay until removeViewsInArray drops
        // them.
        mImageArrayList.get(position).setVisibility(View.GONE);
        mImageDeleteArrayList.get(position).setVisibility(View.GONE);
        mImageRelativeArrayList.get(position).setVisibility(View.GONE);
    }

    //on deleting an image-views reset to defaults-if image deleted at first position the images will be shifted to left
    public void resetViews(int position, String imgUrl, int resumePreviousImageNumber) {
        // Drops the stored URL for the slot and lowers the shared photo counter before the slot's
        // views are hidden and removed from the lists.
        resetImageNumbers.removeImageSelected(context, imgUrl, resumePreviousImageNumber);
        MenuReportInfo.count = MenuReportInfo.count - 1;
        setImagesInVisible(position);
        // After removal the later slots move down one index: deleting index 0 from slots [1,2,3,4]
        // leaves [2,3,4], so index 0 then refers to slot 2.
        removeViewsInArray(position);
    }

    //removing the imageviews from arraylist
    public void removeViewsInArray(int position) {
        // Removes by index from all three lists together so they stay aligned.
        mImageArrayList.remove(position);
        mImageDeleteArrayList.remove(position);
        mImageRelativeArrayList.remove(position);
    }

    /**
     * Re-added slots are appended at the end, so after slot 1 was removed the lists become
     * [2,3,4,1] rather than the original order.
     */
    public void addingRemovedViews() {
        //re-adding only the views that were removed from the lists
        if (!mImageArrayList.contains(imageView1)) {
            mImageArrayList.add(imageView1);
            mImageDeleteArrayList.add(deletePhoto1);
            mImageRelativeArrayList.add(relativeLayout1);
        }
        if (!mImageArrayList.contains(imageView2)) {
            mImageArrayList.add(imageView2);
            mImageDeleteArrayList.add(deletePhoto2);
            mImageRelativeArrayList.add(relativeLayout2);
        }
        if (!mImageArrayList.contains(imageView3)) {
            mImageArrayList.add(imageView3);
            mImageDeleteArrayList.add(deletePhoto3);
            mImageRelativeArrayList.add(relativeLayout3);
        }
        if (!mImageArrayList.contains(imageView4)) {
            mImageArrayList.add(imageView4);
            mImageDeleteArrayList.add(deletePhoto4);
            mImageRelativeArrayList.add(relativeLayout4);
        }
    }

    /**
     * Rebuilds the report images from the stored slot URLs and skips empty slots: with only slots
     * 1 and 3 set, two URLs are stored and the count is "2".
     */
    public void addImagesToReport() {
        mImageUrlArrayList.clear();
        for (int i = 1; i < MaxNoOfImages; i++) {
            String selectedImageUrl = selectImagePreferences.getImageSelectedValue(context, i);
            if (selectedImageUrl != null) {
                mImageUrlArrayList.add(selectedImageUrl);
            }
        }
        //add urls to report holder
        String[] reportImageData = new String[mImageUrlArrayList.size()];
        mImageUrlArrayList.toArray(reportImageData);
        mReportHolder.setReportImages(reportImageData);
        if (!mImageUrlArrayList.isEmpty()) {
            mReportHolder.setReportNoOfImages(String.valueOf(mImageUrlArrayList.size()));
        } else {
            mReportHolder.setReportNoOfImages("0");
        }
    }

    /**
     * Accepts either the whole layout or the list container itself, since findViewById on a view
     * whose own id matches returns that view. Sections are added in a fixed order: product
     * information, values, then alarms.
     */
    private void showPDFPreview(ViewGroup mListContainer, JSONObject jsonObject) {

        mListContainer = mListContainer.findViewById(R.id.write_pump_profile_widget_list_profiles);
        // Product Information preview
        if (jsonObject.has("product_info")) {
            // Set just before each populateScrollViewProductinfo call, because that method picks
            // its header from this flag.
            productInformation = true;
            populateScrollViewProductinfo(mListContainer, jsonObject.optJSONArray("product_info"));
        }
        //Value preview
        if (jsonObject.has("values")) {
            populateScrollView(mListContainer, jsonObject.optJSONArray("values"));
        }
        //Alarm preview
        if (jsonObject.has("alarms")) {
            productInformation = false;
            populateScrollViewProductinfo(mListContainer, jsonObject.optJSONArray("alarms"));
        }
    }


    /**
     * Create Product Information view.
     * This shows the imported report values along with the product information or alarms section.
     */
    private void populateScrollViewProductinfo(ViewGroup mListContainer, JSONArray productItems) {
        JSONObject geniObject = null;
        View v = View.inflate(mListContainer.getContext(), R.layout.product_information_desc, null);
        TextView introductoryText = v.findViewById(R.id.prodct_info);
        if (productInformation) {
            introductoryText.setText(R.string.wn_Product_information);
            mListContainer.addView(v);
        } else {
            introductoryText.setText(R.string.wn_Alarms);
            mListContainer.addView(v);
        }

        // An empty array leaves only the header in the container.
        for (int i = 0; i < productItems.length(); i++) {
            try {
                geniObject = productItems.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Get all keys.
            Iterator<String> keys = null;
            // keys stays null when geniObject is null, so the loop below adds no rows for that
            // element.
            if (geniObject != null) {
                keys = geniObject.keys();
            }

            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                View valueItem = View.inflate(mListContainer.getContext(), R.layout.report_pump_profile_preview, null);
                TextView firstValue = valueItem.findViewById(R.id.read_list_item_first);
                firstValue.setText("" + key);
                TextView secondValue = valueItem.findViewById(R.id.read_list_item_second);

                // A value that cannot be read as a string leaves the second column empty; the row
                // is still added.
                try {
                    secondValue.setText("" + geniObject.getString(key));
                } catch (JSONException e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));
                }
                mListContainer.addView(valueItem);
            }
        }

    }

    /**
     * Create the Values view.
     * This shows the imported report values along with the Values section.
     */
    private void populateScrollView(ViewGroup mListContainer, JSONArray jsonObjectItems) {

        JSONObject geniObject = null;
        View v = View.inflate(mListContainer.getContext(), R.layout.product_information_desc, null);
        TextView introductoryText = v.findViewById(R.id.prodct_info);
        introductoryText.setText("Values");
        mListContainer.addView(v);
        for (int i = 0; i < jsonObjectItems.length(); i++) {
            try {
                geniObject = jsonObjectItems.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String key = geniObject.keys().next();
            View valueItem = View.inflate(mListContainer.getContext(), R.layout.report_pump_profile_preview, null);
            TextView firstValue = valueItem.findViewById(R.id.read_list_item_first);
            // A missing "name" leaves the first column empty and the row is still added.
            try {
                firstValue.setText("" + geniObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TextView secondValue = valueItem.findViewById(R.id.read_list_item_second);
            try {
                secondValue.setText("" + geniObject.getString("value"));
            } catch (JSONException e) {
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
            mListContainer.addView(valueItem);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent attachedData) {
        // Three request codes are handled: a gallery pick, a camera capture, and the QR scan with
        // code 5, which is checked separately below.
        if (requestCode == 43962) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = attachedData.getData();

                try {
                    // An OutOfMemoryError while adding the photo is logged and the pick is
                    // dropped, so the screen stays open.
                    photo.addPhotoFromGallery(selectedImage);
                } catch (OutOfMemoryError e) {
                    // Decoding of bitmap failed, probably due to lack of memory, print an error and continue
                    Log.d("MenuReportInfoWithoutConnect", "Failed to decode bitmap - out of memory");
                }
            } else {
                // Any non-OK result for the gallery request is reported to the handler as no
                // photo.
                photo.noPhotoReceived();
            }

        } else if (requestCode == 64187) {

            photo.handlePhotoFromCamera(attachedData);
        }

        // Results without data are ignored, so a cancelled scan changes nothing.
        if (requestCode == 5 && attachedData != null) {
            String qrContents = attachedData.getStringExtra("ReportData");
            String id = getIDStringFromContent(qrContents);
            Log.d("MenuReportInfoWithoutConnect", "QR result:" + id);
            Log.d("MenuReportInfoWithoutConnect", "QR Contents:" + qrContents);
            // An ID extracted from the contents takes precedence over the raw text.
            if (id != null) {
                manageResult(id);
            } else {
                if (qrContents != null && (qrContents.startsWith("http://") || qrContents.startsWith("https://"))) {
                    // QR code contains a link
                    R10kDialog htmlQRCode = gc.createDialog();
                    htmlQRCode.setText(context.getResources().getString(R.string.caps_search_qr_warning_message) + ":\n" + qrContents);
                    htmlQRCode.setTitle(R.string.caps_search_qr_warning_title);
                    htmlQRCode.setYesButtonText(R.string.caps_search_qr_warning_ok);
                    htmlQRCode.setNoButtonText(R.string.caps_search_qr_warning_cancel);
                    htmlQRCode.setYesListener(() -> {
                        // open the link
                        Intent htmlIntent = new Intent(Intent.ACTION_VIEW);
                        htmlIntent.setData(Uri.parse(qrContents));
                        gc.startActivity(htmlIntent);
                    });

                    htmlQRCode.show();
                } else {
                    // Other non-null contents are parsed as product data; null contents show the
                    // invalid-QR dialog.
                    if (qrContents != null) {
                        manageResult(qrContents);
                    } else {
                        R10kDialog removedIqDialog = gc.createDialog();
                        removedIqDialog.setTitle(R.string.caps_search_invalidQrCode_title);
                        removedIqDialog.setText(R.string.caps_search_invalidQrCode_message);
                        removedIqDialog.setYesButtonText(R.string.general_ok);
                        removedIqDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Splits on ';' and, when there are several segments, reads each "KEY:value" pair. For
     * example, "PN:123;SN:456" sets the product number to 123 and the serial number to 456 and
     * leaves the production code unchanged. A single segment, even "PN:123", goes whole into the
     * product number. Keys are trimmed and case-insensitive; values are not trimmed.
     */
    protected void manageResult(String rawResult) {
        try {
            String[] productInfoArray = rawResult.split(";");
            if (productInfoArray.length > 1) {
                // Set before any setText so the production-code watcher does not reformat the
                // scanned code.
                isCodeFromQr = true;
                for (String productValue : productInfoArray) {
                    String[] data = productValue.split(":");
                    // A segment with more or fewer than one colon, such as "PC:2020:10", splits
                    // into a length other than 2 and is skipped.
                    if (data.length == 2 && data[0].trim().equalsIgnoreCase("PN")) {
                        productNumber.setText(data[1]);
                    } else if (data.length == 2 && data[0].trim().equalsIgnoreCase("PC")) {
                        mEdtProductionCode.setText(data[1]);
                    } else if (data.length == 2 && data[0].trim().equalsIgnoreCase("SN")) {
                        serialNumber.setText(data[1]);
                    }
                }
            } else {
                productNumber.setText(rawResult);
            }
        } catch (Exception e) {
            Log.e("MenuReportInfoWithoutConnect", "error " + e.getMessage());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Drops the imported report so the next screen does not preview it, disconnects a pump if
        // one is connected, and opens the fly-in menu; returning false leaves further back
        // handling to the caller.
        R10kHomeScreen.currentJsonObject = null;
        if (gc.hasCurrentDevice()) {
            gc.disconnectPump();
        }
        gc.openFlyInMenu();
        return false;
    }


    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Looks up the service-report, warranty and lifecycle views, wires the warranty toggle and the
     * lifecycle chooser, and shows or hides the whole block according to the user level.
     */
    private void showIQPivotFeatures(View v) {
        LinearLayout linearLayout = v.findViewById(R.id.iqpilotReport);
        linearLayout.setVisibility(View.VISIBLE);
        serviceReportId = v.findViewById(R.id.reportswizard_r2_service_reprot_id);
        warrantyValue = v.findViewById(R.id.r2_warranty_value);
        warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
        lifeCycle1 = v.findViewById(R.id.measure_title);
        lifeCycle2 = v.findViewById(R.id.measure_title1);
        chooseLifecycle = v.findViewById(R.id.choose_life_cycle);
        lifeCycle1.setTextColor(ContextCompat.getColor(context, R.color.textLightGreen));
        lifeCycle2.setTextColor(ContextCompat.getColor(context, R.color.textLightGreen));
        View lifeCycleValues = v.findViewById(R.id.r2_lifecycle_values);
        measureContainer = (LinearLayout) v.findViewById(R.id.measure_lines_container);
        reportGeniDataToggle = (R10kToggle) v.findViewById(R.id.preferences_include_geni_data_r2_toggle);
        chooseLifecycle.setVisibility(View.VISIBLE);
        reportGeniDataToggle.setOnCheckedChangeListener(isChecked -> {
            // Each change flips the stored warranty string between the expired and available
            // values and updates its label to match, whatever the new checked state is.
            if (warranty.equals(publicContext.getResources().getString(R.string.report_expired))) {
                warranty = publicContext.getResources().getString(R.string.report_available);
                warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_available));
            } else {
                warranty = publicContext.getResources().getString(R.string.report_expired);
                warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
            }
        });
        // The branch below sets warranty and its label according to the toggle state, so both
        // start out consistent when the screen is shown.
        reportGeniDataToggle.setChecked(false);
        if (reportGeniDataToggle.isChecked()) {
            warranty = publicContext.getResources().getString(R.string.report_available);
            warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_available));

        } else {
            warranty = publicContext.getResources().getString(R.string.report_expired);
            warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
        }

        // The lifecycle labels start hidden; lifeCycleData shows them once a choice exists.
        measureContainer.setVisibility(View.GONE);
        lifeCycle2.setVisibility(View.GONE);
        lifeCycle1.setVisibility(View.GONE);
        final LinearLayout iqPilotLayout = v.findViewById(R.id.iqpilotReport);
        // This overrides the VISIBLE set at the top of the method, so the block appears only for a
        // user level of at least 1000.
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            iqPilotLayout.setVisibility(View.VISIBLE);
        } else {
            iqPilotLayout.setVisibility(View.GONE);

        }
        lifeCycleValues.setOnClickListener((v1) -> {
            // Both flags are set on every click, including clicks that the time check below
            // ignores.
            isLifeCycleSelected = true;
            lifeCycle = true;
            // ignore repeated clicks within two seconds
            if (Math.abs(SystemClock.uptimeMillis() - mLastClickTime) > 2000) {
                Expandablelistview2Activity mChooseLifecycleActivity = new Expandablelistview2Activity(gc,
                        "choose lifecycle phase", 20000, s -> lifeCycleData());
                gc.enterGuiWidget(mChooseLifecycleActivity);
                mLastClickTime = SystemClock.uptimeMillis();
            }
        });

    }

    /**
     * Later blocks override earlier ones. With a maintenance/service choice, the first label shows
     * it and the second shows the phase string; non-empty maintenance parts then move the phase
     * string to the first label and show the parts second, and non-empty service parts do the same
     * last, so they win if both are set.
     */
    public void lifeCycleData() {
        if (sharedPref.getMaintenanceAndService(context) != null) {
            lifeCycle1.setVisibility(View.VISIBLE);
            lifeCycle1.setText(sharedPref.getMaintenanceAndService(context));
            if (sharedPref.getIqpilotPreferences(context) != null) {
                measureContainer.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(sharedPref.getIqpilotPreferences(context).trim());
            }
        } else {
            lifeCycle1.setVisibility(View.VISIBLE);
            lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
            measureContainer.setVisibility(View.GONE);
            lifeCycle2.setVisibility(View.GONE);
        }
        if (sharedPref.getMaintenanceReportParts(context) != null) {
            String lifeCycleValues = sharedPref.getMaintenanceReportParts(context);
            if (lifeCycleValues != null && !lifeCycleValues.equals("")) {
                lifeCycle1.setVisibility(View.VISIBLE);
                lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
                String reportParts = sharedPref.getMaintenanceReportParts(context);
                measureContainer.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(reportParts.trim());
            }
        }
        if (sharedPref.getServiceReportParts(context) != null) {
            String serviceParts = sharedPref.getServiceReportParts(context);
            // The second check skips the update when the stored service parts are an empty string.
            if (serviceParts.trim() != null && !serviceParts.equals("")) {
                lifeCycle1.setVisibility(View.VISIBLE);
                lifeCycle1.setText(sharedPref.getIqpilotPreferences(context).trim());
                String reportParts = sharedPref.getServiceReportParts(context);
                measureContainer.setVisibility(View.VISIBLE);
                lifeCycle2.setVisibility(View.VISIBLE);
                lifeCycle2.setText(reportParts.trim());
            }
        }
    }

    // formats the production code as YYYY-Wk while typing
    private void setListener() {
        mEdtProductionCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the last character before the edit so a deleted dash can be detected in
                // onTextChanged.
                if (s.length() > 0)
                    mLastChar = s.charAt(s.length() - 1);
                else
                    mLastChar = '\0';
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isCodeFromQr) {
                    // Splitting on '-' checks each part separately, so the year and the week may
                    // each hold at most four characters.
                    String[] lines = mEdtProductionCode.getText().toString().split("-");
                    boolean lengthCount = true;
                    for (String line : lines) {
                        if (line.length() > 4) {
                            lengthCount = false;
                        }
                    }
                    if (lengthCount) {
                        // The listener marks delete key events only; it is set again on each
                        // change, which replaces the previous one.
                        mEdtProductionCode.setOnKeyListener((v, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_DEL)
                                mKeyDel = 1;
                            return false;
                        });

                        if (mKeyDel == 0) {
                            if (mEdtProductionCode.getText().length() == 4) {
                                // setText here re-enters this watcher; the new length is 5, so the
                                // dash is not added a second time.
                                mEdtProductionCode.setText(mEdtProductionCode.getText() + "-");
                                mEdtProductionCode.setSelection(mEdtProductionCode.getText().length());
                            }
                            mTextValue = mEdtProductionCode.getText().toString();
                        } else {
                            mTextValue = mEdtProductionCode.getText().toString();
                            if (mLastChar.equals('-')) {
                                if (mTextValue.length() > 0) {
                                    mTextValue = mTextValue.substring(0, mTextValue.length() - 1);
                                    mEdtProductionCode.setText(mTextValue);
                                    mEdtProductionCode.setSelection(mTextValue.length());
                                }
                            }
                            mKeyDel = 0;
                        }
                    } else {
                        // Restoring the last accepted text undoes the edit that made a segment too
                        // long.
                        mEdtProductionCode.setText(mTextValue);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after every change to the production code, so only the edit made by
                // manageResult is exempt from formatting.
                isCodeFromQr = false;
            }

        });

    }

    private void togglePictureLayout() {
        // Shows or hides the photo gallery area, and marks the camera icon selected while the area
        // is visible.
        if (mGalleryPlaceHolder.getVisibility() == View.GONE) {
            camera.setSelected(true);
            mGalleryPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            camera.setSelected(false);
            mGalleryPlaceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike addImagesToReport, this keeps the paths in the order they were added, duplicates
     * included; both methods write the same holder fields, so the last one called decides what the
     * report holds.
     */
    public void addImagestoReports() {
        String[] reportImageData = new String[mImagePath.size()];
        mImagePath.toArray(reportImageData);
        mReportHolder.setReportImages(reportImageData);
        if (!mImagePath.isEmpty()) {
            mReportHolder.setReportNoOfImages(String.valueOf(mImagePath.size()));
        } else {
            mReportHolder.setReportNoOfImages("0");
        }
    }

    private ArrayList<String> mImagePath;

    @Override
    public void addImage(String path) {
        // Called by the photo handler when a photo is added; the holder is updated right away.
        mImagePath.add(path);
        addImagestoReports();
    }

    @Override
    public void removeImage(String path) {
        // Removes only the first matching path, and the holder is rewritten even when the path was
        // not in the list.
        if (mImagePath.contains(path))
            mImagePath.remove(path);
        addImagestoReports();

    }

}
