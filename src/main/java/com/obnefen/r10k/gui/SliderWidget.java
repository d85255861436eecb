/*
 * Drives one on/off switch row in a settings list, and the row's helpId picks what the switch
 * does. A click either writes class-10 values through request sets (security locks, warm weather
 * mode, voltage, dry-run and no-flow detection), or opens a PIN or template dialog whose callbacks
 * (onConfirm, onDialogClosed) finish the write. Any other row falls back to handleOkClicked, which
 * maps the checked state to an option index. Incoming measurements resync the switch only while
 * updateRunning is true; writes clear it and onLdmValueUpdate or onDialogClosed set it again.
 * showInListView must run first because it creates toggle and handler, which every later path
 * uses.
 */
package com.obnefen.r10k.gui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.security.IConfirm;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The widget passes itself as the callback to PinDialog (its onConfirm gets the entered PIN) and
 * to UseTemplateDialog, and as the update listener when a single URI is written in
 * handleOkClicked.
 */
public class SliderWidget extends EditorWidget implements IConfirm, LdmValueNotificationUpdate, SliderCallback {
    /**
     * helpId values that route clicks and the initial sync to the detection writers; the click
     * handler compares them ignoring case.
     */
    private static final String DRY_RUN_ID = "dry_run_detection";
    private static final String NO_FLOW_ID = "lclcd_no_flow_detection_enable";
    private static final String OVER_AND_UNDER_VOLTAGE_ID = "lclcd_over_and_under_detection_enable";
    /**
     * Each of these static strings holds "" while its matching switch is checked and a fixed id
     * while it is unchecked. valueNotificationAsListItem rewrites them on every notification, so
     * every instance and every other reader sees the latest state.
     */
    public static String RETURN_TEMP_LIMIT = "";
    public static String THERMAL_POWER_LIMIT = "";
    public static String DIFFERENTIAL_TEMP_LIMIT = "";
    public static String FLOOR_OVERHEATING_PROTECTION = "";
    public static String COIL_PREHEAT = "";
    public static String SUPPLY_FLOW_LIMIT = "";
    public static String FROST_RETURN_TEMP_LIMIT = "";
    public static String FROST_AIR_TEMP_LIMIT = "";
    public static String FORCED_PUMP_START = "";
    /**
     * Screen plus the two flags below choose which locked or unlocked toast the delayed runnable
     * shows. Being static, they are shared by all SliderWidget instances.
     */
    public static SubScreen Screen = SubScreen.HMI;
    public static boolean isHMIEnabled = true;
    public static boolean isGOEnabled = true;
    /**
     * Null until showInListView runs, so any method that touches the switch must be called after
     * it.
     */
    private CheckBox toggle;
    /**
     * Main-looper handler created in showInListView; setClass10Value and onDialogClosed post the
     * toast runnable on it.
     */
    private Handler handler;
    private List<LdmUri> underOverVoltageList;
    /**
     * While false, valueNotificationAsListItem skips the resync, so polls arriving during a write
     * can't flip the switch back to a stale value.
     */
    private boolean updateRunning = true;

    public SliderWidget(GuiContext gc, String name, int ordinal) {
        super(gc, name, ordinal);
    }

    @Override
    public App getAppKind() {
        // Reports this widget as belonging to the remote app kind.
        return App.REMOTE;
    }

