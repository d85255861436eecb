/*
 * Gathers a pump's identity and software versions from the current measurements and sends them to
 * the cloud, either to fetch a firmware update recipe or to fetch a license block for a functional
 * package. doInBackground builds one ConfigurationModel with its target elements, and the
 * constructor used decides which request goes out. Both requests are enqueued through Retrofit, so
 * doInBackground returns null at once and results arrive only through the callback given to the
 * constructor. Recipe requests share the mCountHit counter across retries. License responses are
 * parsed and handed to FunctionalPackageWritingTelegrams together with the pump callback.
 */
package com.obnefen.r10k.firmware;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.r10k.firmware.request.ConfigurationModel;
import com.obnefen.r10k.firmware.request.DeviceInfo;
import com.obnefen.r10k.firmware.request.Element;
import com.obnefen.r10k.firmware.request.GetRecipeRequest;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageWritingTelegrams;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsRequest;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.model.offlinelicenseresponse.OfflineLicenseResponse;
import com.obnefen.r10k.gui.mixit.model.onlinelicenserequest.OnlineLicenseRequest;
import com.obnefen.r10k.gui.mixit.model.onlinelicenseresponse.OnlineLicenseResponse;
import com.obnefen.r10k.gui.mixit.util.GetPumpInformationCallBack;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The String parameters and String result of AsyncTask go unused: doInBackground ignores params
 * and always returns null.
 */
public class FirmwareGetRecipeAPITask extends AsyncTask<String, Void, String> {

    private static final String TAG = "GetRecipeAPITask";
    private static final String TARGET = "target";
    private static final String HYPHEN = "-";
    /**
     * OBJ_TYPE and DATA_ID are passed unchanged to FunctionalPackageWritingTelegrams when a
     * license block is handed on.
     */
    private static final int OBJ_TYPE = 363;
    private static final int DATA_ID = 95;
    private static final int HTTP_OK = 200;
    /**
     * Checked against mCountHit, which starts at 1, so at most two recipe requests are sent per
     * run.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Sent as both product number and revision when no product number is read, and as serial
     * number when no serial is read.
     */
    private static final String SAP_CONST ="166666665";
    /**
     * Product numbers at least this long also get a revision made of their first eight characters.
     */
    private static final int MAX_SAP_LEN = 8;
    /**
     * A stored token is used only if longer than this, so the default "0" read when no token is
     * saved is never sent.
     */
    private static final int MAX_LEN_TOKEN = 6;

    private GuiContext guiContext;
    /**
     * Set by the constructor: true sends a recipe request, false a license request.
     */
    private Boolean isFirmwareUpdate = true;

    /**
     * Set only by the firmware constructor; pumpInformationCallBack and voucherDetailsResponse are
     * set only by the license constructor, so each path relies on its own fields.
     */
    private CallBackFirmwareResponse fileResponse;
    GetPumpInformationCallBack pumpInformationCallBack;
    VoucherDetailsResponse voucherDetailsResponse;
    /**
     * Counts recipe requests enqueued; reset to 0 after a successful response.
     */
    private int mCountHit = 1;
    OnlineLicenseResponse getOnlineResponse;
    OfflineLicenseResponse getOfflineResponse;
    private String token;
    /**
     * Keeps the last license response received, whatever its status code.
     */
    Response<com.google.gson.JsonObject> responseObject;

    public FirmwareGetRecipeAPITask(GuiContext gui, CallBackFirmwareResponse response) {
        guiContext = gui;
        fileResponse = response;
        isFirmwareUpdate = true;
    }

    public FirmwareGetRecipeAPITask(GuiContext gui, GetPumpInformationCallBack response, VoucherDetailsResponse details) {
        guiContext = gui;
        pumpInformationCallBack = response;
        voucherDetailsResponse = details;
        isFirmwareUpdate = false;
    }

