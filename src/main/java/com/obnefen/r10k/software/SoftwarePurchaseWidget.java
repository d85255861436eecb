/*
 * Lists the licenses stored in a local database, grouped into unused and used sections, and lets
 * the user redeem a new code, delete used licenses, or unlock one of them. Each time the widget
 * gains focus, an AsyncTask loads the rows off the main thread, optionally filtered by packageId,
 * and passes them to setLicenseAdapterList. That method parses each row's JSON package details
 * into adapter models, then sorts and groups them. Unlocking through showDialog branches on the
 * voucher's online and login requirements into requireLogin, offlineRequireLogin or
 * writeOfflineData, and the online path continues in getPumpInformation. showAsRootWidget must run
 * first, because it binds the views and creates the view model, context and adapter that every
 * later step uses.
 */
package com.obnefen.r10k.software;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsCreateAccountWebappView;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.login.LoginWidget;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.LicenseAdapterModel;
import com.obnefen.r10k.gui.LicenseExpandableAdapter;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.obnefen.r10k.gui.mixit.db.LicenseRegistrationTable;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.license.ActivationCodeWidget;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageWritingTelegrams;
import com.obnefen.r10k.gui.mixit.license.UnlockPackage;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.model.offlinelicenseresponse.OfflineLicenseResponse;
import com.obnefen.r10k.gui.mixit.model.onlinelicenserequest.ManagementDeviceInfo;
import com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse.OnlineLicenseResponse;
import com.obnefen.r10k.gui.mixit.util.GetPumpInformationCallBack;
import com.obnefen.r10k.gui.mixit.util.LoginStatusCallBack;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.UpdateDataInDb;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The deprecation suppression covers the AsyncTask and ViewModelProviders APIs used throughout the
 * widget.
 */
@SuppressWarnings("deprecation")
public class SoftwarePurchaseWidget extends GuiWidget {
    private static final String TAG = SoftwarePurchaseWidget.class.getName();
    LinearLayout licenseTitle;
    private TextView successToastMessage;
    private ExpandableListView expandableListView;
    private R10kButton btnEditList;
    private RelativeLayout noLicenseLayout;
    private TextView tvDelete;
    private TextView tvCancel;
    private RelativeLayout btnLayoutList;
    private String mName;
    LinearLayout successToast;
    /**
     * This list is handed to the adapter when the adapter is created. Deletion later reads the
     * adapter's own checked items rather than this field.
     */
    List<LicenseAdapterModel> checkedItems = new ArrayList<>();
    LicenseExpandableAdapter licenseExpandableAdapter;
    /**
     * Obtained in showAsRootWidget from the activity-scoped provider, so widgets hosted by the
     * same FragmentActivity receive the same instance.
     */
    LicenseViewModel licenseViewModel;
    /**
     * Assigned by getPumpInformation. The success and failure callbacks there read this field when
     * they run, so a later call that reassigns it changes what a pending callback sees.
     */
    VoucherDetailsResponse voucherDetailsResponse;
    ProgressBar progressBar;
    private Context mContext;
    /**
     * Passed unchanged to every child widget and to UpdateDataInDb, so they can report unlock
     * progress through it.
     */
    PackageUnlockStatus packageUnlockStatus;
    private R10kButton redeem;
    /**
     * Chooses the label of the redeem button in showAsRootWidget and is forwarded to the child
     * widgets that redeem starts.
     */
    boolean isUseLicense;
    /**
     * When true, every license is listed whatever the top title is. When false, only licenses
     * whose package id matches the widget title are kept. Only the second constructor sets it, so
     * the other constructors leave it false.
     */
    private boolean isFromNavigationMenu;
    /**
     * When non-null, the background load keeps only rows whose parsed package id equals this
     * value. Only the third constructor sets it.
     */
    private String packageId;
    /**
     * Starts at this widget's id and is post-incremented each time a child widget is entered, so
     * children get ids id, id+1, id+2 and so on.
     */
    private int mId;
    public LicenseViewModel getLicenseViewModel() {
        return licenseViewModel;
    }

    public void setLicenseViewModel(LicenseViewModel licenseViewModel) {
        this.licenseViewModel = licenseViewModel;
    }

    /**
     * Basic constructor. isFromNavigationMenu stays false and packageId stays null, so the list is
     * filtered by title and every stored row is loaded.
     */
    public SoftwarePurchaseWidget(GuiContext gc, String name, int id, boolean isUseLicense, PackageUnlockStatus packageUnlockStatus) {
        super(gc, name, id);
        mId = id;
        this.isUseLicense = isUseLicense;
        this.packageUnlockStatus = packageUnlockStatus;
        mName = name;
    }

    /**
     * Same as the basic constructor, but also sets isFromNavigationMenu, which turns off the
     * title-based filter in getLicenseDataFromDb.
     */
    public SoftwarePurchaseWidget(GuiContext gc, String name, int id, boolean isUseLicense, PackageUnlockStatus packageUnlockStatus, boolean isFromNavigationMenu) {
        super(gc, name, id);
        mId = id;
        this.isUseLicense = isUseLicense;
        this.packageUnlockStatus = packageUnlockStatus;
        mName = name;
        this.isFromNavigationMenu = isFromNavigationMenu;
    }

    /**
     * Delegates to the basic constructor and then restricts the background load to the given
     * package id.
     */
    public SoftwarePurchaseWidget(GuiContext gc, String name, int id, boolean isUseLicense, PackageUnlockStatus packageUnlockStatus, String packageId) {
        this(gc, name, id, isUseLicense, packageUnlockStatus);
        this.packageId = packageId;
    }