    @Override
    public void showInListView(ViewGroup parent) {
        super.showInListView(parent);
        toggle = listButton.findViewById(R.id.slider_switch);
        // These three rows hide the switch, but they still get the click listener below.
        if (helpId != null && (helpId.equals("external_overheat_indicator") || helpId.equals("current_values") || helpId.equals("historical_values"))) {
            toggle.setVisibility(View.GONE);
        } else {
            toggle.setVisibility(View.VISIBLE);
        }
        // A new handler is created on every call; runnables already posted on an older handler
        // still run.
        handler = new Handler(Looper.getMainLooper());
        listButton.findViewById(R.id.singlemeasure_enter_arrow).setVisibility(View.GONE);
        // Rebuilds the four voltage URIs each time the row is shown, so repeated calls never leave
        // duplicates in the list.
        initVoltageList();
        // The click listener dispatches on helpId in a fixed order, and only the first match runs.
        // By the time it runs, the click has already flipped the switch, so isChecked() is the
        // state the user asked for.
        toggle.setOnClickListener(view -> {
            if (helpId != null && helpId.equals("mixit_warm_weather_mode")) {
                inputConfigurationEnabledDisable(true);
            } else if (helpId != null && helpId.equals("mixit_go_remote_lock")) {
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("goRemoteLockSwitchEnabled");
                    // Turning the lock on only shows the PIN dialog; the actual write happens
                    // later in onConfirm.
                    PinDialog pinDialog = gc.createPinDialog();
                    pinDialog.setCallback(this);
                    pinDialog.dialogDisplayType(0);
                    pinDialog.show();
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("goRemoteLockSwitchDisabled");
                    PinDialog dialog = gc.createPinDialog();
                    // The lambda receives the entered PIN as a string and takes one digit from
                    // each of the first four characters, so "4821" gives 4, 8, 2, 1. A shorter
                    // string throws StringIndexOutOfBoundsException, and a non-digit throws
                    // NumberFormatException.
                    dialog.showDialogFromListing(1, s -> {
                        int firstPincode = Integer.parseInt(s.substring(0, 1));
                        int secondPincode = Integer.parseInt(s.substring(1, 2));
                        int thirdPinCode = Integer.parseInt(s.substring(2, 3));
                        int forthPinCode = Integer.parseInt(s.substring(3, 4));
                        LdmRequestSet ldmRequestSet = new LdmRequestSet();
                        HashMap<String, GeniClass10ValueType> geniClass10ValueTypeHashMap = new HashMap<>();
                        // Puts the security flag with value 0 into the shared map. getDataObject
                        // then adds the four PIN digits, and getClass10Setup folds both into the
                        // request set.
                        setLdmRequest(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED, geniClass10ValueTypeHashMap, 0);
                        getDataObject(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_PINCODE, firstPincode, secondPincode, thirdPinCode, forthPinCode);
                        getClass10Setup(ldmRequestSet, geniClass10ValueTypeHashMap);
                        ldmRequestSet.setNoPiggyBackPoll(true);
                        setClass10Value(ldmRequestSet);
                        // Leaves for the settings screen 100 ms later on the main looper, without
                        // waiting for the write to be delivered.
                        new Handler(Looper.getMainLooper()).postDelayed(gc::gotoSettings, 100);
                    });
                    dialog.show();
                }
            } else if (helpId != null && helpId.equalsIgnoreCase("lclcd_hmi_security")) {
                if (toggle.isChecked()) {
                    toggle.setChecked(true);
                    TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedON");
                    // One template dialog is shown per URI in uriList. updateRunning stays false
                    // until onDialogClosed sets it again, so polls can't undo the switch while a
                    // dialog is open.
                    for (LdmUri uri : uriList) {
                        updateRunning = false;
                        UseTemplateDialog templateDialog = new UseTemplateDialog(gc.getContext(), gc);
                        templateDialog.isLCLCd(true);
                        templateDialog.setCallback(this);
                        templateDialog.setmLCLCDUri(uri);
                        templateDialog.show();
                    }
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedOFF");
                    // The statics are set before the write so that, once the write is delivered,
                    // the runnable shows the local display unlocked toast.
                    isHMIEnabled = false;
                    Screen = SubScreen.HMI;
                    for (LdmUri uri : uriList) {
                        LdmRequestSet ldmRequestSet = new LdmRequestSet();
                        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(uri);
                        // Only values that are GeniClass10ValueType are rewritten and sent; any
                        // other value type for a URI is skipped with no write and no message.
                        if (ldmValue instanceof GeniClass10ValueType) {
                            GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) ldmValue;
                            geniClass10ValueType.updateDataValueToParent(0, 0, 0, 8);
                            ldmRequestSet.setObject(uri, geniClass10ValueType);
                            ldmRequestSet.setNoPiggyBackPoll(true);
                            setClass10Value(ldmRequestSet);
                        }
                    }
                }
            } else if (helpId != null && helpId.equalsIgnoreCase("lclcd_remote_security")) {
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedON");
                    PinDialog pinDialog = gc.createPinDialog();
                    pinDialog.setCallback(this);
                    pinDialog.dialogDisplayType(0);
                    pinDialog.show();
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedOFF");
                    // Clears the remote lock. Both the enable flag and the PIN URI are written as
                    // 0 in one request set, and Screen is set to GO so the delivered toast reports
                    // the remote as unlocked.
                    isGOEnabled = false;
                    Screen = SubScreen.GO;
                    LdmRequestSet ldmRequestSet = new LdmRequestSet();
                    HashMap<String, GeniClass10ValueType> geniClass10ValueTypeHashMap = new HashMap<>();
                    ldmRequestSet = setLdmRequest(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED, 0);
                    ldmRequestSet = setLdmRequest(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_PINCODE, 0);
                    getClass10Setup(ldmRequestSet, geniClass10ValueTypeHashMap);
                    ldmRequestSet.setNoPiggyBackPoll(true);
                    setClass10Value(ldmRequestSet);
                }
            } else if (helpId != null && helpId.equalsIgnoreCase(OVER_AND_UNDER_VOLTAGE_ID)) {
                writeUnderAndOverVoltage(true);
            } else if (helpId != null && helpId.equalsIgnoreCase(NO_FLOW_ID)) {
                writeDetectionState(true, LdmUris.NO_FLOW_ENABLED, LdmUris.NO_FLOW_AUTO_RESET_ENABLED, helpId);
            } else if (helpId != null && helpId.equalsIgnoreCase(DRY_RUN_ID)) {
                writeDetectionState(true, LdmUris.DRY_RUN_ENABLED, LdmUris.DRY_RUN_AUTO_RESET_ENABLED, helpId);
            } else {
                handleOkClicked();
            }
        });

        // The initial sync reads the current measurements, but only for the matching device
        // series; on other series the switch keeps its layout default.
        if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && helpId != null && helpId.equalsIgnoreCase(OVER_AND_UNDER_VOLTAGE_ID)) {
            writeUnderAndOverVoltage(false);
        }

        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && helpId != null && helpId.equalsIgnoreCase(DRY_RUN_ID)) {
            writeDetectionState(false, LdmUris.DRY_RUN_ENABLED, LdmUris.DRY_RUN_AUTO_RESET_ENABLED, helpId);
        }

        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && helpId != null && helpId.equalsIgnoreCase(NO_FLOW_ID)) {
            writeDetectionState(false, LdmUris.NO_FLOW_ENABLED, LdmUris.NO_FLOW_AUTO_RESET_ENABLED, helpId);
        }

        // Rows whose reportingOption is "skipChild" get the list item background colour on their
        // parent layout.
        if (reportingOption != null && reportingOption.equals("skipChild")) {
            listButton.findViewById(R.id.measure_widget_parent_layout).setBackgroundResource(R.color.go_list_item_background);
        }
        // Place the measure line, if any.
        inflateMeasurementLineAdditionalDescription(1);
    }

    /**
     * Writes a single warm weather mode value as class-10 data with no piggy-back poll. Delivery
     * goes through setClass10Value, which re-enables syncing for this row after 2 s.
     */
    private void writeWarmWeatherMode(float writeValue) {
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        HashMap<String, GeniClass10ValueType> classHashmap = new HashMap<>();
        ldmRequestSet = setLdmRequest(ldmRequestSet, classHashmap, LdmUris.MIXIT_WARM_WEATHER_MODE, writeValue);
        getClass10Setup(ldmRequestSet, classHashmap);
        ldmRequestSet.setNoPiggyBackPoll(true);
        setClass10Value(ldmRequestSet);
    }

    /**
     * Fixed list of the four under/over voltage alarm and warning enable URIs, all written
     * together by writeUnderAndOverVoltage.
     */
    private void initVoltageList() {
        underOverVoltageList = new ArrayList<>();
        underOverVoltageList.add(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_ENABLED);
        underOverVoltageList.add(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_ENABLED);
        underOverVoltageList.add(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_ENABLED);
        underOverVoltageList.add(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_ENABLED);
    }

    /**
     * On a click, writes the same value to all four voltage URIs in one request set and pauses
     * syncing. On delivery, the switch is reasserted to the state captured at click time. Without
     * a click, the switch mirrors LdmUtils.getVoltageDetectionStatus.
     */
    private void writeUnderAndOverVoltage(boolean isCallFromClickEvent) {
        if (isCallFromClickEvent) {
            boolean status = toggle.isChecked();
            // Checked sends 3 and unchecked sends 0, to each of the four URIs.
            int writeValue = status ? 3 : 0;
            LdmRequestSet ldmRequestSet = new LdmRequestSet();
            HashMap<String, GeniClass10ValueType> classHashmap = new HashMap<>();
            for (LdmUri detectionUri : underOverVoltageList) {
                ldmRequestSet = setLdmRequest(ldmRequestSet, classHashmap, detectionUri, writeValue);
            }
            getClass10Setup(ldmRequestSet, classHashmap);
            ldmRequestSet.setNoPiggyBackPoll(true);
            updateRunning = false;
            // Only delivered is overridden here, and updateRunning is not set back inside it.
            gc.sendRequestSet(ldmRequestSet, new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    if (status) {
                        TrackerUtils.getTrackerInstance().trackEvent("detectionSwitchEnabled");
                    } else {
                        TrackerUtils.getTrackerInstance().trackEvent("detectionSwitchDisabled");
                    }
                    toggle.setChecked(status);
                    super.delivered();
                }
            });
        } else {
            boolean voltageDetectionStatus = LdmUtils.getVoltageDetectionStatus(gc.getCurrentMeasurements());
            toggle.setChecked(voltageDetectionStatus);
        }
    }

    /**
     * Writes the enable URI and its auto-reset URI with the same 0/1 value, so both follow one
     * switch. The helpID argument only picks which tracking event to send.
     */
    private void writeDetectionState(boolean isCallFromClickEvent, LdmUri mDryRuningEnable,
                                     LdmUri mDryRuningAutoResetEnable, String helpID) {
        if (isCallFromClickEvent) {
            int status = toggle.isChecked() ? 1 : 0;
            LdmRequestSet ldmRequestSet = new LdmRequestSet();
            HashMap<String, GeniClass10ValueType> classHashmap = new HashMap<>();
            ldmRequestSet = setLdmRequest(ldmRequestSet, classHashmap, mDryRuningEnable, status);
            ldmRequestSet = setLdmRequest(ldmRequestSet, classHashmap, mDryRuningAutoResetEnable, status);
            getClass10Setup(ldmRequestSet, classHashmap);
            ldmRequestSet.setNoPiggyBackPoll(true);
            updateRunning = false;
            gc.sendRequestSet(ldmRequestSet, new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    if (helpID.equalsIgnoreCase(DRY_RUN_ID)) {
                        String strTrackEvent = status == 1 ? "dryRunningSwitchEnabled" : "dryRunningSwitchDisabled";
                        TrackerUtils.getTrackerInstance().trackEvent(strTrackEvent);
                    } else if (helpID.equalsIgnoreCase(NO_FLOW_ID)) {
                        String tracEvent = status == 1 ? " noFlowDetectionSwitchEnabled" : " noFlowDetectionSwitchDisabled";
                        TrackerUtils.getTrackerInstance().trackEvent(tracEvent);
                    }

                    // Re-applies the clicked state after delivery, because a notification might
                    // have changed the switch in between.
                    toggle.setChecked(status == 1);
                    super.delivered();
                }
            });

        } else {
            // Without a click, the checked state comes from both URIs through
            // LdmUtils.getDetectionStatus.
            toggle.setChecked(LdmUtils.getDetectionStatus(gc.getCurrentMeasurements(), mDryRuningEnable, mDryRuningAutoResetEnable));
        }
    }

    /**
     * Runs only on Mixit devices and does nothing elsewhere. It reads the analog input
     * configuration and warm weather mode, then either writes a new mode (on a click) or mirrors
     * the mode onto the switch.
     */
    protected void inputConfigurationEnabledDisable(boolean isCallFromClickEvent) {
        boolean isMixit = LdmUtils.isMixit(gc.getCurrentMeasurements());
        if (isMixit) {
            LdmValues values = gc.getCurrentMeasurements();
            values.getMeasure(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE);
            LdmMeasure inputConfigMeasure = values.getMeasure(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Enabled);
            LdmMeasure inputConfigMeasurementType = values.getMeasure(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Measurement_Type);
            // The scaled values are cast to int, so any fractional part is dropped before the
            // comparisons below.
            int inputConfigMeasureEnabled = (int) inputConfigMeasure.getScaledValue();
            int outdoorTempMeasurementType = (int) inputConfigMeasurementType.getScaledValue();
            int warmWeatherMode = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_WARM_WEATHER_MODE).getScaledValue();

            // Switching on is accepted only when the analog input is enabled (1) and its
            // measurement type equals 1541. Otherwise the switch is unchecked, the sensor setup
            // dialog opens, and mode 0 is written.
            if (isCallFromClickEvent && toggle.isChecked()) {
                TrackerUtils.getTrackerInstance().trackEvent(" warmWeatherShutdownSwitchEnabled");
                if (inputConfigMeasureEnabled == 1 && outdoorTempMeasurementType == 1541) {
                    toggle.setChecked(true);
                    writeWarmWeatherMode(1);
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent(" warmWeatherShutdownSwitchDisabled");
                    toggle.setChecked(false);
                    MixitSensorConfigure();
                    writeWarmWeatherMode(0);
                }
            } else if (isCallFromClickEvent && warmWeatherMode == 0) {
                TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedON");
                toggle.setChecked(true);
                writeWarmWeatherMode(1);
            } else if (isCallFromClickEvent && warmWeatherMode == 1) {
                TrackerUtils.getTrackerInstance().trackEvent("sliderWidgetTurnedOFF");
                toggle.setChecked(false);
                writeWarmWeatherMode(0);
            } else {
                // Mirror only: checked exactly when the stored mode is 1.
                toggle.setChecked(warmWeatherMode == 1);
            }
        }
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup group) {
        super.addUrisRequiredForDisplay(group);
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            List<LdmUri> ldmUriList = new ArrayList<>();
            ldmUriList.add(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
            ldmUriList.add(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE);
            addUriList(group, ldmUriList);
        }
    }

    /**
     * Offers to set up a temperature sensor. "Not now" and the close cross only hide the dialog,
     * while the yes button enters an AssistSetPointWidget for the configuration.
     */
    private void MixitSensorConfigure() {
        R10kDialog r10kDialog = gc.createDialog();
        r10kDialog.setTitle(R.string.sensor_required_dialog_title);
        r10kDialog.setText(R.string.sensor_required_dialog_description);
        r10kDialog.setCenterButtonText(R.string.general_not_now);
        r10kDialog.setYesButtonText(R.string.configure_temperature_sensor);
        r10kDialog.showCrossCloseImage();
        r10kDialog.setTextAtCenter();
        r10kDialog.setCenterButtonListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("notNowClicked");
            r10kDialog.hide();
        });
        r10kDialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("configureTempreatureSensorClicked");
            gc.enterGuiWidget(new AssistSetPointWidget(gc, "Configure temperature sensor", 210000000, "configtemp"));
        });
        r10kDialog.setCloseListener(r10kDialog::hide);
        r10kDialog.show();
    }

    /**
     * Sorts the list in place by ascending option value, so index 0 holds the lowest value; the
     * list passed in is itself reordered.
     */
    private void compare(List<LdmOptionValue> mDataValues) {
        mDataValues.sort((ldmOptionValue, t1) -> Integer.compare(ldmOptionValue.getValue(), t1.getValue()));
    }

    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        // The base class handles the notification first; the switch sync below runs only while no
        // write of this widget is pending.
        super.valueNotificationAsListItem(measurements);
        if (updateRunning) {
            for (LdmUri ldmUri : uriList) {
                LdmUri uri = ldmUri;
                // The PIN URI is read through the enable flag, so the switch reflects whether the
                // lock is on rather than the PIN itself.
                if (ldmUri.equals(LdmUris.LCLCD_GO_SECURITY_PINCODE)) {
                    uri = LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED;
                }
                LdmMeasure measure = measurements.getMeasure(uri);
                if (measure != null) {
                    if (helpId != null && (helpId.equalsIgnoreCase("lclcd_hmi_security") || helpId.equalsIgnoreCase("lclcd_remote_security") || helpId.equalsIgnoreCase("mixit_go_remote_lock"))) {
                        // For security rows, any nonzero scaled value means checked.
                        toggle.setChecked(measure.getScaledValue() != 0);
                        TrackerUtils.getTrackerInstance().trackEvent(measure.getScaledValue() != 0 ? "mixitDisplayLockSwitchEnabled" : "mixitDisplayLockSwitchDisabled");
                    } else {
                        // For other rows, the lowest option value means off and the second lowest
                        // means on. For example, options with values 1 and 0 sort to [0, 1], so a
                        // scaled value of 1 checks the switch. A value matching neither option
                        // leaves the switch as it is.
                        List<LdmOptionValue> mDataValues = measure.getAvailableOptions();
                        if (mDataValues != null) {
                            if (mDataValues.size() > 0) {
                                compare(mDataValues);
                                if (mDataValues.get(0) != null && mDataValues.get(0).getValue() == (int) measure.getScaledValue()) {
                                    toggle.setChecked(false);
                                    TrackerUtils.getTrackerInstance().trackEvent("mixitDisplayLockSwitchDisabled");
                                } else if (mDataValues.size() > 1 && mDataValues.get(1) != null && mDataValues.get(1).getValue() == (int) measure.getScaledValue()) {
                                    toggle.setChecked(true);
                                    TrackerUtils.getTrackerInstance().trackEvent("mixitDisplayLockSwitchEnabled");
                                }
                            }
                        }
                    }
                }
            }

            // The special rows are resynced from the full current measurements rather than from
            // the URIs of this row.
            if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && helpId != null && helpId.equals("mixit_warm_weather_mode")) {
                inputConfigurationEnabledDisable(false);
            }

            if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && helpId != null && helpId.equals(OVER_AND_UNDER_VOLTAGE_ID)) {
                writeUnderAndOverVoltage(false);
            }

            if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && helpId != null && helpId.equals(DRY_RUN_ID)) {
                writeDetectionState(false, LdmUris.DRY_RUN_ENABLED, LdmUris.DRY_RUN_AUTO_RESET_ENABLED, helpId);
            }

            if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && helpId != null && helpId.equals(NO_FLOW_ID)) {
                writeDetectionState(false, LdmUris.NO_FLOW_ENABLED, LdmUris.NO_FLOW_AUTO_RESET_ENABLED, helpId);
            }
        }

        // This runs even while updateRunning is false, so the static limit strings follow the
        // switch's current state, including a state just clicked but not yet confirmed.
        if (helpId != null) {
            if (helpId.equals("supply_flow_limit_enable")) {
                SUPPLY_FLOW_LIMIT = toggle.isChecked() ? "" : "supply_flow_limit";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("supplyFlowLimitSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("supplyFlowLimitSwitchDisabled");
                }
            }
            if (helpId.equals("return_temp_limit_enable")) {
                RETURN_TEMP_LIMIT = toggle.isChecked() ? "" : "return_temp_limit";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("returnTempLimitSwtichEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("returnTempLimitSwtichDisabled");
                }
            }
            if (helpId.equals("thermal_power_limit_enable")) {
                THERMAL_POWER_LIMIT = toggle.isChecked() ? "" : "thermal_power_limit";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("thermalPowerLimitSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("thermalPowerLimitSwitchDisabled");
                }
            }
            if (helpId.equals("mixit_coil_preheat_enabled")) {
                COIL_PREHEAT = toggle.isChecked() ? "" : "mixit_coil_preheat_temperature";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("coilPreheatSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("coilPreheatSwitchDisabled");
                }
            }
            if (helpId.equals("differential_temperature_limit_enable")) {
                DIFFERENTIAL_TEMP_LIMIT = toggle.isChecked() ? "" : "differential_temperature_limit";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("differentialTempLimitSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("differentialTempLimitSwitchDisabled");
                }
            }
            if (helpId.equals("floor_overheating_protection")) {
                FLOOR_OVERHEATING_PROTECTION = toggle.isChecked() ? "" : "mixit_flow_temperature";
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("floorOverHeatProtectionSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("floorOverHeatProtectionSwitchDisabled");
                }
            }
            if (helpId.equals("mixit_frost_protection")) {
                if (toggle.isChecked()) {
                    TrackerUtils.getTrackerInstance().trackEvent("frostProtectionSwitchEnabled");
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("frostProtectionSwitchDisabled");
                }
                FROST_RETURN_TEMP_LIMIT = toggle.isChecked() ? "" : "mixit_frost_return_temp_limit";
                FROST_AIR_TEMP_LIMIT = toggle.isChecked() ? "" : "mixit_frost_air_temp_limit";
                FORCED_PUMP_START = toggle.isChecked() ? "" : "mixit_frost_pump_start";
            }
        }
    }

    @Override
    public void handleOkClicked() {
        super.handleOkClicked();
        TrackerUtils.getTrackerInstance().trackEvent("okClicked");
        for (LdmUri ldmUri : uriList) {
            LdmValues values = gc.getCurrentMeasurements();
            LdmMeasure measure = values.getMeasure(ldmUri);
            if (measure != null) {
                List<LdmOptionValue> mDataValues = measure.getAvailableOptions();
                LdmRequestSet ldmRequestSet = new LdmRequestSet();
                int value = toggle.isChecked() ? 1 : 0;

                if (mDataValues != null && mDataValues.size() > value) {
                    LdmOptionValue option = mDataValues.get(value);
                    LdmUri command = uriCommandMap.get(option.getName());
                    if (values.getValue(ldmUri) instanceof GeniClass10Value && command == null) {
                        updateRunning = false;
                        setClass10Value(ldmUri, option.getValue(), false, this);
                    } else {
                        setValueOrCommand(ldmRequestSet, ldmUri, option);
                        gc.sendRequestSet(ldmRequestSet, null);
                    }
                }
            }
        }
    }

    @Override
    public void onConfirm(String password) {

        int firstPincode = Integer.parseInt(password.substring(0, 1));
        int secondPincode = Integer.parseInt(password.substring(1, 2));
        int thirdPinCode = Integer.parseInt(password.substring(2, 3));
        int forthPinCode = Integer.parseInt(password.substring(3, 4));

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            LdmRequestSet ldmRequestSet = new LdmRequestSet();
            HashMap<String, GeniClass10ValueType> geniClass10ValueTypeHashMap = new HashMap<>();
            setLdmRequest(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED, geniClass10ValueTypeHashMap, 1);
            getDataObject(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_PINCODE, firstPincode, secondPincode, thirdPinCode, forthPinCode);
            getClass10Setup(ldmRequestSet, geniClass10ValueTypeHashMap);
            ldmRequestSet.setNoPiggyBackPoll(true);
            setClass10Value(ldmRequestSet);
        } else if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
            Log.e("toggle", toggle.isChecked() + "");
            // Setting these statics before the write makes the delivered runnable show the remote
            // locked toast.
            isGOEnabled = true;
            Screen = SubScreen.GO;
            LdmRequestSet ldmRequestSet = new LdmRequestSet();
            HashMap<String, GeniClass10ValueType> geniClass10ValueTypeHashMap = new HashMap<>();
            ldmRequestSet = setLdmRequest(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED, 1);
            ldmRequestSet = getDataObject(ldmRequestSet, geniClass10ValueTypeHashMap, LdmUris.LCLCD_GO_SECURITY_PINCODE, firstPincode, secondPincode, thirdPinCode, forthPinCode);
            getClass10Setup(ldmRequestSet, geniClass10ValueTypeHashMap);
            ldmRequestSet.setNoPiggyBackPoll(true);
            setClass10Value(ldmRequestSet);
        }
    }

    /**
     * Sends the request set. On delivery it always turns security validation on; for the warm
     * weather row it re-enables syncing 2 s later, and on LCLCD series it posts the toast runnable
     * 2 s later on handler.
     */
    private void setClass10Value(LdmRequestSet ldmRequestSet) {
        GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                if (helpId != null && helpId.equals("mixit_warm_weather_mode")) {
                    gc.getHandler().postDelayed(() -> onLdmValueUpdate(true), 2000);
                }
                gc.setSecurityValidation(true);
                if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
                    handler.postDelayed(runnable, 2000);
                }
            }
        };
        gc.sendRequestSet(ldmRequestSet, callback);
    }

    @Override
    public void onLdmValueUpdate(boolean isUpdate) {
        updateRunning = true;
    }

    /**
     * Chooses one of four toasts from Screen and its flag; the GO branch also sets security
     * validation to match. It then re-enables the GUI, recycles this widget and reports it
     * finished, so the row is torn down after each run.
     */
    private final Runnable runnable = () -> {
        if (Screen == SubScreen.HMI) {
            if (isHMIEnabled) {
                gc.showHeaderToastMessage(gc.getContext().getString(R.string.lclcd_local_display_locked), R.color.go30_interaction_mode_item_sucess_toast_background);
            } else {
                gc.showHeaderToastMessage(gc.getContext().getString(R.string.lclcd_local_display_unlocked), R.color.go30_interaction_mode_item_disabled_toast_background);
            }
        } else if (Screen == SubScreen.GO) {
            if (isGOEnabled) {
                gc.setSecurityValidation(true);
                gc.showHeaderToastMessage(gc.getContext().getString(R.string.lclcd_go_remote_locked), R.color.go30_interaction_mode_item_sucess_toast_background);
            } else {
                gc.setSecurityValidation(false);
                gc.showHeaderToastMessage(gc.getContext().getString(R.string.lclcd_go_remote_unlocked), R.color.go30_interaction_mode_item_disabled_toast_background);
            }
        }
        gc.setDisableEntireGui(false);
        recycle();
        gc.widgetFinished();
    };


    @Override
    public void onDialogClosed(boolean status) {
        updateRunning = true;
        isHMIEnabled = status;
        toggle.setChecked(status);
        if (status) {
            Screen = SubScreen.HMI;
            handler.postDelayed(runnable, 2000);
        }
    }

    /**
     * Which lock the delayed runnable reports on: the local display (HMI) or remote access (GO).
     */
    public enum SubScreen {
        HMI,
        GO,
    }
}