    /**
     * Returns the trimmed display text of one measurement, or null when no measurements are loaded
     * or the URI has no measure; callers treat null and "-" as missing.
     */
    protected String getDisplayMeasurementValue(LdmUri ldmuri) {
        LdmValues currentMeasurement = guiContext.getCurrentMeasurements();
        if (currentMeasurement != null) {
            LdmMeasure currentMeasure = currentMeasurement.getMeasure(ldmuri);
            if (currentMeasure != null) {
                return currentMeasure.getDisplayMeasurement().displayValue().trim();
            }
        }
        return null;
    }
    /**
     * Success means HTTP 200 alone, and the body goes to onSuccess even if empty; any other code,
     * or a null response, is handled like a transport failure.
     */
    private void handleRecipeResponse(Response<GetRecipeResponse> response, ConfigurationModel configurationModel) {
        if (response != null && response.code() == HTTP_OK) {
            mCountHit = 0;
            GetRecipeResponse getRecipeResponse = response.body();
            fileResponse.onSuccess(getRecipeResponse);
            Log.d(TAG, "Success: response  family" + response.body());
        } else {
            retryOrFail(configurationModel);
        }
    }

    /**
     * A failed request retries while online and within MAX_RETRY; otherwise fileResponse.onFailure
     * is called, so it is reported only when no retry follows.
     */
    private void retryOrFail(ConfigurationModel configurationModel) {
        if (CloudUtils.isConnectingToInternet() && mCountHit < MAX_RETRY) {
            getRecipeRequest(configurationModel);
        } else {
            fileResponse.onFailure();
        }
    }

    /**
     * Repeats the online and retry check of retryOrFail, so the first call from doInBackground is
     * limited the same way as retries.
     */
    private void getRecipeRequest(ConfigurationModel configurationModel) {
        if (CloudUtils.isConnectingToInternet() && mCountHit < MAX_RETRY) {
            GetRecipeRequest recipeRequest = new GetRecipeRequest();
            recipeRequest.setConfiguration(configurationModel);
            recipeRequest.setDeviceInfo(getDeviceInfo());
            Call<GetRecipeResponse> getRecipeCall = CloudManager.getCloudApi().getFirmwareUpdateRecipe(recipeRequest);
            getRecipeCall.enqueue(new Callback<GetRecipeResponse>() {
                @Override
                public void onResponse(Call<GetRecipeResponse> call, Response<GetRecipeResponse> response) {
                    handleRecipeResponse(response, configurationModel);
                }
                @Override
                public void onFailure(Call<GetRecipeResponse> call, Throwable t) {
                    retryOrFail(configurationModel);
                    Log.d(TAG, "Failure:" + t.getMessage());
                }
            });
            // Counted right after enqueuing. Trace: mCountHit starts at 1, the first request makes
            // it 2, one retry makes it 3, and the next failure finds 3 < 3 false and calls
            // onFailure.
            mCountHit++;
        }
    }