    @Override
    public App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    /**
     * Maps the two exact widget names to localized titles. getLicenseDataFromDb and
     * deleteUsedLicense compare the result against the same strings to decide which package ids to
     * show. Any other name falls back to the superclass title, and then no license passes the
     * title filter.
     */
    @Override
    public String getTopTitle(Context context) {
        if (name.equals("DYNAMIC upgrade")) {
            return context.getString(R.string.mixit_dynamic_upgrade);
        } else if (name.equals("Connect upgrade")) {
            return context.getString(R.string.mixit_connect_upgrade);
        } else {
            return super.getTopTitle(context);
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        // mContext is captured here and used by onGainingFocus and every dialog. Calls made before
        // this one would see it null.
        mContext = rootView.getContext();
        // The root view's context is cast to Activity and, further down, to FragmentActivity. Any
        // other host context would throw ClassCastException.
        Activity activity = ((Activity) rootView.getContext());
        ViewGroup thisRootView = (ViewGroup) inflateView(R.layout.software_purches_widget, rootView);
        noLicenseLayout = thisRootView.findViewById(R.id.no_license);
        licenseTitle = thisRootView.findViewById(R.id.license_title);
        successToast = thisRootView.findViewById(R.id.success_root);
        successToastMessage = thisRootView.findViewById(R.id.success_text);
        tvDelete = thisRootView.findViewById(R.id.tv_delete);
        tvCancel = thisRootView.findViewById(R.id.tv_cancel);
        btnEditList = thisRootView.findViewById(R.id.btn_edit_list);
        btnLayoutList = thisRootView.findViewById(R.id.btn_layout);
        redeem = thisRootView.findViewById(R.id.redeem_code);
        // Only the button label depends on isUseLicense here. The title layout is hidden again
        // just after this branch whichever way it goes.
        if (isUseLicense) {
            licenseTitle.setVisibility(View.VISIBLE);
            redeem.setText(mContext.getString(R.string.unlock_code_btn));
        } else {
            licenseTitle.setVisibility(View.GONE);
            redeem.setText(mContext.getString(R.string.wn_reedem_new_code_title));
        }
        licenseTitle.setVisibility(View.GONE);
        progressBar = thisRootView.findViewById(R.id.progress_bar);
        licenseViewModel = ViewModelProviders.of(((FragmentActivity) activity)).get(LicenseViewModel.class);
        setLicenseViewModel(licenseViewModel);
        // Cancel leaves edit mode. It restores the redeem and edit buttons, hides the
        // delete/cancel bar, and gives the adapter a fresh empty checked list so all selections
        // are cleared. The adapter call is guarded because the adapter is created at the end of
        // this method.
        tvCancel.setOnClickListener(v -> {
            redeem.setVisibility(View.VISIBLE);
            btnEditList.setVisibility(View.VISIBLE);
            btnLayoutList.setVisibility(View.GONE);
            try {
                licenseExpandableAdapter.setCheckedItems(new ArrayList<>());
                licenseExpandableAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        tvDelete.setOnClickListener(v -> deleteUsedLicense());
        // Edit mode hides redeem and the edit button and shows the delete/cancel bar.
        // getLicenseDataFromDb checks that bar's visibility to keep the edit button hidden while
        // editing.
        btnEditList.setOnClickListener(v -> {
            redeem.setVisibility(View.GONE);
            btnEditList.setVisibility(View.GONE);
            btnLayoutList.setVisibility(View.VISIBLE);
        });
        // Redeem finishes this widget before entering a child. With no network it opens
        // UnlockPackage; otherwise it opens ActivationCodeWidget. A successful write in that
        // widget opens FunctionalPackageDetails, passing this widget's original id rather than
        // mId.
        redeem.setOnClickListener(v -> {
            if (isUseLicense) {
                gc.finishWidget();
                if (!Utils.isNetworkConnected(mContext)) {
                    gc.enterGuiWidget(new UnlockPackage(gc, name, mId++, licenseViewModel, isUseLicense, packageUnlockStatus, null));
                } else {
                    gc.enterGuiWidget(new ActivationCodeWidget(gc, "mixit_upgrade_mixit", mId++, licenseViewModel, packageUnlockStatus, isUseLicense, new FunctionalPackageDetails.WriteRequestCallback() {
                        @Override
                        public void onSuccessWrite(PackageListData packageData) {
                            if (packageData != null) {
                                gc.enterGuiWidget(new FunctionalPackageDetails(gc, packageData, Utils.getInstance().getPackageName(packageData.getPacketID()), id, packageUnlockStatus, licenseViewModel, false, true, true));
                            }
                        }

                        @Override
                        public void onFailure(PackageListData packageDataList, VoucherDetailsResponse voucherDetailsResponse) {
                            Log.e(TAG, "No need to handle failure now");
                        }
                    }, false, mName));
                }
            } else {
                if (!Utils.isNetworkConnected(mContext)) {
                    gc.enterGuiWidget(new UnlockPackage(gc, name, mId++, licenseViewModel, isUseLicense, packageUnlockStatus, null));
                } else {
                    gc.enterGuiWidget(new ActivationCodeWidget(gc, "mixit_upgrade_mixit", mId++, licenseViewModel, packageUnlockStatus, isUseLicense, new FunctionalPackageDetails.WriteRequestCallback() {
                        @Override
                        public void onSuccessWrite(PackageListData packageData) {
                            if (packageData != null) {
                                gc.enterGuiWidget(new FunctionalPackageDetails(gc, packageData, Utils.getInstance().getPackageName(packageData.getPacketID()), id, packageUnlockStatus, licenseViewModel, false, true, true));
                            }
                        }

                        @Override
                        public void onFailure(PackageListData packageDataList, VoucherDetailsResponse voucherDetailsResponse) {
                            Log.e(TAG, "No need to handle failure now");
                        }
                    }, false, mName));
                }
            }
        });
        // The adapter starts with an empty title list and an empty map. Real data arrives only
        // after onGainingFocus triggers the database load.
        ArrayList<String> expandableListTitle = new ArrayList<>();
        HashMap<String, List<LicenseAdapterModel>> expandableListDetail = new HashMap<>();
        expandableListView = thisRootView.findViewById(R.id.expandableListView);
        licenseExpandableAdapter = new LicenseExpandableAdapter(thisRootView.getContext(), this, expandableListTitle, expandableListDetail, isFromNavigationMenu);
        licenseExpandableAdapter.setCheckedItemList(checkedItems);
        expandableListView.setAdapter(licenseExpandableAdapter);
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // The list is reloaded on every focus gain, so returning from the redeem, unlock or delete
        // flows shows the current database contents.
        new GetLicenseDataFromDb(mContext).execute();

    }

    /**
     * Builds the grouping and expands each group by index before handing the map to the adapter.
     * The map holds at most two groups, so indexes 0 and 1 are expanded at most. Each call to
     * getLicenseDataFromDb also resets the edit button's visibility as a side effect.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setLicenseAdapterList(List<LicenseTable> licenseTableList) {
        HashMap<String, List<LicenseAdapterModel>> resultData = getLicenseDataFromDb(licenseTableList);
        HashMap<String, List<LicenseAdapterModel>> expandableListDetail = getLicenseDataFromDb(licenseTableList);
        if (!resultData.isEmpty()) {
            for (int i = 0; i < getLicenseDataFromDb(licenseTableList).size(); i++) {
                expandableListView.expandGroup(i);
            }
        }
        licenseExpandableAdapter.setPackageDetails(expandableListDetail);
    }

    /**
     * Sorts rows by their parsed unlock count. A count above zero, say 2, goes into the "Unused
     * licenses" group as a not-used model; a count of zero or less goes into "Used licenses". The
     * list named usedOfferListFunction therefore holds the unused entries. Outside the
     * navigation-menu mode, a row is kept only if the title is the dynamic-upgrade title and its
     * package id is 99558420, or the title is the connect-upgrade title and its id is 99558443.
     * Empty groups are left out of the map, and a HashMap does not keep insertion order.
     */
    private HashMap<String, List<LicenseAdapterModel>> getLicenseDataFromDb(List<LicenseTable> licenseTableList) {
        HashMap<String, List<LicenseAdapterModel>> expandableListDetail = new HashMap<>();
        List<LicenseAdapterModel> usedOfferListDate = new ArrayList<>();
        List<LicenseAdapterModel> usedOfferListFunction = new ArrayList<>();
        for (int i = 0; i < licenseTableList.size(); i++) {
            Gson gson = new Gson();
            VoucherDetailsResponse voucherDetailsResponse = gson.fromJson(licenseTableList.get(i).getPackageDetails(), VoucherDetailsResponse.class);
            if (voucherDetailsResponse.getNumberOfUnlock() > 0) {
                LicenseAdapterModel licenseAdapterModel = getLicenseAdapterModel(licenseTableList.get(i), false);
                // In navigation-menu mode every row with unlocks left is kept, with no package-id
                // check.
                if (isFromNavigationMenu) {
                    usedOfferListFunction.add(licenseAdapterModel);
                } else {
                    //DYNAMIC upgrade
                    if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_dynamic_upgrade)) && (licenseAdapterModel.getPackageId().equalsIgnoreCase("99558420"))) {
                        usedOfferListFunction.add(licenseAdapterModel);
                        //Connect upgrade
                    } else if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_connect_upgrade)) && (licenseAdapterModel.getPackageId().equalsIgnoreCase("99558443"))) {
                        usedOfferListFunction.add(licenseAdapterModel);
                    }
                }
            } else {
                LicenseAdapterModel licenseAdapterModel = getLicenseAdapterModel(licenseTableList.get(i), true);
                if (isFromNavigationMenu) {
                    usedOfferListDate.add(licenseAdapterModel);
                } else {
                    //DYNAMIC upgrade
                    if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_dynamic_upgrade)) && (licenseAdapterModel.getPackageId().equalsIgnoreCase("99558420"))) {
                        usedOfferListDate.add(licenseAdapterModel);
                        //Connect upgrade
                    } else if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_connect_upgrade)) && (licenseAdapterModel.getPackageId().equalsIgnoreCase("99558443"))) {
                        usedOfferListDate.add(licenseAdapterModel);
                    }
                }
            }
        }

        // Unused entries are ordered by remaining unlock count, and used entries by validFrom
        // date. Both are sorted in place before being put into the map.
        if (usedOfferListFunction.size() > 0) {
            setSortedList(usedOfferListFunction, false);
        }

        if (usedOfferListDate.size() > 0) {
            setSortedList(usedOfferListDate, true);
        }
        List<LicenseAdapterModel> finalList = new ArrayList<>();
        finalList.addAll(usedOfferListFunction);
        finalList.addAll(usedOfferListDate);
        if (usedOfferListFunction.size() > 0) {
            expandableListDetail.put("Unused licenses", usedOfferListFunction);
        }
        if (usedOfferListDate.size() > 0) {
            expandableListDetail.put("Used licenses", usedOfferListDate);
        }
        // The edit button is offered only when there is at least one used license, since only used
        // ones can be deleted. It stays hidden while the delete/cancel bar is showing.
        if (usedOfferListDate.size() > 0) {
            if (btnLayoutList.getVisibility() == View.VISIBLE) {
                btnEditList.setVisibility(View.GONE);
            } else {
                btnEditList.setVisibility(View.VISIBLE);
            }
        } else {
            btnEditList.setVisibility(View.GONE);
        }
        return expandableListDetail;
    }

    /**
     * Parses the row's JSON package details again and copies the name, counts, card number,
     * validFrom and package id into a model. The model also keeps the original row, and
     * isUsedOffer marks which group it belongs to.
     */
    @NonNull
    private LicenseAdapterModel getLicenseAdapterModel(LicenseTable licenseTable, boolean isUsedOffer) {
        Gson gson = new Gson();
        VoucherDetailsResponse voucherDetailsResponse = gson.fromJson(licenseTable.getPackageDetails(), VoucherDetailsResponse.class);
        return new LicenseAdapterModel(getUpgradeName(voucherDetailsResponse), voucherDetailsResponse.getNumberOfUnlock(), voucherDetailsResponse.getUsageLimit(), voucherDetailsResponse.getCardNo(), licenseTable, isUsedOffer, voucherDetailsResponse.getValidFrom(), voucherDetailsResponse.getPackageId());
    }

    /**
     * With isDate false, sorts by unlock count in descending order. With isDate true, sorts by
     * validFrom, newest first. The first attempt expects seven fraction digits, as in
     * ".1234567+01:00". If any value fails to parse during that sort, the whole sort is retried
     * with a three-digit pattern, as in ".123Z". If that also fails, the exception is only logged.
     */
    @SuppressLint("NewApi")
    private void setSortedList(List<LicenseAdapterModel> offerListDate, boolean isDate) {
        if (isDate) {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSXXX");
                offerListDate.sort((o1, o2) -> {
                    // The operands are swapped (o2 against o1), which gives descending order.
                    // Parsing into LocalDateTime drops the offset, so two values are compared by
                    // their wall-clock fields even when their offsets differ.
                    LocalDateTime dateCurrent = LocalDateTime.parse(o2.getValidFrom(), formatter);
                    LocalDateTime dateFrom = LocalDateTime.parse(o1.getValidFrom(), formatter);
                    return dateCurrent.compareTo(dateFrom);
                });
            } catch (Exception exception) {
                try {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                    offerListDate.sort((o1, o2) -> {
                        LocalDateTime dateCurrent = LocalDateTime.parse(o2.getValidFrom(), formatter);
                        LocalDateTime dateFrom = LocalDateTime.parse(o1.getValidFrom(), formatter);
                        return dateCurrent.compareTo(dateFrom);
                    });
                } catch (Exception e) {
                    Log.e(TAG, "DateFormatParse Exception");
                }

            }
        } else {
            offerListDate.sort((o1, o2) -> {
                // Compares o2 before o1 for descending order. For example, counts 1, 3, 2 become
                // 3, 2, 1.
                return Integer.compare(o2.getNumberOfUnock(), o1.getNumberOfUnock());
            });
        }
    }

    /**
     * Package id 99558443 maps to the connect name. Id 99558420 and every other id return the
     * dynamic name, which is also the starting value.
     */
    private String getUpgradeName(VoucherDetailsResponse voucherDetailsResponse) {
        String packageName = R10KApplication.getInstance().getString(R.string.mixit_dynamic);
        if (voucherDetailsResponse.getPackageId().equals("99558420")) {
            packageName = R10KApplication.getInstance().getString(R.string.mixit_dynamic);
        } else if (voucherDetailsResponse.getPackageId().equals("99558443")) {
            packageName = R10KApplication.getInstance().getString(R.string.connect_connect);
        }
        return packageName;
    }

    /**
     * Runs on the UI thread because it can be reached from the AsyncTask result. The stored name
     * defaults to "-", so the banner is skipped only when an empty name has been saved. A
     * main-looper handler hides the banner 3000 ms later, and that runs even if the banner was
     * never shown.
     */
    private void showSuccessToast() {
        gc.runOnUiThread(() -> {
            try {
                String name = gc.getSharedPreferences().getString("name", "-");
                if (!TextUtils.isEmpty(name)) {
                    successToast.setVisibility(View.VISIBLE);
                    successToastMessage.setText(mContext.getString(R.string.mixit_license_redeemed, name));
                }

                new Handler(Looper.getMainLooper()).postDelayed(() -> successToast.setVisibility(View.GONE), 3000);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        });
    }

    /**
     * Confirmation dialog for deleting the checked used licenses. On confirm, each checked model
     * is removed from the table by its card number through the view model, and the remaining rows
     * are then read back to rebuild the screen.
     */
    private void deleteUsedLicense() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mixit_initialsetup_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView imgPopUpClose = dialog.findViewById(R.id.img_popup_close);
        TextView txtSetupLater = dialog.findViewById(R.id.txt_setup_later);
        TextView tvPopupTitle = dialog.findViewById(R.id.tv_popup_title);
        TextView tvPopupDesc = dialog.findViewById(R.id.dialogMsg);
        txtSetupLater.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtSetupLater.setVisibility(View.GONE);
        tvPopupTitle.setText(mContext.getResources().getString(R.string.title_delete_license));
        tvPopupDesc.setText(mContext.getResources().getString(R.string.used_license_delete_desc));
        final Button btnOk = dialog.findViewById(R.id.dialog_yes);
        btnOk.setText(mContext.getResources().getString(R.string.actionbar_delete));
        imgPopUpClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnOk.setOnClickListener(view -> {
            dialog.dismiss();
            // The adapter's checked list is read on every loop pass, and each entry is cast to
            // LicenseAdapterModel to get its card number.
            for (int i = 0; i < licenseExpandableAdapter.getCheckedItems().size(); i++) {
                licenseViewModel.deleteRowFromTable(((LicenseAdapterModel) licenseExpandableAdapter.getCheckedItems().get(i)).getCardNo());
            }
            try {
                // getDbDataData declares ExecutionException and InterruptedException. Both are
                // only printed below, which leaves the screen unchanged.
                List<LicenseTable> list = licenseViewModel.getDbDataData();
                if (list.size() > 0) {
                    // In navigation-menu mode the full regrouped list is shown again. Otherwise
                    // the list stays only if the title-filtered grouping still has a group; if
                    // nothing for this title remains, the widget finishes.
                    if (isFromNavigationMenu) {
                        expandableListView.setVisibility(View.VISIBLE);
                        licenseExpandableAdapter.setPackageDetails(getLicenseDataFromDb(list));
                    } else {
                        HashMap<String, List<LicenseAdapterModel>> expandableListDetail = getLicenseDataFromDb(list);
                        //DYNAMIC upgrade
                        if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_dynamic_upgrade)) && (expandableListDetail.size() > 0)) {
                            expandableListView.setVisibility(View.VISIBLE);
                            licenseExpandableAdapter.setPackageDetails(getLicenseDataFromDb(list));

                            //Connect upgrade
                        } else if (getTopTitle(mContext).equalsIgnoreCase(mContext.getString(R.string.mixit_connect_upgrade)) && (expandableListDetail.size() > 0)) {
                            expandableListView.setVisibility(View.VISIBLE);
                            licenseExpandableAdapter.setPackageDetails(getLicenseDataFromDb(list));
                        } else {
                            gc.widgetFinished();
                        }
                    }
                } else {
                    // With no rows left, navigation-menu mode switches to the empty-state layout
                    // and brings back the redeem button. Any other mode finishes the widget.
                    if (isFromNavigationMenu) {
                        expandableListView.setVisibility(View.GONE);
                        noLicenseLayout.setVisibility(View.VISIBLE);
                        btnLayoutList.setVisibility(View.GONE);
                        redeem.setVisibility(View.VISIBLE);
                    } else {
                        gc.widgetFinished();
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        dialog.show();
    }

    /**
     * Non-static inner task. It reads the outer packageId while running in the background and
     * updates the outer views in onPostExecute on the main thread.
     */
    public class GetLicenseDataFromDb extends AsyncTask<String, Void, List<LicenseTable>> {
        private List<LicenseTable> licenseList = new ArrayList<>();
        private Context context;

        public GetLicenseDataFromDb(Context cntx) {
            context = cntx;
        }

        @Override
        protected List<LicenseTable> doInBackground(String... voids) {
            // A null context skips the query, so the task returns the empty list it started with.
            if (context != null) {
                List<LicenseTable> licenseTableList = LicenseDatabase.getDatabase(context).licenseDaoDao().getLicenseList();
                if (packageId == null) {
                    licenseList = licenseTableList;
                } else {
                    // Each row's JSON is parsed just to compare its package id with the exact,
                    // case-sensitive packageId. Matching rows are appended in database order.
                    for (int i = 0; i < licenseTableList.size(); i++) {
                        Gson gson = new Gson();
                        VoucherDetailsResponse voucherDetailsResponse = gson.fromJson(licenseTableList.get(i).getPackageDetails(), VoucherDetailsResponse.class);
                        if (voucherDetailsResponse.getPackageId().equals(packageId)) {
                            licenseList.add(licenseTableList.get(i));

                        }
                    }
                }
            }
            return licenseList;
        }

        @Override
        protected void onPostExecute(List<LicenseTable> data) {
            super.onPostExecute(data);

            // An empty result shows the no-license layout and does not call the adapter, so the
            // adapter keeps whatever entries it already had.
            if (!data.isEmpty()) {
                Log.e(TAG, "::::::::::showSuccessToast:::::::" + data.size() + ":::" + R10KApplication.getCopyLicenseTables().size() + "::" + R10KApplication.isReedemAdded);
                // The success banner appears only when a redeem has been flagged and the row count
                // has grown past the application-level snapshot. For example, a snapshot of 2, 3
                // loaded rows and the flag set show the banner, clear the flag and make the
                // snapshot the 3 rows. If the count has not grown, both the flag and the snapshot
                // stay as they were.
                if (data.size() > R10KApplication.getCopyLicenseTables().size() && R10KApplication.isReedemAdded) {
                    R10KApplication.isReedemAdded = false;
                    showSuccessToast();
                    R10KApplication.setCopyLicenseTables(data);
                }
                noLicenseLayout.setVisibility(View.GONE);
                setLicenseAdapterList(data);
            } else {
                noLicenseLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Asks whether to unlock one stored license. Bold tags are stripped from the title because the
     * text is set as plain text. On unlock, the voucher JSON is parsed. An online-only voucher
     * goes to requireLogin, first through UnlockPackage when there is no network. Otherwise a
     * voucher that needs login while the stored flag says logged out goes to offlineRequireLogin
     * the same way, and any other voucher is written directly by writeOfflineData.
     */
    public void showDialog(final Context context, String title, String message, final LicenseTable licenseTable) {
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.manual_valve_dialog);
        ImageView imageButton = dialog.findViewById(R.id.close_cross_button_dialog);
        imageButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        TextView dialogTitle = dialog.findViewById(R.id.manual_dialog_title);
        TextView dialogDesc = dialog.findViewById(R.id.manual_dialog_desc);
        dialogTitle.setText(title.replace("<b>", "").replace("</b>", ""));
        dialogDesc.setText(message);
        final Button btnCancel = dialog.findViewById(R.id.manual_control_1);
        btnCancel.setText(context.getString(R.string.general_cancel));
        Button btnUnlock = dialog.findViewById(R.id.manual_control_2);
        btnUnlock.setText(context.getString(R.string.unlock_key));
        btnUnlock.setBackgroundColor(ContextCompat.getColor(context, R.color.mixit_green));
        btnUnlock.setTextColor(ContextCompat.getColor(context, R.color.white));

        btnUnlock.setOnClickListener(view -> {
            String packageDetails = licenseTable.getPackageDetails();
            Gson gson = new Gson();
            VoucherDetailsResponse voucherDetailsResponse = gson.fromJson(packageDetails, VoucherDetailsResponse.class);
            dialog.dismiss();
            // Without a network, UnlockPackage is entered with an OfflineVoucherCallBack, and the
            // login step runs only when that callback's onSuccess fires.
            if (voucherDetailsResponse.hasRequiresOnline()) {
                if (!Utils.isNetworkConnected(context)) {
                    gc.enterGuiWidget(new UnlockPackage(gc, "mixit_upgrade_mixit", mId++, licenseViewModel, true, null, new OfflineVoucherCallBack() {
                        @Override
                        public void onSuccess() {
                            requireLogin(voucherDetailsResponse, licenseTable);
                        }
                    }));
                } else {
                    requireLogin(voucherDetailsResponse, licenseTable);

                }
            } else {
                // The login flag defaults to false, so a device that never stored it counts as
                // logged out.
                boolean loggedIn = gc.getSharedPreferences().getBoolean("is_logged_in", false);
                if (voucherDetailsResponse.hasRequiresLogin() && !loggedIn) {
                    if (!Utils.isNetworkConnected(context)) {
                        gc.enterGuiWidget(new UnlockPackage(gc, "mixit_upgrade_mixit", mId++, licenseViewModel, true, null, new OfflineVoucherCallBack() {
                            @Override
                            public void onSuccess() {
                                offlineRequireLogin(voucherDetailsResponse, licenseTable);
                            }
                        }));
                    } else {
                        offlineRequireLogin(voucherDetailsResponse, licenseTable);
                    }
                } else {
                    writeOfflineData(voucherDetailsResponse);
                }

            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes status false together with the voucher, so a successful login continues with
     * writeOfflineData rather than the online lookup.
     */
    private void offlineRequireLogin(VoucherDetailsResponse voucherDetailsResponse, LicenseTable licenseTable) {
        loginFunctionalPackage(licenseTable, this, false, voucherDetailsResponse);
    }

    /**
     * The stored token defaults to "0" and is trimmed. Anything shorter than 6 characters, such as
     * that default, is treated as no token. A voucher that needs login and has no token opens the
     * login prompt, whose success runs getPumpInformation. In every other case getPumpInformation
     * runs immediately.
     */
    private void requireLogin(VoucherDetailsResponse voucherDetailsResponse, LicenseTable licenseTable) {
        String token = gc.getSharedPreferences().getString("token", "0").trim();
        if (token.length() < 6) token = "";
        if (voucherDetailsResponse.hasRequiresLogin() && token.length() < 6) {
            progressBar.setVisibility(View.GONE);
            loginFunctionalPackage(licenseTable, this, true, null);
        } else {
            getPumpInformation(progressBar, licenseTable);
        }
    }

    private void writeOfflineData(VoucherDetailsResponse voucherDetailsResponse) {

        // If the voucher needs a newer firmware, the firmware update starts instead and nothing is
        // written.
        if (Utils.getInstance().checkFirmwareUpdate(voucherDetailsResponse, gc)) {
            Utils.getInstance().firmwareUpdate(gc, name, id);
        } else {
            // Sends the voucher's offline data through FunctionalPackageWritingTelegrams. Only a
            // successful write builds and stores the registration record; a failure shows a
            // general error dialog titled with code 400.
            new FunctionalPackageWritingTelegrams(gc, 95, 0, 363, 1, voucherDetailsResponse.getOfflineData(), null, new GetPumpInformationCallBack() {
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    Log.e(">>FP<<", "writeOfflineData >>>>>>>>>>>>");
                    try {
                        // The record holds the voucher code, license target, device info, the
                        // offline block with block_version "1", empty address fields and a fixed
                        // location text. It is serialized into a LicenseRegistrationTable row
                        // keyed by the card number.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("voucher_code", voucherDetailsResponse.getCardNo());
                        Gson gson = new Gson();
                        String strLicenseTarget = gson.toJson(getLicenseTarget());
                        jsonObject.put("license_target", new JSONObject(strLicenseTarget));
                        // The object returned by getInstance is modified in place before being
                        // serialized, so its fields keep these values afterwards.
                        ManagementDeviceInfo managementDeviceInfo = ManagementDeviceInfo.getInstance();
                        managementDeviceInfo.setType("android_device");
                        managementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
                        managementDeviceInfo.setDeviceId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                        managementDeviceInfo.setAppVersion("2.13.1(4089)");
                        DeviceModel deviceModel = new DeviceModel();
                        managementDeviceInfo.setDevice(deviceModel.getDeviceName());
                        // The display country of the current configuration locale is used, with
                        // "-" when it is empty.
                        String deviceCountry = mContext.getResources().getConfiguration().locale.getDisplayCountry();
                        if (deviceCountry == null || deviceCountry.equals("")) {
                            managementDeviceInfo.setCountry("-");
                        } else {
                            managementDeviceInfo.setCountry(deviceCountry);

                        }
                        String strDeviceInfo = gson.toJson(managementDeviceInfo);
                        jsonObject.put("management_device_info", new JSONObject(strDeviceInfo));
                        JSONObject geoLoc = new JSONObject();
                        geoLoc.put("street", "");
                        geoLoc.put("city", "");
                        geoLoc.put("zip", "");
                        geoLoc.put("country", "");
                        jsonObject.put("block", voucherDetailsResponse.getOfflineData());
                        jsonObject.put("block_version", "1");
                        jsonObject.put("address", geoLoc);
                        jsonObject.put("location", "non precise GPS data");
                        LicenseRegistrationTable licenseRegistrationTable = new LicenseRegistrationTable();
                        licenseRegistrationTable.setCardNo(voucherDetailsResponse.getCardNo());
                        licenseRegistrationTable.setRegistrationDetails(jsonObject.toString());
                        // After inserting the registration, UpdateDataInDb runs for this card
                        // number with the voucher's package list, and the data sync job is
                        // stopped.
                        licenseViewModel.insert(licenseRegistrationTable);
                        UpdateDataInDb updateDataInDb = new UpdateDataInDb(gc, mContext, voucherDetailsResponse.getCardNo(), packageUnlockStatus, Utils.getInstance().getPackageDataList(voucherDetailsResponse));
                        updateDataInDb.execute();
                        DataJobUtils dataJobUtils = new DataJobUtils();
                        dataJobUtils.stopJob(mContext);


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response<JsonObject> response) {
                    showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, 400), mContext.getString(R.string.mixit_api_error_generalError));
                }
            });
        }
    }

    /**
     * Online unlock path. The license JSON is parsed into the shared voucherDetailsResponse field
     * and checked for a required firmware update first. Otherwise FirmwareGetRecipeAPITask runs
     * with the voucher, showing the progress bar while it is pending. On success the response
     * becomes a registration record; on failure the error body decides between logging in again
     * and showing an error.
     */
    public void getPumpInformation(ProgressBar progressBar, final LicenseTable licenseTable) {
        Gson gson = new Gson();
        voucherDetailsResponse = gson.fromJson(licenseTable.getPackageDetails(), VoucherDetailsResponse.class);
        if (Utils.getInstance().checkFirmwareUpdate(voucherDetailsResponse, gc)) {
            Utils.getInstance().firmwareUpdate(gc, name, id);
        } else {
            gc.runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
            FirmwareGetRecipeAPITask firmwareGetRecipeAPITask = new FirmwareGetRecipeAPITask(gc, new GetPumpInformationCallBack() {
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    gc.runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    Log.e(">>FP<<", "getPumpInformation:");
                    // The whole response body is copied into DataObj, so every server field is
                    // kept, apart from the block keys renamed below.
                    JsonObject responseObject = response.body();
                    try {
                        JSONObject DataObj = new JSONObject(responseObject.toString());
                        JSONObject geoLoc = new JSONObject();
                        geoLoc.put("street", "");
                        geoLoc.put("city", "");
                        geoLoc.put("zip", "");
                        geoLoc.put("country", "");
                        DataObj.put("address", geoLoc);
                        Gson gson = new Gson();
                        String strLicenseTarget = gson.toJson(getLicenseTarget());
                        DataObj.put("license_target", new JSONObject(strLicenseTarget));
                        ManagementDeviceInfo managementDeviceInfo = ManagementDeviceInfo.getInstance();
                        managementDeviceInfo.setType("android_device");
                        managementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
                        managementDeviceInfo.setDeviceId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                        managementDeviceInfo.setAppVersion("2.13.1(4089)");
                        DeviceModel deviceModel = new DeviceModel();
                        managementDeviceInfo.setDevice(deviceModel.getDeviceName());
                        String deviceCountry = mContext.getResources().getConfiguration().locale.getDisplayCountry();
                        if (deviceCountry == null || deviceCountry.equals("")) {
                            managementDeviceInfo.setCountry("-");
                        } else {
                            managementDeviceInfo.setCountry(deviceCountry);

                        }
                        String strDeviceInfo = gson.toJson(managementDeviceInfo);
                        DataObj.put("management_device_info", new JSONObject(strDeviceInfo));
                        LicenseRegistrationTable licenseRegistrationTable = new LicenseRegistrationTable();
                        // The response is parsed as the online or offline license type according
                        // to the voucher's online flag. Its block and block version are moved to
                        // the neutral "block" and "block_version" keys and the source keys are
                        // removed. A missing card number is stored as "0".
                        if (voucherDetailsResponse.hasRequiresOnline()) {
                            OnlineLicenseResponse onlineLicenseResponse = new Gson().fromJson(responseObject, OnlineLicenseResponse.class);
                            String cardNo = onlineLicenseResponse.getCardNo();
                            licenseRegistrationTable.setCardNo(cardNo != null ? cardNo : "0");
                            DataObj.put("voucher_code", cardNo != null ? cardNo : "0");
                            DataObj.put("block", onlineLicenseResponse.getOnlineBlock());
                            DataObj.put("block_version", onlineLicenseResponse.getOnlineBlockVersion());
                            DataObj.remove("online_block_version");
                            DataObj.remove("online_block");
                        } else {
                            OfflineLicenseResponse onlineLicenseResponse = new Gson().fromJson(responseObject, OfflineLicenseResponse.class);
                            String cardNo = onlineLicenseResponse.getCardNo();
                            licenseRegistrationTable.setCardNo(cardNo != null ? cardNo : "0");
                            DataObj.put("voucher_code", cardNo != null ? cardNo : "0");
                            DataObj.put("block", onlineLicenseResponse.getOfflineBlock());
                            DataObj.put("block_version", onlineLicenseResponse.getOfflineBlockVersion());
                            DataObj.remove("offline_block");
                            DataObj.remove("offline_block_version");
                        }
                        licenseRegistrationTable.setLocation("non precise GPS data");
                        licenseRegistrationTable.setRegistrationDetails(DataObj.toString());
                        licenseViewModel.insert(licenseRegistrationTable);
                        // UpdateDataInDb receives the card number from the stored voucher, while
                        // the registration row uses the card number from the server response.
                        UpdateDataInDb updateDataInDb = new UpdateDataInDb(gc, mContext, voucherDetailsResponse.getCardNo(), packageUnlockStatus, Utils.getInstance().getPackageDataList(voucherDetailsResponse));
                        updateDataInDb.execute();
                        DataJobUtils dataJobUtils = new DataJobUtils();
                        dataJobUtils.stopJob(mContext);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response<JsonObject> response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e(">>FP<<", "firmwareGetRecipeAPITask:");
                    // A null response does nothing beyond hiding the progress bar. With an error
                    // body, code 11 leads to the login prompt and codes outside the listed set go
                    // to handleInvalidToken. Without an error body, a general error dialog is
                    // titled with the HTTP status code. Any exception is only logged.
                    if (response != null) {
                        JsonParser parser = new JsonParser();
                        JsonElement mJson = null;
                        try {
                            if (response.errorBody() != null) {
                                mJson = parser.parse(response.errorBody().string());
                                Gson gson = new Gson();
                                com.obnefen.r10k.gui.mixit.model.error.Response errorResponse = gson.fromJson(mJson, com.obnefen.r10k.gui.mixit.model.error.Response.class);
                                int code = errorResponse.getCode();
                                if (code == 11) {
                                    loginFunctionalPackage(licenseTable, SoftwarePurchaseWidget.this, true, null);
                                } else {
                                    String message = mContext.getString(R.string.mixit_api_error_generalError);
                                    if (code == 9) {
                                        message = mContext.getString(R.string.mixit_api_error_vouchercode);
                                    } else if (code == 15) {
                                        message = mContext.getString(R.string.mixit_api_error_codeNotExist);
                                    } else if (code == 27) {
                                        message = mContext.getString(R.string.mixit_api_error_alreadyRegistered);
                                    } else if (code == 44) {
                                        message = mContext.getString(R.string.mixit_api_error_codeNotExist);
                                    } else if (code == 45) {
                                        message = mContext.getString(R.string.mixit_api_error_codeNotExist);
                                    } else if (code == 46) {
                                        message = mContext.getString(R.string.mixit_api_error_codeNotExist);
                                    } else {
                                        handleInvalidToken(response, licenseTable);
                                    }
                                }
                            } else {
                                showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, response.code()), mContext.getString(R.string.mixit_api_error_generalError));
                            }
                        } catch (Exception e) {
                            com.obnefen.r10k.Log.e(TAG, e.toString());
                        }
                    }
                }

            }, voucherDetailsResponse);
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with
            // other AsyncTasks instead of waiting in the default serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                firmwareGetRecipeAPITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else firmwareGetRecipeAPITask.execute();
        }
    }

    /**
     * Reads the error body as JSON and checks "ErrorCode" for "invalidtoken", ignoring case.
     * Because the decision sits in finally, a JSON parse failure leaves validToken true and shows
     * the general error dialog. A null response or null error body does nothing.
     */
    private void handleInvalidToken(Response<JsonObject> response, final LicenseTable licenseTable) {
        boolean validToken = true;
        if (response != null) {
            if (response.errorBody() != null) {
                String errorData = response.errorBody().toString();
                try {
                    JSONObject jsonObject = new JSONObject(errorData);
                    if (jsonObject.has("ErrorCode")) {
                        String errorCode = jsonObject.getString("ErrorCode");
                        if (errorCode.equalsIgnoreCase("invalidtoken"))
                            validToken = false;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException" + e.getMessage());
                } finally {
                    if (!validToken) {
                        //Login again.
                        loginFunctionalPackage(licenseTable, SoftwarePurchaseWidget.this, true, null);
                    } else {
                        String message = mContext.getString(R.string.mixit_api_error_generalError);
                        showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, "invalidtoken"), message);
                    }
                }

            }
        }
    }

    /**
     * Login prompt for unlocking. Both the login and sign-up buttons use the same callback. With
     * status true, success runs getPumpInformation for the license; with status false, success
     * writes the given voucher offline, and with a null voucher it does nothing. Closing the
     * prompt finishes the current widget and then hides the dialog.
     */
    private void loginFunctionalPackage(final LicenseTable licenseTable, SoftwarePurchaseWidget codeWidget, boolean status, VoucherDetailsResponse voucherDetailsResponse) {
        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.functional_package_login_title);
        dialog.showLogoImage();
        dialog.setText(R.string.functional_package_login_message);
        dialog.setCenterButton1Text(R.string.functional_package_login_button);
        dialog.setCenterButtonText(R.string.functional_package_signup_button);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButtonBackground(Color.rgb(0x25, 0xA6, 0x51));
        dialog.setButtonTextColor(Color.WHITE);
        dialog.setButtonTextStyle(Typeface.BOLD);
        dialog.setButton1TextStyle(Typeface.BOLD);
        dialog.setButtonTextSize(16);

        final LoginStatusCallBack loginStatusCallBack = new LoginStatusCallBack() {
            @Override
            public void onSuccess() {
                if (status) {
                    getPumpInformation(progressBar, licenseTable);
                } else if (voucherDetailsResponse != null) {
                    writeOfflineData(voucherDetailsResponse);
                }
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "No need to handle failure now");
            }
        };
        // The login widget takes the next mId, and this widget stays underneath, so the callback
        // can continue the unlock flow here.
        dialog.setCenterButton1Listener(() -> gc.enterGuiWidget(new LoginWidget(gc, name, mId++, mContext, loginStatusCallBack)));
        dialog.setCenterButtonListener(() -> {
            CapsCreateAccountWebappView widget = new CapsCreateAccountWebappView(gc, 1515, loginStatusCallBack);
            gc.enterGuiWidget(widget);
        });
        dialog.setCloseListener(() -> {
            gc.widgetFinished();
            dialog.hide();
        });

        dialog.show();
    }

    /**
     * Passed to UnlockPackage from showDialog. Its onSuccess resumes the paused unlock through
     * requireLogin or offlineRequireLogin.
     */
    public interface OfflineVoucherCallBack {
        void onSuccess();
    }
}
