/*
 * Shows the detail screen for one functional upgrade package: it inflates the layout, fills a
 * feature list from fixed or supplied feature IDs, and picks an illustration by package ID or
 * name. One button routes to purchase, unlock, activation-code or reconfiguration screens, chosen
 * by its current label and by a background count of stored licenses for the package. When built
 * with a voucher response, the screen either starts a firmware update or writes the voucher's
 * offline data and stores a registration record. The activation callback and onGainingFocus change
 * the button label, and the label decides what the next click does.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.obnefen.r10k.gui.mixit.db.LicenseRegistrationTable;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.model.onlinelicenserequest.ManagementDeviceInfo;
import com.obnefen.r10k.gui.mixit.util.GetPumpInformationCallBack;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.UpdateDataInDb;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * This class will display the view of the functional package details
 * this class is sub class of the GUIWidget class
 *
 */

public class FunctionalPackageDetails extends GuiWidget {

    /**
     * Package shown on this screen. It is null when built with the short constructor, and then
     * parserPackageData leaves the list and image untouched; setPackageListFeatureId rewrites its
     * feature IDs.
     */
    private PackageListData mPackageListData = null;
    private RecyclerView featureList;
    private LinearLayout successToast;
    private TextView functionalPackageName;
    private TextView successToastMessage;
    private TextView packageDesc;
    private R10kButton unlockPkg;
    private Context mContext;
    private Activity activity;
    private String name;
    /**
     * Read by updateButtonView: when set, the button becomes reconfigure, or is disabled for the
     * dynamic-upgrade name.
     */
    private boolean isUnlock;
    private int mId;
    private ImageView packageIdImage;
    /**
     * isUpgrade switches the button label to continue setup; mNewFeatures makes initializeViews
     * show the unlocked snackbar and the multi-license dialog right away.
     */
    private boolean isUpgrade, mNewFeatures;
    private PackageUnlockStatus packageUnlockStatus;
    private LicenseViewModel licenseViewModel;
    /**
     * Set in onGainingFocus from the name and used both for the background license count and for
     * the SoftwarePurchaseWidget.
     */
    private String packageId;
    /**
     * Number of stored licenses whose package ID equals packageId, added to by GetLicenceDataCount
     * on a background thread; any value above zero sends the unlock click to
     * SoftwarePurchaseWidget.
     */
    private int licenseListCount = 0;
    /**
     * Prefixes joined with a feature ID to form a string resource name; for example, ID 7 gives
     * feature_title_7 and feature_description_7.
     */
    private static final String featureIDTitle  = "feature_title_";
    private static final String featureIDDesc = "feature_description_";
    /**
     * Only the voucher constructor sets this; when it is present, initializeViews acts on it once
     * the views are built.
     */
    private VoucherDetailsResponse mVoucherResponse = null;

    /**
     * Passed to ActivationCodeWidget so that screen can report back after a write; here only
     * onSuccessWrite does any work.
     */
    public interface WriteRequestCallback {

        void onSuccessWrite(PackageListData mList);
        void onFailure(PackageListData mList, VoucherDetailsResponse body);
    }

    /**
     * Full constructor for an existing package; the licenseViewModel stored here is later replaced
     * in initializeViews by the activity-scoped one.
     */
    public FunctionalPackageDetails(GuiContext gc, PackageListData mListData, String name, int id, PackageUnlockStatus packageUnlockStatus, LicenseViewModel licenseViewModel,
                                    boolean isUnlock, boolean isUpgrade, boolean newFeatures) {
        super(gc, name, id);
        this.mId = id;
        this.isUnlock = isUnlock;
        this.packageUnlockStatus = packageUnlockStatus;
        this.licenseViewModel = licenseViewModel;
        this.mPackageListData = mListData;
        this.name = name;
        this.isUpgrade = isUpgrade;
        this.mNewFeatures = newFeatures;
    }

