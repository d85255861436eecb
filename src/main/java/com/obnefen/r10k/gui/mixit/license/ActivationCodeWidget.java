/*
 * Lets the user type or scan an activation code, sends it with device details to the entitlement
 * service, and then completes the unlock in one of two ways. Packages that need online
 * registration read pump information and store a registration record. Other packages write the
 * offline data to the pump before storing the record. A redeem click runs updateDeviceInformation,
 * then getCardVoucherDetails, then getEntitlementRes, which chooses between the login dialog,
 * getPumpInformation and functionalWritingToPump. The voucherDetailsResponse field, set in
 * getEntitlementRes, is read by every later step, so those steps only make sense after a
 * successful entitlement reply.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.caps.gui.CapsCreateAccountWebappView;
import com.obnefen.cloud.CloudManager;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.login.LoginWidget;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.db.LicenseRegistrationTable;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsRequest;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.model.offlinelicenseresponse.OfflineLicenseResponse;
import com.obnefen.r10k.gui.mixit.model.onlinelicenserequest.ManagementDeviceInfo;
import com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse.OnlineLicenseResponse;
import com.obnefen.r10k.gui.mixit.util.GetPumpInformationCallBack;
import com.obnefen.r10k.gui.mixit.util.LoginStatusCallBack;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.UpdateDataInDb;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.v26changes.RuntimePermissionUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***********************************************************************************
 * This widget is used for a user to enter activation code
 * The activation code is checked with the entitlement API.
 * For online packages the pump information is read and registered,
 * for offline packages the offline data is written to the pump.
 ***********************************************************************************/

public class ActivationCodeWidget extends GuiWidget {

    private static final String TAG = "ActivationCodeWidget";
    /**
     * Code input field. The text watcher keeps it in the dashed form, for example "ABC-DEFG-HIJ".
     */
    private EditText mActivationCode;
    private ViewGroup root;
    private R10kButton redeem;
    /**
     * Last code taken from the field. It holds the dashed text when it is set from the watcher,
     * and the dash-free text after a redeem click. It is reused to resend the entitlement request
     * after a login.
     */
    private String digitPN = "";
    private ProgressBar progressBar;
    /**
     * Mode flag for the text watcher: 1 means deleting or a dash position was reached, and 0 means
     * normal typing. The watcher sets it back to 0 whenever the length is not 4 or 9.
     */
    private int keyDel;
    private LinearLayout keyboardBottomLayout;
    /**
     * While this is false, afterTextChanged upper-cases the text, checks for the full 12
     * characters and moves the cursor to the end.
     */
    private boolean isDelKeyEvent = false;
    private GuiContext guiContext;
    /**
     * Widget id passed to each login widget. It is post-incremented, so every login screen opened
     * from here gets a fresh id.
     */
    private int mId;
    private PackageUnlockStatus packageUnlockStatus;
    /**
     * Write-result callback given to UpdateDataInDb after offline data has been written to the
     * pump and stored.
     */
    private FunctionalPackageDetails.WriteRequestCallback callback;
    private boolean isUseLicense;
    private Context mContext;
    private LicenseViewModel licenseViewModel;
    private VoucherDetailsResponse voucherDetailsResponse;
    private String packageName;
    private OfflineLicenseResponse getOfflineResponse;
    private OnlineLicenseResponse getOnlineResponse;
    private boolean mOfflineFlow = false;
    private String mName;
    /**
     * Token sent with the entitlement call. It is empty unless the stored token is longer than 6
     * characters.
     */
    private String token;

    /**
     * Prefix for debug log messages in handleInvalidToken.
     */
    private String errorText = "Error : ";
    /**
     * Device type value written into every ManagementDeviceInfo this widget builds.
     */
    private String androidDevice = "android_device";
    /**
     * Passed as the package name argument when the login dialog is opened from the entitlement or
     * pump-information paths.
     */
    private String reedemText = "reedem";
    private InputMethodManager inputMethodManager;
    private PackageListData mPackageListData;


    /**
     * Redeem Screen
     * @param gc - GUI Context
     * @param name
     * @param id
     * @param licenseViewModel
     * @param packageUnlockStatus
     * @param isUseLicense when false the widget finishes after the license is stored
     * @param callback
     * @param isOfflineFlow
     * @param mName "license" shows the redeem text, otherwise the unlock text is shown
     */


    public ActivationCodeWidget(GuiContext gc, String name, int id, LicenseViewModel licenseViewModel, PackageUnlockStatus packageUnlockStatus, boolean isUseLicense, FunctionalPackageDetails.WriteRequestCallback callback, boolean isOfflineFlow, String mName) {
        // Keeps the constructor arguments for later steps: the view model receives license rows,
        // isUseLicense decides whether the flow stops after the entitlement row is stored, and
        // mName picks the button label.
        super(gc, name, id);
        guiContext = gc;
        mId = id;
        this.packageUnlockStatus = packageUnlockStatus;
        this.licenseViewModel = licenseViewModel;
        this.isUseLicense = isUseLicense;
        this.callback = callback;
        mOfflineFlow = isOfflineFlow;
        this.mName = mName;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // The context of the root layout becomes mContext for all dialogs and strings, and is cast
        // to Activity. This assumes the widget is shown inside an Activity. The resize input mode
        // lets the layout shrink instead of being covered when the soft keyboard opens.
        mContext = rootLayout.getContext();
        ((Activity) rootLayout.getContext()).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TrackerUtils.getTrackerInstance().trackPage("getActivationCodeShown");

        initializeViews(rootLayout);
    }

