/*
 * Reads device values from a GuiContext's current measurements (LdmValues) and turns them into
 * display strings, code names, URIs and chart points. It also builds Android dialogs that send the
 * user on to the next GUI widget, and writes settings back to the device through LdmRequestSet.
 * One lazily created instance, returned by getInstance(), carries the screen-flow flags, the
 * parsed designation map, the last host string and the TP mode value, so screens share that state
 * only when they go through getInstance() rather than new. Many readers turn a missing measure
 * into a default value instead of failing. The writers setDHCPValue, setDHCPDisabled and
 * setControlMode take the cached current value, cast it to GeniClass10ValueType, change it in
 * place and send it, so that value must already have been read.
 */
package com.obnefen.r10k.gui.mixit.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.AssestUtils;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.firmware.BoardDetailsProtocol3;
import com.obnefen.r10k.gui.firmware.FirmwareProtocol3Workaround;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.LocalFixedSetpointTerminalWrapper;
import com.obnefen.r10k.gui.mixit.firmware.OfflineStatusHandling;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupFeedbackSensorWrapper;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.FeaturePackage;
import com.obnefen.r10k.ldm.geni.GeniClass10Type290;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType364;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType365;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasure;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class contains common functionalities used in the application at multiple places
 */

public class Utils {

    /**
     * Created on the first getInstance() call; every instance-held flag and cache below is shared
     * through it.
     */
    private static Utils mInstance;
    private boolean isInitialUpgradePopupFlow;
    private boolean isBuildingConnectProFlow;
    /**
     * Written only by setInitialConnectUpgrade and read back by getInitialConnectUpgrade.
     */
    private boolean mConnectStatus;
    /**
     * Written from the reply callback in getDomainName with the host string found past byte 20 of
     * the reply data; getDomainName reports true only when this is non-null and non-empty.
     */
    public String ipaddress;
    /**
     * Plain holder for setOptions and getOptions; removeOption works on its argument and never
     * touches this field.
     */
    private List<LdmOptionValue> options;
    private int packageID;
    private int mode;
    /**
     * Maps a product number, as a decimal string, to its trimmed designation in insertion order.
     * parseServiceConceptDesignation fills it, and parsingValveDescOptions parses only while it is
     * empty.
     */
    public LinkedHashMap<String, String> mDesignation = new LinkedHashMap<>();
    private boolean mConnectivityStatusEthernet;
    /**
     * Set by the two choices in localSetpointDialog: false after OK, true after the underlined
     * link.
     */
    private boolean fromDI4TerminalScreen = false;
    /**
     * Fallback number, returned as a string by getSapNo and getSerialNo when the device value is
     * missing, empty or "-".
     */
    private int productNo = 166666665;
    /**
     * resetFromScreenOption replaces this with an empty string, which fromScreenOption then
     * reports as empty.
     */
    private String screenOption = "Screens";
    private String applicationAreaSelected = "Heating";
    private int mSelectionItem = 1;
    public static final String MAGNA3_MULTI_PUMP = "MAGNA3 D";
    public static final String SAVER_MULTI_PUMP = "TPE3 D";
    public static final String MAGNA3_PUMP = "MAGNA3";
    public static final String SAVER_PUMP = "TPE3";
    /**
     * Holds 0 until set; getCascadeTpModeStatus stores 0 here directly for anything that is not a
     * multi-pump product.
     */
    private int tpMode;

    /**
     * Returns the same object on every later call, so state set by one screen is seen by the next.
     */
    public static Utils getInstance() {
        if (mInstance == null) {
            mInstance = new Utils();
        }
        return mInstance;
    }

    public boolean isInitialUpgradePopupFlow() {
        return isInitialUpgradePopupFlow;
    }

    public void setInitialUpgradePopupFlow(boolean initialUpgradePopupFlow) {
        isInitialUpgradePopupFlow = initialUpgradePopupFlow;
    }

    public boolean isFromDI4TerminalScreen() {
        return fromDI4TerminalScreen;
    }

    public void setFromDI4TerminalScreen(boolean fromDI4TerminalScreen) {
        this.fromDI4TerminalScreen = fromDI4TerminalScreen;
    }

    public String getScreenOption() {
        return screenOption;
    }

    public void setScreenOption(String screenOption) {
        this.screenOption = screenOption;
    }

    public String getApplicationAreaSelected() {
        return applicationAreaSelected;
    }

    public void setApplicationAreaSelected(String applicationAreaSelected) {
        this.applicationAreaSelected = applicationAreaSelected;
    }

    public boolean isBuildingConnectProFlow() {
        return isBuildingConnectProFlow;
    }

    public void setBuildingConnectProFlow(boolean buildingConnectProFlow) {
        isBuildingConnectProFlow = buildingConnectProFlow;
    }