    /**
     * Builds the license request from the voucher's card number, the configuration as license
     * target and the device info, then posts it as a text/json body through the functional package
     * API, which is given the token.
     */
    private void onlineLicenseRequest(ConfigurationModel configurationModel) {
            OnlineLicenseRequest recipeRequest = new OnlineLicenseRequest();
            recipeRequest.setCardNo(VoucherDetailsRequest.getInstance().getCardNo());
            recipeRequest.setLicenseTarget(configurationModel);
            recipeRequest.setManagementDeviceInfo(getDeviceInfo());
        // Reset on each call so a token from an earlier call is not reused when this voucher needs
        // no login.
        token = "";
        if(voucherDetailsResponse.hasRequiresLogin()) {
            SharedPreferences pref = guiContext.getSharedPreferences();
            String tokenVal = pref.getString("token", "0");
            if(tokenVal != null && tokenVal.length() > MAX_LEN_TOKEN) {
                token = tokenVal.trim();
            }
        }
        try {
            String textInString = recipeRequest.toJSON().toString();
            RequestBody body = RequestBody.create(MediaType.parse("text/json"), textInString);

            Call<JsonObject> getOnlineResponseCall = CloudManager.getFunctionalPackageCloudApi(token).getPumpInformation(body);
            getOnlineResponseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A null response triggers neither the success path nor the failure callback.
                    if (response != null) {
                        onSuccessResponseForLicense(response);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, "Failure:" + t.getMessage());
                    pumpInformationCallBack.onFailure(null);
                }
            });
        } catch (Exception e) {
            // Failures while serializing or enqueuing are reported like network failures, with a
            // null response.
            Log.e(TAG, e.getMessage());
            pumpInformationCallBack.onFailure(null);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // When offline nothing is sent and no callback is invoked.
        if (CloudUtils.isConnectingToInternet()) {
            LdmValues mLdmValues = guiContext.getCurrentMeasurements();
            // Both modes send the same configuration and element list; only the request built from
            // them differs.
            ConfigurationModel configurationModel = getConfiguration(mLdmValues);
            List<Element> elementList = getElementList(mLdmValues);
            configurationModel.setElements(elementList);
            if(isFirmwareUpdate) {
                getRecipeRequest(configurationModel);
            } else {
                onlineLicenseRequest(configurationModel);
            }
        }
        return null;
    }
    
    private String getGSCFileName(){
        // The value is read up to three times; null or "-" gives an empty name.
        if(getDisplayMeasurementValue(LdmUris.PRODUCT_GSC_FILE_SAP_NO) != null && !HYPHEN.equalsIgnoreCase(getDisplayMeasurementValue(LdmUris.PRODUCT_GSC_FILE_SAP_NO))) {
            return getDisplayMeasurementValue(LdmUris.PRODUCT_GSC_FILE_SAP_NO);
        }
            return "";
    }
    private ConfigurationModel getConfiguration(LdmValues mLdmValues) {

        LdmMeasure unitFamily = mLdmValues.getMeasure(LdmUris.UNIT_FAMILY);
        LdmMeasure unitType = mLdmValues.getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure unitVersion = mLdmValues.getMeasure(LdmUris.UNIT_VERSION);

        ConfigurationModel configurationModel = new ConfigurationModel();
        configurationModel.setType("product");
        if (unitFamily != null) {
            // The cast truncates the scaled value, so 3.0 becomes "3" and 2.7 becomes "2"; a
            // missing measure leaves the field unset.
            configurationModel.setUnitFamily(((int) unitFamily.getScaledValue()) + "");
        }
        if (unitType != null) {
            configurationModel.setUnitType(((int) unitType.getScaledValue()) + "");
        }

        /// For Red Wolf the unit version is provided as constant.
        if(LdmUtils.isRedWolfBLEProduct(mLdmValues)){
            configurationModel.setUnitVersion("1");
        } else if (unitVersion != null) {
            configurationModel.setUnitVersion(((int) unitVersion.getScaledValue()) + "");
        }
        String sapNo = getDisplayMeasurementValue(LdmUris.PRODUCT_NUMBER);
        // A missing, "-" or blank number sets both product number and revision to SAP_CONST.
        if(sapNo == null || sapNo.equals(HYPHEN) || sapNo.trim().isEmpty()) {
            sapNo = SAP_CONST;
            configurationModel.setProductSapNoRev(sapNo);
            configurationModel.setProductSapNo(sapNo);
        } else {
            // Revision is the first eight characters, so "123456789" gives revision "12345678"
            // while the full number is still sent; shorter numbers leave the revision unset.
            if (sapNo.length() >= MAX_SAP_LEN) {
                String tempSapNo = sapNo.substring(0, 8);
                configurationModel.setProductSapNoRev(tempSapNo);
            }
            configurationModel.setProductSapNo(sapNo);
        }

        String productCode = getDisplayMeasurementValue(LdmUris.PRODUCT_CODE);
        // The product code is read as year then week: "1823" gives year "18" and week "23".
        configurationModel.setProductWeek(splitYearWeek(productCode, false));
        configurationModel.setProductYear(splitYearWeek(productCode, true));
        String serial = getDisplayMeasurementValue(LdmUris.SERIAL_NO);
        // Display values are already trimmed, so a blank serial arrives empty and also falls back
        // to SAP_CONST.
        if(serial == null || serial.equals(HYPHEN) || serial.length() == 0) {
            configurationModel.setProductSerialNo(SAP_CONST);
        } else {
            configurationModel.setProductSerialNo(getDisplayMeasurementValue(LdmUris.SERIAL_NO));
        }
        configurationModel.setInitialGscFile(getGSCFileName());
        configurationModel.setInitialGscFileVer(getGSCFileName());//Initial GSC file version is same as initial GSC file.
        return configurationModel;
    }

    /**
     * Takes the first two trimmed characters as year and the next two as week; null or fewer than
     * four trimmed characters give "00" for either part.
     */
    public String splitYearWeek(String data, boolean isYear) {
        if (data == null || data.trim().length() < 4) {
            return "00";
        } else {
            if (isYear) {
                return data.trim().substring(0, 2);
            } else {
                return data.trim().substring(2, 4);
            }
        }
    }

    /**
     * Builds three target elements in fixed order: receiver, motor control, BLE. Each software
     * version comes from its own measurement and may be null when unread.
     */
    private List<Element> getElementList(LdmValues mLdmValues) {

        List<Element> elements = new ArrayList<>();
        Element rxElement = new Element();
        rxElement.setType(TARGET);
        // Rx information
        rxElement.setHwSapNoRev(getDisplayMeasurementValue(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV));
        LdmMeasure sw = mLdmValues.getMeasure(LdmUris.REDWOLF_FE_SOFTVER);
        // The receiver software version is taken untrimmed from the measure and left unset when
        // absent.
        if (sw != null) {
            rxElement.setSwSapNoVer(sw.getDisplayMeasurement().displayValue());
        }
        elements.add(rxElement);

        Element motorElement = new Element();
        motorElement.setType(TARGET);
        // The motor element carries an empty hardware revision, while the BLE element below
        // carries a fixed hardware string.
        motorElement.setHwSapNoRev("");
        motorElement.setSwSapNoVer(getDisplayMeasurementValue(LdmUris.PRODUCT_MOTOR_CONTROL_SW_SAP_NO_VER));
        elements.add(motorElement);
        Element bleElement = new Element();
        bleElement.setType(TARGET);
        bleElement.setHwSapNoRev("00000030R0001YW0000SN00000000PS00");
        bleElement.setSwSapNoVer(getDisplayMeasurementValue(LdmUris.PRODUCT_BLE_SW_SAP_NO_VER));
        elements.add(bleElement);
        return elements;
    }

    /**
     * Describes the phone making the request; the app version is a fixed string, not read from the
     * package.
     */
    private DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setType("android_device");
        deviceInfo.setOsVer(Build.VERSION.RELEASE);
        deviceInfo.setDeviceId(Settings.Secure.getString(guiContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceInfo.setAppVersion("2.13.1(4089)");
        deviceInfo.setDevice(new DeviceModel().getDeviceName());
        // Country comes from the first configured locale; if reading it throws, the error is
        // logged and country stays unset.
        try {
            deviceInfo.setCountry(guiContext.getContext().getResources().getConfiguration().getLocales().get(0).getDisplayCountry());
        } catch (Exception e){
            Log.e("Exception", Objects.requireNonNull(e.getMessage()));
        }
        return deviceInfo;
    }

    /**
     * On HTTP 200 the body is parsed as an online or offline license according to the voucher, and
     * its block and version are passed on; any other code goes to onFailure with the response.
     */
    private void onSuccessResponseForLicense (Response<JsonObject> response) {

        int resCode = response.code();
        JsonObject data;
        String informationHex;
        String infoVer;
        responseObject = response;
        if (resCode == HTTP_OK) {
            data = response.body();
            if (voucherDetailsResponse.hasRequiresOnline()) {
                getOnlineResponse = new Gson().fromJson(data, OnlineLicenseResponse.class);
                informationHex = getOnlineResponse.getOnlineBlock();
                infoVer = getOnlineResponse.getOnlineBlockVersion();
            } else {
                getOfflineResponse = new Gson().fromJson(data, OfflineLicenseResponse.class);
                informationHex = getOfflineResponse.getOfflineBlock();
                infoVer = getOfflineResponse.getOfflineBlockVersion();
            }
            // The block version is parsed as a decimal int. No callback is called here on success;
            // the callback is passed on with the hex block and response instead.
            new FunctionalPackageWritingTelegrams(guiContext, DATA_ID, 0, OBJ_TYPE, Integer.parseInt(infoVer), informationHex, response, pumpInformationCallBack);

        } else {
            pumpInformationCallBack.onFailure(response);
        }
    }

}