    /**
     * Inflates the layout and wires the help link, the redeem button, the dashed-format text
     * watcher and the QR scan button. It must run before any method that touches root, redeem,
     * progressBar or mActivationCode.
     */
    private void initializeViews(final ViewGroup rootLayout) {
        // set the content view and declare all the views
        root = inflateViewGroup(R.layout.activation_code_activity, rootLayout);
        progressBar = root.findViewById(R.id.progress_bar);
        redeem = root.findViewById(R.id.redeem);



        //To Display help page to user how to enter activation code
        TextView howtoTextView = (TextView) root.findViewById(R.id.howToactivate_textview);
        howtoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Utils.showDialog(gc,R.string.activation_title,R.string.activation_description,false);
            }
        });

        mActivationCode = (EditText) root
                .findViewById(R.id.activationcode_et);
        mActivationCode.setFocusable(true);

        // Kept in a field so the keyboard can be hidden on redeem and in onLoosingFocus.
        inputMethodManager = (InputMethodManager) rootLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        howtoTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Only the exact value "license" gets the redeem label. Any other value, null included,
        // shows the unlock label.
        if("license".equals(mName)) {
            redeem.setText(mContext.getString(R.string.redeem_new_code));
        } else {
            redeem.setText(mContext.getString(R.string.unlock_button));
        }

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("unlockPackageClicked");
                digitPN = mActivationCode.getText().toString();
                // The request is sent only when the trimmed text has more than 10 characters. The
                // dashed form "ABC-DEFG-HIJ" (12) passes, but a bare 10-character code typed
                // without dashes does not. Shorter input is ignored with no message.
                if (digitPN.trim().length()>10|| digitPN.trim().length()==12) {
                    inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

                    //remove '-'
                    if (digitPN.contains("-")) {
                        // Dashes are stripped before the request is built, so "ABC-DEFG-HIJ"
                        // becomes "ABCDEFGHIJ". Utils.getFormattedProductNumber then decides the
                        // final card number format.
                        digitPN = digitPN.replaceAll("-", "");
                    }

                    //update details to request
                    VoucherDetailsRequest voucherDetailsRequest = updateDeviceInformation(digitPN);

                    //invoke api call
                    getCardVoucherDetails(voucherDetailsRequest);
                }
            }
        });

        setTextWatcher(mActivationCode);

        Button qrCodeButton = root.findViewById(R.id.qr_code_button);
        qrCodeButton.setOnClickListener((view)->{
             qrScanSearch();
        });
    }



    /**
     * Jump to BarcodeScanningActivity
     */
    public void qrScanSearch() {
        // The scanner starts only when the runtime permission check with request id 108 returns
        // true. Otherwise nothing happens here.
        if (RuntimePermissionUtil.getInstance().checkPermission((Activity) mContext, 108)) {
            // The finish flag is cleared while the scanner activity is in front. onActivityResult
            // sets it back to true when result code 2 arrives with data.
            setWidgetNeedFinish(false);
            TrackerUtils.getTrackerInstance().trackEvent("scanQRClicked");
            // Request code 2 must match the check in onActivityResult, or the scanned code is
            // never picked up.
            Intent scanIntent = new Intent(mContext, BarcodeScanningActivity.class);
            ((Activity) mContext).startActivityForResult(scanIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 2 that carry data are handled. A cancelled scan with no data
        // leaves the field and the finish flag unchanged.
        if (requestCode == 2 && data != null) {
            setWidgetNeedFinish(true);
            try {
                String intentResult;
                if (data != null) {
                    // A missing "ActivationCode" extra makes split throw, and the catch below
                    // turns that into the wrong-QR dialog.
                    intentResult = data.getStringExtra("ActivationCode");
                    String[] splitResult = intentResult.split("-");
                    // A dash-free code of exactly 10 characters gets dashes inserted, so
                    // "ABCDEFGHIJ" becomes "ABC-DEFG-HIJ".
                    if (splitResult.length < 2 && intentResult.length() == 10) {
                        updateEditTextValue(intentResult.trim());
                    } else if (intentResult.isEmpty() || splitResult.length < 2) {
                        // A dash-free code of 10 characters or fewer is also passed on. Anything
                        // under 10, such as "ABCDEFG", makes substring throw in
                        // updateEditTextValue, and the catch shows the wrong-QR dialog. An empty
                        // string ends the same way, and a dash-free code longer than 10 gets the
                        // dialog directly.
                        if (intentResult.length() <= 10) {
                            updateEditTextValue(intentResult.trim());
                        } else {
                            wrongQRDialog();
                        }
                    } else {
                        // Text that already contains a dash is placed in the field as scanned,
                        // apart from trimming.
                        updateEditTextValue(intentResult.trim());
                    }
                } else {
                    wrongQRDialog();
                }
            } catch (Exception exception) {
                wrongQRDialog();
            }
        }
    }

    /**
     * Recursive formatter. Text with a dash is set as it is. Otherwise the first 10 characters are
     * rebuilt as 3-4-3 and the method calls itself once, so "ABCDEFGHIJ" becomes "ABC-DEFG-HIJ".
     * Characters after the tenth are dropped, and fewer than 10 throws
     * StringIndexOutOfBoundsException. Setting the text also runs the text watcher.
     */
    private void updateEditTextValue(String editTextval) {
        if (editTextval.contains("-")) {
            mActivationCode.setText(editTextval);
        } else {
            String text = editTextval.substring(0, 3) + "-";
            text = text + editTextval.substring(3, 7) + "-";
            updateEditTextValue((text + editTextval.substring(7, 10)));
        }
    }

    /**
     * Update api request details with input activation code
     * @param productNumber product number entered by user
     * @return API request details
     */
    private VoucherDetailsRequest updateDeviceInformation(String productNumber) {
        // Fills the request objects returned by getInstance with the card number and device data:
        // type, OS release, ANDROID_ID, app version, device name and the display name of the
        // locale's country. The filled request is returned for getCardVoucherDetails.
        VoucherDetailsRequest voucherDetailsRequest = VoucherDetailsRequest.getInstance();
        voucherDetailsRequest.setCardNo(Utils.getFormattedProductNumber(productNumber));
        ManagementDeviceInfo managementDeviceInfo = ManagementDeviceInfo.getInstance();
        managementDeviceInfo.setType(androidDevice);
        managementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
        String android_id = Settings.Secure.getString(guiContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        managementDeviceInfo.setDeviceId(android_id);
        managementDeviceInfo.setAppVersion("2.13.1(4089)");
        managementDeviceInfo.setDevice(new DeviceModel().getDeviceName());
        managementDeviceInfo.setCountry(guiContext.getContext().getResources().getConfiguration().locale.getDisplayCountry());
        voucherDetailsRequest.setManagementDeviceInfo(managementDeviceInfo);
        return voucherDetailsRequest;
    }

    /**
     * Call Entitlement API and get package details
     *
     * @param voucherDetailsRequest
     */
    private void getCardVoucherDetails(final VoucherDetailsRequest voucherDetailsRequest) {
        // The progress bar stays visible until getEntitlementRes or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);
        try {
            MediaType json = MediaType.parse("text/json");
            RequestBody requestBody = RequestBody.create(json, voucherDetailsRequest.toJSON().toString());
            // "0" is the default when no token is stored. Since it is not longer than 6
            // characters, it results in an empty token.
            String defToken = guiContext.getSharedPreferences().getString("token", "0");
            if (defToken.length() > 6) {
                token = defToken.trim();
            } else {
                token = "";
            }

            // The API object is built with the token chosen above, so a login followed by a resend
            // can use a token stored after this widget opened.
            Call<JsonObject> call = CloudManager.getFunctionalPackageCloudApi(token).getCardVoucherDetails(requestBody);
            // The call is asynchronous. Every reply with an HTTP status, error statuses included,
            // goes to getEntitlementRes. Only transport failures reach onFailure, which shows the
            // no-internet message.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(final Call<JsonObject> call, Response<JsonObject> response) {

                   getEntitlementRes(response);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e(TAG, "DataDump: Error response");
                    progressBar.setVisibility(View.GONE);
                    showDialog(mContext.getString(R.string.general_error), mContext.getString(R.string.without_internet_message));

                }
            });


        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }


    /**
     * API call for get pump information
     *
     * @param progressbar
     * @param packageUnlockStatus
     * @param voucherDetailsResponse
     */

    void getPumpInformation(final ProgressBar progressbar, final PackageUnlockStatus packageUnlockStatus, final VoucherDetailsResponse voucherDetailsResponse) {
        // When Utils reports that the firmware must be updated, the firmware update flow starts
        // instead and no pump information is requested.
        if (Utils.getInstance().checkFirmwareUpdate(voucherDetailsResponse, gc)) {
            Utils.getInstance().firmwareUpdate(gc, name, id);
        } else {
            progressbar.setVisibility(View.VISIBLE);
            // The recipe task runs on the shared thread pool. Its success goes to
            // onSucessPumpInformation and its failure to handleFailPumpInformation.
            new FirmwareGetRecipeAPITask(guiContext, new GetPumpInformationCallBack() {
                @Override
                public void onSuccess(Response<JsonObject> code) {
                    onSucessPumpInformation(code, progressbar);
                }

                @Override
                public void onFailure(Response<JsonObject> code) {
                    progressbar.setVisibility(View.GONE);
                    handleFailPumpInformation(code);

                }
            }, voucherDetailsResponse).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }




    /**
     * Failed pump-information replies are decoded from the error body into the error model, and
     * the numeric code goes to errorCodePumpInfo. A null response is ignored. Any parsing
     * exception is only logged, so the user then sees no message.
     */
    private void handleFailPumpInformation(final Response<JsonObject> code) {
        if (code != null) {
            JsonParser parser = new JsonParser();
            try {
                if (code.errorBody() != null) {
                    JsonElement mJson = parser.parse(code.errorBody().string());
                    Gson gson = new Gson();
                    com.obnefen.r10k.gui.mixit.model.error.Response response = gson.fromJson(mJson, com.obnefen.r10k.gui.mixit.model.error.Response.class);
                    errorCodePumpInfo(response.getCode(), code);
                } else {
                    // Without an error body, the dialog title carries the HTTP status code, for
                    // example 500.
                    showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, code.code()), mContext.getString(R.string.mixit_api_error_generalError));
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void errorCodePumpInfo(int error, final Response<JsonObject> code) {
        // Code 11 opens the login dialog with isOnline and isEntitlement false. After a successful
        // login this continues with functionalWritingToPump using the failed response, not with a
        // new pump request.
        if (error == 11) {
            loginFunctionalPackage(ActivationCodeWidget.this, voucherDetailsResponse, reedemText, false, code, false);
        } else {
            String message = mContext.getString(R.string.mixit_api_error_generalError);
            // Every other code selects a message and shows it with the code in the title. 9 gives
            // the voucher-code text, 15, 44, 45 and 46 give the code-not-exist text, 27 gives the
            // already-registered text, and the rest get the general error.
            if (error ==9) {
                message = mContext.getString(R.string.mixit_api_error_vouchercode);
            } else if ((error == 15) || (error == 44) || (error == 45) || (error == 46)) {
                message = mContext.getString(R.string.mixit_api_error_codeNotExist);
            } else if (error == 27) {
                message = mContext.getString(R.string.mixit_api_error_alreadyRegistered);
            }
            showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, error), message);
        }
    }


    /**
     * Builds the registration record for online packages from the pump-information reply. The
     * reply JSON is copied, and an empty address, the license target and fresh device info are
     * added. The package-specific block fields are renamed, and the row is inserted before
     * UpdateDataInDb runs.
     */
    private void onSucessPumpInformation(Response<JsonObject> code, ProgressBar progressbar) {
        // The progress bar is hidden through runOnUiThread because this callback is not assumed to
        // run on the UI thread.
        gc.runOnUiThread(()->{
            progressbar.setVisibility(View.GONE);
        });

        // A null body fails on toString below. That exception is not a JSONException, so the catch
        // here does not handle it.
        JsonObject jsonObject = code.body();
        try {
            JSONObject responseRegisterObj = new JSONObject(jsonObject.toString());
            // The address object always has four empty string fields.
            JSONObject addressObj = new JSONObject();
            addressObj.put("street", "");
            addressObj.put("city", "");
            addressObj.put("zip", "");
            addressObj.put("country", "");
            responseRegisterObj.put("address", addressObj);

            // The license target and device info are taken through Gson and reparsed as org.json
            // objects, so they nest as JSON objects instead of quoted strings.
            Gson gson = new Gson();
            JsonElement licenseTargetObj = gson.toJsonTree(getLicenseTarget());
            String mLicenseTarget = gson.toJson(licenseTargetObj);
            responseRegisterObj.put("license_target", new JSONObject(mLicenseTarget));

            ManagementDeviceInfo managementDeviceInfo = ManagementDeviceInfo.getInstance();
            managementDeviceInfo.setType(androidDevice);
            managementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
            String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            managementDeviceInfo.setDeviceId(android_id);
            managementDeviceInfo.setAppVersion("2.13.1(4089)");
            managementDeviceInfo.setDevice(new DeviceModel().getDeviceName());
            // An empty display country is sent as "-". updateDeviceInformation has no such
            // fallback.
            String currentCountry = mContext.getResources().getConfiguration().locale.getDisplayCountry();
            if (currentCountry != null && !currentCountry.equals("")) {
                managementDeviceInfo.setCountry(currentCountry);
            } else {
                managementDeviceInfo.setCountry("-");
            }

            JsonElement managementDeviceInfoObj = gson.toJsonTree(managementDeviceInfo);
            String managementDeviceInformation = gson.toJson(managementDeviceInfoObj);
            responseRegisterObj.put("management_device_info", new JSONObject(managementDeviceInformation));
            LicenseRegistrationTable table = new LicenseRegistrationTable();

            // The block fields are renamed to the common keys. For example, online_block "X" with
            // online_block_version 2 ends up as block "X", block_version 2 and voucher_code set to
            // the card number, and the online_ keys are removed. The offline branch does the same
            // with the offline_ keys.
            if (voucherDetailsResponse.hasRequiresOnline()) {
                    getOnlineResponse = gson.fromJson(jsonObject, OnlineLicenseResponse.class);
                    String cardNo = getOnlineResponse.getCardNo();
                    // A missing card number is stored as "0" in both the table row and
                    // voucher_code.
                    if (cardNo == null) { cardNo = "0"; }
                    table.setCardNo(cardNo);
                    responseRegisterObj.put("block", getOnlineResponse.getOnlineBlock());
                    responseRegisterObj.put("block_version", getOnlineResponse.getOnlineBlockVersion());
                    responseRegisterObj.put("voucher_code", cardNo);
                    responseRegisterObj.remove("online_block_version");
                    responseRegisterObj.remove("online_block");
                } else {
                    getOfflineResponse = gson.fromJson(jsonObject, OfflineLicenseResponse.class);
                    String cardNo = getOfflineResponse.getCardNo();
                    Log.d("Product no","Product no"+getOfflineResponse.getLicenseTarget().getProductSerialNo());
                    if (cardNo == null) { cardNo = "0"; }
                    table.setCardNo(cardNo);
                    responseRegisterObj.put("voucher_code", cardNo);
                    responseRegisterObj.put("block", getOfflineResponse.getOfflineBlock());
                    responseRegisterObj.put("block_version", getOfflineResponse.getOfflineBlockVersion());
                    responseRegisterObj.remove("offline_block");
                    responseRegisterObj.remove("offline_block_version");
                }

            // A fixed placeholder text is stored as the location; no position is read.
            String loc = "non precise GPS data";
            table.setLocation(loc);
            table.setRegistrationDetails(responseRegisterObj.toString());

            // The row is inserted first. UpdateDataInDb then runs with the card number and package
            // list from the entitlement reply, not from the pump reply.
            licenseViewModel.insert(table);
            new UpdateDataInDb(gc,mContext, voucherDetailsResponse.getCardNo(), packageUnlockStatus, Utils.getInstance().getPackageDataList(voucherDetailsResponse)).execute();
            // The data sync job is stopped after each successful registration.
            DataJobUtils util = new DataJobUtils();
            util.stopJob(mContext);

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }


    }

    /**
     * Shows the login dialog when the package requires a logged in user
     *
     * @param activationCodeWidget
     * @param voucherDetailsResponse
     * @param packageName
     * @param isOnline               true to read the pump information after login, false to write the offline data
     * @param callback
     * @param isEntitlement          to check it is enqueued from onSuccess of entitlement API or not
     */
    private void loginFunctionalPackage(final ActivationCodeWidget activationCodeWidget, final VoucherDetailsResponse voucherDetailsResponse, String packageName, boolean isOnline, final Response<JsonObject> callback, boolean isEntitlement) {

        // Shows a login or sign-up dialog. Both buttons open widgets that share one
        // LoginStatusCallBack, so a successful login or sign-up resumes the flow described there.
        // The close icon finishes this widget.
        final R10kDialog r10kDialog = gc.createDialog();
        r10kDialog.setTitle(R.string.functional_package_login_title);
        r10kDialog.showLogoImage();
        r10kDialog.setText(R.string.functional_package_login_message);
        r10kDialog.setCenterButton1Text(R.string.functional_package_login_button);
        r10kDialog.setCenterButtonText(R.string.functional_package_signup_button);
        r10kDialog.showCrossCloseImage();
        r10kDialog.setTextAtCenter();
        r10kDialog.setButtonBackground(Color.rgb(37, 166, 81));
        r10kDialog.setButtonTextColor(Color.WHITE);
        r10kDialog.setButtonTextStyle(Typeface.BOLD);
        r10kDialog.setButton1TextStyle(Typeface.BOLD);
        r10kDialog.setButtonTextSize(16);

        // On success, an entitlement reply that was not 200 means the original request failed, so
        // it is resent. Otherwise the isOnline flag chooses between reading pump information and
        // writing offline data. A failure only shows a toast.
        final LoginStatusCallBack loginStatusCallBack = new LoginStatusCallBack() {
            @Override
            public void onSuccess() {
                // Example: entitlement returns 401 with error code 11 and digitPN is "ABCDEFGHIJ".
                // After login the request is rebuilt and sent again. An entitlement reply of 200,
                // used when login is required, skips this branch and goes straight to pump reading
                // or writing.
                if (isEntitlement && callback.code() != 200){
                    // A null or short digitPN cannot be resent, so the failure is only logged with
                    // the HTTP status and message.
                    if (digitPN == null || digitPN.length() < 10) {
                        Logger.INSTANCE.logFMUFailMessage("isEntitlement API error" + callback.code(), new Throwable(callback.message()));

                    } else {
                        //update details to request
                        VoucherDetailsRequest voucherDetailsRequest = updateDeviceInformation(digitPN);
                        getCardVoucherDetails(voucherDetailsRequest);
                    }
                } else {
                    if (isOnline)
                        getPumpInformation(progressBar, packageUnlockStatus, voucherDetailsResponse);
                    else {
                        functionalWritingToPump(callback, voucherDetailsResponse);
                    }
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext, "Login Failed", Toast.LENGTH_LONG).show();

            }
        };

        // mId++ passes the current id and then increments it, so the next login widget gets a
        // different id.
        r10kDialog.setCenterButton1Listener(() -> {
            // login action
            gc.enterGuiWidget(new LoginWidget(gc, name, mId++, mContext, loginStatusCallBack));
        });

        // Sign-up uses the fixed widget id 1515. An exception while creating it is only logged.
        r10kDialog.setCenterButtonListener(() -> {
            try {
                // Sign up action
                CapsCreateAccountWebappView view = new CapsCreateAccountWebappView(gc, 1515, loginStatusCallBack);
                gc.enterGuiWidget(view);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        });

        //Handle cross close action
        r10kDialog.setCloseListener(() -> {
            // Closing finishes this widget as well as hiding the dialog, so the user leaves the
            // redeem screen.
            gc.widgetFinished();
            r10kDialog.hide();
        });

        r10kDialog.show();
    }

    /* Hide the keyboard from the user */
    @SuppressLint({"NewApi", "CommitPrefEdits"})
    private static void disableSoftInputFromAppearing(EditText editText) {
        // From API 11 the field keeps text input type but is made selectable. On older versions
        // TYPE_NULL is used with focus still allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }

    }

    @Override
    public boolean onBackPressed() {
        // If the app's own keyboard is attached, the first back press only detaches it and hides
        // the bottom layout, and the event is consumed.
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            keyboardBottomLayout.setVisibility(View.GONE);
            return true;
        }
        // Otherwise the keyboard manager decides whether the back press is consumed.
        return gc.getKeyboardManager().onBackPressed();
    }


    /**
     * This widget should not appear when we navigate back from a later widget
     */
    @SuppressWarnings("JavaDoc")
    @Override
    public boolean skipWidgetOnReturn() {
        // Skipping depends on a static flag owned by MixitLicenseWidget, so its value at return
        // time decides whether this screen is shown again.
        return MixitLicenseWidget.isReturned;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Called when this widget is just about to be come invisible for the user.
     */
    @SuppressWarnings("JavaDoc")
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // The null check covers focus loss before initializeViews has created the input manager.
        if (null != inputMethodManager)
            inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    // Stores the package name in the shared preferences.
    private void addPackageName(String packageName) {
        // The package name is stored under the key "name" in the application-wide preferences,
        // replacing any earlier value.
        SharedPreferences SharedPreferences = R10KApplication.getSharedPreferencesSingleton();
        SharedPreferences.Editor editor = SharedPreferences.edit();
        editor.putString("name", packageName);
        R10KPreferences.commitPreference(editor);
    }

    private void setTextWatcher(final EditText view) {

        // Capitalisation of words is requested from the keyboard, and afterTextChanged also
        // upper-cases the whole text, so mixed case never stays in the field.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        view.addTextChangedListener(new TextWatcher() {
            String initialText;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Handled while typing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new key listener replaces the old one on each change. It only marks deletions
                // and returns false, so the delete key is still processed normally.
                mActivationCode.setOnKeyListener(new View.OnKeyListener() {

                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        //On Delete click, keyDel will be set as 1
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            keyDel = 1;
                        }
                        return false;
                    }
                });

                // The text is read after the change. Dashes are placed from this snapshot and its
                // length.
                initialText = mActivationCode.getText().toString();
                int textLength = mActivationCode.getText().length();


                // Lengths 4 and 9 always switch to the branch below, which places the dash before
                // the last character.
                if (textLength == 4 || textLength == 9) {
                 keyDel = 1;
                }


                // While entering the text
                if (keyDel == 0) {
                    if ((textLength == 4 || textLength == 9)) {
                        mActivationCode.setText(mActivationCode.getText() + "-");
                        mActivationCode.setSelection(mActivationCode.getText().length());

                    }

                }
                // While deleting the text
                else {

                    // Example: typing "ABCD" gives length 4 with last character "D", so the text
                    // becomes "ABC-D". Typing on to "ABC-DEFGH" gives length 9, so it becomes
                    // "ABC-DEFG-H". The full form is "ABC-DEFG-HIJ".
                    if ((textLength == 4 || textLength == 9)) {

                        // When the character at position 4 or 9 is already a dash, as after
                        // deleting "ABC-D" back to "ABC-", the text is left alone so the user can
                        // delete the dash next.
                        if (!"-".equals(initialText.substring(textLength - 1, textLength)))
                        {
                            // Setting the text re-enters this watcher with length 5 or 10, which
                            // resets keyDel to 0 through the else branch.
                            mActivationCode.setText(initialText.substring(0, textLength - 1) + "-"
                                    + initialText.substring(textLength - 1, textLength));
                            mActivationCode.setSelection(mActivationCode.getText().length());

                        }
                    } else {
                        // Any length other than 4 or 9 returns to typing mode.
                        keyDel = 0;
                    }
                }

            }


            @Override
            public void afterTextChanged(Editable mEdit) {
                if (!isDelKeyEvent) {
                    // At 12 characters, the full dashed length, the redeem button is highlighted
                    // and digitPN takes the dashed text.
                    if(mEdit.length() == 12 ) {
                        String authCode = view.getText().toString();
                        getProductNumberdigit(authCode);
                    }
                    String stringText = view.getText().toString();
                    // setText re-enters the watcher. The second pass finds the text already upper
                    // case and stops, so this does not loop.
                    if (!stringText.equals(stringText.toUpperCase())) {
                        stringText = stringText.toUpperCase();
                        view.setText(stringText);

                    }
                    //to move cursor to end digit
                    view.setSelection(view.getText().length());
                }
            }

        });
    }


    /**
     * Highlights the redeem button when the activation code has 12 characters
     *
     * @param prodNumber entered product number
     */
    private void getProductNumberdigit(String prodNumber) {
        // digitPN is overwritten with the dashed text. The redeem click strips the dashes again
        // before sending.
        digitPN = prodNumber;
        Log.d(TAG, "digitPN:::::" +digitPN.length() );
        // Exactly 12 characters gives the green button with white text. Any other length gives the
        // grey colours.
        if(digitPN.length() == 12 ) {
            redeem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mixit_green));
            redeem.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            redeem.setBackgroundColor(Color.parseColor("#8C9295"));
            redeem.setTextColor(Color.parseColor("#A9ADAF"));
        }
    }


    private void functionalWritingToPump(final Response<JsonObject> callback, final VoucherDetailsResponse voucherDetailsResponse) {
        // The firmware check comes first, as in getPumpInformation. When an update is needed, the
        // offline data is not written.
        if (Utils.getInstance().checkFirmwareUpdate(voucherDetailsResponse, gc)) {
            Utils.getInstance().firmwareUpdate(gc, name, id);
        } else {
            String offlineData = voucherDetailsResponse.getOfflineData();

            // Without offline data in the entitlement reply, nothing is written and a general
            // error dialog is shown.
            if (offlineData == null) {
                showDialog(mContext.getString(R.string.general_error), mContext.getString(R.string.mixit_api_error_generalError));
            } else {
                // Success stores the activation record. Failure shows the general error with 400
                // in the title, whatever the actual cause.
                final GetPumpInformationCallBack callBack = new GetPumpInformationCallBack() {
                    @Override
                    public void onSuccess(Response<JsonObject> code) {
                        storeActivationPackage();
                    }

                    @Override
                    public void onFailure(Response<JsonObject> code) {
                        showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, 400), mContext.getString(R.string.mixit_api_error_generalError));
                    }
                };

                // The writer is created with fixed numeric arguments, the offline data, the
                // entitlement response and the result callback. It is not kept, so the callback is
                // the only way its outcome comes back here.
                new FunctionalPackageWritingTelegrams(gc, 0X5F, 0, 0x16B, 1, offlineData, callback, callBack);
            }
        }
    }

    private void storeActivationPackage() {
        try {
            // Builds the registration record for offline packages from the entitlement reply, not
            // from a pump reply. The block is the offline data and block_version is always "1".
            JSONObject responseRegisterObj = new JSONObject();
            responseRegisterObj.put("voucher_code", voucherDetailsResponse.getCardNo());
            Gson gson = new Gson();
            JsonElement licenseTargetObj = gson.toJsonTree(getLicenseTarget());
            String mLicenseTarget = gson.toJson(licenseTargetObj);
            responseRegisterObj.put("license_target", new JSONObject(mLicenseTarget));

            // Device info is rebuilt here because the write callback can arrive after other
            // screens have changed the shared instance returned by getInstance.
            ManagementDeviceInfo managementDeviceInfo = ManagementDeviceInfo.getInstance();
            managementDeviceInfo.setType(androidDevice);
            managementDeviceInfo.setOsVer(Build.VERSION.RELEASE);
            String android_id = Settings.Secure.getString(guiContext.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            managementDeviceInfo.setDeviceId(android_id);
            managementDeviceInfo.setAppVersion("2.13.1(4089)");
            managementDeviceInfo.setDevice(new DeviceModel().getDeviceName());
            String currentCountry = guiContext.getContext().getResources().getConfiguration().locale.getDisplayCountry();

            if (currentCountry != null && !currentCountry.equals("")) {
                managementDeviceInfo.setCountry(currentCountry);
            } else {
                managementDeviceInfo.setCountry("-");
            }

            JsonElement managementDeviceInfoObj = gson.toJsonTree(managementDeviceInfo);
            String managementDeviceInformation = gson.toJson(managementDeviceInfoObj);
            responseRegisterObj.put("management_device_info", new JSONObject(managementDeviceInformation));

            JSONObject addressObj = new JSONObject();
            addressObj.put("street", "");
            addressObj.put("city", "");
            addressObj.put("zip", "");
            addressObj.put("country", "");
            // The offline data written to the pump is stored as the block, so the record matches
            // what was sent.
            responseRegisterObj.put("block", voucherDetailsResponse.getOfflineData());
            responseRegisterObj.put("block_version", "1");
            responseRegisterObj.put("address", addressObj);
            // Unlike the online record, the location text is placed inside the JSON. The table's
            // location field is not set.
            responseRegisterObj.put("location", "non precise GPS data");
            LicenseRegistrationTable table = new LicenseRegistrationTable();
            // The card number is stored as returned by the entitlement reply, without the "0"
            // default used in onSucessPumpInformation.
            table.setCardNo(voucherDetailsResponse.getCardNo());
            table.setRegistrationDetails(responseRegisterObj.toString());
            licenseViewModel.insert(table);
            // This UpdateDataInDb call also receives the write callback from the constructor,
            // unlike the online path.
            new UpdateDataInDb(gc, mContext, voucherDetailsResponse.getCardNo(), packageUnlockStatus, callback, Utils.getInstance().getPackageDataList(voucherDetailsResponse)).execute();

            DataJobUtils util = new DataJobUtils();
            util.stopJob(mContext);

        } catch (JSONException e) {
            Log.e(TAG, " " + e.toString());
        }
    }

    @Override
    public boolean isDynamicName() {
        // The title is chosen from the widget name instead of a fixed resource.
        return true;
    }

    @Override
    public String getTopTitle(Context context) {
        // Two exact names map to their upgrade titles. Any other name uses the default title.
        if (name.equals("DYNAMIC upgrade"))
            return context.getString(R.string.mixit_dynamic_upgrade);
        if (name.equals("Connect upgrade"))
            return context.getString(R.string.mixit_connect_upgrade);
        return super.getTopTitle(context);
    }

    /**
     * Get Response from Entitlement API.
     *
     * @param code
     */
    private void getEntitlementRes(Response<JsonObject> code) {
        // Handles the entitlement reply. A 200 with status "Success" stores the package and either
        // stops or continues to login, pump reading or pump writing. Other statuses are decoded
        // from the error body into dialogs, a login prompt or the invalid-token check.
        int responseCode = code.code();
        if (responseCode == 200) {
            JsonObject jsonObject = code.body();
            // Store the response to the voucherDetailsResponse object
            Gson gson = new Gson();
            voucherDetailsResponse = gson.fromJson(jsonObject, VoucherDetailsResponse.class);
            // A 200 reply whose status is not "Success" only hides the progress bar, and no
            // message is shown.
            if (voucherDetailsResponse != null && voucherDetailsResponse.getResult().getStatus().equals("Success")) {
                packageName = voucherDetailsResponse.getPackageName();
                // Only a non-empty package name replaces the stored one.
                if (!TextUtils.isEmpty(packageName)) {
                    addPackageName(packageName);
                }
                // The raw reply is stored as the package details. Without a view model nothing is
                // stored, and the flow continues without the early finish below.
                if (licenseViewModel != null) {
                    progressBar.setVisibility(View.GONE);
                    LicenseTable licenseTable = new LicenseTable();
                    licenseTable.setCardNo(voucherDetailsResponse.getCardNo());
                    licenseTable.setPackageDetails(jsonObject.toString());
                    licenseViewModel.insert(licenseTable);
                    // When isUseLicense is false the widget finishes right after storing, and no
                    // pump is contacted. The application flag records that a code was redeemed.
                    if (!isUseLicense) {
                        R10KApplication.isReedemAdded = true;
                        gc.finishWidget();
                        return;
                    }
                }

                // A stored token of at least 6 characters counts as logged in. The default "0"
                // counts as not logged in.
                String deftoken = gc.getSharedPreferences().getString("token", "0").trim();
                String currentToken;
                if (deftoken.length() >= 6) {
                    currentToken = deftoken;
                } else {
                    currentToken = "";
                }

                // Routing: online with login needed and no token opens login and then reads pump
                // information; online otherwise reads it now. Offline with login needed and no
                // token opens login and then writes; offline otherwise writes now.
                if (voucherDetailsResponse.hasRequiresOnline()) {
                    // isEntitlement is true here, but the reply is 200, so after login the
                    // callback goes straight to reading pump information.
                    if (voucherDetailsResponse.hasRequiresLogin() && currentToken.length() < 6) {
                        progressBar.setVisibility(View.GONE);
                        loginFunctionalPackage(ActivationCodeWidget.this, voucherDetailsResponse, reedemText, true, code, true);
                    } else {
                        getPumpInformation(progressBar, packageUnlockStatus, voucherDetailsResponse);
                    }
                } else {
                    // The progress bar is hidden before the offline path because that path shows
                    // no progress of its own.
                    progressBar.setVisibility(View.GONE);
                    if (voucherDetailsResponse.hasRequiresLogin() && currentToken.length() < 6) {
                        progressBar.setVisibility(View.GONE);
                        loginFunctionalPackage(ActivationCodeWidget.this, voucherDetailsResponse, reedemText, false, code, true);
                    } else {
                        functionalWritingToPump(code, voucherDetailsResponse);
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }


        } else {
            progressBar.setVisibility(View.GONE);
            JsonParser parser = new JsonParser();
            try {
                // Example: an HTTP 400 body with error code 9 or 8 shows the voucher-code message;
                // 15, 44, 45 or 46 the code-not-exist message; 12 or 53 the invalid-voucher
                // message. Code 11 opens the login dialog, and after login the request is resent.
                if (code.errorBody() != null) {
                    JsonElement mJson = parser.parse(code.errorBody().string());
                    Gson gson = new Gson();
                    com.obnefen.r10k.gui.mixit.model.error.Response response = gson.fromJson(mJson, com.obnefen.r10k.gui.mixit.model.error.Response.class);
                    int error = response.getCode();
                    if ((error == 9) || (error == 8)) {
                        // Handle Voucher code error
                        showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, error), mContext.getString(R.string.mixit_api_error_vouchercode));
                    } else if ((error == 15) || (error == 44) || (error == 45) || (error == 46)) {
                        showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, error), mContext.getString(R.string.mixit_api_error_codeNotExist));
                        //  Invalid Voucher No
                    } else if (error == 12 || error == 53) {
                        showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, error), mContext.getString(R.string.mixit_api_error_invalidVoucher));
                    } else if (error == 11) {
                        // voucherDetailsResponse still holds the previous successful reply here,
                        // or null if there was none. After login only the resend uses digitPN.
                        String packagedetails = "packagedetails";
                        loginFunctionalPackage(ActivationCodeWidget.this, voucherDetailsResponse, packagedetails, false, code, true);
                    } else {
                        // Codes not listed above fall through to the check for an invalid token.
                        handleInvalidToken(mJson, code);
                    }
                } else {
                    // Without an error body the HTTP status becomes the dialog title, with the
                    // general message.
                    showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, responseCode), mContext.getString(R.string.mixit_api_error_generalError));
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }

    }

    /**
     * handle invalid token
     *
     * @param mJson
     * @param code
     */
    private void handleInvalidToken(JsonElement mJson, Response<JsonObject> code) {
        // Looks for an "ErrorCode" string in the error JSON. "invalidtoken", in any case, opens
        // the login dialog so the request can be resent after login. Any other value shows the
        // general invalid-token dialog.
        boolean showMessage = true;
        if (mJson != null) {
            try {
                if (mJson.isJsonObject()) {
                    JsonObject obj = mJson.getAsJsonObject();
                    Log.e("errorMsg", "OBJ>>>" + mJson.toString());
                    if (obj.has("ErrorCode")) {
                        String errorAbbr = obj.get("ErrorCode").getAsString();
                        // Example: {"ErrorCode":"InvalidToken"} opens the login dialog, while
                        // {"ErrorCode":"Expired"} or a body without the field shows the error
                        // dialog.
                        if (errorAbbr.equalsIgnoreCase("invalidtoken")) {
                            showMessage = false;
                            String packagedetails = "packagedetails";
                            loginFunctionalPackage(ActivationCodeWidget.this, voucherDetailsResponse, packagedetails, false, code, true);
                        }
                    }
                }
            } catch (Exception err) {
                Log.d(TAG, errorText + err.getMessage());
            } finally {
                // The check sits in finally, so the dialog also appears when reading the field
                // throws, for example when ErrorCode is not a primitive.
                if (showMessage) {
                    showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, "InvalidToken"), mContext.getString(R.string.mixit_api_error_generalError));
                }
            }
        } else {
            showDialog(Utils.getInstance().getErrorTitleWithCode(mContext, "InvalidToken"), mContext.getString(R.string.mixit_api_error_generalError));
        }
    }


    private boolean isValidPackageName(String gPackageName) {
        // A stored package id of 0 accepts any name. Otherwise the name must parse to the same
        // integer, and a non-numeric name throws NumberFormatException to the caller.
        if ((Utils.getInstance().getPackageID() == 0) || Utils.getInstance().getPackageID() == Integer.parseInt(gPackageName)) {
            return true;
        }
        return false;
    }
}
