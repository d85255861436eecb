/*
 * Runs the root dashboard screen for a MIXIT device. It inflates the dashboard layout and wires
 * click handlers for product info, alarms, setpoint and the status banner. It then repaints the
 * banner, piping diagram, active-function status, alarm icon and measurement texts from gc's
 * current measurements, once in showAsRootWidget and again on each value notification outside demo
 * mode. The order of those refresh steps matters, because updateDashboardPidUI rebinds the shared
 * view fields that the later steps write into. On gaining focus it checks, after a delay, for an
 * assisted-configuration alarm, and otherwise runs the date and time check.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.mixit.ManualValveControl;
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget;
import com.obnefen.r10k.gui.mixit.assistconfig.AssistConfigurationHandler;
import com.obnefen.r10k.gui.mixit.assistconfig.AssistMixitServiceWidget;
import com.obnefen.r10k.gui.mixit.services.MixitServiceWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixItDashboardWidget extends DashboardWidget {
    private static final String TAG = "MixItDashboardWidget";
    /**
     * Inflated dashboard layout, set in showAsRootWidget; every refresh step and the help map look
     * up views through it, so showAsRootWidget must run before any of them.
     */
    private ViewGroup rootLayout;
    /**
     * Dashboard list container filled by inflateIntoDashboardList; getShowAsRootHelpMap attaches
     * help texts to its children at index 0, 1 and 2.
     */
    private ViewGroup list;
    /**
     * Alarm status icon; updateAlarmWarningStatus picks its image from the alarm and warning codes
     * on every refresh.
     */
    private ImageView eye;
    private TextView unitType;
    /**
     * Kept so the manual valve control screen opened from the banner dialog is built with the same
     * id as this dashboard.
     */
    private int id;
    /**
     * leftInjection, rightInjection, leftMixing and rightMixing are the four piping diagram
     * variants, rebound on each updateDashboardPidUI call; pumpMedia and airZoonTemp are rows
     * inside whichever variant was chosen last.
     */
    private LinearLayout pumpMedia,airZoonTemp,leftInjection, rightInjection, leftMixing, rightMixing;
    private LinearLayout valveSupplyAndThermalpower,mixitDashboardBanner;
    private ImageView bannerImageView;
    private TextView bannerTextView;
    /**
     * applicationTypeImage, pidImage and outdoorImage are looked up inside the chosen diagram
     * variant by setValueOnView; rightArrow belongs to the banner and is looked up once in
     * showAsRootWidget.
     */
    private ImageView applicationTypeImage,pidImage, outdoorImage, rightArrow;
    /**
     * Measurement views inside the currently chosen diagram variant. setValueOnView reassigns all
     * of them whenever a variant is picked, so they stay null until the first updateDashboardPidUI
     * call that finds a hydraulic config and a valve variant of 0 or 1.
     */
    private TextView outdoorTemperature, zoneAirSupplyTemperature,effectiveTemperatureSetpointTwo, pumpMediaTemperature,effectiveTemperatureSetpointOne,
            supplyFlowTemperature, pumpHeadTextView, pumpFlowTextView,returnTemperature, requestedValveTextView,valveSupplyTextView,thermalPowerTextView,pumpHeadText,pumpFlowText;

    private ScrollView dashboardScroll;
    private Context mContext;
    private TextView alarmLog, applicationTypeText;
    /**
     * Empty callback passed to setClass10Value when writing the manual valve control flag, so
     * nothing on this screen reacts to that write's outcome.
     */
    LdmValueNotificationUpdate ldmValueNotificationUpdate = z -> {
    };

    /**
     * Besides calling the base constructor, stores id for later use when the manual valve control
     * screen is built.
     */
    public MixItDashboardWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.id = id;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        // The layout must be inflated before any lookup below; mContext is taken from the inflated
        // view, and later string, unit and banner lookups use it.
        rootLayout = inflateViewGroup(R.layout.mixit_dashboard, root);
        mContext = rootLayout.getContext();

        // Turns on PIN checking; the setpoint and banner click handlers ask for a PIN only when
        // isSecurityValidation and isGoSecurityLocked are both true.
        gc.setSecurityValidation(true);

        TrackerUtils.getTrackerInstance().trackPage("dashboardShown");
        unitType = (TextView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);
        // Device name shown in the header; valueNotificationAsRootWidget sets it again on every
        // notification, so name changes reach the screen.
        setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

        alarmLog = (TextView) rootLayout.findViewById(R.id.dashboard_alarm_log);
        dashboardScroll = (ScrollView) rootLayout.findViewById(R.id.dashboardScroll);
        rightArrow = (ImageView) rootLayout.findViewById(R.id.right_arrow);

        ImageView rootImage = (ImageView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage);
        // The product picture is chosen by PumpUtil from the current measurements and the
        // switch-device preference; tapping it opens the product information widget.
        rootImage.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));
        rootImage.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("productInfoclicked");
            gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION));
        });

        eye = (ImageView) rootLayout.findViewById(R.id.dashboard_soldarel_eye_image);
        eye.setVisibility(View.VISIBLE);

        ImageView setpointImage = (ImageView) rootLayout.findViewById(R.id.dashboard_pumpcontrol_image);
        setpointImage.setImageResource(R.drawable.mixit_setpoint);
        TextView setpointText = (TextView) rootLayout.findViewById(R.id.dashboard_pumpcontrol_text);
        setpointText.setText(mContext.getString(R.string.dashboard_setpoint));

        // The expressive icon is hidden on this dashboard; only the eye image carries alarm state
        // here.
        rootLayout.findViewById(R.id.dashboard_soldarel_eye_expressive_icon).setVisibility(View.GONE);
        // The alarms widget may not be registered; in that case no click listener is set and
        // tapping the eye area does nothing.
        final GuiWidget alarms = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
        if (alarms != null) {
            rootLayout.findViewById(R.id.dashboard_soldarel_eye).setOnClickListener(view -> {
                TrackerUtils.getTrackerInstance().trackEvent("alarmsAndWarningsClicked");
                gc.enterGuiWidget(alarms);
            });
        }

        // Looked up once when the dashboard is shown and captured by the click handler below, so
        // both the PIN path and the direct path open this same instance.
        GuiWidget setpointWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT);
        setpointImage.setOnClickListener(view -> {

            TrackerUtils.getTrackerInstance().trackEvent("setPointClicked");

            // check for a logged in user. If already logged-in skip that part.
            if (gc.isSecurityValidation() && isGoSecurityLocked()) {
                // showDialogFromListing gets 1 and a callback that opens the setpoint screen after
                // a PIN is entered; this path does not call getCascadeTpModeStatus, only the
                // unlocked branch does.
                final PinDialog dialog = gc.createPinDialog();

                dialog.showDialogFromListing(1, pin -> gc.enterGuiWidget(setpointWidget));
                dialog.show();
            } else {
                // Unlocked path: asks Utils for the cascade mode status with false as the second
                // argument, then opens the setpoint screen directly.
                Utils.getInstance().getCascadeTpModeStatus(gc,false);
                gc.enterGuiWidget(setpointWidget);
            }
        });

        mixitDashboardBanner = (LinearLayout) rootLayout.findViewById(R.id.dashboard_banner);
        bannerTextView = (TextView) rootLayout.findViewById(R.id.dashboard_banner_text);
        bannerImageView = (ImageView) rootLayout.findViewById(R.id.dashboard_banner_image);
        // The banner doubles as the entry to manual valve control; the measure is read at tap
        // time, not from the last refresh.
        mixitDashboardBanner.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("mixitValveControlClicked");
            LdmMeasure manualValveControlEnabled = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
            // The banner only reacts while manual valve control is enabled (nonzero). For the
            // external-source, analog-input and bus-connection banners the tap does nothing, which
            // matches activeDeactiveBanner hiding the arrow in those cases.
            if (null != manualValveControlEnabled && ((int) manualValveControlEnabled.getScaledValue()) != 0) {
                if (gc.isSecurityValidation() && isGoSecurityLocked()) {
                    final PinDialog pinDialog = gc.createPinDialog();
                    pinDialog.showDialogFromListing(1, pin -> manualValveControl());
                    pinDialog.show();
                } else {
                    manualValveControl();
                }
            }
        });

        // First paint with the measurements gc already holds. The steps keep this order because
        // updateDashboardPidUI binds the diagram views that showActivePIDStatus and
        // setValuesOnImage write into; running those first would write into null or stale views.
        try {
            gc.runOnUiThread(() ->{
                activeDeactiveBanner(mContext);
                updateDashboardPidUI(rootLayout);
                showActivePIDStatus(rootLayout);
                updateAlarmWarningStatus();
                setValuesOnImage();
            });
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }

        // The list is filled after the first paint; valueNotificationAsRootWidget fills it again
        // whenever isFirmwareUpdateAvailable returns true.
        list = (ViewGroup) rootLayout.findViewById(R.id.dashboard_list);
        inflateIntoDashboardList(list);


    }
    /**
     * Shows the manual valve service dialog only when the manual mode service enable item reads
     * exactly 1. A missing item or any other value does nothing, and any exception is only logged.
     */
    private void mixitManualModeServiceEnable(){
        try {
            LdmMeasure mixitManualModeServiceEnable = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_MODE_SERVICE_ENABLE);
            if (null != mixitManualModeServiceEnable && ((int) mixitManualModeServiceEnable.getScaledValue()) == 1) {
                    mixitManualValveService(gc);
            }
        }catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * Picks one of four piping diagram variants from two inputs: the hydraulic config (2 versus
     * anything else) and Utils.getValveVariantType (0 or 1). It shows that variant and binds the
     * measurement fields to views inside it. When the hydraulic config item is missing nothing
     * changes, and a variant type other than 0 or 1 matches no branch, so the previous visibility
     * and bindings stay.
     */
    private void updateDashboardPidUI(ViewGroup rootLayout){
        rightInjection = (LinearLayout) rootLayout.findViewById(R.id.mixit_right_injection_pidig);
        leftInjection = (LinearLayout) rootLayout.findViewById(R.id.mixit_left_injection_pidig);
        rightMixing = (LinearLayout) rootLayout.findViewById(R.id.mixit_right_mixing_pidig);
        leftMixing =  (LinearLayout) rootLayout.findViewById(R.id.mixit_left_mixing_pidig);

        LdmMeasure getHydraulicConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        if (getHydraulicConfig != null) {
            // Example: hydraulic config 2 with variant 0 gives left injection, 2 with 1 gives
            // right injection, 1 with 0 gives left mixing, and 3 with 1 gives right mixing.
            if (((int) getHydraulicConfig.getScaledValue()== 2 && Utils.getValveVariantType(gc) == 0)) {
                makeViewVisible(R.id.mixit_left_injection_pidig);
                setValueOnView(leftInjection);
            }else if(((int) getHydraulicConfig.getScaledValue()== 2) && (Utils.getValveVariantType(gc) == 1)){
                makeViewVisible(R.id.mixit_right_injection_pidig);
                setValueOnView(rightInjection);
            } else if(((int) getHydraulicConfig.getScaledValue()!= 2) && (Utils.getValveVariantType(gc) == 0)){
                makeViewVisible(R.id.mixit_left_mixing_pidig);
                setValueOnView(leftMixing);
            }else if(((int) getHydraulicConfig.getScaledValue() != 2) && (Utils.getValveVariantType(gc) == 1)){
                makeViewVisible(R.id.mixit_right_mixing_pidig);
                setValueOnView(rightMixing);
            }
        }
    }

    /**
     * Shows the layout whose id matches viewId and sets the other three to GONE, so at most one
     * variant is ever visible; an id matching none hides all four.
     */
    private void makeViewVisible(int viewId){
        leftInjection.setVisibility(viewId == R.id.mixit_left_injection_pidig ? View.VISIBLE : View.GONE);
        rightInjection.setVisibility(viewId == R.id.mixit_right_injection_pidig ? View.VISIBLE : View.GONE);
        leftMixing.setVisibility(viewId == R.id.mixit_left_mixing_pidig ? View.VISIBLE : View.GONE);
        rightMixing.setVisibility(viewId == R.id.mixit_right_mixing_pidig ? View.VISIBLE : View.GONE);
    }

    /**
     * The parameter shadows the rootLayout field and is the chosen variant layout. Each lookup
     * searches only inside that variant, so the shared fields always point at the visible copy of
     * each view.
     */
    private void setValueOnView(ViewGroup rootLayout){
        pidImage = (ImageView) rootLayout.findViewById(R.id.seg_autoadapt_pit_content);
        outdoorTemperature =  (TextView) rootLayout.findViewById(R.id.outdoor_temp);
        zoneAirSupplyTemperature = (TextView) rootLayout.findViewById(R.id.zone_air_supply_temp);
        effectiveTemperatureSetpointOne =  (TextView) rootLayout.findViewById(R.id.effective_temp_set_point_one);
        pumpMediaTemperature = (TextView) rootLayout.findViewById(R.id.pump_media_temp);
        effectiveTemperatureSetpointTwo =  (TextView) rootLayout.findViewById(R.id.effective_temp_set_point_two);
        supplyFlowTemperature = (TextView) rootLayout.findViewById(R.id.supply_flow);
        returnTemperature = (TextView) rootLayout.findViewById(R.id.return_temp);
        pumpHeadTextView = (TextView) rootLayout.findViewById(R.id.pump_head);
        pumpFlowTextView =(TextView) rootLayout.findViewById(R.id.pump_flow);
        requestedValveTextView = (TextView) rootLayout.findViewById(R.id.requested_valve);
        valveSupplyTextView = (TextView) rootLayout.findViewById(R.id.valve_supply);
        thermalPowerTextView = (TextView) rootLayout.findViewById(R.id.thermal_power);
        pumpHeadText = (TextView) rootLayout.findViewById(R.id.pump_head_text);
        pumpFlowText =(TextView) rootLayout.findViewById(R.id.pump_flow_text);
        airZoonTemp = (LinearLayout) rootLayout.findViewById(R.id.airZoonTemp);
        applicationTypeImage = (ImageView) rootLayout.findViewById(R.id.application_type_image);
        applicationTypeText = (TextView) rootLayout.findViewById(R.id.application_type_text);
        pumpMedia =(LinearLayout)rootLayout.findViewById(R.id.pumpMedia);
        valveSupplyAndThermalpower = (LinearLayout) rootLayout.findViewById(R.id.valveSupplyAndThermalpower) ;
        outdoorImage = (ImageView) rootLayout.findViewById(R.id.temp_imge);
    }

    /**
     * Fills the application-type icon and text with the first active function in a fixed priority.
     * The order is frost protection, floor overheat, coil preheat, supply flow limit, return
     * temperature limit, thermal power limit, differential temperature limit, warm weather
     * shutdown, then the two GEP40 schedule states. Each flag counts only when it reads exactly 1.
     * Exceptions, for example when applicationTypeImage is not bound yet, are logged and leave the
     * views as they were.
     */
    public void showActivePIDStatus(ViewGroup rootLayout) {
        try {
            LdmMeasure getfrostRisk = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_COIL_FROST_RISK);
            LdmMeasure getCoilPreHet = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_COIL_PREHEAT);
            LdmMeasure getFloorOverHeat = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_FLOOR_OVERHEAT_RISK);
            LdmMeasure getwarmWeather = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_WARM_WEATHER);
            LdmMeasure getTermalPower = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_THERMAL_POWER_LIMITOR);
            LdmMeasure getSupplyFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUPPLY_FLOW_LIMIT);
            LdmMeasure getReturnTemperature = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_TEMPERATURE);
            LdmMeasure getDiffTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_DIFF_TEMP);
            LdmMeasure getGep40ControlSource = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GEP40_CONTROL_SOURCE);
            LdmMeasure getGep40Operation = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GEP40_OPERATION_MODE);

            // Example: with frost risk 0, floor overheat 1 and warm weather 1, the floor overheat
            // branch wins. Its text is the floor overheat string, ": " and the active string.
            if (null != getfrostRisk && ((int) getfrostRisk.getScaledValue()) == 1) {
                applicationTypeImage.setBackgroundResource(R.drawable.frost_symbol);
                final String frostProtection = rootLayout.getResources().getString(R.string.wn_Frost_protection);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = frostProtection + ": " + active;
                applicationTypeText.setText(text);
            } else if (null != getFloorOverHeat && ((int) getFloorOverHeat.getScaledValue()) == 1) {
                applicationTypeImage.setBackgroundResource(R.drawable.floor_overheat);
                final String frostProtection = rootLayout.getResources().getString(R.string.wn_Floor_overheat_protection);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = frostProtection + ": " + active;
                applicationTypeText.setText(text);
            } else if (null != getCoilPreHet && ((int) getCoilPreHet.getScaledValue()) == 1) {
                applicationTypeImage.setBackgroundResource(R.drawable.coil_preheat);
                final String coilPreheat = rootLayout.getResources().getString(R.string.wn_Coil_preheat);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = coilPreheat + ": " + active;
                applicationTypeText.setText(text);
            }else if (null != getSupplyFlow &&((int)getSupplyFlow.getScaledValue())==1) {
                applicationTypeImage.setBackgroundResource(R.drawable.limiter_icon);
                final String supplyFlowLimitText = rootLayout.getResources().getString(R.string.wn_Supply_flow_limit);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = supplyFlowLimitText + ": " + active;
                applicationTypeText.setText(text);
            }else if(null != getReturnTemperature && ((int)getReturnTemperature.getScaledValue())==1){
                applicationTypeImage.setBackgroundResource(R.drawable.limiter_icon);
                final String returnTempLimitText = rootLayout.getResources().getString(R.string.wn_return_temp_limit);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final  String text = returnTempLimitText +": "+active;
                applicationTypeText.setText(text);
            }else if(null != getTermalPower && ((int)getTermalPower.getScaledValue())==1){
                applicationTypeImage.setBackgroundResource(R.drawable.limiter_icon);
                final String thermalPowerText = rootLayout.getResources().getString(R.string.wn_Thermal_power_limit);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = thermalPowerText + ": "+active;
                applicationTypeText.setText(text);
            }else if(null != getDiffTemp && ((int)getDiffTemp.getScaledValue())==1){
                applicationTypeImage.setBackgroundResource(R.drawable.limiter_icon);
                final String diffTempText = rootLayout.getResources().getString(R.string.wn_Differential_temperature_limit);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = diffTempText + ": "+active;
                applicationTypeText.setText(text);
            }else if (null != getwarmWeather && ((int) getwarmWeather.getScaledValue()) == 1) {
                applicationTypeImage.setBackgroundResource(R.drawable.warm_weather);
                final String warmWeatherShutdown = rootLayout.getResources().getString(R.string.wn_Warm_weather_shutdown);
                final String active = rootLayout.getResources().getString(R.string.ov_Active);
                final String text = warmWeatherShutdown + ": " + active;
                applicationTypeText.setText(text);
            }else if(null != getGep40ControlSource && ((int) getGep40ControlSource.getScaledValue()) == 101 && null != getGep40Operation && ((int) getGep40Operation.getScaledValue()) == 0){
                applicationTypeImage.setBackgroundResource(R.drawable.mixit_schedule);
                final String temperatureSetBack = rootLayout.getResources().getString(R.string.temperature_setback);
                applicationTypeText.setText(temperatureSetBack);
            }else if(null != getGep40ControlSource && ((int) getGep40ControlSource.getScaledValue()) == 101 && null != getGep40Operation && ((int) getGep40Operation.getScaledValue()) == 1){
                applicationTypeImage.setBackgroundResource(R.drawable.mixit_schedule);
                final String operations = rootLayout.getResources().getString(R.string.wn_Operations);
                final String event_off = rootLayout.getResources().getString(R.string.mixit_calendar_event_off);
                final String text = operations + ": " + event_off;
                applicationTypeText.setText(text);
            }else {
                // Resource id 0 removes the background, so getBackground returns null and
                // getShowAsRootHelpMap then skips the help entry for this icon.
                applicationTypeImage.setBackgroundResource(0);
                applicationTypeText.setText("");
            }
        }catch (Exception e){
            Log.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * Alarm takes precedence over warning in calculateCurrentalarmState, so a device with both
     * shows the service icon.
     */
    private void updateAlarmWarningStatus(){
        ExpressiveIconContainer.AlarmState state = calculateCurrentalarmState(gc, LdmUris.ALARM_CODE, LdmUris.WARNING_CODE);
        switch (state) {
            case ALARM:
                eye.setImageResource(R.drawable.service);
                break;
            case WARNING:
                eye.setImageResource(R.drawable.warning);
                break;
            default:
                eye.setImageResource(R.drawable.no_warnings);
                break;
        }

    }
    /**
     * Dialog opened from the banner while manual valve control is enabled. One button deactivates
     * manual control on the device, the other opens the manual valve control screen, and the cross
     * only closes the dialog.
     */
    private void manualValveControl() {

        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.wn_manual_valve_control);
        dialog.setText(R.string.valve_controll_text);
        dialog.setCenterButton1Text(R.string.general_deActivate);
        dialog.setCenterButtonText(R.string.open_manual_valve_control);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButton1TextStyle(Typeface.BOLD);
        dialog.setButtonTextSize(16);
        dialog.setTextSize(14);

        // Deactivate writes the flag through enableDisableValve; the banner itself is hidden only
        // by a later refresh that sees the new value.
        dialog.setCenterButton1Listener(() -> {
            enableDisableValve(0);
            dialog.hide();
        });

        // A new ManualValveControl widget is built on every press, carrying this dashboard's id.
        dialog.setCenterButtonListener(() -> {
            gc.enterGuiWidget(new ManualValveControl(gc, "Manual valve control", id));
            dialog.hide();
        });
        dialog.setCloseListener(() -> dialog.hide());
        dialog.show();
    }

    /**
     * Logs the requested value, then writes 0.0F to the manual valve control enable item as a
     * class 10 value with false as the third argument and the empty callback.
     */
    public void enableDisableValve(int value) {
        Log.d(TAG, ">>>enableDisableValve :" + value);
        setClass10Value(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED, 0.0F, false, ldmValueNotificationUpdate);
    }

    /**
     * Chooses the banner in priority order. Manual valve control enabled (1) shows it with the
     * arrow. Otherwise come application stopped from an external source, setpoint source 1 with a
     * readable analog input, and setpoint source 2 with control source 2. Anything else hides the
     * banner. Only the first case shows the arrow, which matches the click handler acting only
     * then.
     */
    public void activeDeactiveBanner(Context context) {
     try {
         LdmMeasure getManualValveControlEnabled = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
         LdmMeasure getSetPointSource = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE);
         LdmMeasure getControlSource = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CONTROL_SOURCE);
         LdmMeasure appStoppFromExternalSource = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_STOPPED_FROM_EXTERNAL_SOURCE);
         LdmMeasure getAnalogInputValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_IO_TERMINAL_VALUE);

         if (null != getManualValveControlEnabled && ((int) getManualValveControlEnabled.getScaledValue()) == 1) {
             mixitDashboardBanner.setVisibility(View.VISIBLE);
             bannerImageView.setBackgroundResource(dashboardBannerImages(0));
             setTextOnBanner("valve_control_banner_title",context);
             rightArrow.setVisibility(View.VISIBLE);
         } else if (null != getManualValveControlEnabled && null != appStoppFromExternalSource && ((int) getManualValveControlEnabled.getScaledValue()) == 0 && ((int) appStoppFromExternalSource.getScaledValue()) == 1) {
             mixitDashboardBanner.setVisibility(View.VISIBLE);
             bannerImageView.setBackgroundResource(dashboardBannerImages(4));
             setTextOnBanner("title.stopped_from_external_source",context);
             rightArrow.setVisibility(View.GONE);
         } else if (null != getSetPointSource && null != getAnalogInputValue && ((int) getSetPointSource.getScaledValue()) == 1 && !Double.isNaN(getAnalogInputValue.getScaledValue())) {
             mixitDashboardBanner.setVisibility(View.VISIBLE);
             bannerImageView.setBackgroundResource(dashboardBannerImages(1));
             setTextOnBanner("title.controlled_by_analog_input",context);
             rightArrow.setVisibility(View.GONE);
         } else if (null != getSetPointSource && null != getControlSource && ((int) getSetPointSource.getScaledValue()) == 2 && ((int) getControlSource.getScaledValue()) == 2) {
             mixitDashboardBanner.setVisibility(View.VISIBLE);
             bannerImageView.setBackgroundResource(dashboardBannerImages(2));
             setTextOnBanner("title.controlled_by_bus_connection",context);
             rightArrow.setVisibility(View.GONE);
         } else {
             mixitDashboardBanner.setVisibility(View.GONE);
         }
    }catch (Exception e){
        Log.e(TAG, e.getLocalizedMessage());
     }
    }
    /**
     * The key is turned into a string resource id by mapStringKeyToResId from the inherited code
     * before lookup, so the keys passed in must exist as resources.
     */
    private void setTextOnBanner(final String key, final Context mContext) {
        bannerTextView.setText(mContext.getString(mapStringKeyToResId(mContext.getResources(), key)));
    }

    // logic for Outdoor temperature, Primary supply Temperature, Effective Setpoint start here...
    private void  setValuesOnImage() {
        // No PID layout has been bound yet, so there are no views to fill.
        if (pumpMediaTemperature == null) {
            return;
        }
        // Fills the measurement texts of the chosen diagram variant. gep40FpPs reads the energy
        // monitoring availability item; a value of 1 switches supply temperature, return
        // temperature, valve supply and thermal power to their current-value items.
        LdmMeasure gep40FpPs = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY);
        LdmMeasure getApplicationType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
        LdmMeasure getHydraulicConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        LdmMeasure getValvConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2);


        // The diagram picture needs both application type and hydraulic config; if either is
        // missing the previous picture stays.
        if (getApplicationType != null && getHydraulicConfig != null) {
            pidImage.setImageDrawable(MixitPIImageSettingWidget.dashboardPIImages(mContext, (int) getApplicationType.getScaledValue(), (int)getHydraulicConfig.getScaledValue(),Utils.getValveVariantType(gc),gc));
        }

        // Outdoor temperature.....
        LdmMeasure getOutdoorTemperature = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_OUTDOOR_TEMPATURE);
        // The text is built before the NaN check, but it is written only when the truncated value
        // lies within -150 to 150 inclusive. For example 151.7 truncates to 151 and leaves the
        // view with whatever text it held before.
        if (null != getOutdoorTemperature) {
            String outdoorTempText = getOutdoorTemperature.getDisplayMeasurement().displayValue() + " " + mapUnitString(outdoorTemperature.getContext(), getOutdoorTemperature.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getOutdoorTemperature.getScaledValue())) {
                int tempInput = (int) getOutdoorTemperature.getScaledValue();
                if (-150 <= tempInput && tempInput <= 150) {
                    outdoorTemperature.setText(outdoorTempText);
                }
            }
            // Visibility follows whatever text the view currently holds, which may be an earlier
            // value, so an empty view hides both the icon and the text.
            if (outdoorTemperature.length() != 0) {
                outdoorImage.setVisibility(View.VISIBLE);
                outdoorTemperature.setVisibility(View.VISIBLE);
            } else {
                outdoorImage.setVisibility(View.INVISIBLE);
                outdoorTemperature.setVisibility(View.INVISIBLE);
            }
        } else {
            outdoorImage.setVisibility(View.INVISIBLE);
            outdoorTemperature.setVisibility(View.INVISIBLE);
        }

        // zoonAirSupplyTemperature
        LdmMeasure getZoonAirSupplyTemperature = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ZONE_AIR_SUPPLY_TEMP);
        if (null != getZoonAirSupplyTemperature) {
            String airSupplyTempText = getZoonAirSupplyTemperature.getDisplayMeasurement().displayValue() + " " + mapUnitString(zoneAirSupplyTemperature.getContext(), getZoonAirSupplyTemperature.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getZoonAirSupplyTemperature.getScaledValue())) {
                zoneAirSupplyTemperature.setText(airSupplyTempText);
            } else {
                zoneAirSupplyTemperature.setText("-");
            }
        } else {
            zoneAirSupplyTemperature.setText("-");
        }

        // pump media temperature
         pumpMediaTemperature.setText(getPumpMediaTemp(pumpMediaTemperature.getContext()));

        // effective set point temperature..
        effectiveTemperatureSetpointOne.setText(getEffectiveTemp(effectiveTemperatureSetpointOne.getContext()));

        // this is new Effective set Point-2 which is for PID for the same handling we are showing below...
        if(null != getApplicationType && applicationTypeStatus((int) getApplicationType.getScaledValue())){
            // Second setpoint line, shown only for application types 0 and 1 (see
            // applicationTypeStatus). It reads the effective temperature setpoint item, while
            // effectiveTemperatureSetpointOne uses the effective set point item through
            // getEffectiveTemp.
            effectiveTemperatureSetpointTwo.setVisibility(View.VISIBLE);
            LdmMeasure getEffectiveSetPoints = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_EFFECTIVE_TEMP_SET_POINT);
            if (getEffectiveSetPoints != null) {
                String text = getEffectiveSetPoints.getDisplayMeasurement().displayValue() + " " + mapUnitString(effectiveTemperatureSetpointTwo.getContext(), getEffectiveSetPoints.getDisplayMeasurement().displayUnit());
                if (!Double.isNaN(getEffectiveSetPoints.getScaledValue())) {
                    String newValue  = "("+mContext.getResources().getString(R.string.effective_setpoint) + " " + text +")";
                    effectiveTemperatureSetpointTwo.setText(newValue);
                } else {
                    effectiveTemperatureSetpointTwo.setText("-");
                }
            } else {
                effectiveTemperatureSetpointTwo.setText("-");
            }
        }else{
            effectiveTemperatureSetpointTwo.setVisibility(View.GONE);
        }
        // Requested Valve Opening
        LdmMeasure getRequestedValve = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);
        // Missing or NaN requested valve opening shows "-"; the same pattern is used by most of
        // the rows below.
        if (null != getRequestedValve) {
            String requestedValveText = getRequestedValve.getDisplayMeasurement().displayValue() + " " + mapUnitString(requestedValveTextView.getContext(), getRequestedValve.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getRequestedValve.getScaledValue())) {
                requestedValveTextView.setText(requestedValveText);
            } else {
                requestedValveTextView.setText("-");
            }
        } else {
            requestedValveTextView.setText("-");
        }
        // Primary Supply Temparature
        LdmMeasure getSupplyFlowTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUPPLY_FLOW_TEMPATURE);
        LdmMeasure oneCalibpossible = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE);

        // With energy monitoring available (1) the inlet temperature current value is shown, and
        // if that item is missing the view shows "-" even when a supply flow temperature exists.
        if ((null != gep40FpPs && gep40FpPs.getScaledValue() == 1)) {
            if (oneCalibpossible != null) {
                setSupplyTempVal(oneCalibpossible, supplyFlowTemperature, false);
            } else {
                supplyFlowTemperature.setText("-");
            }
        } else if (getSupplyFlowTemp != null) {
            setSupplyTempVal(getSupplyFlowTemp, supplyFlowTemperature, false);
        } else {
            supplyFlowTemperature.setText("-");
        }

        // for thermal power and valve supply for single calibration. both functionality will be managed in below..
        Utils.getInstance().thermalPowerView(valveSupplyAndThermalpower,gc);
        LdmMeasure dynamicPkgEnable = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE);
        LdmMeasure getSipplyValveFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_VALVE_SUPPLY_FLOW);
        LdmMeasure oneCalibrationSupply = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUES_FLOW);
        // Valve supply and thermal power switch to the current-value items only when both the
        // dynamic package and energy monitoring read 1; with just one of them set, the normal flow
        // items are used.
        if (null != dynamicPkgEnable && dynamicPkgEnable.getScaledValue() == 1 && null != gep40FpPs && gep40FpPs.getScaledValue() == 1) {
            // If the current-value item is missing in this branch, the view is not written and
            // keeps its previous text.
            if (oneCalibrationSupply != null) {
                setSupplyTempVal(oneCalibrationSupply, valveSupplyTextView, false);
            }
        } else if (getSipplyValveFlow != null) {
            setSupplyTempVal(getSipplyValveFlow, valveSupplyTextView, false );
        } else {
            valveSupplyTextView.setText("-");
        }

        LdmMeasure getSipplyThermalFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_THERMAL_POWER_FLOW);
        LdmMeasure oneCalibrationThermal = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUES_POWER);
        if (null != dynamicPkgEnable && dynamicPkgEnable.getScaledValue() == 1 && null != gep40FpPs && gep40FpPs.getScaledValue() == 1) {
            if (oneCalibrationThermal != null) {
                setSupplyTempVal(oneCalibrationThermal, thermalPowerTextView, false);
            }

        } else if (getSipplyThermalFlow != null) {
            setSupplyTempVal(getSipplyThermalFlow, thermalPowerTextView, false );
        } else {
            thermalPowerTextView.setText("-");
        }

        //Return temparature...
        if (getValvConfig != null && (int) getValvConfig.getScaledValue() == 2) {

            // Hydraulic config 2 uses the measured return flow temperature; every other value,
            // including a missing item, uses the estimate path below.
            LdmMeasure getReturnTemperature = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_FLOW_TEMPERATURE);
            if (null != getReturnTemperature) {
                String returnTempText = getReturnTemperature.getDisplayMeasurement().displayValue() + " " + mapUnitString(returnTemperature.getContext(), getReturnTemperature.getDisplayMeasurement().displayUnit());

                if (!Double.isNaN(getReturnTemperature.getScaledValue())) {
                    returnTemperature.setText(returnTempText);
                } else {
                    returnTemperature.setText("-");
                }

            } else {
                returnTemperature.setText("-");
            }

        } else {
            LdmMeasure getReturnTempEstimate = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_TEMP_ESTIMATE);
            LdmMeasure oneCliabrationReturn = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE);
            // In the estimate path setSupplyTempVal is called with true, so the return temperature
            // view is also raised above its siblings in the layout.
            if ((null != gep40FpPs && gep40FpPs.getScaledValue() == 1)) {
                if (oneCliabrationReturn != null) {
                    setSupplyTempVal(oneCliabrationReturn, returnTemperature, true);
                } else {
                    returnTemperature.setText("-");
                }
            } else if (getReturnTempEstimate != null) {
                setSupplyTempVal(getReturnTempEstimate, returnTemperature, true);
            } else {
                returnTemperature.setText("-");
            }

        }
       // Pump Head...
        LdmMeasure getPumpHead = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_HEAD);
        if (null != getPumpHead) {
            String pumpHeadText = getPumpHead.getDisplayMeasurement().displayValue() + " " + mapUnitString(pumpHeadTextView.getContext(), getPumpHead.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getPumpHead.getScaledValue())) {
                // The "H :" label is set only when the head value is a number; with a NaN or
                // missing head the label keeps whatever it had, and getShowAsRootHelpMap adds the
                // head help only when the label is non-empty.
                String h = "H :";
                this.pumpHeadText.setText(h);
                pumpHeadTextView.setText(pumpHeadText);
            } else {
                pumpHeadTextView.setText("-");
            }
        } else {
            pumpHeadTextView.setText("-");
        }
    //Pump Flow...
        LdmMeasure getPumpFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_FLOW);
        if (null != getPumpFlow) {
            String pumpFlowText = getPumpFlow.getDisplayMeasurement().displayValue() + " " + mapUnitString(pumpFlowTextView.getContext(), getPumpFlow.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getPumpFlow.getScaledValue())) {
                // Same pattern as the head row: the "Q :" label is written only when the flow
                // value is a number.
                String q = "Q :";
                this.pumpFlowText.setText(q);
                pumpFlowTextView.setText(pumpFlowText);
            } else {
                pumpFlowTextView.setText("-");
            }
        } else {
            pumpFlowTextView.setText("-");
        }
        // to handle margins for dashboard items...
        if (null != getApplicationType) {
            // Application type drives whether the zone air row is visible; without the item the
            // row keeps its current visibility.
            setMargins((int) getApplicationType.getScaledValue());
        }
    }

    /**
     * Writes "value unit" into the given view, or "-" when the scaled value is NaN. When t is true
     * and the value is a number, the view is also brought to the front of its parent's drawing
     * order.
     */
    private void setSupplyTempVal(LdmMeasure ldmMeasure, TextView textViewId, boolean t){
        String suppleFloTempOneCali = ldmMeasure.getDisplayMeasurement().displayValue() + " " + mapUnitString(textViewId.getContext(), ldmMeasure.getDisplayMeasurement().displayUnit());
        if (!Double.isNaN(ldmMeasure.getScaledValue())) {
            textViewId.setText(suppleFloTempOneCali);
            if(t){
                textViewId.bringToFront();
            }
        } else {
            textViewId.setText("-");
        }
    }

    /**
     * Application types 2 and 3 show the zone air row; every other type makes it INVISIBLE, which
     * keeps its space in the layout rather than collapsing it.
     */
    private void setMargins(int getApplicationType){
        switch (getApplicationType){
            case 2:
            case 3:
                airZoonTemp.setVisibility(View.VISIBLE);
                break;
                default:
                    airZoonTemp.setVisibility(View.INVISIBLE);
                    break;
        }
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        // Base class URIs are registered first; the list below adds the alarm and warning codes,
        // GEP40 items, communication settings and the MIXIT parent groups whose children the
        // dashboard and its sub-screens read.
        super.addUrisForRootWidget(group);

        List<LdmUri> uris = new ArrayList<>();


        uris.add(LdmUris.MIXIT_COMBINED_TYPE_SELECTED);
        uris.add(LdmUris.ALARM_CODE);
        uris.add(LdmUris.WARNING_CODE);

        uris.add(LdmUris.GEP40_FP_PS);
        uris.add(LdmUris.GEP40_FP_FS);
        uris.add(LdmUris.GEP40_FP_UNLOCK);
        uris.add(LdmUris.GEP40_DATETIME);
        uris.add(LdmUris.GEP40_ACTUAL_DATETIME);
        uris.add(LdmUris.GEP40_DAYLIGHTSAVINGTIME);

        uris.add(LdmUris.PRODUCT_NAME2);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
        uris.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT);
        uris.add(LdmUris.UNITADDRESS);

        uris.add(LdmUris.CONTROLMODE);
        uris.add(LdmUris.MIXIT_LOOP_CTRL_PARENT);


        uris.add(LdmUris.MIXIT_TEMP_DEPENDENT_OPERATION_PARENT);
        uris.add(LdmUris.MIXIT_LOOP_USER_CONFIG_PARENT);
        uris.add(LdmUris.MIXIT_OVERALL_OPERATION_PARENT);
        uris.add(LdmUris.MIXIT_SERVICE_CONCEPT_PARENT);
        uris.add(LdmUris.MIXIT_SUPPORT_CONFIG_PARENT);
        uris.add(LdmUris.MIXIT_SUPPORT_MEASURED_PARENT);
        uris.add(LdmUris.MIXIT_CTRL_OUTPUT_PARENT);
        uris.add(LdmUris.MIXIT_SETPOINT_CONFIG_PARENT);
        uris.add(LdmUris.MIXIT_LOOP_VALVE_STATUS_PARENT);
        uris.add(LdmUris.MIXIT_DATE_TIME_CONFIG_PARENT);
        uris.add(LdmUris.MIXIT_PUMP_INTERFACE_MEASURED_PARENT);
        uris.add(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_PARENT);
        uris.add(LdmUris.MIXIT_SERIAL_COMM_CFG_PARENT);
        uris.add(LdmUris.MIXIT_BACNET_MSTP_PARENT);
        uris.add(LdmUris.MIXIT_MODBUS_RTU_PARENT);
        uris.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
        uris.add(LdmUris.MIXIT_IO_TERMINALS_STATUS_PARENT);
        uris.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_PARENT);
        uris.add(LdmUris.MIXIT_SERVICE_TYPE_PARENT);
        uris.add(LdmUris.MIXIT_SERIVICE_CONCEPT_DESIGNATION);
        uris.add(LdmUris.MIXIT_CONTROL_SOURCE);
        uris.add(LdmUris.MIXIT_IO_TERMINAL_VALUE_PARENT);
        uris.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);




        // The list is local and cleared right after registration; nothing else holds it.
        addUriList(group, uris);
        uris.clear();
    }



    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind reason) {

        // Refreshes the screen for a new measurement set. In demo mode the five repaint steps are
        // skipped, but the device name and the alarm text below are still updated. Alarm text
        // takes precedence over warning text, and when neither code is nonzero the "no warning or
        // alarm" string is shown. Any exception is logged and ends the update.
        try {
            // The repaint steps keep the same order as in showAsRootWidget for the same reason:
            // the diagram views must be bound before they are filled.
            if(!gc.isInDemoMode()) {
                gc.runOnUiThread(() -> {
                    activeDeactiveBanner(mContext);
                    updateDashboardPidUI(rootLayout);
                    showActivePIDStatus(rootLayout);
                    updateAlarmWarningStatus();
                    setValuesOnImage();
                });
            }
          // Rebuilds the dashboard list only when isFirmwareUpdateAvailable returns true.
          if(isFirmwareUpdateAvailable()) {
              inflateIntoDashboardList(list);
          }
            final Context context = alarmLog.getContext();
            LdmMeasure alarm = measurements.getMeasure(LdmUris.ALARM_CODE);
            LdmMeasure subAlarm = measurements.getMeasure(LdmUris.MIXIT_GEP40_ALARM_SUB_CODE);
            LdmMeasure warning = measurements.getMeasure(LdmUris.WARNING_CODE);
            LdmMeasure warning_subcode = measurements.getMeasure(LdmUris.MIXIT_GEP40_WARNING_SUB_CODE);
            setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

            // A missing sub-code item leaves subCode as "0". faultStatusExtended returns
            // "code,subcode" only when the extended table lists that pair, otherwise just the
            // code, and the comma decides which text routine is used.
            if (alarm != null && alarm.getScaledValue() != 0) {
                String faultCode = String.valueOf((int) alarm.getScaledValue());
                String subCode = "0";
                if (subAlarm != null) {
                    subCode = String.valueOf((int) subAlarm.getScaledValue());
                }
                // Example: alarm 25 with sub-code 1003 gives "25,1003" if the "Alarm" table's
                // entry for key "25" contains "1003". The split then yields label[0] = "25" and
                // label[1] = "1003".
                String faultStatus = faultStatusExtended(mContext, faultCode,subCode);
                if(faultStatus.contains(",")){
                    String [] label = faultStatus.split(",");
                    // For alarms only the first line of the sub-code text is shown, while the
                    // warning branch shows the full text.
                    String title = GuiWidget.getSubCodeText(context,LdmUris.ALARM_CODE, label[0], label[1],true,true).split("\n")[0];
                    setFormattedText(alarmLog, title);
                }else{
                    setFormattedText(alarmLog, getAlarmCodeText(measurements, context, LdmUris.ALARM_CODE, true, true));
                }

            } else if (warning != null && warning.getScaledValue() != 0) {
                String faultCode = String.valueOf((int) warning.getScaledValue());
                String subCode = "0";
                if (warning_subcode != null) {
                    subCode = String.valueOf((int) warning_subcode.getScaledValue());
                }
                // Warnings are also looked up in the table's "Alarm" object, because
                // faultStatusExtended reads no other key.
                String faultStatus = faultStatusExtended(mContext, faultCode,subCode);
                if(faultStatus.contains(",")){
                    String [] label = faultStatus.split(",");
                    setFormattedText(alarmLog, getSubCodeText(context,LdmUris.WARNING_CODE, label[0], label[1],false,true));
                }else{
                    setFormattedText(alarmLog, getAlarmCodeText(measurements, context, LdmUris.WARNING_CODE, false, true));

                }
            } else {
                setFormattedText(alarmLog, context.getString(R.string.dashboard_nowarningoralarm));
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }



    /**
     * Calculate current alarm state (OK, alarm or warning).
     *
     * @param gc The GUI context holding the current measurements.
     * @return The current alarm state.
     */
    private ExpressiveIconContainer.AlarmState calculateCurrentalarmState(GuiContext gc, final LdmUri alarm, final LdmUri warning) {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure alarmMeasurement = measurements.getMeasure(alarm);
        // The scaled value is truncated to int before comparing, so a value such as 0.4 counts as
        // no alarm, while 1.0 or more counts as one.
        if (alarmMeasurement != null && ((int) alarmMeasurement.getScaledValue()) != 0) {
            return ExpressiveIconContainer.AlarmState.ALARM;
        }
        LdmMeasure warningMeasurement = measurements.getMeasure(warning);
        if (warningMeasurement != null && ((int) warningMeasurement.getScaledValue()) != 0) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        }
        return ExpressiveIconContainer.AlarmState.OK;
    }


    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Each time the dashboard regains focus it scrolls back to the top and has the home screen
        // rebuild its fly-in menu; the cast assumes gc's context is an R10kHomeScreen.
        dashboardScroll.fullScroll(ScrollView.FOCUS_UP);

        R10kHomeScreen mContext =  (R10kHomeScreen)this.gc.getContext();
        mContext.configureFlyInMenu();

        // handling the popup to get the date and time update.

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After 500 ms on the main looper, and only if gc still reports the MIXIT dashboard,
            // the assisted-configuration check runs. The date and time check runs only when no
            // assisted popup was opened, because the popup callbacks run it themselves.
            if (gc.isMixitDashboard()) {
                if (!assistServiceConcept()) {
                        checkDateTimeUpdate();
                }
            }
        },500);
    }


    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        // Builds the help overlay entries; any view that is still null or any missing measure
        // throws, the exception is logged, and the entries added so far are returned.
        final HelpOverlayContents content = new HelpOverlayContents();
        try {
            content.put(rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage), R.string.helptitle_dashboard_pumptype, R.string.help_mixit_dashboard_productinfo);
            content.put(rootLayout.findViewById(R.id.dashboard_soldarel_eye_image), R.string.helptitle_dashboard_mixit_alaram, R.string.help_mixit_dashboard_alarms);
            content.put(rootLayout.findViewById(R.id.dashboard_pumpcontrol_image), R.string.helptitle_dashboard_mixit_setpoint_shortcut, R.string.help_mixit_dashboard_setpoint);
            // Optional entries are added only for views with non-empty text, so help bubbles point
            // only at values that are actually shown.
            if (outdoorTemperature.length() != 0) {
                content.put(outdoorTemperature, R.string.helptitle_mixit_outdoortemp, R.string.help_mixit_outdoortemp);
            }
            if ((zoneAirSupplyTemperature.length() != 0) || (effectiveTemperatureSetpointOne.length() !=0)) {
                content.put(airZoonTemp, R.string.helptitle_dashboard_mixit_zone_air_temp, R.string.help_mixit_airtemp);
            }


            LdmMeasure getCoilPreHet = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_COIL_PREHEAT);
            LdmMeasure getfrostRisk = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_COIL_FROST_RISK);
            LdmMeasure getFloorOverHeat = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE_FLOOR_OVERHEAT_RISK);
            LdmMeasure getwarmWeather = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_WARM_WEATHER);
            LdmMeasure getTermalPower = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_THERMAL_POWER_LIMITOR);
            LdmMeasure getSupplyFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUPPLY_FLOW_LIMIT);
            LdmMeasure getReturnTemperature = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_TEMPERATURE);
            LdmMeasure getDiffTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_DIFF_TEMP);
            LdmMeasure getOperation = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_OPERATION_OFF);

            LdmMeasure getheatingRadiarot = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_IF_RADIATOR_HEATING);
            LdmMeasure getSetpointReduction = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SET_POINT_REDUCTION);

            // The application-type help is offered only when showActivePIDStatus left an icon in
            // place; every matching flag uses the same flow limiter title and text.
            if (applicationTypeImage.getBackground() != null) {
                if (null != getCoilPreHet && ((int) getCoilPreHet.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getfrostRisk && ((int) getfrostRisk.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getFloorOverHeat && ((int) getFloorOverHeat.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getwarmWeather && ((int) getwarmWeather.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getTermalPower && ((int) getTermalPower.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getSupplyFlow && ((int) getSupplyFlow.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getReturnTemperature && ((int) getReturnTemperature.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getDiffTemp && ((int) getDiffTemp.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getheatingRadiarot && ((int) getheatingRadiarot.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getSetpointReduction && ((int) getSetpointReduction.getScaledValue()) != 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                } else if (null != getOperation && ((int) getOperation.getScaledValue()) == 0) {
                    content.put(applicationTypeImage, R.string.helptitle_mixit_flow_limiter, R.string.help_mixit_flow_limiter);
                }
            }

            if(pumpHeadText.length() !=0 ){
                content.put(pumpHeadText, R.string.wn_Pump_status, R.string.help_mixit_head);
            }

            content.put(pumpMedia,R.string.helptitle_mixit_flow_temp,R.string.help_mixit_flow_temp);
            if(valveSupplyTextView.length() !=0){
                content.put(valveSupplyTextView,R.string.helptitle_mixit_thermalpower,R.string.help_mixit_thermalpower);
            }

            LdmMeasure config = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
            // The return temperature help is skipped for hydraulic config 2; config is read
            // without a null check, so a missing item throws and ends the help map at this point.
            if (returnTemperature.length() != 0 && ((int) config.getScaledValue()) != 2) {
                content.put(returnTemperature, R.string.helptitle_mixit_returntemp, R.string.help_mixit_returntemp);
            }

            if (requestedValveTextView.length() != 0) {
                content.put(requestedValveTextView, R.string.helptitle_mixit_valve_configuration, R.string.help_mixit_valve_configuration);
            }
            if (supplyFlowTemperature.length() != 0) {
                content.put(supplyFlowTemperature, R.string.helptitle_mixit_returntemp, R.string.help_mixit_primary_temperature);
            }
            // The first three dashboard list children get the monitoring, settings and functional
            // package help, in that order.
            content.put(list.getChildAt(0), R.string.helptitle_mixit_monitoring, R.string.help_mixit_monitoring);
            content.put(list.getChildAt(1), R.string.helptitle_mixit_settings, R.string.help_mixit_settings);
            content.put(list.getChildAt(2), R.string.helptitle_mixit_functional_package, R.string.help_mixit_functional_package);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
         return content;
    }


    public static void  mixitManualValveService(final GuiContext gc){
        // Static so it can be shown from any GuiContext; back cancels the dialog, and OK hides it
        // and opens the manual valve service screen.
        R10kDialog dialog = gc.createDialog();
        dialog.cancelDialogOnBack(true);
        dialog.setTitle(R.string.wn_mixit_manual_valve_service);
        dialog.setText(R.string.mixit_manual_valve_service_message);
        dialog.setCenterButton1Text(R.string.general_ok);
        dialog.setButton2TextStyle(Typeface.BOLD);
        dialog.setTextAtCenter();
        dialog.setButtonTextSize(16);
        dialog.setCenterButton1Listener(() -> {
            dialog.hide();
            // A new service widget is built on each OK press, with the fixed id 250000.
            gc.enterGuiWidget(new MixitServiceWidget(gc, "mixit_manual_valve_service", 250000));
        });
        dialog.show();
    }

    public String getEffectiveTemp(Context mContext){
        // Returns "(<setpoint label> <value> <unit>)", for example "(Setpoint 45.0 °C)" when the
        // label string reads "Setpoint". It returns "-" when the item is missing or its scaled
        // value is NaN.
        LdmMeasure getEffectiveTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_EFFECTIVE_SET_POINT);
        if (getEffectiveTemp != null) {
            String text = getEffectiveTemp.getDisplayMeasurement().displayValue() + " " + mapUnitString(mContext, getEffectiveTemp.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getEffectiveTemp.getScaledValue())) {
                return "(" +mContext.getResources().getString(R.string.wn_summary_setpoint) + " " + text + ")";
            }
        }else {
            return "-";
        }
        return "-";
    }

    public String getPumpMediaTemp(Context mContext){
        // Returns the pump flow temperature as "value unit". When that item is missing or NaN it
        // falls back to getReturnTempEstimate, so the pump media row can show a return
        // temperature.
        LdmMeasure getPumpFlowTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_FLOW_TEMPERATURE);
        if (getPumpFlowTemp != null) {
            String text = getPumpFlowTemp.getDisplayMeasurement().displayValue() + " " + mapUnitString(mContext, getPumpFlowTemp.getDisplayMeasurement().displayUnit());
            if (!Double.isNaN(getPumpFlowTemp.getScaledValue())) {
                return text;
            } else {
                return getReturnTempEstimate(mContext);
            }
        } else {
            return getReturnTempEstimate(mContext);
        }
    }

    private String getReturnTempEstimate(Context mContext) {
        // Same source choice as the estimate path in setValuesOnImage, but returns text instead of
        // writing a view: outlet temperature current value when energy monitoring reads 1,
        // otherwise the return temperature estimate, and "-" when the chosen item is missing.
        LdmMeasure gep40FpPs = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY);
        LdmMeasure getReturnTempEstimate = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_TEMP_ESTIMATE);
        LdmMeasure oneCliabrationReturn = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE);
        if ((null != gep40FpPs && gep40FpPs.getScaledValue() == 1)) {
            if (oneCliabrationReturn != null) {
                return setReturnTempVal(oneCliabrationReturn, mContext);
            } else {
                return "-";
            }
        } else if (getReturnTempEstimate != null) {
            return setReturnTempVal(getReturnTempEstimate, mContext);
        }
        return "-";
    }


    /**
     * String-returning counterpart of setSupplyTempVal: "value unit", or "-" when the scaled value
     * is NaN.
     */
    private String setReturnTempVal(LdmMeasure ldmMeasure,Context mContext){
        String suppleFloTempOneCali = ldmMeasure.getDisplayMeasurement().displayValue() + " " + mapUnitString(mContext, ldmMeasure.getDisplayMeasurement().displayUnit());
        if (!Double.isNaN(ldmMeasure.getScaledValue())) {
            return suppleFloTempOneCali;
        } else {
            return "-";
        }
    }



    /**
     * Accessors exposing the application-type views; a caller that replaces them changes which
     * views showActivePIDStatus writes into, until the next setValueOnView rebinds them.
     */
    public ImageView getApplicationTypeImage(){
        return applicationTypeImage;
    }

    public void setApplicationTypeImage(ImageView applicationTypeImage){
        this.applicationTypeImage = applicationTypeImage;
    }

    public void setApplicationTypeText(TextView applicationTypeText){
        this.applicationTypeText = applicationTypeText;
    }
    public TextView getApplicationTypeText(){
        return applicationTypeText;
    }

    /**
     * Looks up code in the "Alarm" object of the extended alarm and warning table. If the entry
     * for that key lists subCode, it returns "code,subCode"; otherwise it returns code unchanged.
     * A JSON error during the lookup also returns the plain code.
     */
    private String faultStatusExtended(Context context,String qrCode,String subCode){
        String code = qrCode;
        try {
            JSONObject errorObject = Utils.getInstance().getExtendedAlarmWarningCode(context).getJSONObject("Alarm");
            for (int i=0 ; i<errorObject.length();i++){
                // Keys are compared by index with names(), assuming names() and the loop count
                // both come from the same object.
                if(errorObject.names().get(i).toString().equals(qrCode)) {
                    JSONArray errArray = errorObject.getJSONArray(errorObject.names().get(i).toString());
                    String actualAlarm =  errorObject.names().get(i).toString();
                    int j;
                    for (j=0; j< errArray.length(); j++){
                        if (errArray.get(j).toString().equals(subCode)){
                            return actualAlarm + ","+subCode;
                        }
                    }
                }
            }
        }catch (JSONException js){
            // fall back to the plain code
        }
        // Reached when the code is not a key or the sub-code is not listed under it, for example
        // code "25" with sub-code "0".
        return code;
    }

    private boolean assistServiceConcept(){
        // Returns true only for alarm 25 with sub-code 1003 or 1002, after parsing the service
        // concept designation and opening the matching assisted-configuration popup. Any other
        // combination, or a missing item, returns false so that onGainingFocus runs the date and
        // time check.
        LdmMeasure getAlarmCode = gc.getCurrentMeasurements().getMeasure(LdmUris.ALARM_CODE);
        LdmMeasure getSubAlarmCode = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GEP40_ALARM_SUB_CODE);

        if(getSubAlarmCode !=null && getAlarmCode != null){
            // Sub-code 1003: confirming the popup writes the valve product and serial numbers back
            // through setClass10Value, whose delivered callback later runs the date and time
            // check.
            if((int) getAlarmCode.getScaledValue() == 25 && (int) getSubAlarmCode.getScaledValue() == 1003){
                Utils.getInstance().parseServiceConceptDesignation(gc);
                AssistConfigurationHandler.Companion.getInstance().assistConfigPopup(R10kHomeScreen.getInstance(), gc, AssistConfigurationHandler.AssistPopupName.ERROR1003.toString(), () -> setClass10Value());
                return true;
            }else if((int) getAlarmCode.getScaledValue() == 25 && (int) getSubAlarmCode.getScaledValue() == 1002){
                Utils.getInstance().parseServiceConceptDesignation(gc);
                // Sub-code 1002: confirming runs the date and time check and opens the assisted
                // service screen with id 250000.
                AssistConfigurationHandler.Companion.getInstance().assistConfigPopup(R10kHomeScreen.getInstance(), gc, AssistConfigurationHandler.AssistPopupName.ERROR1002.toString(), () -> {
                    checkDateTimeUpdate();
                    gc.enterGuiWidget(new AssistMixitServiceWidget(gc, "service_assisted_config_title", 250000));
                });
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public void setClass10Value() {
        // Builds one request that writes the manual valve product number and serial number into
        // their class 10 values, each only when the current value is a GeniClass10ValueType and
        // its string is non-empty. Long.parseLong throws on non-numeric text, and that exception
        // is not caught here.
        LdmRequestSet set = new LdmRequestSet();
        final LdmValues currentMeasurements = gc.getCurrentMeasurements();
        final LdmValue productNumberValue = currentMeasurements.getValue(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER);
        final LdmValue serialNumberValue = currentMeasurements.getValue(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER);
        String productNumberString = getProductNumber(gc);
        String serialNumberString = getSerialNumber(gc);
        if(productNumberValue instanceof  GeniClass10ValueType && !productNumberString.equals("")){
            GeniClass10ValueType mode = (GeniClass10ValueType) productNumberValue;
            // The product number goes in with 0 as the first argument and the serial number with
            // 4, both with 32 as the last argument, into the same value objects that are then
            // placed in the set.
            mode.updateDataValueToParent(0, 0, Long.parseLong(productNumberString), 32);
            set.setObject(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER, mode);
        }
        if(serialNumberValue instanceof  GeniClass10ValueType && !serialNumberString.equals("")){
            GeniClass10ValueType mode = (GeniClass10ValueType) serialNumberValue;
            mode.updateDataValueToParent(4, 0, Long.parseLong(serialNumberString), 32);
            set.setObject(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER, mode);
        }
        // No piggy-back poll is added to the write; after it, the service type parent and the
        // alarm code are refreshed so the alarm 25 state can change on screen.
        set.setNoPiggyBackPoll(true);
        set.setRefreshInfo(refreshURI().toArray(new LdmUri[refreshURI().size()]));
        // Every outcome except geniReply re-enables the whole GUI. Rejected, timeout and cancelled
        // do so at once, and timeout returns false.
        gc.sendRequestSet(set, new RequestSetStatus() {
            @Override
            public void rejected() {
                gc.setDisableEntireGui(false);
                Log.e("Rejected", "Rejected");
            }

            @Override
            public boolean handleTimeOut() {
                gc.setDisableEntireGui(false);
                return false;
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                Log.e("geniReply", "geniReply");
            }

            @Override
            public void delivered() {

                // On delivery the GUI is re-enabled and the date and time check runs only after
                // 2500 ms on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    gc.setDisableEntireGui(false);
                    checkDateTimeUpdate();
                },2500);
            }

            @Override
            public void cancelled() {
                gc.setDisableEntireGui(false);
                Log.e("cancelled", "cancelled");
            }
        });
    }
    /**
     * The URIs refreshed after the class 10 write. A new list is built on each call, and
     * setClass10Value calls it twice, once for the array size and once for the contents.
     */
    protected List<LdmUri> refreshURI() {
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_SERVICE_TYPE_PARENT);
        uris.add(LdmUris.ALARM_CODE);
        return uris;
    }

    /**
     * Returns the serial number as text, or an empty string when the item is missing, which makes
     * setClass10Value skip that field.
     */
    private String getSerialNumber(GuiContext gc) {
        LdmMeasure serialNumber = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER);
        return serialNumber != null ? serialNumber.getStringValue() : "";
    }

    /**
     * Same as getSerialNumber for the product number; an empty string skips the product number
     * write.
     */
    private String getProductNumber(GuiContext gc) {
        LdmMeasure productNumber = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER);
        return productNumber != null ? productNumber.getStringValue() : "";
    }




    /**
     * Accessors for the banner views that activeDeactiveBanner writes into; replacing one
     * redirects later banner updates to the new view.
     */
    public LinearLayout getMixitDashboardBanner() {
        return mixitDashboardBanner;
    }

    public void setMixitDashboardBanner(LinearLayout mixitDashboardBanner){
        this.mixitDashboardBanner = mixitDashboardBanner;
    }

    public ImageView getBannerImage(){
        return bannerImageView;
    }
    public void setBannerImage(ImageView bannerImage){
        this.bannerImageView = bannerImage;
    }

    public ImageView getRightArrow(){
        return rightArrow;
    }
    public void setRightArrow(ImageView rightArrow){
        this.rightArrow = rightArrow;
    }

    public TextView getBannerText(){
        return bannerTextView;
    }
    public void setBannerText(TextView rightArrow){
        this.bannerTextView = rightArrow;
    }
    /**
     * Maps a banner kind to its drawable: 0 manual valve control, 1 analog input, 2 bus
     * connection, 4 external-source stop. Any other value, such as 3, falls back to the generic
     * banner background, the same drawable used for 1.
     */
    private int dashboardBannerImages(int mixitApplicationType) {
        if (mixitApplicationType == 0) {
            return R.drawable.mixit_valve_control;
        } else if (mixitApplicationType == 1) {
            return R.drawable.mixit_banner_background;
        } else if (mixitApplicationType == 2) {
            return R.drawable.mixit_bus_connection;
        } else if (mixitApplicationType == 4) {
            return R.drawable.invalid_name;
        }
        return R.drawable.mixit_banner_background;
    }
    /**
     * True only for application types 0 and 1; setValuesOnImage shows the second effective
     * setpoint line only then.
     */
    public boolean applicationTypeStatus(int applicationType){
        return applicationType == 0 || applicationType ==1;
    }

    /**
     * Single-method callback whose onConfirm is meant to run when a confirmation is accepted.
     */
    public interface Alarm25Response {
        void onConfirm();
    }
}