    /**
     * Package-private variant that also carries a voucher response, which leads to either a
     * firmware update or an offline write when the view is shown.
     */
    FunctionalPackageDetails(GuiContext gc, PackageListData mListData, String name, int id, PackageUnlockStatus packageUnlockStatus, LicenseViewModel licenseViewModel,
                             boolean isUnlock, boolean isUpgrade, boolean newFeatures, VoucherDetailsResponse mVoucherResponse) {
        super(gc, name, id);
        this.mId = id;
        this.isUnlock = isUnlock;
        this.packageUnlockStatus = packageUnlockStatus;
        this.licenseViewModel = licenseViewModel;
        this.mPackageListData = mListData;
        this.name = name;
        this.isUpgrade = isUpgrade;
        this.mNewFeatures = newFeatures;
        this.mVoucherResponse = mVoucherResponse;
    }

    /**
     * Minimal constructor: package data, unlock status and view model stay null, so
     * parserPackageData draws nothing and the unlock click passes a null status onward.
     */
    public FunctionalPackageDetails(GuiContext gc, String name, int id, boolean isUnlock) {
        super(gc, name, id);
        this.mId = id;
        this.isUnlock = isUnlock;
        this.name = name;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        mContext = root.getContext();
        // The root context must be an Activity, and initializeViews further casts it to
        // FragmentActivity; any other context throws ClassCastException.
        activity = (Activity) root.getContext();
        MixitLicenseWidget.isReturned = true;
        // Runs after mContext and activity are set, since initializeViews and its helpers read
        // both.
        initializeViews(root);
    }