    /**
     * returns current date and time of the mobile device
     */
    public static String getCurrentTime() {
        // Formats in the device's default time zone with the same pattern that
        // getTimeDiffInSeconds parses, so its output can be passed back in as either argument.
        Calendar c2 = Calendar.getInstance();
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c2.getTime());
        return currentTime;
    }

    /**
     * return status of network connected or not
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context is reported as offline instead of throwing.
        if (context == null) return false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any non-null active network counts as connected.
        return cm.getActiveNetwork() != null;
    }

    /**
     * Shows a dialog with the given title and text and an OK button
     */
    public static void showDialog(final GuiContext guiContext, int title, int desc, boolean status) {
        // The dialog comes from the GuiContext, and its only button hides it; nothing else happens
        // on OK.
        final R10kDialog mDialog = guiContext.createDialog();
        mDialog.setTitle(title);
        mDialog.setText(desc);
        mDialog.setYesButtonText(R.string.general_ok);
        mDialog.setYesListener(() -> mDialog.hide());
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    public static String getFormattedProductNumber(String productNo) {
        final StringBuilder formatedProductNo = new StringBuilder();
        // Only a 10-character input is split into 3-4-3 groups and upper-cased, e.g. "abc1234xyz"
        // becomes "ABC-1234-XYZ". Any other length yields an empty string, and a null input throws
        // on length().
        if (productNo.length() == 10) {
            formatedProductNo.append(productNo.substring(0, 3) + "-");
            formatedProductNo.append(productNo.substring(3, 7) + "-");
            formatedProductNo.append(productNo.substring(7, 10));
        }
        return formatedProductNo.toString().toUpperCase();
    }

    /* Function to get the time difference between two dates in seconds
     */
    public static long getTimeDiffInSeconds(String oldDate, String newDate) {

        // Stays 0 when either string fails to parse, so callers cannot tell a parse error from two
        // equal times.
        long longSecondsDifference = 0;
        Date date1 = null, date2 = null;
        long difference;
        // Strings in any layout other than this pattern throw ParseException; the exception is
        // logged and the date is left null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            date1 = simpleDateFormat.parse(oldDate);
            date2 = simpleDateFormat.parse(newDate);
        } catch (ParseException ex) {
            Log.e("Error", ex.getMessage());
        }

        if (date1 != null && date2 != null) {

            // Calucalte time difference
            // in milliseconds
            difference = date2.getTime() - date1.getTime();
            long days = (difference / (1000 * 60 * 60 * 24));
            // The millisecond difference is truncated toward zero, e.g. 10:00:00 and 10:01:30.5 on
            // the same day give 90500 ms and 90 seconds. A newDate earlier than oldDate gives a
            // negative count.
            longSecondsDifference = TimeUnit.MILLISECONDS.toSeconds(difference);

            Log.e("UTILS::", "SECONDSDIFFERNCE" + longSecondsDifference);
        }
        return longSecondsDifference;
    }

    /**
     * this function will give the display measurement for a given Ldmuri value
     *
     * @param gc    :GuiContext
     * @param uri   :Parameter for which the value is needs to be come
     */
    public static String getDisplayMeasrementValue(GuiContext gc, LdmUri uri) {
        // Returns null, not an empty string, when there are no current measurements or the uri has
        // no measure; otherwise returns the display value with outer spaces trimmed.
        String returnValue = null;
        LdmValues currentMeas = gc.getCurrentMeasurements();
        if (currentMeas != null) {
            LdmMeasure measure = currentMeas.getMeasure(uri);
            if (measure != null) returnValue = measure.getDisplayMeasurement().displayValue().trim();
        }
        return returnValue;

    }

    /*
     *   This methods converts double time in seconds to mins and secs format
     * */
    public String getTiValue(double setupValue, Context context) {
        // Seconds are scaled to whole milliseconds and then split into whole minutes and leftover
        // seconds. For example, 125.7 gives 125700 ms, 2 minutes and 125 % 60 = 5 seconds, shown
        // as "2 <ov_min> 5 <ov_s>".
        long millis = (long) (setupValue * 1000);
        String m = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis));
        String s = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        return m + " " + context.getString(R.string.ov_min) +
                " " + s + " " + context.getString(R.string.ov_s);
    }

    public static String getFPLockTimr(GuiContext gc, LdmValue mObjData) {
        GeniClass10ValueType364 GEP40_FP_PS;
        String duration = "";
        // Returns an empty string unless mObjData is a GeniClass10ValueType364 with a non-empty
        // package list; the value is taken from the argument, not read from gc.
        if (mObjData instanceof GeniClass10ValueType364) {
            GEP40_FP_PS = (GeniClass10ValueType364) mObjData;
            if (GEP40_FP_PS == null || GEP40_FP_PS.getFeaturePackageList() == null || GEP40_FP_PS.getFeaturePackageList().size() == 0) {

            } else {
                ArrayList<FeaturePackage> featurePackageList = GEP40_FP_PS.getFeaturePackageList();

                List<Float> durationList = new ArrayList<>();
                for (FeaturePackage fp : featurePackageList) {

                    // Only packages with duration type 1 or 2 are collected; every other package
                    // is ignored.
                    if (fp.getDurationType() == 1 || fp.getDurationType() == 2) {
                        durationList.add(fp.getDuration());
                    }
                }

                // An ascending sort puts the shortest duration at index 0, e.g. durations 200000
                // and 90000 pick 90000.
                Collections.sort(durationList);

                if (durationList.size() > 0) {
                    // The value is formatted as type 1 whatever the chosen package's own type, and
                    // the float is truncated to whole seconds first.
                    duration = getDurationData(1, (int) (durationList.get(0).floatValue()));
                }
            }

        }
        return duration;
    }

    public static String getDurationData(int durationType, int time) {
        // All resource strings are loaded from the application instance on every call, whichever
        // branch is taken. time counts seconds for types 1 and 2 and is a plain count for types 3
        // and 4.
        Resources resources = R10KApplication.getInstance().getResources();
        String leftText = resources.getString(R.string.ov_left0).toLowerCase();
        String daysLeft = resources.getString(R.string.days_left);
        String dayLeft = resources.getString(R.string.day_left);
        String lessthanDay = resources.getString(R.string.less_than_day);

        switch (durationType) {
            case 0:
                // Literal text, not a localized resource.
                return "Unlimited";
            case 1:
            case 2:
                // Example: 100000 s is about 27.8 hours and 1.16 days, so it rounds to "1
                // <day_left>". 129600 s is exactly 36 hours, skips the singular branch and rounds
                // 1.5 to "2 <days_left>". Anything under 86400 s gives the less-than-a-day text.
                double remainingdays = (time * 1d) / (24 * 60 * 60);
                double remainingHours = (time * 1d) / (60 * 60);
                if (remainingHours < 24) {
                    return lessthanDay;
                } else if (remainingHours < 36) {
                    return Math.round(remainingdays) + " " + dayLeft;
                }
                return Math.round(remainingdays) + " " + daysLeft;
            case 3:
                // The raw number is followed by the unit and the lower-cased "left" text, e.g. 12
                // gives "12 <unit_m3> <left>".
                return time + " " + resources.getString(R.string.unit_m3) + " " + leftText;
            case 4:
                return time + " " + resources.getString(R.string.unit_J) + " " + leftText;
            case 5:
            // Type 5 and any unknown type return a single space, not an empty string.
            default:
                return " ";
        }
    }

    public static String getConnectedProduct(GuiContext gc) {
        String mPumpInfo = "";
        // The address is read as a 16-bit field, and the power variant and device type as 8-bit
        // fields. All three come from the same sub-unit value and are selected by the third
        // argument 0, 2 and 3.
        int mDeviceAddress = (int) LCLCDClass10Data.getUINT16(
                gc.getCurrentMeasurements(),
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,
                0, 0);
        int mPowerVariant = (int) LCLCDClass10Data.getUINT8(
                gc.getCurrentMeasurements(),
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,
                2, 0);
        int mDeviceType = (int) LCLCDClass10Data.getUINT8(
                gc.getCurrentMeasurements(),
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,
                3, 0);
        // An address that is not positive, or a zero variant or type, means no pump is reported
        // and the result is empty.
        if (!(mDeviceAddress > 0 && mPowerVariant != 0 && mDeviceType != 0)) {
            return "";
        }
        // Only device types 10 and 7 are recognised; any other type keeps the empty result. The
        // single-pump test differs by type: variant 1 for type 10 and variant 2 for type 7. Every
        // other variant gives the multi-pump constant, which isMultiPump and
        // getCascadeTpModeStatus test for.
        switch (mDeviceType) {
            case 10:
                if (mPowerVariant == 1) {
                    mPumpInfo = Utils.MAGNA3_PUMP;
                } else {
                    mPumpInfo = Utils.MAGNA3_MULTI_PUMP;
                }
                break;

            case 7:
                if (mPowerVariant == 2) {
                    mPumpInfo = Utils.SAVER_PUMP;
                } else {
                    mPumpInfo = Utils.SAVER_MULTI_PUMP;
                }
                break;
        }
        return mPumpInfo;
    }

    public static boolean checkMonitoringAvailable(GuiContext gc){
        LdmMeasure mMeasure = gc.getCurrentMeasurements().getMeasure(
                LdmUris.MIXIT_DYNAMIC_PKG_ENABLE);
        LdmMeasure monitoringAvil = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY);
        // True only when both measures exist and both scale to exactly 1.
        if (mMeasure != null && mMeasure.getScaledValue() ==1 && monitoringAvil != null && monitoringAvil.getScaledValue() ==1){
            return true;
        }else
        {
            return false;
        }
    }


    public static void mixItFeedbackSensor(final GuiContext context, final int id, MixitGuiContextDelegate mixitGuiContextDelegate) {
        final Dialog dialog = new Dialog(context.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-cancelable dialog ignores back presses and outside taps, so only the three
        // controls below can close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mixit_feedback_sensor_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TrackerUtils.getTrackerInstance().trackPage("feedbackSensorDialogShown");
        ImageView imageClose = dialog.findViewById(R.id.img_popup_close);
        TextView setupLaterDialog = dialog.findViewById(R.id.txt_setup_later);
        TextView title = dialog.findViewById(R.id.tv_popup_title);
        setupLaterDialog.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); //underscore for decline
        title.setText(context.getContext().getString(R.string.wn_Feedbacksensor) + "?"); //set title text
        Button btnOk = dialog.findViewById(R.id.dialog_yes);
        // Marks the sensor as configured on the delegate before opening the feedback sensor setup
        // widget with the caller's id.
        btnOk.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("yesSetSensorNow");
            dialog.dismiss();
            mixitGuiContextDelegate.setFeedbackSensorConfigured(true);
            context.startNextWidget(new MixitInitialSetupFeedbackSensorWrapper(context, "Feedbacksensor", id, ""));
        });

        // Shared by the underlined text and the close icon, so both record the same "not
        // configured" choice on the delegate.
        View.OnClickListener listener = v -> {
            TrackerUtils.getTrackerInstance().trackEvent("noSetLaterClicked");
            dialog.dismiss();
            mixitGuiContextDelegate.setFeedbackSensorConfigured(false);
        };
        dialog.show();
        setupLaterDialog.setOnClickListener(listener);
        imageClose.setOnClickListener(listener);
    }

    /**
     * Dialog to set instruction for Local Set point :fixed :Terminal screen
     */
    public static void localSetpointDialog(final GuiContext context, String title, final int id) {
        final Dialog dialog = new Dialog(context.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // Reuses the feedback sensor layout, then rewrites its message, link text, title and
        // button text below.
        dialog.setContentView(R.layout.mixit_feedback_sensor_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView imageClose = dialog.findViewById(R.id.img_popup_close);
        TextView setupLaterDialog = dialog.findViewById(R.id.txt_setup_later);
        TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
        TextView titleDialog = dialog.findViewById(R.id.tv_popup_title);
        dialogMsg.setText(context.getContext().getString(R.string.d14_alert_description)); //set description text
        setupLaterDialog.setText(context.getContext().getString(R.string.d14_alert_button)); //set cta text
        setupLaterDialog.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setupLaterDialog.setVisibility(View.VISIBLE);
        setupLaterDialog.setClickable(true);
        titleDialog.setText(context.getContext().getString(R.string.mixit_cancel_initial_setup_title));
        Button btnYes = dialog.findViewById(R.id.dialog_yes);
        btnYes.setText(context.getContext().getString(R.string.ok)); //set Ok button text

        // OK clears the DI4 flag before opening the pump setup widget, so later screens see that
        // the terminal branch was not taken.
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            getInstance().setFromDI4TerminalScreen(false);
            context.startNextWidget(new MixitInitialSetupPumpSetupWrapper(context, title, id));

        });
        // The link sets the flag to true and opens the fixed-setpoint terminal widget with the
        // same title and id.
        setupLaterDialog.setOnClickListener(v -> {
            dialog.dismiss();
            getInstance().setFromDI4TerminalScreen(true);
            context.startNextWidget(new LocalFixedSetpointTerminalWrapper(context, title, id, true));
        });
        // The close icon only dismisses the dialog; the DI4 flag and the current widget stay as
        // they were.
        View.OnClickListener listener = v -> {
            dialog.dismiss();
        };
        dialog.show();
        imageClose.setOnClickListener(listener);
    }

    /**
     * Manual control dialog, picks title and description based on the type
     * of the action it was initiated from
     */

    public static void showShortCircuitStopDialog(final GuiContext context, final String type, final int id) {

        final Dialog dialog = new Dialog(context.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so the dialog closes only through the continue button or the close icon.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_short_circuit_stop);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView title = dialog.findViewById(R.id.tv_popup_title);
        TextView dialogDesc = dialog.findViewById(R.id.txt_description);
        ImageView imageClose = dialog.findViewById(R.id.img_popup_close);
        ImageView shortCircuit = dialog.findViewById(R.id.img_short_circuit);
        shortCircuit.setVisibility(View.GONE); //added for setup screen alone

        Button btnContinue = dialog.findViewById(R.id.btn_continue_setup);
        // Any type other than "InitialSetup", compared without case, gets the manual-control
        // title, text and button label.
        if (type.equalsIgnoreCase("InitialSetup")) {
            title.setText(R.string.title_short_circuit_stop);
            shortCircuit.setVisibility(View.VISIBLE);
            dialogDesc.setText(R.string.short_circuit_stop_msg);
            btnContinue.setText(R.string.button_continue_setup);
        } else {
            title.setText(R.string.title_manually_controlled);
            dialogDesc.setText(R.string.manually_controlled_msg);
            btnContinue.setText(R.string.caps_search_error_ok);
        }

        // For "InitialSetup", the dialog reopens itself as "ManualControl" only when
        // manualCtrlActivation returns true; otherwise it just closes. For "ManualControl" it
        // leaves the pump, and any other type only closes.
        btnContinue.setOnClickListener(v -> {
            dialog.dismiss();
            if (type.equalsIgnoreCase("InitialSetup")) {
                if (manualCtrlActivation(context)) {
                    TrackerUtils.getTrackerInstance().trackEvent("continueSetupClicked");
                    showShortCircuitStopDialog(context, "ManualControl", id);
                }
            } else if (type.equalsIgnoreCase("ManualControl")) {
                context.leavePump();
            }
        });

        // Same routing as the continue button, but no analytics event is sent.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type.equalsIgnoreCase("InitialSetup")) {
                    if (manualCtrlActivation(context)) {
                        showShortCircuitStopDialog(context, "ManualControl", id);
                    }
                } else if (type.equalsIgnoreCase("ManualControl")) {
                    context.leavePump();
                }
            }
        };
        dialog.show();
        imageClose.setOnClickListener(listener);
    }

    /**
     * Checking Valve variant type,
     * returning 1: right valve, 0: left valve
     */
    public static int getValveVariantType(GuiContext gc) {
        LdmMeasure ldmValveType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_VALVE_LEFT_RIGHT_VARIANT);
        // Default
        int selectedValveVariant = 1;
        if (ldmValveType != null) {
            // Only a scaled value of 0 or 1 replaces the default, so a missing measure or a value
            // such as 2 returns 1.
            if (((int) ldmValveType.getScaledValue() == 0) || ((int) ldmValveType.getScaledValue() == 1)) {
                selectedValveVariant = (int) ldmValveType.getScaledValue();
                Log.d("VVVV", "BBBB" + selectedValveVariant);
            }
        }
        return selectedValveVariant;
    }

    /*
     *   Method for getting Application Area Type
     * */
    public static int getApplicationAreaType(GuiContext gc) {
        // Returns 0 when the measure is missing. Unlike getApplicationAreaTypeValue, this never
        // consults values held by the delegate.
        LdmMeasure ldmValveType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_AREA_TYPE);
        int applAreaType = 0;
        if (ldmValveType != null) {
            applAreaType = (int) ldmValveType.getScaledValue();
        }
        return applAreaType;
    }

    /*  Method for checking manual control of valve activated or not
     *   if returns true, then manual mode activated  */

    public static boolean manualCtrlActivation(GuiContext gc) {
        LdmMeasure compareVal = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
        LdmMeasure pumpPairing = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_PAIRING);

        // All four conditions must hold: both measures are present, manual control is non-zero
        // after truncation, and pairing is exactly 0. A paired pump therefore always yields false.
        return (compareVal != null && (pumpPairing != null) && ((int) compareVal.getScaledValue()) != 0 && pumpPairing.getScaledValue() == 0);
    }
   /* *  Method for fetching the feature package with the given package id*/

    public FeaturePackage getDuration(GuiContext gc, int mPackageId) {
        LdmValue mObjData = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_FP_PS);
        GeniClass10ValueType364 mGeniClass10ValueType364;
        // A value of any other type, or an empty or null package list, ends in the null return.
        if (mObjData instanceof GeniClass10ValueType364) {
            mGeniClass10ValueType364 = (GeniClass10ValueType364) mObjData;
            if (mGeniClass10ValueType364 == null || mGeniClass10ValueType364.getFeaturePackageList() == null || mGeniClass10ValueType364.getFeaturePackageList().size() == 0) {

            } else {
                for (int loop = 0; loop < mGeniClass10ValueType364.getFeaturePackageList().size(); loop++) {
                    // Package IDs are compared as strings against the decimal form of mPackageId,
                    // so 42 matches "42" but not "042"; the first match is returned.
                    if (mGeniClass10ValueType364.getFeaturePackageList().get(loop).getPackageID().equals(String.valueOf(mPackageId))) {
                        return mGeniClass10ValueType364.getFeaturePackageList().get(loop);
                    }
                }

            }
        }
        return null;
    }

    public int getPIDApplicationType(int selectedApplicationType, int applicationAreaType, GuiContext gc) {
        // An area other than 1 or 2 returns the caller's selected type unchanged.
        int PIDApplicationType = selectedApplicationType;
        switch (applicationAreaType) {
            case 1:
                // Cooling area always uses the cooling application type
                PIDApplicationType = 3;
                break;
            case 2:
                // Fetch the PID application type from the terminal
                final int pidAppType = LCLCDClass10Data.getUINT8(
                        gc.getCurrentMeasurements(),
                        LdmUris.MIXIT_COMBINED_TYPE_SELECTED,
                        1, 0);
                // Example: area 2 with a read value of 1 yields 3. A value other than 0 or 1 falls
                // through and keeps selectedApplicationType.
                switch (pidAppType) {
                    case 0:
                        PIDApplicationType = 2;
                        break;
                    case 1:
                        PIDApplicationType = 3;
                        break;
                }
                break;
        }
        return PIDApplicationType;
    }

    // Get Kp uri from controller based on its availability
    public LdmUri getHeatingKpUri(GuiContext gc) {
        LdmMeasure mMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HEATING_KP_AVAILABILITY);

        // The main Kp URI is chosen only when the availability measure exists and equals exactly
        // 1; a missing measure or any other value selects the sub URI.
        if (mMeasure != null) {
            if (mMeasure.getScaledValue() == 1) {
                return LdmUris.MIXIT_HEATING_KP;
            } else {
                return LdmUris.MIXIT_HEATING_SUB_KP;
            }
        } else
            return LdmUris.MIXIT_HEATING_SUB_KP;
    }

    public LdmUri getCoolingKpUri(GuiContext gc) {
        // Same rule as getHeatingKpUri, applied to the cooling Kp availability.
        LdmMeasure mMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_COOLING_KP_AVAILABILITY);

        if (mMeasure != null) {
            if (mMeasure.getScaledValue() == 1) {
                return LdmUris.MIXIT_COOLING_KP;
            } else {
                return LdmUris.MIXIT_COOLING_SUB_KP;
            }
        } else
            return LdmUris.MIXIT_COOLING_SUB_KP;
    }

    public LdmUri getHeatingTiUri(GuiContext gc) {
        // Same rule as getHeatingKpUri, applied to the heating Ti availability.
        LdmMeasure mMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HEATING_TI_AVAILABILITY);

        if (mMeasure != null) {
            if (mMeasure.getScaledValue() == 1) {
                return LdmUris.MIXIT_HEATING_TI;
            } else {
                return LdmUris.MIXIT_HEATING_SUB_TI;
            }
        } else
            return LdmUris.MIXIT_HEATING_SUB_TI;
    }

    public LdmUri getCoolingTiUri(GuiContext gc) {
        // Same rule as getHeatingKpUri, applied to the cooling Ti availability.
        LdmMeasure mMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_COOLING_TI_AVAILABILITY);

        if (mMeasure != null) {
            if (mMeasure.getScaledValue() == 1) {
                return LdmUris.MIXIT_COOLING_TI;
            } else {
                return LdmUris.MIXIT_COOLING_SUB_TI;
            }
        } else
            return LdmUris.MIXIT_COOLING_SUB_TI;
    }

    public void disableButtonView(R10kButton button, Context mContext) {
        button.setText(mContext.getResources().getString(R.string.ov_Unlocked));
        button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mixit_dashboard_banner));
        button.setTextColor(ContextCompat.getColor(mContext, R.color.mixit_code_activation_text));
        // Turns off both clicking and enabling, so the button ignores taps; nothing in this method
        // turns it back on.
        button.setClickable(false);
        button.setEnabled(false);
    }

    public boolean checkFirmwareUpdate(VoucherDetailsResponse voucherDetails, GuiContext mGC) {
        // Device strings stay empty when a version cannot be read, so that board's SAP comparison
        // cannot match a non-empty online number.
        String ldmRxHwSapNoRevVal = "";
        String ldmBleHwSapNoRevVal = "";
        String ldmRxHwSwRevVal = "";
        String ldmBleHwSwRevVal = "";
        String[] ldmRxVer;
        String[] ldmBleVer;

        // Any exception inside, such as a revision that is not a number, ends the whole check and
        // returns false.
        try {

            if (voucherDetails != null) {
                LdmMeasure ldmMeasureAppSw = mGC.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_SW);
                LdmMeasure ldmMeasureBleSw = mGC.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_BLE_SW_SAP_NO_VER);
                // Each display string is lower-cased and split on "v" into number and revision,
                // e.g. "12345678v01.02" gives "12345678" and "01.02". The dots are then removed,
                // leaving "0102".
                ldmRxVer = getSoftwareVersion(ldmMeasureAppSw);
                if (ldmRxVer != null) {
                    ldmRxHwSapNoRevVal = ldmRxVer[0];
                    ldmRxHwSwRevVal = ldmRxVer[1].replace(".", "");
                }
                ldmBleVer = getSoftwareVersion(ldmMeasureBleSw);
                if (ldmBleVer != null) {
                    ldmBleHwSapNoRevVal = ldmBleVer[0];
                    ldmBleHwSwRevVal = ldmBleVer[1].replace(".", "");
                }

                // Online entries are normalised the same way: "12345678V01.05" becomes
                // "12345678v0105" and then "12345678" and "0105", and 105 > 102 reports an update.
                // Entries without a "v" are skipped, RX is tried before BLE, and the first hit
                // returns true.
                for (int i = 0; i < voucherDetails.getRequiresFwVers().size(); i++) {
                    String request[];
                    String onLineHwSapNoRev = voucherDetails.getRequiresFwVers().get(i).toLowerCase().replace(".", "");
                    if (onLineHwSapNoRev.contains("v")) {
                        request = onLineHwSapNoRev.split("v");

                        String onLineHwSapNo = request[0];
                        String onLineHwSwRev = request[1];

                        if (compareRXFirmware(onLineHwSapNo, ldmRxHwSapNoRevVal, onLineHwSwRev, ldmRxHwSwRevVal)) {
                            return true;

                        } else if (compareBLEFirmware(onLineHwSapNo, ldmBleHwSapNoRevVal, onLineHwSwRev, ldmBleHwSwRevVal)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean compareBLEFirmware(String onLineHwSapNo, String ldmBleHwSapNoRevVal, String onLineHwSwRev, String ldmBleHwSwRevVal) {
        // Requires the same SAP number, ignoring case, and a strictly higher online revision;
        // equal revisions give false.
        return onLineHwSapNo.equalsIgnoreCase(ldmBleHwSapNoRevVal) && (Double.parseDouble(onLineHwSwRev) > Double.parseDouble(ldmBleHwSwRevVal));
    }

    private boolean compareRXFirmware(String onLineHwSapNo, String ldmRxHwSapNoRevVal, String onLineHwSwRev, String ldmRxHwSwRevVal) {
        // Same rule as compareBLEFirmware, applied to the application software values.
        return onLineHwSapNo.equalsIgnoreCase(ldmRxHwSapNoRevVal) && (Double.parseDouble(onLineHwSwRev) > Double.parseDouble(ldmRxHwSwRevVal));
    }

    private String[] getSoftwareVersion(LdmMeasure ldmRxHwSapNoRev) {
        // Returns null when the measure is absent or its display text has no "v". The text is
        // split on every "v", and callers use only the first two parts.
        if (ldmRxHwSapNoRev != null) {
            String ldmRxHwSapNoRevVal = ldmRxHwSapNoRev.getDisplayMeasurement().displayValue();
            if (ldmRxHwSapNoRevVal.toLowerCase().contains("v")) {
                return ldmRxHwSapNoRevVal.toLowerCase().split("v");
            }
        }
        return null;
    }

    public void firmwareUpdate(GuiContext gc, final String name, final int mId) {
        final Dialog dialog = new Dialog(gc.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so the user must choose either cancel or update.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_firmware_update);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView dialogTxtDesc = dialog.findViewById(R.id.txt_description);
        TextView dialogTitle = dialog.findViewById(R.id.tv_popup_title);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnYesUpdate = dialog.findViewById(R.id.btn_update_firmware);
        GuiWidget.setHTML(dialogTitle, gc.getContext().getString(R.string.firmware_update_title));
        GuiWidget.setHTML(dialogTxtDesc, gc.getContext().getString(R.string.firmware_update_message));

        setFontStyleNormal(btnCancel);
        setFontStyleNormal(btnYesUpdate);
        setFontStyleNormal(dialogTxtDesc);

        setFontStyleBold(dialogTitle);

        // Cancel finishes the current widget as well as closing the dialog.
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            gc.widgetFinished();
        });

        btnYesUpdate.setOnClickListener(v -> {
            dialog.dismiss();
            // Update opens the offline status widget with the caller's name and id.
            gc.enterGuiWidget(new OfflineStatusHandling(gc, name, mId));
        });
        dialog.show();
    }

    public void setFontStyleNormal(TextView textview) {
        FontUtils.setFont(textview, FontUtils.getGrfSansSl());
    }

    public void setFontStyleBold(TextView textview) {
        FontUtils.setFontBold(textview, FontUtils.getGrfSansEb());
    }

    public PackageListData getPackageDataList(VoucherDetailsResponse voucherDetailsObj) {
        boolean isPackableUnlocked = false;
        // Counts as unlocked only when exactly one unlock is reported; 0 or 2 give false.
        if (voucherDetailsObj.getNumberOfUnlock() == 1) {
            isPackableUnlocked = true;
        }
        // The package id and every feature id must be numeric strings; a non-numeric one throws
        // NumberFormatException out of this method.
        return new PackageListData("1", voucherDetailsObj.getPackageName(), Integer.parseInt(voucherDetailsObj.getPackageId()), convertToInteger(voucherDetailsObj.getFeatureIds()), isPackableUnlocked, -1, 0.0f);
    }

    private List<Integer> convertToInteger(List<String> featureIds) {
        List<Integer> tempIntegerFeatureIds = new ArrayList<>();
        // Keeps the input order; an empty list gives an empty result.
        for (String featureId : featureIds) {
            tempIntegerFeatureIds.add(Integer.parseInt(featureId));
        }
        return tempIntegerFeatureIds;
    }

    public void setInitialConnectUpgrade(boolean connectStatus) {
        this.mConnectStatus = connectStatus;
    }

    public boolean getInitialConnectUpgrade() {
        return mConnectStatus;
    }

    public boolean getPackageDetails(GeniDevice mGeniDevice, int packageID) {
        // Same lookup as getDuration, but it reads the given device's measures and returns only
        // whether the package id was found.
        LdmValue mObjData = mGeniDevice.getCurrentMeasures().getValue(LdmUris.GEP40_FP_PS);
        GeniClass10ValueType364 mGeniClass10ValueType364;
        if (mObjData instanceof GeniClass10ValueType364) {
            mGeniClass10ValueType364 = (GeniClass10ValueType364) mObjData;
            if (mGeniClass10ValueType364 == null || mGeniClass10ValueType364.getFeaturePackageList() == null || mGeniClass10ValueType364.getFeaturePackageList().size() == 0) {

            } else {
                for (int loop = 0; loop < mGeniClass10ValueType364.getFeaturePackageList().size(); loop++) {
                    if (mGeniClass10ValueType364.getFeaturePackageList().get(loop).getPackageID().equals(String.valueOf(packageID))) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /*
    * Shows the view only when the thermal power control package is present.
    * */

    public void thermalPowerView(View view, GuiContext gc) {
        if (view != null) {
            // Uses INVISIBLE rather than GONE, so the hidden view keeps its layout space; a null
            // view is left alone.
            FeaturePackage thermalPower = getDuration(gc, 99558420);
            if (thermalPower != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public int getSelectionItem() {
        return mSelectionItem;
    }

    public void setSelectionItem(int mSelectionItem) {
        this.mSelectionItem = mSelectionItem;
    }

    public boolean firmwareProtocolVersion(GuiContext gc) {
        LdmValue mObjData = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_FIRMWARE_PROTOCOL);
        GeniClass10Type290 geniClass10Type290;
        boolean isVersionMatched = false;
        if (mObjData instanceof GeniClass10Type290) {
            geniClass10Type290 = (GeniClass10Type290) mObjData;
            byte[] rawData = geniClass10Type290.data.getObjectDataBytes();

            if (rawData.length > 0) {
                String valueHex = getRawData(rawData);

                // The hex string is compared as a decimal number
                int valueDecimal = Integer.parseInt(valueHex);

                // Example: bytes 00 02 00 10 give "00020010", read as 20010, which meets the 20010
                // threshold; 00 02 00 09 give 20009 and fail. Empty data leaves the result false.
                if (valueDecimal >= Integer.parseInt("00020010")) {
                    isVersionMatched = true;
                }
            }
        }
        return isVersionMatched;
    }

    public String getRawData(byte[] rawBytes){
        StringBuilder sb = new StringBuilder( rawBytes.length );
        for( byte b : rawBytes) {
            // Writes two upper-case hex digits per byte with leading zeros, e.g. {0x0A, (byte)
            // 0xFF} gives "0AFF"; negative bytes still print as two digits.
            sb.append( String.format("%02X", b ) );
        }
        return sb.toString();
    }

    public String compareBoardDetails(ArrayList<Update> mFileRequest) {
        List<BoardDetailsProtocol3> boardDetailsList = FirmwareProtocol3Workaround.getInstance().getProtocol3BroadDetails();
        // Only the first requested update is compared. The first board with the same hardware SAP
        // number decides: number "30" gives "BLE" and any other number "RX". No match, or an empty
        // board list, gives an empty string.
        for (int i = 0; i < boardDetailsList.size(); i++) {
            if (boardDetailsList.get(i).getHw_sap_no().equals(mFileRequest.get(0).getHwSapNoRev())) {
                if (boardDetailsList.get(i).getNumber().equals("30")) {
                    return "BLE";
                }else{
                    return "RX";
                }
            }
        }
        return "";
    }

    public boolean getConnectivityStatus(GuiContext gc) {
        LdmMeasure ldmlocalLinkStatus = gc.getCurrentMeasurements().getMeasure(LdmUris.ETHERNET_LINK_STATUS);
        boolean status = getEthernetConnectivityStatus(gc, ldmlocalLinkStatus);
        // A missing or zero link status returns false without sending the read in getDomainName;
        // only a live link triggers that read.
        if(status){
            if(getDomainName(gc)){
                status =  true;
            }else{
                status = false;
            }
        }
        return status;
    }

    public boolean getEthernetConnectivityStatus(GuiContext gc, LdmMeasure ldmlocalLinkStatus) {
        int connectionStatus = 0;
        if (ldmlocalLinkStatus != null) {
            connectionStatus = (int) ldmlocalLinkStatus.getScaledValue();
        }
        return connectionStatus != 0;
    }

    public boolean getDomainName(GuiContext gc) {
        // The return value is computed from ipaddress as it stands when readGeniClass10 returns;
        // the callback below updates the field whenever its reply is handled.
        gc.readGeniClass10(96, 464,  new LdmGeniTelegramResponse() {
            @Override
            public void onGeniAPDUResponse(List<GeniAPDU> requestApdus, List<GeniAPDU> replyApdus, int subId) {
                // Replies are paired with requests by position. Only replies with both acknowledge
                // codes 0 and more than 20 data bytes update ipaddress; otherwise the previous
                // value stays.
                for (int j = 0; j < requestApdus.size(); j++) {
                    GeniAPDU resultApdus = replyApdus.get(j);
                    if (resultApdus.getAcknowledgeCode() == 0 && resultApdus.getAcknowledgeCodeForClass10() == 0) {
                        byte[] updatedApdu = resultApdus.getDataBytes();
                        if(updatedApdu.length > 20) {
                            byte[] hostAdd = Arrays.copyOfRange(updatedApdu, 20, updatedApdu.length);
                            ipaddress = GeniMeasure.makeString(hostAdd);
                        }
                    }
                }

            }
        });
        return ipaddress !=null && (!ipaddress.isEmpty()) ? true : false;
    }

    public String getSapNo(GuiContext gc) {
        String productNumber = getDisplayMeasrementValue(gc, LdmUris.PRODUCT_NUMBER);
        String productSapNo = productNumber;
        // A "-" or missing number falls back to productNo. Eight or more characters are cut to the
        // first 8, e.g. "12345678AB" gives "12345678", and 1 to 7 characters give an empty string.
        if (productSapNo != null && productSapNo.equals("-")) {
            productSapNo = String.valueOf(productNo);
        }else  if (productSapNo == null || productSapNo.length() == 0) {
            productSapNo = String.valueOf(productNo);
        } else if (productSapNo.length() >= 8) {
            productSapNo = productSapNo.substring(0, 8);
        } else {
            productSapNo ="";
        }
        return productSapNo;
    }
    public String getSerialNo(GuiContext gc) {
        String productSerialNo;
        String productSerialNumber = getDisplayMeasrementValue(gc, LdmUris.SERIAL_NO);
        productSerialNo = productSerialNumber;
        // Unlike getSapNo, any serial other than "-" or empty is returned whole, without trimming
        // to a length.
        if (productSerialNo != null && productSerialNo.equals("-")) {
            productSerialNo = String.valueOf(productNo);
        } else if (productSerialNumber == null || productSerialNumber.length() == 0) {
            productSerialNo = String.valueOf(productNo);
        }
        return productSerialNo;
    }

    public String getProductType(GuiContext gc) {
        String productAddressType;
        String productType = getDisplayMeasrementValue(gc, LdmUris.MIXIT_MIXITUNIT_PRODUCTTYPE);
        productAddressType = productType;
        // A "-" or missing type becomes the generic text "Product".
        if (productAddressType != null && productAddressType.equals("-")) {
            productAddressType = "Product";
        }  else if (productType == null || productType.length() == 0) {
            productAddressType = "Product";
        }
        return productAddressType;
    }

    public String getProductModel(GuiContext gc) {
        String productModelId;
        String productTypeModel;
        String productVersionType = getDisplayMeasrementValue(gc, LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS);
        productModelId = productVersionType;
        // Takes the first character after the first "M", e.g. "AM4B" splits into "A" and "4B" and
        // gives "4". Null, or text of one character or less, gives "-".
        if (productVersionType != null && productModelId.length() > 1) {
            productVersionType = productVersionType.split("M")[1];
            productTypeModel = productVersionType.substring(0, 1);
        } else {
            productTypeModel = "-";
        }
        return productTypeModel;
    }

    public String getProductionYearWeek(GuiContext gc) {
        String productProductionYearAndWeek;
        String productionYearAndWeek = getDisplayMeasrementValue(gc, LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS);
        String productYearAndWeek = productionYearAndWeek;
        // Needs "YW" and more than 4 characters, then takes the 4 characters after the first "YW",
        // e.g. "AYW1234Z" gives "1234"; otherwise it returns "-".
        if (productYearAndWeek != null && productYearAndWeek.contains("YW") && productYearAndWeek.length() > 4) {
            productionYearAndWeek = productYearAndWeek.split("YW")[1];
            productProductionYearAndWeek = productionYearAndWeek.substring(0, 4);
        } else {
            productProductionYearAndWeek = "-";
        }
        return productProductionYearAndWeek;
    }

    public String getApplicationType(GuiContext gc) {
        LdmMeasure mixitApplicationType;
        String getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_NONE";
        mixitApplicationType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
        if (mixitApplicationType != null) {
            // Scaled values 0 to 3 map to named types; any other value, or a missing measure,
            // yields the NONE name.
            switch ((int) mixitApplicationType.getScaledValue()) {
                case 0:
                    getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_RADIATOR_HEATING";
                    break;
                case 1:
                    getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_FLOOR_HEATING";
                    break;
                case 2:
                    getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_HEATING_COIL";
                    break;
                case 3:
                    getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_COOLING_COIL";
                    break;
                default:
                    getApplicationType = "MIXING_LOOP_APPLICATION_TYPE_NONE";
                    break;
            }
        }
        return getApplicationType;
    }

    public String getAbOrientation(GuiContext gc) {
        LdmMeasure number;
        String getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_NONE";
        number = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
        if (number != null) {
            // The codes 0 to 3 are the same numbers carried by ABPOrt_Direction; any other value,
            // or a missing measure, yields the NONE name.
            switch ((int) number.getScaledValue()) {
                case 0:
                    getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_AB_PORT_LEFT";
                    break;
                case 1:
                    getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_AB_PORT_RIGHT";
                    break;
                case 2:
                    getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_AB_PORT_UP";
                    break;
                case 3:
                    getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_AB_PORT_DOWN";
                    break;
                default:
                    getABOrientation = "MIXING_LOOP_VALVE_AB_PORT_ORIENTATION_NONE";
                    break;
            }
        }
        return getABOrientation;
    }

    public String getInstallationName(GuiContext gc) {
        String mPMInstallationName = gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME2).getDisplayMeasurement().displayValue();
        String productName = mPMInstallationName;
        // An empty PRODUCT_NAME2 falls back to PRODUCT_NAME; if that is also null or empty, "-" is
        // returned.
        if (productName != null && productName.length() == 0) {
            mPMInstallationName = gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME).getDisplayMeasurement().displayValue();
            productName = mPMInstallationName;
        }
        if (productName == null || productName.equals("")) {
            mPMInstallationName = "-";
        }
        return mPMInstallationName;
    }

    public List<List<List<Integer>>> getResultingHeatCurve(GuiContext gc) {
        List<List<List<Integer>>> allPointsList = new ArrayList<>();
        List<List<Integer>> chartPointsList = new ArrayList<>();
        // The x points are fixed at -20, -10, 0, 10 and 20 and are paired in order with the five
        // FIVE_POINT_GRAPH measures, truncated to int. The single series is wrapped in an outer
        // list, so chart code gets a list of series.
        int[] xValues = new int[5];
        LdmValues mCurrentMeas = gc.getCurrentMeasurements();
        xValues[0] = -20;
        xValues[1] = -10;
        xValues[2] = 0;
        xValues[3] = +10;
        xValues[4] = +20;
        int[] yValues = new int[5];
        yValues[0] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0).getScaledValue();
        yValues[1] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1).getScaledValue();
        yValues[2] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2).getScaledValue();
        yValues[3] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3).getScaledValue();
        yValues[4] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4).getScaledValue();

        for (int i = 0; i < 5; i++) {
            List<Integer> xyPair = new ArrayList<>();
            xyPair.add(xValues[i]);
            xyPair.add(yValues[i]);
            chartPointsList.add(xyPair);
        }

        allPointsList.add(chartPointsList);
        return allPointsList;
    }

    public List<List<List<Integer>>> getHeatCurve(GuiContext gc) {
        List<List<List<Integer>>> allPointsList = new ArrayList<>();
        List<List<Integer>> chartPointsList = new ArrayList<>();
        // Same shape as getResultingHeatCurve, but the y values come from the five
        // RESULTING_SETPOINT_GRAPH measures.
        int[] xValues = new int[5];
        LdmValues mCurrentMeas = gc.getCurrentMeasurements();
        xValues[0] = -20;
        xValues[1] = -10;
        xValues[2] = 0;
        xValues[3] = +10;
        xValues[4] = +20;
        int[] yValues = new int[5];
        yValues[0] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0).getScaledValue();
        yValues[1] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1).getScaledValue();
        yValues[2] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2).getScaledValue();
        yValues[3] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3).getScaledValue();
        yValues[4] = (int) mCurrentMeas.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4).getScaledValue();

        for (int i = 0; i < 5; i++) {
            List<Integer> xyPair = new ArrayList<>();
            xyPair.add(xValues[i]);
            xyPair.add(yValues[i]);
            chartPointsList.add(xyPair);
        }

        allPointsList.add(chartPointsList);
        return allPointsList;
    }

    public String getLatitude(GuiContext gc) {
        // Without a location the int 0 is promoted to double by the conditional, so the string is
        // "0.0", not "0"; getLongitude behaves the same.
        String latitude = String.valueOf(gc.getLocation() != null ? gc.getLocation().getLatitude() : 0);
        return latitude;
    }

    public String getLongitude(GuiContext gc) {
        String longitude = String.valueOf(gc.getLocation() != null ? gc.getLocation().getLongitude() : 0);
        return longitude;
    }

    public String getAbOrientationValue(int currentAbPortOrientation, CIOClass.AnalogInputScreen7[] abPorts, Context mContext) {
        String orientation = "-";
        // Returns "-" for an index outside the array. Otherwise it builds "ov." plus the
        // lower-cased constant name, e.g. a constant FOO gives "ov.foo", and maps that key to a
        // localized string.
        if ((currentAbPortOrientation >= 0) && (currentAbPortOrientation < abPorts.length)) {
            String strId = abPorts[currentAbPortOrientation].name().toLowerCase();
            strId = "ov." + strId;
            orientation = GuiWidget.mapStringKeyToString(mContext, strId);
        }
        return orientation;
    }

    public String getErrorTitleWithCode(Context mContext,int errorCode){
        // Example: code 12 gives the general error text followed by "(12)".
        String temp = mContext.getString(R.string.general_error);
        temp += "(" + errorCode +")";
        return temp;
    }

    public String getErrorTitleWithCode(Context mContext,String errorCode){
        // String overload with the same format, so non-numeric codes can be shown too.
        String temp = mContext.getString(R.string.general_error);
        temp += "(" + errorCode +")";
        return temp;
    }

    public MixitGuiContextDelegate gcdDelegate(GuiContext gc, MixitGuiContextDelegate mixitGuiContextDelegate) {
        // Returns the first MixitGuiContextDelegate in the context's list, or the passed-in value
        // unchanged when there is none; getCascadeTpModeStatus passes null as that fallback.
        for (GuiContextDelegate gc_delegate : gc.getListDelegate()) {
            if (gc_delegate instanceof MixitGuiContextDelegate) {
                mixitGuiContextDelegate = (MixitGuiContextDelegate) gc_delegate;
                break;
            }
        }
        return mixitGuiContextDelegate;
    }

    public String getHydraulicConfiguration(GuiContext gc) {
        LdmMeasure mmixitHydraulicConfig;
        String getHydraulicConfiguration = "MIXING_LOOP_HYDRAULIC_CONFIGURATION_NONE";
        mmixitHydraulicConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        if (mmixitHydraulicConfig != null) {
            // Only 0, 1 and 2 are named; any other value, or a missing measure, keeps the NONE
            // text.
            switch ((int) mmixitHydraulicConfig.getScaledValue()) {
                case 0:
                    getHydraulicConfiguration = "MIXING_LOOP_HYDRAULIC_CONFIGURATION_INJECTION_TWO_WAY";
                    break;
                case 1:
                    getHydraulicConfiguration = "MIXING_LOOP_HYDRAULIC_CONFIGURATION_MIXING_THREE_WAY";
                    break;
                case 2:
                    getHydraulicConfiguration = "MIXING_LOOP_HYDRAULIC_CONFIGURATION_INJECTION_THREE_WAY";
                    break;
            }
        }
        return getHydraulicConfiguration;
    }

    public String getManualValveVarient(GuiContext gc) {
        String getManualValveVarient = "MIXING_LOOP_VALVE_LEFT_RIGHT_VARIANT_NONE";
        LdmMeasure mmixitManualValveVariant = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_VARIANT);
        if (mmixitManualValveVariant != null) {
            // Only 0 and 1 are named; any other value, or a missing measure, keeps the NONE text.
            switch ((int) mmixitManualValveVariant.getScaledValue()) {
                case 0:
                    getManualValveVarient = "MIXING_LOOP_VALVE_LEFT_RIGHT_VARIANT_LEFT_VALVE";
                    break;
                case 1:
                    getManualValveVarient = "MIXING_LOOP_VALVE_LEFT_RIGHT_VARIANT_RIGHT_VALVE";
                    break;
            }
        }
        return getManualValveVarient;
    }

    public JSONObject getExtendedAlarmWarningCode(Context mContext) {
        // A new AssestUtils is made on every call, so this method caches nothing.
        AssestUtils mAssestUtils = new AssestUtils();
        return mAssestUtils.getExtendedAlarmWarningCode(mContext);
    }

    public List<List<Integer>> parseUpgradeFeatureStatus(GuiContext gc) {
        List<List<Integer>> featureList = new ArrayList<>();
        LdmValue valueItem = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_FP_FS);
        GeniClass10ValueType365 geniClass10ValueType365;
        if (valueItem instanceof GeniClass10ValueType365) {
            geniClass10ValueType365 = (GeniClass10ValueType365) valueItem;
            // Each map entry becomes a two-element list [feature id, 1 or 0] in the map's
            // iteration order. An absent value, another type or a zero total length yields an
            // empty list, and a non-numeric key throws NumberFormatException.
            if ((geniClass10ValueType365 != null) && (geniClass10ValueType365.getTotalLength() > 0)) {
                Map<String, Boolean> map = geniClass10ValueType365.getFeatureList();
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Boolean value = entry.getValue();
                    List<Integer> mFeatureStatusMap = new ArrayList<>();
                    mFeatureStatusMap.add(Integer.valueOf(key));
                    mFeatureStatusMap.add(value ? 1 : 0); // Adds 1 if value is true, 0 otherwise
                    featureList.add(mFeatureStatusMap);
                }
            }
        }
        return featureList;
    }

    public void parseServiceConceptDesignation(GuiContext gc) {
        GeniClass10ValueType GEP40_MM_SCD = null;
        LdmValue mObjData = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_SERIVICE_CONCEPT_DESIGNATION);
        if (mObjData instanceof GeniClass10ValueType) {
            GEP40_MM_SCD = (GeniClass10ValueType) mObjData;
            byte[] bytes = GEP40_MM_SCD.getDataObject().getObjectDataBytes();

            int startIndex = 0;
            // The first two bytes, high byte first, give the record count, e.g. 0x00 0x02 means
            // two records.
            int LengthOfData = (int) (bytes[startIndex++] & 255) << 8 | (int) (bytes[startIndex++] & 255);

            // Each entry is 26 bytes: 4 bytes product number, 2 bytes, 20 bytes designation
            for (int i = 0; i < LengthOfData; i++) {
                // The product number is four bytes, high byte first, so 00 01 02 03 gives 66051. A
                // repeated product number overwrites the earlier designation but keeps its first
                // position in the LinkedHashMap.
                int productNumber = (int) (bytes[startIndex++] & 255) << 24;
                productNumber = productNumber | ((int) (bytes[startIndex++] & 255) << 16);
                productNumber = productNumber | ((int) (bytes[startIndex++] & 255) << 8);
                productNumber = productNumber | ((int) (bytes[startIndex++] & 255));

                // The two bytes after the product number are skipped.
                int designationIndex = startIndex + 2;  // index of designation field
                String designation = "";
                for (int j = 0; j < 20; j++) {
                    String letter;
                    int index = designationIndex + j;
                    // Zero bytes are dropped wherever they occur, and every other byte becomes the
                    // char with the same 0 to 255 value.
                    if (((int) bytes[index] & 255) != 0) {
                        letter = Character.toString((char) (bytes[index] & 255));
                    } else {
                        letter = "";
                    }
                    designation = designation + letter;
                }
                // Adding each Designation String in order
                mDesignation.put(String.valueOf(productNumber), designation.trim());
                // Moves to the next record; the count read from the header, not the array length,
                // decides when the loop stops.
                startIndex = designationIndex + 20;
            }
        } else {
            // A value of any other type replaces the map with a new empty one, so the next
            // parsingValveDescOptions call tries to parse again.
            mDesignation = new LinkedHashMap<>();
        }
    }

    public String parsingValveDescOptions(GuiContext gc) {
        LdmMeasure ldmValveRootValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER);
        String ldmUriLabel = "";
        // A missing measure or string value leaves the label empty, and an empty label matches no
        // designation key.
        if (ldmValveRootValue != null) {
            if (ldmValveRootValue.getStringValue() != null) {
                ldmUriLabel = ldmValveRootValue.getStringValue();
            }
        }
        List<LdmOptionValue> options2 = new ArrayList<>();
        LdmOptionValue currentOption = null;
        int ldmCounter = 0;
        // Parses only while the shared map is empty, so data read once is reused until it is
        // replaced.
        if(Utils.getInstance().getmDesignation().size() == 0){
            Utils.getInstance().parseServiceConceptDesignation(gc);
        }
        for (Map.Entry<String, String> mapIterator : Utils.getInstance().getmDesignation().entrySet()) {
            // Option names take the form key + " / " + designation, e.g. "66051 / ABC", with
            // counters running from 0 in map order.
            LdmOptionValue option = new LdmOptionValue(mapIterator.getKey() + " / " + mapIterator.getValue(), ldmCounter);
            options2.add(option);
            if (ldmUriLabel.equals(mapIterator.getKey())) {
                currentOption = option;
            }
            ldmCounter++;
        }
        // Returns the name of the option whose key equals the valve label, or "-" when no key
        // matches.
        if (currentOption != null) {
            return currentOption.getName();
        } else {
            return "-";
        }
    }

    public LinkedHashMap<String, String> getmDesignation() {
        return mDesignation;
    }

    public void setConnectivityStatusOfEthernet(boolean connectivityStatus) {
        this.mConnectivityStatusEthernet = connectivityStatus;
    }

    public boolean getConnectivityStatusOfEthernet(){
       return mConnectivityStatusEthernet;
    }





    public void setEventMode(int cascadeModeState) {
        // Stores the value passed in; getEventMode returns it unchanged.
        this.mode = cascadeModeState;
    }

    public int getEventMode() {
        return mode;
    }

    public int getPackageID() {
        return packageID;
    }

    public void setPackageID(int packageID) {
        this.packageID = packageID;
    }
    /**
     * return current language
     */
    public String getLanguage(Context context){
        Locale current = context.getResources().getConfiguration().locale;
        // The locale's name is given in its own language, and its first letter is upper-cased with
        // that locale, e.g. "français (France)" becomes "Français (France)". Only US English is
        // replaced by the locale_name resource.
        String currentLanguage =
                current.getDisplayName(current);
        currentLanguage = currentLanguage.substring(0, 1).toUpperCase(current) + currentLanguage.substring(1);
        if(currentLanguage.equalsIgnoreCase("English (United States)")) {
            return context.getString(R.string.locale_name);
        }
        return currentLanguage;
    }
    /**
     * return the year with the century prefix prepended
     * */
    public String getYear(String dateBeforeYear){
        // Prepends "20" to whatever is passed, e.g. "xy" gives "20xy", without checking its length
        // or digits.
        return "20".concat(dateBeforeYear);
    }

    public boolean isMixitPairedToPump(GuiContext gc) {
        final LdmMeasure mixitPumpPairing = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_PAIRING);
        // Paired only when the measure exists and truncates to exactly 1.
        return mixitPumpPairing != null && (int) mixitPumpPairing.getScaledValue() == 1;
    }

    public int getApplicationTypeValue(MixitGuiContextDelegate mixitGuiContextDelegate, GuiContext gc) {
        int applicationTypeValue = 0;
        // A value held by the delegate under the URI string wins over the device measurement. It
        // is cast to Float and truncated, e.g. 2.0f gives 2.
        if (mixitGuiContextDelegate != null && mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_APPLICATION_TYPE.getUri()) != null) {
            applicationTypeValue = ((Float)(mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_APPLICATION_TYPE.getUri()))).intValue();
        } else {
            applicationTypeValue = (int)gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).getScaledValue();
        }
        return applicationTypeValue;
    }

    public int getApplicationAreaTypeValue(MixitGuiContextDelegate mixitGuiContextDelegate, GuiContext gc) {
        int applicationAreaTypeValue = 0;
        // Same priority as getApplicationTypeValue, but a missing measurement yields 0.
        if (mixitGuiContextDelegate != null && mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_APPLICATION_AREA_TYPE.getUri()) != null) {
            applicationAreaTypeValue = ((Float)(mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_APPLICATION_AREA_TYPE.getUri()))).intValue();
        } else {
            if(gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_AREA_TYPE) != null){
                applicationAreaTypeValue = (int)gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_AREA_TYPE).getScaledValue();
            }else{
                applicationAreaTypeValue = 0;
            }
        }
        return applicationAreaTypeValue;
    }

    public String getTitle(Context context, String pageTitle) {
        // Only an exact, case-insensitive match with the connect-upgrade title keeps that title;
        // every other page title maps to the free-monitoring title.
        if (pageTitle.equalsIgnoreCase(context.getString(R.string.wn_Connect_upgrade))) {
            return context.getString(R.string.wn_Connect_upgrade);
        } else {
            return context.getString(R.string.wn_mixit_free_monitoring);
        }
    }

    public String fromScreenOption(){
        // A null or empty option both give an empty string.
        if(getScreenOption()!=null && !getScreenOption().isEmpty()){
            return getScreenOption();
        }else{
            return "";
        }
    }

    public void resetFromScreenOption(){
        setScreenOption("");
    }

    public void setDHCPValue(GuiContext mGc, boolean setVal){
        LdmValueGroupImpl mLdmValueGrp = new LdmValueGroupImpl();
        mLdmValueGrp.addChild(LdmUris.DHCP);
        LdmRequestSet mLdmReque = new LdmRequestSet();
        LdmUri mDHCPLdmUri = LdmUris.DHCP;
        // The cached DHCP value is changed in place: 1 for true and 0 for false, with the same
        // other arguments. It is then sent with a poll group that holds only the DHCP URI.
        LdmValue mLdmValue = mGc.getCurrentMeasurements().getValue(LdmUris.DHCP);
        GeniClass10ValueType dhcpValue = (GeniClass10ValueType) mLdmValue;

        if (setVal) {
            dhcpValue.updateDataValueToParent(0xE,0,0x01L,8);
        } else {
            dhcpValue.updateDataValueToParent(0xE,0,0L,8);
        }
        mLdmReque.setObject(mDHCPLdmUri, dhcpValue);
        mLdmReque.setPollGroup(mLdmValueGrp);

        // All five status callbacks re-enable the GUI, including the timeout and the reply;
        // handleTimeOut returns false.
        mGc.sendRequestSet(mLdmReque, new RequestSetStatus() {
            @Override
            public void delivered() {
                mGc.setDisableEntireGui(false);
            }

            @Override
            public void rejected() {
                mGc.setDisableEntireGui(false);
            }

            @Override
            public boolean handleTimeOut() {
                mGc.setDisableEntireGui(false);
                return false;
            }

            @Override
            public void geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean b) {
                mGc.setDisableEntireGui(false);
            }

            @Override
            public void cancelled() {
                mGc.setDisableEntireGui(false);
            }
        });
    }

    public void setDHCPDisabled(GuiContext mGuiContext){
        LdmUri mDHCPLdmUri = LdmUris.DHCP;
        LdmValueGroupImpl mLdmValueGrp = new LdmValueGroupImpl();
        mLdmValueGrp.addChild(LdmUris.DHCP);
        LdmRequestSet mLdmReque = new LdmRequestSet();
        LdmValue mLdmValue = mGuiContext.getCurrentMeasurements().getValue(LdmUris.DHCP);
        GeniClass10ValueType dhcpValue = (GeniClass10ValueType) mLdmValue;
        // Writes the same 0 value as setDHCPValue(false), but passes no status callback, so
        // nothing here re-enables the GUI afterwards.
        dhcpValue.updateDataValueToParent(0xE,0,0L,8);
        mLdmReque.setObject(mDHCPLdmUri, dhcpValue);
        mLdmReque.setPollGroup(mLdmValueGrp);
        mGuiContext.sendRequestSet(mLdmReque, null);
    }

    /**
     * Converting String to CamelCase String
     * */
    public static String toCamelCase(final String init) {
        if (init == null)
            return null;

        final StringBuilder ret = new StringBuilder(init.length());

        // Splits on runs of non-word characters and underscores. The first word is lower-cased and
        // each later word gets an upper-case first letter, e.g. "AB_PORT_LEFT" gives "abPortLeft".
        // A leading separator yields an empty first word, so "_foo bar" gives "FooBar".
        final String[] words = init.split("[\\W_]+");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i == 0) {
                if (!word.isEmpty()) {
                    word = word.toLowerCase();
                }
            } else if (!word.isEmpty()) {
                word = Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
            }
            ret.append(word);
        }
        return ret.toString();
    }

    /**
     * Method For Adding the tracker to this pages
     * */
    public static void addTracking(String pageName, HashMap<String, String> mHashMap) {
        TrackerUtils trackerInstance = TrackerUtils.getTrackerInstance();
        // Forwards the page name and all key-value pairs to the shared tracker in one call.
        trackerInstance.trackPageWithMultipleKeyValue(pageName, mHashMap);
    }

    public void setOptions(List<LdmOptionValue> options) {
        this.options = options;
    }

    public List<LdmOptionValue> getOptions(){
        return options;
    }

    public List<LdmOptionValue> removeOption(List<LdmOptionValue> options, String option) {
        // Builds a new list without every entry whose name equals option; the input list itself is
        // not changed.
        List<LdmOptionValue> mOption = new ArrayList<LdmOptionValue>();
        for (LdmOptionValue value : options) {
            if (!option.equals(value.getName())) {
                mOption.add(value);
            }
        }
        return mOption;
    }
    public enum ABPOrt_Direction {
        /**
         * Codes 0 to 3 match the orientation cases handled in getAbOrientation.
         */
        AB_PORT_LEFT(0), AB_PORT_RIGHT(1), AB_PORT_UP(2), AB_PORT_DOWN(3);
        public final int CurrentPort;

        ABPOrt_Direction(int CurrentPort) {
            this.CurrentPort = CurrentPort;
        }

        public int getABPort() {
            return CurrentPort;
        }
    }


    public void getCascadeTpModeStatus(GuiContext gc, boolean isFromInitialSetup) {
        String productType = getConnectedProduct(gc);
        int applicationType = getAppType(gc);
        MixitGuiContextDelegate mixitGuiContextDelegate = getInstance().gcdDelegate(gc, null);
        int applicationAreaT = Utils.getInstance().getApplicationAreaTypeValue(mixitGuiContextDelegate, gc);
        // Only a multi-pump product reads the TP mode through the routing helper, passing the
        // current application type and an area type that prefers the delegate's value. Any other
        // product, including none, stores 0 directly.
        if (productType.equals(Utils.MAGNA3_MULTI_PUMP) || productType.equals(Utils.SAVER_MULTI_PUMP)) {
            Class9RoutingHelper.Companion.getInstance(gc).readTpMode(gc, applicationType, applicationAreaT);
        } else {
            Utils.getInstance().setTPModeValue(0);
        }
    }

    /**
     * Common API to set control modes based on the application area type
     * */
    public void setControlMode(GuiContext mGC, int appType) {
        LdmValueGroupImpl mLdmValueGrp = new LdmValueGroupImpl();
        mLdmValueGrp.addChild(LdmUris.CONTROLMODE);
        LdmRequestSet mLdmReque = new LdmRequestSet();
        LdmUri mControlMode = LdmUris.CONTROLMODE;
        LdmValue mLdmValue = mGC.getCurrentMeasurements().getValue(LdmUris.CONTROLMODE);
        GeniClass10ValueType controllerModeValue = (GeniClass10ValueType) mLdmValue;
        // appType 2 writes 0x08 and appType 0 writes 0x00 into the cached control-mode value; any
        // other appType sends the value unchanged.
        if (appType == 2) {
            controllerModeValue.updateDataValueToParent(1, 0, 0x08L, 8);
        } else if (appType == 0) {
            controllerModeValue.updateDataValueToParent(1, 0, 0x00L, 8);
        }

        mLdmReque.setObject(mControlMode, controllerModeValue);
        mLdmReque.setPollGroup(mLdmValueGrp);

        // Delivered, rejected, timeout and cancelled all re-enable the GUI, while geniReply does
        // nothing.
        mGC.sendRequestSet(mLdmReque, new RequestSetStatus() {
            @Override
            public void delivered() {
                mGC.setDisableEntireGui(false);
            }

            @Override
            public void rejected() {
                mGC.setDisableEntireGui(false);
            }

            @Override
            public boolean handleTimeOut() {
                mGC.setDisableEntireGui(false);
                return false;
            }

            @Override
            public void geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean b) {

            }

            @Override
            public void cancelled() {
                mGC.setDisableEntireGui(false);
            }
        });
    }

    public int getAppType(GuiContext gc) {
        int appType = 0;
        LdmMeasure ldmAppType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
        // Returns 0 when the measure is missing, without consulting the delegate.
        if (ldmAppType != null) {
            appType = (int) ldmAppType.getScaledValue();
        }
        return appType;
    }

    public static boolean isMultiPump(GuiContext gc) {
        // True only for the two multi-pump strings returned by getConnectedProduct; an empty
        // result counts as single.
        String productType = getConnectedProduct(gc);
        return productType.equals(Utils.MAGNA3_MULTI_PUMP) || productType.equals(Utils.SAVER_MULTI_PUMP);
    }

    public void setTPModeValue(int i) {
        tpMode = i;
    }

    public int getTPMode() {
        return tpMode;
    }

    public String getValveType(MixitGuiContextDelegate mixitGuiContextDelegate, GuiContext gc) {
        String hydraulicCinfg = "i2";
        int hydraulicVal = 0;
        // Takes the delegate's value first, then the measurement, else 0. A value of 2 gives "i3",
        // 1 gives "m3", and 0 or any other value gives "i2".
        if ((mixitGuiContextDelegate != null) && (mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri()) != null)) {
            hydraulicVal = ((Float) (mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri()))).intValue();
        } else if (gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG) != null) {
            hydraulicVal = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG).getScaledValue();
        }

        if (hydraulicVal == 2) {
            hydraulicCinfg = "i3";
        } else if (hydraulicVal == 1) {
            hydraulicCinfg = "m3";
        }
        return hydraulicCinfg;
    }

    public String getValveVariant(MixitGuiContextDelegate mixitGuiContextDelegate, GuiContext gc) {
        String manualValveVariant = "l";
        int currentValveVariant = 0;
        // Same lookup order as getValveType; only 1 gives "r", while 0, other values or no data
        // give "l".
        if ((mixitGuiContextDelegate != null) && (mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_MANUAL_VALVE_VARIANT.getUri()) != null)) {
            currentValveVariant = ((Float) (mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_MANUAL_VALVE_VARIANT.getUri()))).intValue();
        } else if (gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_VARIANT) != null) {
            currentValveVariant = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_VARIANT).getScaledValue();
        }

        if (currentValveVariant != 0) {
            if (currentValveVariant == 1) {
                manualValveVariant = "r";
            }
        }
        return manualValveVariant;
    }

    /**
     * Computes (y1 - y5) / (x5 - x1) in float, e.g. x1 = -20, x5 = 20, y1 = 60, y5 = 20 gives 40 /
     * 40 = 1.0. Equal x values divide by zero and give Infinity or NaN instead of throwing.
     */
    public static float slopeCoefficient(int x1, int x5, int y1, int y5) {
        // x - Outdoor temperature, y - flow temperature
        return (float) (y1 - y5) / ((-1 * (x1)) + (x5));
    }

    public float getControlModeValue(float appType) {
        float currentControlMode = 0.0f;
        // Maps 0 to 1, 1 to 0 and 2 to 8; any other value, including fractions such as 0.5, gives
        // 0.
        if (appType == 0) {
            currentControlMode = 1.0f;
        } else if (appType == 1) {
            currentControlMode = 0.0f;
        } else if (appType == 2) {
            currentControlMode = 8.0f;
        }
        return currentControlMode;
    }

    public String getPackageName(int packageID) {
        // Only id 99558443 gives "Connect upgrade"; every other id gives "DYNAMIC upgrade".
        return packageID == 99558443 ? "Connect upgrade" : "DYNAMIC upgrade";
    }


}