    private void initializeViews(ViewGroup root) {

        ViewGroup rootViewGroup = inflateViewGroup(R.layout.mixit_functional_package_details, root);
        successToast = rootViewGroup.findViewById(R.id.success_root);
        functionalPackageName = rootViewGroup.findViewById(R.id.functional_package_name);
        functionalPackageName.setText(name);
        successToastMessage = rootViewGroup.findViewById(R.id.success_text);
        packageDesc = rootViewGroup.findViewById(R.id.searching_internet);
        unlockPkg = rootViewGroup.findViewById(R.id.unlock);
        packageIdImage = rootViewGroup.findViewById(R.id.functionalpackage_image);
        featureList = rootViewGroup.findViewById(R.id.feature_data_list);
        // The feature list and image are filled before the description; parserPackageData may also
        // overwrite the name text set above with a placeholder when the package matches neither
        // known kind.
        parserPackageData();
        setPackageIDDesc(name, packageDesc);

        // Replaces any view model that came through the constructor with the one scoped to the
        // hosting activity; each update of all license rows is then copied to the application by
        // LicenceDataUpdate.
        licenseViewModel = ViewModelProviders.of((FragmentActivity) activity).get(LicenseViewModel.class);
        licenseViewModel.getAllWords().observe((FragmentActivity) activity, new LicenceDataUpdate());

        // mPackageListData must be non-null on this path, since isLocked is read from it.
        if(mNewFeatures) {
            showSnakBar();
            displayMultiLicenseDialog(mContext, mPackageListData.isLocked());
        }

        // checkFirmwareUpdate decides whether a firmware update must come first; only when it
        // returns false is the voucher's offline data written straight away.
        if(mVoucherResponse != null) {
            boolean firmWareUpdate = Utils.getInstance().checkFirmwareUpdate(mVoucherResponse, gc);
            if (firmWareUpdate) {
                Utils.getInstance().firmwareUpdate(gc, name, id);
            } else {
                writeOfflineData(mVoucherResponse);
            }
        }

        // The button's current text chooses the path: continue setup or reconfigure lead to the
        // upgrade flow, and any other label leads to unlocking. The match ignores case and
        // compares against the string resources, so the label set by updateButtonView or
        // onSuccessWrite decides the next click.
        unlockPkg.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("unlockedClicked");
            Resources res = mContext.getResources();
            if (unlockPkg.getText().toString().equalsIgnoreCase(res.getString(R.string.button_continue_setup))
                    || unlockPkg.getText().toString().equalsIgnoreCase(res.getString(R.string.general_reconfigure))) {
                TrackerUtils.getTrackerInstance().trackEvent("reConfigure");
                // Only the name DYNAMIC upgrade, ignoring case, opens UpgradeMixitWidget; any
                // other name opens ConnectMixitUpgrade. mId is incremented after use, so each
                // entered widget gets the current value and the next one gets a higher ID.
                if (name.equalsIgnoreCase("DYNAMIC upgrade")) {
                    gc.enterGuiWidget(new UpgradeMixitWidget(gc, name, mId++));
                } else {
                    gc.enterGuiWidget(new ConnectMixitUpgrade(gc, name, mId++));
                } } else {
                    // When stored licenses for this package exist, both branches go to
                    // SoftwarePurchaseWidget. Network state matters only when the count is zero:
                    // it chooses the offline UnlockPackage screen or the online
                    // ActivationCodeWidget.
                    if (!Utils.isNetworkConnected(mContext)) {
                        if(licenseListCount > 0) {
                            gc.enterGuiWidget(new SoftwarePurchaseWidget(gc,name,0,true, packageUnlockStatus, packageId));
                        } else {
                            gc.enterGuiWidget(new UnlockPackage(gc, "mixit_upgrade_mixit", mId++, licenseViewModel, true,
                                    packageUnlockStatus, null));
                        }
                    } else {
                        if (licenseListCount > 0) {
                            gc.enterGuiWidget(new SoftwarePurchaseWidget(gc, name, 0, true, packageUnlockStatus, packageId));
                        } else {
                            gc.enterGuiWidget(new ActivationCodeWidget(gc, "mixit_upgrade_mixit", mId++, licenseViewModel,
                                    packageUnlockStatus, true, new FunctionalPackageDetails.WriteRequestCallback() {
                                @Override
                                public void onSuccessWrite(PackageListData mList) {
                                    // When the written package has the same ID that onGainingFocus
                                    // uses for the dynamic-upgrade name, the GUI context is first
                                    // sent to its functional package details.
                                    if(mList.getPacketID() == 99558420){
                                        gc.gotoFunctionalPackageDetails();
                                    }
                                    showSnakBar();
                                    displayMultiLicenseDialog(mContext, mList.isLocked());
                                    // Changing the label here routes the next click into the
                                    // continue-setup branch above.
                                    unlockPkg.setText(mContext.getResources().getString(R.string.button_continue_setup));
                                }

                                @Override
                                public void onFailure(PackageListData mList, VoucherDetailsResponse body) {

                                }
                            }, false, ""));
                        }
                    }
                }
        });
    }

    /**
     * The dialog appears only when the flag is false. Callers pass isLocked, so it shows for a
     * package that reports not locked, and its OK button just hides it.
     */
    public void displayMultiLicenseDialog(Context context, boolean numberOfUnlock) {
        if(!numberOfUnlock) {
            TrackerUtils.getTrackerInstance().trackPage("MultiLicenseDialogShown");
            R10kDialog simpleDialog = gc.createDialog();
            simpleDialog.setTitle(context.getString(R.string.alert_multiLicenseTitle));
            simpleDialog.setText(R.string.alert_multiLicenseDescription);
            simpleDialog.setYesButtonText(R.string.general_ok);
            simpleDialog.setYesListener(() -> {
                TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                simpleDialog.hide();
            });
            simpleDialog.show();
        }
    }

    // Parsing the package data
    private void parserPackageData(){

        if(mPackageListData != null){
            Log.e("DATA", "FEATURE ID == " + mPackageListData.getFeatureIDs());
            // Feature IDs are rewritten before the adapter is built, so for a known package the
            // list shows the fixed set rather than the supplied one.
            setPackageListFeatureId();
            Recycler_View_Adapter mRecyclerAdapter = new Recycler_View_Adapter(mPackageListData.getFeatureIDs(), "LIST");
            featureList.setAdapter(mRecyclerAdapter);
            featureList.setLayoutManager(new LinearLayoutManager(mContext));

            // A package counts as dynamic by packet ID or by DYNAMIC in its name, and this is
            // checked before CONNECT, so a name holding both words is treated as dynamic.
            // setPackageListFeatureId repeats the same tests.
            if(mPackageListData.getPacketID() == 99558420 || mPackageListData.getName().contains("DYNAMIC")){
                packageIdImage.setImageResource(R.drawable.illustration_fp_energy);
            } else if(mPackageListData.getPacketID() == 99558443 || mPackageListData.getName().contains("CONNECT")){
                packageIdImage.setImageResource(R.drawable.illustration_fp_bms);
            } else {
                // Neither kind matched: the title is replaced with a placeholder, a default image
                // is used, and the feature IDs keep whatever the package supplied.
                functionalPackageName.setText("*************");
                packageIdImage.setImageResource(R.drawable.dummy_center_image);
            }
        }
    }

    private void setPackageListFeatureId() {

        // The list from getFeatureIDs is cleared and refilled. A dynamic package ends with the
        // five IDs 7 to 11, a connect package with three in the order 3, 1, 2, and any other
        // package keeps its own list.
        if(mPackageListData.getPacketID() == 99558420 || mPackageListData.getName().contains("DYNAMIC")){
            mPackageListData.getFeatureIDs().clear();
            mPackageListData.getFeatureIDs().clear();
            mPackageListData.getFeatureIDs().add(7);
            mPackageListData.getFeatureIDs().add(8);
            mPackageListData.getFeatureIDs().add(9);
            mPackageListData.getFeatureIDs().add(10);
            mPackageListData.getFeatureIDs().add(11);
        } else if(mPackageListData.getPacketID() == 99558443 || mPackageListData.getName().contains("CONNECT")){
            mPackageListData.getFeatureIDs().clear();
            mPackageListData.getFeatureIDs().add(3);
            mPackageListData.getFeatureIDs().add(1);
            mPackageListData.getFeatureIDs().add(2);
        }

    }

    private void setPackageIDDesc(String name, TextView packageDesc) {
        // The resource is a format string with the package name inserted; it is then parsed as
        // HTML in legacy mode, so markup in it shows as styled text.
        String descValue = String.format(mContext.getResources().getString(R.string.functional_pkg_details), name);
        packageDesc.setText(HtmlCompat.fromHtml(descValue, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Counts matching stored licenses off the main thread and adds the result to the outer
     * licenseListCount; it returns nothing.
     */
    private class GetLicenceDataCount extends AsyncTask<Void, Void, Void> {

        private String packageId;

        public GetLicenceDataCount(String packageId) {
            this.packageId = packageId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Nothing is counted before showAsRootWidget has set mContext. Each row's package
            // details are parsed from JSON into a VoucherDetailsResponse and compared by package
            // ID; for example, with three stored rows of which two carry the current ID, the count
            // rises by two.
            if (mContext != null) {
                List<LicenseTable> licenseList = LicenseDatabase.getDatabase(mContext).licenseDaoDao().getLicenseList();
                Gson mGson = new Gson();
                String mPackageDetails;

                for (int i = 0; i < licenseList.size(); i++) {
                    mPackageDetails = licenseList.get(i).getPackageDetails();
                    VoucherDetailsResponse mVoucherDetailsResponse = mGson.fromJson(mPackageDetails, VoucherDetailsResponse.class);
                    if (mVoucherDetailsResponse.getPackageId().equals(packageId)) {
                        licenseListCount++;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
    /**
     * Serves both the inline feature list in LIST mode and the feature dialog in DIALOG mode. The
     * mode picks the row layout, the views the holder looks up, and how each row is bound.
     */
    class Recycler_View_Adapter extends RecyclerView.Adapter<Recycler_View_Adapter.FeatureID_Holder>{

        private List<Integer> featureIDs;
        private String listDisplayType = "";


        public Recycler_View_Adapter(List<Integer> featureIDs, String seperator) {
            this.featureIDs = featureIDs;
            this.listDisplayType = seperator;
        }

        @NonNull
        @Override
        public FeatureID_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View listViewRow;
            if(listDisplayType.equals("DIALOG")){
                listViewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.mixit_featureid_dialog_listrow, parent, false);
            }
            else {
                listViewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.mixit_featureid_list_row, parent, false);
            }
            return new FeatureID_Holder(listViewRow);
        }

        @Override
        public void onBindViewHolder(@NonNull FeatureID_Holder holder, int position) {
            String featureIDValue = getFeatureIDValue(featureIDs.get(position)+"", featureIDTitle);
            // Three en spaces follow the title, and the info icon replaces the last of them. For a
            // four-letter title the text has length 7 and the ImageSpan covers index 6 to 7,
            // leaving two spaces as a gap before the icon.
            String attatchedValue = featureIDValue + "\u2002\u2002\u2002";
            SpannableStringBuilder ssb = new SpannableStringBuilder(attatchedValue);
            Drawable myIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_info);
            // ImageSpan draws the drawable at its bounds, so these fixed 75 by 75 bounds set the
            // icon size.
            myIcon.setBounds(0, 0, 75, 75);
            ssb.setSpan(new ImageSpan(myIcon), (attatchedValue.length() - 1), attatchedValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Dialog rows show title and description as plain text. List rows show the title with
            // the icon, and tapping any row opens the dialog with the whole feature list, not only
            // that row.
            if(listDisplayType.equals("DIALOG")) {
                holder.featureID.setText(featureIDValue);
                holder.featureDesc.setText(getFeatureIDValue(featureIDs.get(position) + "", featureIDDesc));
            } else {
                holder.description.setText(ssb, TextView.BufferType.SPANNABLE);
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFeatureIDDialog(featureIDs);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return featureIDs.size();
        }

        /**
         * Looks up only the views for the adapter's mode, so in LIST mode featureID and
         * featureDesc stay null, and in DIALOG mode description does.
         */
        class FeatureID_Holder extends RecyclerView.ViewHolder{

            private TextView description, featureID, featureDesc;

            FeatureID_Holder(View itemView) {
                super(itemView);
                if(listDisplayType.equals("DIALOG")) {
                    featureID = itemView.findViewById(R.id.featureid_title);
                    featureDesc = itemView.findViewById(R.id.featureid_desc);
                }
                else {
                    description = itemView.findViewById(R.id.featureid_description);
                }
            }
        }
    }

    /**
     * Resolves at run time the string resource named by the prefix plus the ID. Every feature ID
     * shown needs a matching string in the app package, because getIdentifier yields 0 for an
     * unknown name and getString then throws Resources.NotFoundException.
     */
    private String getFeatureIDValue(String featureID, String mIdenifier) {
        String identifier = mIdenifier+featureID;
        int resId = mContext.getResources().getIdentifier(identifier,"string",
                mContext.getPackageName());
        return mContext.getString(resId);
    }

    /**
     * This method will display the feature ID list dialog.
     *
     */
    public void showFeatureIDDialog(List<Integer> featureIDs) {

        // Built on the GUI context and not cancelable, so only the OK button or the close image
        // dismisses it, each logging its own tracking event.
        final Dialog featureIDDialog = new Dialog(gc.getContext());
        featureIDDialog.setCancelable(false);
        featureIDDialog.setContentView(R.layout.mixit_featureid_dialog);
        featureIDDialog.setTitle(getUpgradeTitleName());
        TextView demotext = featureIDDialog.findViewById(R.id.tv_popup_title);
        demotext.setText(getUpgradeTitleName());

        // The tracked page is chosen by comparing the resolved title to fixed English texts, so it
        // fires only when the title resources resolve to exactly those strings.
        if(demotext.getText().toString().equals("CONNECT upgrade unlocks:")){

            TrackerUtils.getTrackerInstance().trackPage("connectUpgradeUnlocksAlertShown");
        }

        else if(demotext.getText().toString().equals("DYNAMIC upgrade unlocks:")){
            TrackerUtils.getTrackerInstance().trackPage("dynamicUpgradeUnlockAlertShown");
        }

        Button dialogYesButton = featureIDDialog.findViewById(R.id.dialog_yes);
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                featureIDDialog.dismiss();
            }
        });

        ImageView dialogCancel = featureIDDialog.findViewById(R.id.img_popup_close);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerUtils.getTrackerInstance().trackEvent("closeClicked");
                featureIDDialog.dismiss();
            }
        });
        // The dialog reuses the adapter in DIALOG mode with the same ID list as the inline list.
        RecyclerView featureIDTextList = featureIDDialog.findViewById(R.id.feature_data_list);
        Recycler_View_Adapter mRecyclerAdapter = new Recycler_View_Adapter(featureIDs, "DIALOG");
        featureIDTextList.setAdapter(mRecyclerAdapter);
        featureIDTextList.setLayoutManager(new LinearLayoutManager(mContext));
        featureIDDialog.show();
    }

    @Override
    public String getTopTitle(Context context) {
        // Exact, case-sensitive matches on two fixed names pick the title and record a page view;
        // any other name falls back to the base title.
        if (name.equals("DYNAMIC upgrade")) {
            TrackerUtils.getTrackerInstance().trackPage("dynamicUpgradeShown");

            return context.getString(R.string.mixit_dynamic_upgrade);
        } else if (name.equals("Connect upgrade")) {
            TrackerUtils.getTrackerInstance().trackPage("connectUpgradShown");
            return context.getString(R.string.mixit_connect_upgrade);
        }  else
            return super.getTopTitle(context);
    }

    private String getUpgradeTitleName(){
        // Compared ignoring case against the dynamic-upgrade string resource; every other name
        // gets the general dialog title.
        if(name.equalsIgnoreCase(gc.getContext().getString(R.string.mixit_dynamic_upgrade)))
            return mContext.getString(R.string.mixit_featureid_dialog_title_dynamic);
        else
            return  mContext.getString(R.string.mixit_featureid_dialog_title);
    }

    private void showSnakBar(){
        Drawable snackIcon = gc.getContext().getDrawable(R.drawable.mode_tick_mark);
        gc.showSnackbar(snackIcon, getUpgradeSnackBarTitle(), 3000 );
    }

    private void writeOfflineData(VoucherDetailsResponse voucherDetailsResponse) {

        // Constructing FunctionalPackageWritingTelegrams with the voucher's offline data and this
        // callback is the whole call here; results arrive through onSuccess or onFailure.
        new FunctionalPackageWritingTelegrams(gc, 95, 0, 363, 1,
                voucherDetailsResponse.getOfflineData(), null, new GetPumpInformationCallBack() {

            @Override
            public void onSuccess(Response<JsonObject> response) {
                android.util.Log.e(">>FP<<", "writeOfflineData >>>>>>>>>>>>");
                try {
                    // On success, an activation record is assembled as JSON: the voucher code, the
                    // license target, device info, the same offline data as block with version 1,
                    // empty address fields and a fixed location text.
                    JSONObject activationObject = new JSONObject();
                    activationObject.put("voucher_code", voucherDetailsResponse.getCardNo());
                    Gson mGson = new Gson();
                    String mLicenseTarget = mGson.toJson(getLicenseTarget());
                    activationObject.put("license_target", new JSONObject(mLicenseTarget));
                    ManagementDeviceInfo mManagementDeviceInfo = ManagementDeviceInfo.getInstance();
                    mManagementDeviceInfo.setType("android_device");
                    mManagementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
                    String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    mManagementDeviceInfo.setDeviceId(android_id);
                    mManagementDeviceInfo.setAppVersion("2.13.1(4089)");
                    DeviceModel feedbackView = new DeviceModel();
                    mManagementDeviceInfo.setDevice(feedbackView.getDeviceName());
                    // An empty or null display country is stored as a dash.
                    String deviceCountry = mContext.getResources().getConfiguration().locale.getDisplayCountry();
                    if (deviceCountry != null && !deviceCountry.equals(""))
                        mManagementDeviceInfo.setCountry(deviceCountry);
                    else
                        mManagementDeviceInfo.setCountry("-");

                    String strManagementDeviceInfo = mGson.toJson(mManagementDeviceInfo);
                    activationObject.put("management_device_info", new JSONObject(strManagementDeviceInfo));

                    JSONObject mAddressObject = new JSONObject();
                    mAddressObject.put("street", "");
                    mAddressObject.put("city", "");
                    mAddressObject.put("zip", "");
                    mAddressObject.put("country", "");

                    activationObject.put("block", voucherDetailsResponse.getOfflineData());
                    activationObject.put("block_version", "1");
                    activationObject.put("address", mAddressObject);
                    activationObject.put("location", "non precise GPS data");

                    // The record is stored as one JSON string keyed by card number through the
                    // view model. After that, UpdateDataInDb refreshes the package data from the
                    // voucher and the data sync job is stopped.
                    String mRegistrationDetails = activationObject.toString();
                    LicenseRegistrationTable tableObj = new LicenseRegistrationTable();
                    tableObj.setCardNo(voucherDetailsResponse.getCardNo());
                    tableObj.setRegistrationDetails(mRegistrationDetails);
                    licenseViewModel.insert(tableObj);

                    new UpdateDataInDb(gc, mContext, voucherDetailsResponse.getCardNo(), null, Utils.getInstance().getPackageDataList(voucherDetailsResponse)).execute();

                    new DataJobUtils().stopJob(mContext);

                } catch (JSONException e) {
                    // Every JSON call comes before the insert, so on this path nothing is stored
                    // and no dialog is shown; the error is only logged.
                    Logger.INSTANCE.logFMUFailMessage("Error:"+ e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Response<JsonObject> response) {
                // A failed write shows the general error message under an error title built with
                // code 400.
                showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, 400), mContext.getString(R.string.mixit_api_error_generalError));
            }
        });
    }

    /**
     * Builds the snackbar message shown after a package is unlocked.
     */
    private String getUpgradeSnackBarTitle() {
        String message = "";
        // Any name other than the dynamic-upgrade resource yields the connect-upgrade text,
        // followed by a space and the unlocked word.
        if(name.equalsIgnoreCase(gc.getContext().getString(R.string.mixit_dynamic_upgrade)))
            message = mContext.getString(R.string.mixit_dynamic_upgrade)+ " "+ mContext.getString(R.string.ov_Unlocked);
        else
            message = mContext.getString(R.string.mixit_connect_upgrade)+ " "+ mContext.getString(R.string.ov_Unlocked);
        return message;
    }

    /**
     * isUnlock is applied after isUpgrade and wins when both are set: the dynamic-upgrade package
     * gets a disabled button, and others get the reconfigure label. With neither flag the layout's
     * label stays, and the click handler treats it as unlock.
     */
    private void updateButtonView() {
        if (isUpgrade) {
            unlockPkg.setText(mContext.getResources().getString(R.string.button_continue_setup));
        }

        if (isUnlock) {
            if(name.equalsIgnoreCase(gc.getContext().getString(R.string.mixit_dynamic_upgrade)))
                Utils.getInstance().disableButtonView(unlockPkg, mContext);
            else
                unlockPkg.setText(mContext.getResources().getString(R.string.general_reconfigure));
        }
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    /**
     * packageId is chosen from the name before the count task starts, since the task captures it.
     * unlockPkg must already exist, because updateButtonView writes to it. The count is added to
     * asynchronously, so a click just after focus may still see the earlier value.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        if(name.equalsIgnoreCase(gc.getContext().getString(R.string.mixit_dynamic_upgrade))) {
            packageId = "99558420";
        } else {
            packageId = "99558443";
        }
        updateButtonView();
        new GetLicenceDataCount(packageId).execute();
    }

    /**
     * Keeps the application-wide copy of license rows equal to each list the view model emits.
     */
    private class LicenceDataUpdate implements Observer<List<LicenseTable>> {
        @Override
        public void onChanged(List<LicenseTable> licenseData) {
            R10KApplication.setCopyLicenseTables(licenseData);
        }
    }
}
