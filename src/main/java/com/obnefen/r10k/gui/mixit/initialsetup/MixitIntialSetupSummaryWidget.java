/*
 * Builds the read-only summary page at the end of a MIXIT setup flow and reports the same choices
 * to analytics. showAsRootWidget inflates the page and caches the context, the unit text and the
 * image views, and for assist flows it calls initializedView. initializedView picks a short or a
 * full summary from the widget name and appends one label/value row per setting through
 * inflateIOCategory. Values come from the delegate's URI key map, topped up from the application's
 * selected initial values, and from live device measurements. Small getters turn raw config codes
 * into indexes for the local enums and for the CIOClass and tracker enums. The shared contextData
 * map is cleared and refilled before each Utils.addTracking call, and layoutGroup keeps each value
 * TextView so valueNotificationAsRootWidget can rewrite the entries stored under keys 0 to 2.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationAreaSelection;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Root widget for one summary page. The initial setup, commissioning and feedback sensor summaries
 * all use this class and are told apart only by the name passed to the constructor; isFromAssists
 * decides whether showAsRootWidget builds the rows itself.
 */
public class MixitIntialSetupSummaryWidget extends GuiWidget {

    public static final String LABEL_ACTIVATE = "ov.Activated";
    public static final String LABEL_DE_ACTIVATE = "ov.Deactivated";
    /**
     * Static, so one flag is shared by every instance; valueNotificationAsRootWidget sets it to
     * true and nothing in this class sets it back.
     */
    public static boolean isReturning;
    /**
     * valueNotificationAsRootWidget reads index 0 for the application type and index 1 for both
     * the valve type and the circuit type.
     */
    private LdmUri[] uris = new LdmUri[]{LdmUris.MIXIT_APPLICATION_TYPE, LdmUris.MIXIT_HYDRAULIC_CONFIG};
    /**
     * Maps a row number to the value TextView of that row so later value notifications can rewrite
     * it; group header rows are never stored, and a second row with the same number replaces the
     * earlier entry.
     */
    private HashMap<Integer, TextView> layoutGroup = new HashMap<>();
    /**
     * Unit text for the analog range labels, written as a side effect of getanalogSlectedMinValue
     * and getanalogSlectedMaxValue; it keeps its previous value, initially empty, when the config
     * code matches none of their cases.
     */
    private String mesurement = "";
    /**
     * Analytics payload shared by every tracking call here; most sections clear it and refill it,
     * and as a LinkedHashMap it keeps the keys in insertion order.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<>();
    private boolean isFromTurnOnHeating = false, isFromAssists = false;
    private ImageView imageView;
    private LinearLayout imageLayout;
    /**
     * Set from the inflated root in showAsRootWidget; initializedView, the unit helpers and the
     * analog getters read it, so showAsRootWidget must run before any of them.
     */
    private Context mContext;
    /**
     * Created in showAsRootWidget, or lazily by addUrisForRootWidget or a value notification if
     * one of those runs first; it adds its known URIs to each poll group.
     */
    private SetpointLogic setpointLogic;
    /**
     * Degree Celsius text passed through mapUnitString once per showAsRootWidget and appended to
     * the setpoint values.
     */
    private String unitStringDegree;
    /**
     * First MixitGuiContextDelegate in the GuiContext, or null when there is none; initializedView
     * and the position getters read its URI key map without a null check, so those paths need it
     * set.
     */
    protected MixitGuiContextDelegate gcd;

    /**
     * Scans the context's delegate list in order and keeps the first MIXIT delegate, stopping at
     * the first match.
     */
    public MixitIntialSetupSummaryWidget(GuiContext gc, String name, int sortOrder, boolean isFromAssists) {
        super(gc, name, sortOrder);
        this.isFromAssists = isFromAssists;

        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        // The summary layout supplies the detail_report container that the rows go into and the
        // image views used by the full summary.
        ViewGroup root = inflateViewGroup(R.layout.mixit_initialsetup_summary, rootLayout);
        LinearLayout rootLayout_ = root.findViewById(R.id.detail_report);
        // The context and the unit text are cached before any row is built, because
        // inflateIOCategory, the unit helpers and the analog getters all read mContext.
        mContext = root.getContext();
        unitStringDegree = mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius));
        imageView = root.findViewById(R.id.selected_image);
        imageLayout = root.findViewById(R.id.imageLayout);

        // Each showing of the page creates fresh setpoint logic for the current device and
        // measurements.
        setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());

        // Only assist flows build the rows here; for other flows initializedView is a public
        // method that callers can invoke, and value notifications refresh any stored rows.
        if (isFromAssists)
            initializedView(rootLayout_);
    }

    /**
     * Fills rootLayout with summary rows and sends tracking events; requires showAsRootWidget to
     * have run and gcd to be set. The name "Initial_setup" gives a three-row summary without the
     * image. Any other name gives the full summary, whose middle rows depend on the setpoint
     * source in the URI key map (0 to 3, labelled by getSetPointName), followed by terminal wiring
     * and the pump control mode.
     */
    public void initializedView(ViewGroup rootLayout) {
        // Null when the flow has stored no reference value, in which case the setpoint row of the
        // short summary is skipped.
        Float refValue = (Float) gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri());
        // Truncated orientation value used as an index both for the localized direction text and
        // for adobeAbFlowDirection, so it must lie within that enum.
        int AbPort = getABPortOrientation();

        //region IO_Value
        CIOClass.AnalogInputScreen7[] ioAnalogInputScreen7 = CIOClass.AnalogInputScreen7.values();
        CIOClass.ApplicationType[] ioApplicationType = CIOClass.ApplicationType.values();
        CIOClass.CircuitType[] ioCircuitType = CIOClass.CircuitType.values();
        CIOClass.SensorRange[] ioSensorRange = CIOClass.SensorRange.values();
        CIOClass.ValveType[] ioValveType = CIOClass.ValveType.values();
        // Same mapped degree text as unitStringDegree; the analog and sensor range rows use this
        // local copy.
        String setPointDegree = mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius));
        //endregion

        //region Adobe_Value
        ApplicationAdobeTrackerSelection.AbFlowDirection[] adobeAbFlowDirection = ApplicationAdobeTrackerSelection.AbFlowDirection.values();
        ApplicationAdobeTrackerSelection.SetPointType[] adobeSetPointType = ApplicationAdobeTrackerSelection.SetPointType.values();
        ApplicationAdobeTrackerSelection.ApplicationType[] adobeApplicationType = ApplicationAdobeTrackerSelection.ApplicationType.values();
        ApplicationAdobeTrackerSelection.ApplicationAreaType[] adobeApplicationAreaType = ApplicationAdobeTrackerSelection.ApplicationAreaType.values();
        ApplicationAdobeTrackerSelection.CircuitType[] adobeCircuitType = ApplicationAdobeTrackerSelection.CircuitType.values();
        ApplicationAdobeTrackerSelection.ValveType[] adobeValveType = ApplicationAdobeTrackerSelection.ValveType.values();
        ApplicationAdobeTrackerSelection.BusType[] adobeBusType = ApplicationAdobeTrackerSelection.BusType.values();
        ApplicationAdobeTrackerSelection.ParityType[] adobeParityType = ApplicationAdobeTrackerSelection.ParityType.values();
        ApplicationAdobeTrackerSelection.AnalogSensor[] adobeAnalogSensor = ApplicationAdobeTrackerSelection.AnalogSensor.values();
        ApplicationAdobeTrackerSelection.OptionsAnalog[] adobeOptionsAnalog = ApplicationAdobeTrackerSelection.OptionsAnalog.values();
        ApplicationAdobeTrackerSelection.FeedBackSensorsOptions[] adobeFeedBackSensor = ApplicationAdobeTrackerSelection.FeedBackSensorsOptions.values();
        //endregion

        if (name.equals("Initial_setup")) {
            // Short summary: flow direction, connected pump and, when a reference value exists,
            // the manual mode setpoint.
            TrackerUtils.getTrackerInstance().trackPage("initialSetupSystemNameShown");
            // The row shows localized direction text from Utils, while the tracker below receives
            // the enum constant name for the same index.
            inflateIOCategory(1, rootLayout, "ab_flow_direction", Utils.getInstance().getAbOrientationValue(AbPort, ioAnalogInputScreen7, rootLayout.getContext()), false);
            inflateIOCategory(2, rootLayout, "pump_connected", Utils.getInstance().getConnectedProduct(gc), false);

            if (refValue != null) {
                // Only a trailing ".0" is stripped, so 21.0 shows as "21" followed by the degree
                // unit and 20.5 stays "20.5".
                inflateIOCategory(3, rootLayout, "ro_manual_mode_setpoint", String.valueOf(refValue).replaceAll("\\.0$", "") + unitStringDegree, false);
            }

            //region Tracker Summary
            contextData.clear();
            contextData.put("abFlowDirection", adobeAbFlowDirection[AbPort].name());
            contextData.put("pumpConnection", Utils.toCamelCase(Utils.getInstance().getConnectedProduct(gc)));
            contextData.put("setpointValue", Utils.toCamelCase(String.valueOf(refValue).replace(".0", "") + unitStringDegree).replace("\\s", ""));
            Utils.addTracking("initialSetupSummary", contextData);
            //endregion

            imageLayout.setVisibility(View.GONE);
        } else {
            // Rows 1 to 5 are the fixed selection rows below; later sections advance row from 5 so
            // their numbers follow on.
            int row = 5;

            // Any name other than "commissioning", including "Feedbacksensor", is tracked as the
            // feedback sensor summary page.
            if (name.equals("commissioning"))
                TrackerUtils.getTrackerInstance().trackPage("commissioningSummaryShown");
            else
                TrackerUtils.getTrackerInstance().trackPage("feedbackSensorSummaryShown");

            // Values chosen earlier in the wizard fill in keys not yet set by this flow
            for (Map.Entry<String, Float> mapElement : R10KApplication.getSelectedInitialValue().entrySet()) {
                // Entries already set by this flow win; an initial value is copied only when the
                // key has no entry at all.
                if (!gcd.getUriKeyValue().containsKey(mapElement.getKey()))
                    gcd.getUriKeyValue().put(mapElement.getKey(), mapElement.getValue());
            }

            // The setpoint source must be present by now, from this flow or from the initial
            // values, because the Float is unboxed; its int value selects every branch that
            // follows.
            float setpointSource = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri());
            int appType = Utils.getInstance().getApplicationTypeValue(gcd, gc);
            // The hydraulic config value indexes the valve type and circuit type enums in both
            // CIOClass and the tracker, so each of those enums needs more constants than its
            // largest value.
            int hyConfigType = ((Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri())).intValue();
            // Reused by each section for whatever enum index it looks up next.
            int position = -1;

            // Unlike the short summary, the full summary shows the hydraulic picture.
            imageLayout.setVisibility(View.VISIBLE);
            // The picture is chosen from the application type, the hydraulic config and the valve
            // variant.
            imageView.setImageDrawable(MixitPIImageSettingWidget.selectedPIImages(mContext, appType,
                    hyConfigType, Utils.getValveVariantType(gc), gc, gcd));

            // Either 0 or 1, an index into AnalogInputScreen5 and adobeAnalogSensor for the
            // outdoor sensor rows.
            int sensorPosition = getSlectedItemPosition();
            // Product name shown in the first row and sent as the mIXITName tracker entry.
            String productName = gcd.getProductName();
            CIOClass.AnalogInputScreen5[] ioAnalogInputScreen5 = CIOClass.AnalogInputScreen5.values();

            //region Your Selection
            inflateIOCategory(1, rootLayout, "wn.MIXIT_name", productName, false);
            // Application area 0 labels the row with the lowercased CIOClass application type
            // name; any other area uses the ApplicationAreaSelection constant at that area index.
            if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0)
                inflateIOCategory(2, rootLayout, "wn.Mixit_Application", mapOptionValueToString(rootLayout.getContext(), ioApplicationType[appType].name().toLowerCase()), false);
            else
                inflateIOCategory(2, rootLayout, "wn.Mixit_Application", mapOptionValueToString(rootLayout.getContext(), ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name()), false);
            inflateIOCategory(3, rootLayout, "ab_flow_direction", Utils.getInstance().getAbOrientationValue(AbPort, ioAnalogInputScreen7, rootLayout.getContext()), false);
            // Valve type text is the lowercased CIOClass constant name at the hydraulic config
            // index.
            inflateIOCategory(4, rootLayout, "productinfo.valve_type", mapOptionValueToString(rootLayout.getContext(), ioValveType[hyConfigType].name().toLowerCase()), false);
            // Circuit type uses the same hydraulic config index, with the constant name kept in
            // its own case.
            inflateIOCategory(5, rootLayout, "ov.circuit_type", mapOptionValueToString(rootLayout.getContext(), ioCircuitType[hyConfigType].name()), false);

            // A source of 0 adds the setpoint rows right after the circuit type row; row is not
            // advanced here.
            if ((int) setpointSource == 0) {
                inflateSetpointValue(5, rootLayout);
            }

            //region Summary
            contextData.clear();
            // The tracker gets the same choices as the rows above, as tracker enum names and camel
            // case text.
            contextData.put("mIXITName", productName);
            if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0)
                contextData.put("application", adobeApplicationType[appType].name());
            else
                contextData.put("application", adobeApplicationAreaType[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name());
            contextData.put("valveType", Utils.toCamelCase(adobeValveType[hyConfigType].name()));
            contextData.put("circuitType", Utils.toCamelCase(adobeCircuitType[hyConfigType].name()));
            contextData.put("abFlowDirection", adobeAbFlowDirection[AbPort].name());
            // The truncated setpoint source indexes adobeSetPointType, so the source must lie
            // within that enum.
            contextData.put("setpointInputType", adobeSetPointType[(int) setpointSource].name());
            // Sent as commissioningSummary whatever the page name, unlike the sections that use
            // addTrackerPageName.
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
            //endregion

            if ((int) setpointSource == 1) {
                //region AnalogSignal
                if (!name.equals("Feedbacksensor") && !name.equals("commissioning")) {
                    // Page names other than commissioning and feedback sensor show only the signal
                    // type row; getanalogSignalPosition returns 0 to 2, so config 5 gives 2, which
                    // is o4_20ma in Options.
                    position = getanalogSignalPosition();
                    contextData.clear();
                    if (position != -1) {
                        row += 1;
                        // The label key is "ov." plus the Options constant name, for example
                        // "ov.o4_20ma" for position 2.
                        inflateIOCategory(row, rootLayout, getSetPointName(), mapStringKeyToString(rootLayout.getContext(), "ov." + Options.values()[position].name()), false);
                        //region Summary
                        contextData.put(getSetPointNameForTracker(), Utils.toCamelCase(adobeOptionsAnalog[position].name()));
                        Utils.addTracking("commissioningSummary", contextData);
                        //endregion
                    }
                } else {
                    // Commissioning and feedback sensor pages also show the range rows. The min
                    // getter runs before the max getter, and both set mesurement before either
                    // label is built.
                    position = getanalogSignalPosition();
                    int analogSelectedMinValue = getanalogSlectedMinValue();
                    int analogSelectedMaxValue = getanalogSlectedMaxValue();

                    contextData.clear();
                    if (position != -1) {
                        row += 1;
                        inflateIOCategory(row, rootLayout, getSetPointName(), mapStringKeyToString(rootLayout.getContext(), "ov." + Options.values()[position].name()), false);
                        // The key is ready-made text, not a string key, so inflateAnalogIOCategory
                        // shows it unchanged: config 5 gives 4 with the mA unit beside the stored
                        // minimum temperature in whole degrees, and 20 with the mA unit beside the
                        // maximum.
                        inflateAnalogIOCategory(row + 1, rootLayout, analogSelectedMinValue + " " + mesurement, ((Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri())).intValue() + " " + setPointDegree, false);
                        inflateAnalogIOCategory(row + 2, rootLayout, analogSelectedMaxValue + " " + mesurement, ((Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())).intValue() + " " + setPointDegree, false);
                        // Two range rows were added at row + 1 and row + 2, so row now points at
                        // the last of them.
                        row += 2;
                        //region Summary
                        contextData.put(getSetPointNameForTracker(), Utils.toCamelCase(adobeOptionsAnalog[position].name()));
                        // The tracker min and max come from the Float's text with ".0" removed and
                        // the degree unit appended.
                        contextData.put("minValue", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri())).replace(".0", "") + setPointDegree));
                        contextData.put("maxValue", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())).replace(".0", "") + setPointDegree));
                        //endregion
                    }

                    position = getfeedBackSensorSignalPosition();
                    // The feedback sensor row appears only when isHeatingCoil holds for the
                    // application type.
                    if (position != -1 && isHeatingCoil(appType)) {
                        row += 1;
                        // getfeedBackSensorSignalPosition indexes the five feedBackSensorOptions;
                        // for example config 8 gives 1 and the key "ov.ntc".
                        inflateIOCategory(row, rootLayout, "ov.FeedbackSensor", mapStringKeyToString(rootLayout.getContext(), "ov." + feedBackSensorOptions.values()[position].name()), false);
                        contextData.put("feedbackSensor", Utils.toCamelCase(adobeFeedBackSensor[position].name()));
                    }
                    //region Summary
                    addTrackerPageName(name, contextData);
                    //endregion
                }
                //endregion
            } else if ((int) setpointSource == 3) {
                //region Feedback_Sensor
                if (name.equals("Feedbacksensor") || name.equals("commissioning")) {
                    // For commissioning and feedback sensor pages the feedback sensor row comes
                    // first, then the outdoor sensor type and, for sensor index 1, its range.
                    position = getfeedBackSensorSignalPosition();
                    contextData.clear();
                    if (position != -1 && isHeatingCoil(appType)) {
                        row += 1;
                        inflateIOCategory(row, rootLayout, "ov.FeedbackSensor", mapStringKeyToString(rootLayout.getContext(), "ov." + feedBackSensorOptions.values()[position].name()), false);
                        contextData.put("feedbackSensor", Utils.toCamelCase(adobeFeedBackSensor[position].name()));
                    }
                    if (sensorPosition != -1) {
                        row += 1;
                        // The label key is "ov." plus the lowercased AnalogInputScreen5 constant
                        // name at the sensor index.
                        inflateIOCategory(row, rootLayout, getSetPointName(), mapStringKeyToString(rootLayout.getContext(), "ov." + ioAnalogInputScreen5[sensorPosition].name().toLowerCase()), false);
                        contextData.put(getSetPointNameForTracker(), Utils.toCamelCase(adobeAnalogSensor[sensorPosition].name()));
                        // The ordinal of the constant at sensorPosition equals sensorPosition, so
                        // this is the index 1 case, which getSlectedItemPosition returns for a
                        // stored electric config value of 1.
                        if (ioAnalogInputScreen5[sensorPosition].ordinal() == 1) {
                            row += 1;
                            // The range keys are the names of the first two SensorRange constants;
                            // a missing min or max entry makes requireNonNull throw
                            // NullPointerException.
                            inflateIOCategory(row, rootLayout, ioSensorRange[0].name(), Objects.requireNonNull((Float) gcd.getUriKeyValue()
                                    .get(LdmUris.LCLCD_MIN_2048.getUri())).intValue() + " " + setPointDegree, false);
                            row += 1;
                            inflateIOCategory(row, rootLayout, ioSensorRange[1].name(), Objects.requireNonNull((Float) gcd.getUriKeyValue()
                                    .get(LdmUris.LCLCD_MAX_2048.getUri())).intValue() + " " + setPointDegree, false);
                            contextData.put("minValue", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri())).replace(".0", "") + setPointDegree));
                            contextData.put("maxValue", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())).replace(".0", "") + setPointDegree));
                        }
                    }
                    //region Summary
                    addTrackerPageName(name, contextData);
                    //endregion
                } else {
                    // Other page names show only the sensor type row and send it alone to
                    // commissioningSummary, with the tracker value lowercased before camel-casing.
                    if (sensorPosition != -1) {
                        row += 1;
                        inflateIOCategory(row, rootLayout, getSetPointName(), mapStringKeyToString(rootLayout.getContext(), "ov." + ioAnalogInputScreen5[sensorPosition].name().toLowerCase()), false);
                        //region Summary
                        contextData.clear();
                        contextData.put(getSetPointNameForTracker(), Utils.toCamelCase(adobeAnalogSensor[sensorPosition].name().toLowerCase()));
                        Utils.addTracking("commissioningSummary", contextData);
                        //endregion
                    }
                }
                //endregion
            } else if ((int) setpointSource == 2 && !Utils.getInstance().isBuildingConnectProFlow()) {
                //region Bus
                position = getBusSlectedItemPosition();

                // Parity index into Options2 and adobeParityType: 1 odd, 2 even, anything else no
                // parity.
                int busPosition = getBusSignalPosition();
                //region Summary
                contextData.clear();
                //endregion

                if (getBusConfigValue() == 1) {
                    // Bus config 1 arises only when the serial protocol value is 1 and neither IP
                    // protocol is enabled; position is then 1, ModbusRTU, and the serial settings
                    // are listed under a bus package header.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.bus_package", "", true);
                    inflateIOCategory(row + 1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + Options1.values()[position].name()), false);
                    // Baud rate text is the second "~"-separated field of the assist value; a
                    // value without "~" makes the index throw ArrayIndexOutOfBoundsException.
                    inflateIOCategory(row + 2, rootLayout, "wn.summary_baudrate", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BAUDRATE).split("~")[1], false);
                    inflateIOCategory(row + 3, rootLayout, "wn.summary_parity", mapStringKeyToString(rootLayout.getContext(), "ov." + Options2.values()[busPosition].name().toLowerCase()), false);

                    // Stop bits are derived from the parity rather than read: no parity shows 2
                    // stop bits, and odd or even parity shows 1.
                    if (Options2.values()[busPosition].name().equals("no_parity")) {
                        inflateIOCategory(row + 4, rootLayout, "wn.summary_stopbits", mapStringKeyToString(rootLayout.getContext(), "ov.2_stop_bits"), false);
                        contextData.put("stopBits", "2StopBits");
                    } else {
                        inflateIOCategory(row + 4, rootLayout, "wn.summary_stopbits", mapStringKeyToString(rootLayout.getContext(), "ov.1_stop_bits"), false);
                        contextData.put("stopBits", "1StopBits");
                    }
                    // The unit id text has ".0" removed, so "1.0" shows as "1".
                    inflateIOCategory(row + 5, rootLayout, "wn.summary_address", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_MODBUS_UNITID).replace(".0", ""), false);
                    // Six rows were used, from row to row + 5.
                    row += 5;

                    //region Summary
                    contextData.put("bus", adobeBusType[position].name());
                    contextData.put("baudRate", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BAUDRATE).split("~")[1]);
                    contextData.put("parity", adobeParityType[busPosition].name().toLowerCase());
                    contextData.put("address", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_MODBUS_UNITID).replace(".0", ""));
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion

                } else if (getBusConfigValue() == 3) {
                    // Bus config 3 arises from a serial protocol value of 3 with neither IP
                    // protocol enabled; position is then 2, BacnetMS, and the rows add MAC
                    // address, max master, device number and the custom object instance state.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.bus_package", "", true);
                    inflateIOCategory(row + 1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + Options1.values()[position].name()), false);
                    inflateIOCategory(row + 2, rootLayout, "wn.summary_baudrate", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BAUDRATE).split("~")[1], false);
                    inflateIOCategory(row + 3, rootLayout, "wn.mac_address", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAC_ADDRESS).replace(".0", ""), false);
                    inflateIOCategory(row + 4, rootLayout, "wn.summary_maxmaster", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAX_MASTER).replace(".0", ""), false);
                    // The device number is PortNumberHandler's instance number for this context.
                    inflateIOCategory(row + 5, rootLayout, "wn.summary_device_no", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc), false);

                    if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements()))
                        inflateIOCategory(row + 6, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov.Activated"), false);
                    else
                        inflateIOCategory(row + 6, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov.Deactivated"), false);
                    // Seven rows were used, from row to row + 6.
                    row += 6;

                    //region Summary
                    contextData.put("bus", adobeBusType[position].name());
                    contextData.put("baudRate", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BAUDRATE).split("~")[1]);
                    contextData.put("macAddress", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAC_ADDRESS).replace(".0", ""));
                    contextData.put("maxMaster", SetPointUtil.AssistUriKeyValue.get(LdmUris.MIXIT_BACNET_MAX_MASTER).replace(".0", ""));
                    contextData.put("deviceNo", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc));
                    contextData.put("deviceInstance", PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements()) ? "activated" : "deactivated");
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion
                } else if (getBusConfigValue() == 0) {
                    // Bus config 0 covers every remaining case; position is then 0, GENIbus, and
                    // only the bus and the unit address are listed.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + Options1.values()[position].name()), false);
                    inflateIOCategory(row + 1, rootLayout, "wn.summary_device_id", SetPointUtil.AssistUriKeyValue.get(LdmUris.UNITADDRESS).replace(".0", ""), false);
                    row += 1;

                    //region Summary
                    contextData.put("bus", adobeBusType[position].name());
                    contextData.put("deviceId", SetPointUtil.AssistUriKeyValue.get(LdmUris.UNITADDRESS).replace(".0", ""));
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion
                } else if (getBusConfigValue() == 2) {
                    // Bus config 2 means Modbus TCP is enabled, which takes precedence over any
                    // serial protocol value; position is then 3, ModbusTcp.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.bus_package", "", true);
                    inflateIOCategory(row + 1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + Options1.values()[position].name()), false);
                    inflateIOCategory(row + 2, rootLayout, "wn.tcp_port_no", PortNumberHandler.Companion.getInstance().portTCP(), false);
                    // For config 2, commonIPInfo adds IP rows only when DHCP is off, and dhcpMode
                    // adds the DHCP state row; both number their rows from row + 2.
                    commonIPInfo(row + 2, rootLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));
                    dhcpMode(row + 2, rootLayout);
                    // row advances past the two rows added directly here; the rows added by the
                    // helpers are not counted in row.
                    row += 2;

                    //region Summary
                    contextData.put("bus", adobeBusType[position].name());
                    contextData.put("tcpPortNo", PortNumberHandler.Companion.getInstance().portTCP());
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion
                } else if (getBusConfigValue() == 4) {
                    // Bus config 4 means BACnet IP is enabled while Modbus TCP is not; position is
                    // then 4, BacnetIp.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.bus_package", "", true);
                    inflateIOCategory(row + 1, rootLayout, "wn.summary_bus", mapStringKeyToString(rootLayout.getContext(), "ov." + Options1.values()[position].name()), false);
                    // For config 4, commonIPInfo always shows the IP address and adds subnet mask,
                    // gateway and DNS server only when DHCP is off.
                    commonIPInfo(row + 1, rootLayout, PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements()));
                    dhcpMode(row + 1, rootLayout);

                    inflateIOCategory(row + 2, rootLayout, "wn.udp_port_no", PortNumberHandler.Companion.getInstance().foreignUDPPort(), false);
                    inflateIOCategory(row + 3, rootLayout, "wn.device_name", PortNumberHandler.Companion.getInstance().portDeviceName(), false);
                    inflateIOCategory(row + 4, rootLayout, "wn.device_location", PortNumberHandler.Companion.getInstance().portDeviceLocation(), false);
                    inflateIOCategory(row + 5, rootLayout, "wn.instance_number", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc), false);

                    //region Summary
                    contextData.put("bus", adobeBusType[position].name());
                    contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().foreignUDPPort());
                    contextData.put("devicename", PortNumberHandler.Companion.getInstance().portDeviceName());
                    contextData.put("deviceLocation", PortNumberHandler.Companion.getInstance().portDeviceLocation());
                    contextData.put("instanceNo", PortNumberHandler.Companion.getInstance().portInstanceNumber(gc));
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion

                    customObjectInstance(row + 5, rootLayout);

                    // Foreign device settings get their own header, then their enabled state,
                    // then, when enabled, IP address, UDP port and re-register time.
                    inflateIOCategory(row + 6, rootLayout, "wn.foreign_settings", "", true);

                    if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements()))
                        inflateIOCategory(row + 7, rootLayout, "wn.foreign_settings", mapStringKeyToString(rootLayout.getContext(), "ov.Activated"), false);
                    else
                        inflateIOCategory(row + 7, rootLayout, "wn.foreign_settings", mapStringKeyToString(rootLayout.getContext(), "ov.Deactivated"), false);

                    //region Summary
                    contextData.put("foreignSettings", PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements()) ? "activated" : "deactivated");
                    // customObjectInstance cleared contextData and left its deviceInstance entry
                    // there, so this event carries that entry together with the foreign settings
                    // state.
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion

                    if (PortNumberHandler.Companion.getInstance().getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())) {
                        inflateIOCategory(row + 8, rootLayout, "wn.ip_address", PortNumberHandler.Companion.getInstance().portForeignIPAddress(), false);
                        inflateIOCategory(row + 9, rootLayout, "wn.udp_port_no", PortNumberHandler.Companion.getInstance().foreignUDPPortNumber(), false);
                        inflateIOCategory(row + 10, rootLayout, "wn.re_register_time", PortNumberHandler.Companion.getInstance().portForeignRegisterNumber(), false);
                        // row ends at row + 10 when foreign settings are shown and at row + 7 when
                        // they are not.
                        row += 10;

                        //region Summary
                        contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().portForeignIPAddress());
                        contextData.put("udpPortNo", PortNumberHandler.Companion.getInstance().foreignUDPPortNumber());
                        contextData.put("reRegisterTime", PortNumberHandler.Companion.getInstance().portForeignRegisterNumber());
                        Utils.addTracking("commissioningSummary", contextData);
                        //endregion
                    } else {
                        row += 7;
                    }
                }
                //endregion
            }

            //region Terminal_Wiring
            if ((int) setpointSource == 2 && !Utils.getInstance().isBuildingConnectProFlow()) {
                //region Summary
                contextData.clear();
                //endregion

                if (getBusConfigValue() == 1 || getBusConfigValue() == 3) {
                    // Both serial bus configs, 1 and 3, list the same three terminals under a
                    // wiring header whose help icon opens the terminal image dialog.
                    row += 1;
                    inflateIOCategory(row, rootLayout, "wn.terminal_wiring", "", true);
                    inflateIOCategory(row + 1, rootLayout, "terminal1", "A", false);
                    inflateIOCategory(row + 2, rootLayout, "terminal2", "Y", false);
                    inflateIOCategory(row + 3, rootLayout, "terminal3", "B", false);
                    row += 3;

                    //region Summary
                    contextData.put("termilnal1", "A");
                    contextData.put("termilnal2", "Y");
                    contextData.put("termilnal3", "B");
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion
                }
            } else if ((int) setpointSource == 1) {
                //region Summary
                contextData.clear();
                //endregion

                row += 1;
                // An analog setpoint source lists terminals CIO1 and GND.
                inflateIOCategory(row, rootLayout, "wn.terminal_wiring", "", true);
                inflateIOCategory(row + 1, rootLayout, "terminal3", "CIO1", false);
                inflateIOCategory(row + 2, rootLayout, "terminal4", "GND", false);
                row += 2;

                //region Summary
                contextData.put("termilnal3", "CIO1");
                contextData.put("termilnal4", "GND");
                Utils.addTracking("commissioningSummary", contextData);
                //endregion

            } else if ((int) setpointSource == 0 && Utils.getInstance().isFromDI4TerminalScreen()) {
                // A local setpoint source lists DI4 and GND only when Utils reports the flow came
                // from the DI4 terminal screen; contextData is not cleared first, so the entries
                // it already holds go out with this event.
                row += 1;
                inflateIOCategory(row, rootLayout, "wn.terminal_wiring", "", true);
                inflateIOCategory(row + 1, rootLayout, "terminal9", "DI4", false);
                inflateIOCategory(row + 2, rootLayout, "terminal10", "GND", false);
                row += 2;

                //region Summary
                contextData.put("termilnal9", "DI4");
                contextData.put("termilnal10", "GND");
                Utils.addTracking("commissioningSummary", contextData);
                //endregion
            } else if ((int) setpointSource == 3) {
                // The outdoor sensor source always gets the wiring header; the CIO1 and GND rows
                // are added only when gcd is set.
                row += 1;
                inflateIOCategory(row, rootLayout, "wn.terminal_wiring", "", true);
                if (gcd != null) {
                    //region Summary
                    contextData.clear();
                    //endregion

                    inflateIOCategory(row + 1, rootLayout, "terminal3", "CIO1", false);
                    inflateIOCategory(row + 2, rootLayout, "terminal4", "GND", false);
                    row += 2;

                    //region Summary
                    contextData.put("termilnal3", "CIO1");
                    contextData.put("termilnal4", "GND");
                    Utils.addTracking("commissioningSummary", contextData);
                    //endregion
                }
            }
            // With a local setpoint source, commissioning and feedback sensor pages also show the
            // feedback sensor row when isHeatingCoil holds.
            if ((int) setpointSource == 0) {
                if (name.equals("Feedbacksensor") || name.equals("commissioning")) {
                    //region Summary
                    contextData.clear();
                    //endregion

                    position = getfeedBackSensorSignalPosition();
                    // The tracking event for this row is sent only when the row is shown.
                    if (position != -1 && isHeatingCoil(appType)) {
                        row += 1;
                        inflateIOCategory(row, rootLayout, "ov.FeedbackSensor", mapStringKeyToString(rootLayout.getContext(), "ov." + feedBackSensorOptions.values()[position].name()), false);
                        contextData.put("feedbackSensor", Utils.toCamelCase(adobeFeedBackSensor[position].name()));
                        //region Summary
                        addTrackerPageName(name, contextData);
                        //endregion
                    }
                }
            }
            //endregion

            //region Control_Mode
            inflateIOCategory(row + 1, rootLayout, "ov.Pump", "", true);
            // Pump section: a header, the connected pump type, then the control mode rows numbered
            // on from the pump type row.
            inflateIOCategory(row + 2, rootLayout, "pump.type", Utils.getInstance().getConnectedProduct(gc), false);

            // Adds the control mode rows and sends the tracking event that carries them.
            inflateControlModeValue(row + 2, rootLayout);

            //region Summary
            contextData.put("pumpType", Utils.toCamelCase(Utils.getInstance().getConnectedProduct(gc)));
            //endregion
            //endregion
        }
    }

    public boolean isFromTurnOnHeating() {
        return isFromTurnOnHeating;
    }

    public void setFromTurnOnHeating(boolean fromTurnOnHeating) {
        isFromTurnOnHeating = fromTurnOnHeating;
    }

    /**
     * Chooses the control mode rows by application area: 0 uses the heating URIs, 1 uses the
     * cooling URIs, and 2 shows both under their own headers; any other area adds no rows.
     */
    private void inflateControlModeValue(int currentRow, ViewGroup rootLayout) {
        int position = 0, appAreaType = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);
        switch (appAreaType) {
            case 0:
            case 1:
                position = appAreaType;
                inflateControlModeLayoutValues(currentRow, rootLayout, position);
                break;
            case 2:
                // Heating comes first with position 0, then cooling with position 1, each under
                // its own group header.
                inflateIOCategory(currentRow + 1, rootLayout, "caps.application.HEATING", "", true);
                inflateControlModeLayoutValues(currentRow + 1, rootLayout, 0);
                inflateIOCategory(currentRow + 2, rootLayout, "wn.coolingtempcontrol", "", true);
                inflateControlModeLayoutValues(currentRow + 2, rootLayout, 1);
                break;
        }
    }

    /**
     * Shows the control mode and the values that mode uses, reading the heating URIs for position
     * 0 and the cooling URIs otherwise, then sends the tracking event. Mode index 0 adds head, 1
     * adds head and flow duty points, 2 adds speed and 3 adds flow; index 4, from a raw value of
     * 5, adds only the mode row.
     */
    private void inflateControlModeLayoutValues(int currentRow, ViewGroup rootLayout, int position) {
        //region Adobe_Values
        ApplicationAdobeTrackerSelection.ControlMode[] adobeControlType = ApplicationAdobeTrackerSelection.ControlMode.values();
        //endregion

        //region Io_Values
        CIOClass.ControlMode[] ioControlType = CIOClass.ControlMode.values();
        //endregion

        int selectedControlType = getSelectedControlMode(position);
        // The label key is "ov." plus the CIOClass ControlMode constant name at that index.
        inflateIOCategory(currentRow + 1, rootLayout, "wn.Control_Mode", mapStringKeyToString(rootLayout.getContext(), "ov." + ioControlType[selectedControlType].name()), false);
        // controlMode holds the most recent mode written, so for area 2 it ends as the cooling
        // mode.
        contextData.put("controlMode", adobeControlType[selectedControlType].name());

        // The tracker key follows position. Area 2 calls this twice and writes the heating key
        // and then the cooling key.
        if (position == 0)
            contextData.put("heatingControlMode", adobeControlType[selectedControlType].name());
        else
            contextData.put("coolingControlMode", adobeControlType[selectedControlType].name());

        if (selectedControlType == 0) {
            // The head setpoint is the measurement's own string value, shown without unit
            // conversion.
            String head = gc.getCurrentMeasurements().getMeasure(position == 0 ? LdmUris.MIXIT_HEAD : LdmUris.MIXIT_COOLING_HEAD_SETPOINT).getStringValue();
            inflateIOCategory(currentRow + 2, rootLayout, "wn.Head", head, false);
            contextData.put("headSetpoint", head);
        } else if (selectedControlType == 1) {
            LdmUri head_Dutypoint = position == 0 ? LdmUris.MIXIT_HEAD_DUTYPOINT : LdmUris.MIXIT_COOLING_HEAD_DUTYPOINT, flow_Dutypoint = position == 0 ? LdmUris.MIXIT_FLOW_DUTYPOINT : LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT;
            // The head duty point uses the measurement's display value and mapped unit; the flow
            // duty point goes through the m3/s to m3/h conversion in displayConvertedUnit.
            inflateIOCategory(currentRow + 2, rootLayout, "wn.Head_dutypoint", unitDisplay(head_Dutypoint), false);
            inflateIOCategory(currentRow + 3, rootLayout, "wn.Flow_dutypoint", displayConvertedUnit(flow_Dutypoint), false);
            contextData.put("headDutyPoint", unitDisplay(head_Dutypoint));
            contextData.put("flowDutyPoint", displayConvertedUnit(flow_Dutypoint));
        } else if (selectedControlType == 2) {
            // Speed is the live measurement's string value.
            String speed = gc.getCurrentMeasurements().getMeasure(position == 0 ? LdmUris.MIXIT_SPEED : LdmUris.MIXIT_COOLING_SPEED).getStringValue();
            inflateIOCategory(currentRow + 2, rootLayout, "wn.Speed", speed, false);
            contextData.put("speed", speed);
        } else if (selectedControlType == 3) {
            LdmUri flowStr = position == 0 ? LdmUris.MIXIT_FLOW : LdmUris.MIXIT_COOLING_FLOW;
            // Flow is converted in the same way as the flow duty point.
            inflateIOCategory(currentRow + 2, rootLayout, "wn.Flow", displayConvertedUnit(flowStr), false);
            contextData.put("flow", displayConvertedUnit(flowStr));
        }

        //region Summary
        addTrackerPageName(name, contextData);
        //endregion
    }

    /**
     * Adds the setpoint rows for the application area, heating for 0, cooling for 1, and both with
     * separate labels for 2, then sends the tracking event. contextData is not cleared first, so
     * the event also carries any entries already there.
     */
    private void inflateSetpointValue(int currentRow, ViewGroup rootLayout) {
        switch (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)) {
            case 0:
                // The value comes from the URI key map when set and otherwise from the live
                // measurement, with ".0" removed.
                inflateIOCategory(currentRow + 1, rootLayout, "wn.Setpoint", getHeatingSetpoint() + " " + unitStringDegree, false);
                contextData.put("heatingSetpoint", getHeatingSetpoint());
                break;
            case 1:
                inflateIOCategory(currentRow + 1, rootLayout, "wn.Setpoint", getCoolingSetpoint() + " " + unitStringDegree, false);
                contextData.put("coolingSetpoint", getCoolingSetpoint());
                break;
            case 2:
                inflateIOCategory(currentRow + 1, rootLayout, "ov.setpoint_heating", getHeatingSetpoint() + " " + unitStringDegree, false);
                inflateIOCategory(currentRow + 2, rootLayout, "ov.setpoint_cooling", getCoolingSetpoint() + " " + unitStringDegree, false);

                contextData.put("heatingSetpoint", getHeatingSetpoint());
                contextData.put("coolingSetpoint", getCoolingSetpoint());
                break;
        }
        //region Summary
        addTrackerPageName(name, contextData);
        //endregion
    }


    /**
     * String.valueOf on a missing map entry gives the text "null", which triggers the fallback to
     * the live REF_ACT measurement; a stored 21.0 becomes "21".
     */
    private String getHeatingSetpoint() {
        String setPoint = String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replace(".0", "");
        if (setPoint.equals("null"))
            setPoint = String.valueOf(gc.getCurrentMeasurements().getMeasure(LdmUris.REF_ACT).getScaledValue()).replace(".0", "");

        return setPoint;
    }

    /**
     * Same lookup and fallback as getHeatingSetpoint, applied to the cooling local setpoint.
     */
    private String getCoolingSetpoint() {
        String setPoint = String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri())).replace(".0", "");

        if (setPoint.equals("null"))
            setPoint = String.valueOf(gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT).getScaledValue()).replace(".0", "");

        return setPoint;
    }

    /**
     * Adds the custom device object instance row at currentRow + 1 and sends its state as a
     * tracking event of its own, since contextData is cleared first.
     */
    private void customObjectInstance(int currentRow, ViewGroup rootLayout) {
        //region Summary
        contextData.clear();
        //endregion
        if (PortNumberHandler.Companion.getInstance().getCustomDeviceObjectInstance(gc.getCurrentMeasurements())) {
            inflateIOCategory(currentRow + 1, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov.Activated"), false);
            //region Summary
            contextData.put("deviceInstance", "activated");
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        } else {
            inflateIOCategory(currentRow + 1, rootLayout, "wn.custom_device_obj_instance", mapStringKeyToString(rootLayout.getContext(), "ov.Deactivated"), false);
            //region Summary
            contextData.put("deviceInstance", "deactivated");
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        }
    }

    /**
     * Adds the IP rows for the two IP bus configs and sends a tracking event after each part.
     * Config 4 always shows the IP address, while config 2 shows it only without DHCP; both show
     * subnet mask and gateway only without DHCP, and only config 4 adds the DNS server. currentRow
     * advances by one per row added.
     */
    private void commonIPInfo(int currentRow, ViewGroup rootLayout, boolean isDhcp) {
        //region Summary
        contextData.clear();
        //endregion

        if (getBusConfigValue() == 4 || (getBusConfigValue() == 2 && !isDhcp)) {
            currentRow += 1;
            inflateIOCategory(currentRow, rootLayout, "wn.ip_address", PortNumberHandler.Companion.getInstance().portIPAddress(), false);
            //region Summary
            contextData.put("ipAdress", PortNumberHandler.Companion.getInstance().portIPAddress());
            // contextData is cleared once, at the start, so each later event in this method also
            // carries the entries sent before it.
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        }
        if ((getBusConfigValue() == 2 && !isDhcp) || (getBusConfigValue() == 4 && !isDhcp)) {
            currentRow += 1;
            inflateIOCategory(currentRow, rootLayout, "wn.subnet_mask", PortNumberHandler.Companion.getInstance().portSubNetMask(), false);
            currentRow += 1;
            inflateIOCategory(currentRow, rootLayout, "wn.gateway", PortNumberHandler.Companion.getInstance().portGateway(), false);
            //region Summary
            contextData.put("subNetMask", PortNumberHandler.Companion.getInstance().portSubNetMask());
            contextData.put("gateWay", PortNumberHandler.Companion.getInstance().portGateway());
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        }

        if (!isDhcp && getBusConfigValue() == 4) {
            inflateIOCategory(currentRow + 1, rootLayout, "wn.dns_server", PortNumberHandler.Companion.getInstance().portDnsServer(), false);
            //region Summary
            contextData.put("dnaServer", PortNumberHandler.Companion.getInstance().portDnsServer());
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        }
    }

    /**
     * Adds the DHCP state row at currentRow + 1 and tracks that state alone.
     */
    private void dhcpMode(int currentRow, ViewGroup rootLayout) {
        //region Summary
        contextData.clear();
        //endregion

        if (PortNumberHandler.Companion.getInstance().getDHCP(gc.getCurrentMeasurements())) {
            inflateIOCategory(currentRow + 1, rootLayout, "dhcp", mapStringKeyToString(rootLayout.getContext(), "ov.Activated"), false);
            //region Summary
            contextData.put("dhcp", "activated");
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        } else {
            inflateIOCategory(currentRow + 1, rootLayout, "dhcp", mapStringKeyToString(rootLayout.getContext(), "ov.Deactivated"), false);
            //region Summary
            contextData.put("dhcp", "deactivated");
            Utils.addTracking("commissioningSummary", contextData);
            //endregion
        }
    }

    /**
     * True only when appTypeVal is 2 (the constant's ordinal equals its index) and gcd reports a
     * configured feedback sensor; a null gcd gives false, and an index outside the enum throws
     * before the check.
     */
    private boolean isHeatingCoil(int appTypeVal) {
        CIOClass.ApplicationType appType = CIOClass.ApplicationType.values()[appTypeVal];
        if (appType.ordinal() == 2 && gcd != null && gcd.isFeedbackSensorConfigured())
            return true;
        return false;
    }

    /**
     * Formats a measurement as its display value plus mapped unit, or "-" when the scaled value is
     * NaN; the measurement is read without a null check, so it must exist.
     */
    private String unitDisplay(LdmUri ldmUri) {
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(ldmUri);
        String displayUnit = "-";

        if (!Double.isNaN(measurement.getScaledValue())) {
            DisplayMeasurement dm = measurement.getDisplayMeasurement();
            displayUnit = dm.displayValue() + " " + mapUnitString(mContext, dm.displayUnit());
        }
        return displayUnit;
    }

    /**
     * Formats a flow measurement: the scaled value is converted from the m3/s unit string to the
     * m3/h unit string, wrapped in a new DisplayMeasurement that keeps the measurement's own
     * display unit text, and shown when its display value is non-empty. A missing or NaN
     * measurement gives "-".
     */
    private String displayConvertedUnit(LdmUri ldmUri) {
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(ldmUri);
        String displayUnit = "-";

        if (measurement != null) {
            if (!Double.isNaN(measurement.getScaledValue())) {
                DisplayMeasurement dm = measurement.getDisplayMeasurement();
                double convertedSpeedValue = UnitConversion.convertValue(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s),
                        R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h),
                        dm.scaledValue);
                DisplayMeasurement dmFlow = new DisplayMeasurement(dm.displayUnit(), convertedSpeedValue, 1);
                if (!dmFlow.displayValue().isEmpty() && !dmFlow.displayValue().equalsIgnoreCase(""))
                    displayUnit = dmFlow.displayValue() + " " + dmFlow.displayUnit();
            }
        }

        return displayUnit;
    }

    /**
     * Appends one summary row to root. A group row shows the mapped key as a black header title; a
     * plain row shows the mapped key and the value, with "-" for a null or empty value, and stores
     * its value TextView in layoutGroup under rowNumber. rowNumber has no effect on where the row
     * is placed.
     */
    private void inflateIOCategory(int rowNumber, ViewGroup root, String key, String value, boolean isGroupList) {
        ViewGroup subGroup = inflateViewGroup(R.layout.setpoint_summary_row, root);
        LinearLayout row_sub = subGroup.findViewById(R.id.row_sub), row_title = subGroup.findViewById(R.id.row_title);
        TextView titleKey = subGroup.findViewById(R.id.horizontal_list_key), titleValue = subGroup.findViewById(R.id.horizontal_list_value),
                titleRow = subGroup.findViewById(R.id.title);

        if (isGroupList) {
            titleRow.setTextColor(Color.BLACK);
            titleRow.setText(mapStringKeyToString(root.getContext(), key));
            // The match is on the string key. The help icon appears only for the terminal wiring
            // key, in every language.
            if (key.equals("wn.terminal_wiring")) {
                // Append a help icon that opens the terminal wiring dialog
                String title = titleRow.getText().toString() + "\u2002\u2002\u2002";
                // Three en spaces are appended and the ImageSpan covers only the last one, so the
                // icon sits two spaces after the title text.
                SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.help_circle_outline);
                // ImageSpan draws the drawable within its bounds, so they are set first, here to
                // 70 by 70 pixels.
                drawable.setBounds(0, 0, 70, 70);
                ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                ssb.setSpan(image, title.length() - 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleRow.setText(ssb, TextView.BufferType.SPANNABLE);
                // The click listener is on the whole title view, not only the icon.
                titleRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(gc);
                    }
                });
            }
            row_title.setVisibility(View.VISIBLE);
            row_sub.setVisibility(View.GONE);
        } else {
            row_sub.setVisibility(View.VISIBLE);
            row_title.setVisibility(View.GONE);
            // Only plain rows are registered for refreshes; header rows have no value view to
            // update.
            layoutGroup.put(rowNumber, titleValue);
            titleKey.setText(mapStringKeyToString(root.getContext(), key));

            if (!TextUtils.isEmpty(value)) titleValue.setText(value);
            else titleValue.setText("-");
        }
    }

    /**
     * Same row as inflateIOCategory without the help icon, except that key is shown as given
     * rather than mapped, because callers pass ready-made text such as a number and unit; group
     * headers keep the layout's default text color.
     */
    private void inflateAnalogIOCategory(int rowNumber, ViewGroup root, String key, String value, boolean isGroupList) {
        ViewGroup subGroup = inflateViewGroup(R.layout.setpoint_summary_row, root);
        LinearLayout row_sub = subGroup.findViewById(R.id.row_sub), row_title = subGroup.findViewById(R.id.row_title);
        TextView titleKey = subGroup.findViewById(R.id.horizontal_list_key), titleValue = subGroup.findViewById(R.id.horizontal_list_value),
                titleRow = subGroup.findViewById(R.id.title);

        if (isGroupList) {
            titleRow.setText(mapStringKeyToString(root.getContext(), key));
            row_title.setVisibility(View.VISIBLE);
            row_sub.setVisibility(View.GONE);
        } else {
            row_sub.setVisibility(View.VISIBLE);
            row_title.setVisibility(View.GONE);
            layoutGroup.put(rowNumber, titleValue);
            titleKey.setText(key);

            if (!TextUtils.isEmpty(value)) titleValue.setText(value);
            else titleValue.setText("-");
        }
    }

    /**
     * Opens a dialog showing the terminal wiring image, with one OK button that hides it.
     */
    public void showDialog(GuiContext gc) {
        R10kDialog r10kdialog = gc.createDialog();

        r10kdialog.setTitle(R.string.wn_terminal_wiring);
        r10kdialog.setYesButtonText(R.string.general_ok);
        r10kdialog.setImageDialog(R.drawable.mixit_terminals);
        r10kdialog.setTextAtCenter();
        r10kdialog.showDarkBg(R.color.go_merge_dark_transparent);

        r10kdialog.setYesListener(() -> r10kdialog.hide());
        r10kdialog.show();
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues cm, RefreshKind refreshKind) {
        // After the base handling, stored rows are refreshed only for non-assist flows.
        super.valueNotificationAsRootWidget(cm, refreshKind);

        if (!isFromAssists) {
            //region Value
            CIOClass.ApplicationType[] ioApplicationType = CIOClass.ApplicationType.values();
            CIOClass.CircuitType[] ioCircuitType = CIOClass.CircuitType.values();
            CIOClass.ValveType[] ioValveType = CIOClass.ValveType.values();


            //region APPLICATION_TYPE
            TextView appTxtView = layoutGroup.get(0);
            // The live application type option comes from uris[0]; getMeasure and
            // getLdmOptionValue are used without null checks, so the measure must be present.
            int applTypePos = gc.getCurrentMeasurements().getMeasure(uris[0]).getLdmOptionValue().getValue();
            // A row that was never stored gives null and is left alone, but the option value has
            // already been read.
            if (appTxtView != null)
                updateValueView(appTxtView, mapOptionValueToString(appTxtView.getContext(), ioApplicationType[applTypePos].name()));
            //endregion

            //region VALVE_TYPE
            TextView valveTxtView = layoutGroup.get(1);
            // The valve type and the circuit type below both read the hydraulic config option from
            // uris[1].
            int valveTypePos = gc.getCurrentMeasurements().getMeasure(uris[1]).getLdmOptionValue().getValue();
            if (valveTxtView != null)
                updateValueView(valveTxtView, mapOptionValueToString(valveTxtView.getContext(), ioValveType[valveTypePos].name()));
            //endregion

            //region CIRCUIT_TYPE
            TextView circuitTypeTxtView = layoutGroup.get(2);
            int circuitTypePos = gc.getCurrentMeasurements().getMeasure(uris[1]).getLdmOptionValue().getValue();
            if (circuitTypeTxtView != null)
                updateValueView(circuitTypeTxtView, mapOptionValueToString(circuitTypeTxtView.getContext(), ioCircuitType[circuitTypePos].name().toLowerCase()));
            //endregion

            if (setpointLogic == null)
                setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());

            // Set on every notification; being static, it is visible to every instance.
            isReturning = true;

            //endregion
        }
    }

    /**
     * Returns 1 when the stored electric config value is 1 and 0 otherwise, including when the key
     * is missing.
     */
    private int getSlectedItemPosition() {
        Float selectedItem = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        return (selectedItem != null && selectedItem.intValue() == 1) ? 1 : 0;
    }

    /**
     * Maps the control mode measurement, heating when control_type is 0 and cooling otherwise, to
     * a CIOClass ControlMode index: 1 to 1, 2 to 2, 5 to 4, 8 to 3, and anything else to 0. A null
     * measure gives 0.
     */
    private int getSelectedControlMode(int control_type) {
        LdmMeasure controlMode = gc.getCurrentMeasurements().getMeasure(control_type == 0 ? LdmUris.CONTROLMODE : LdmUris.MIXIT_COOLING_CONTROL_MODE);
        if (controlMode != null) {
            // The scaled value is truncated toward zero before the switch, so 8.0 maps to index 3.
            Float value_Float = (float) controlMode.getScaledValue();

            if (value_Float != null) {
                int value_Int = value_Float.intValue();
                switch (value_Int) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 5:
                        return 4;
                    case 8:
                        return 3;
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Index into Options for the analog signal: 5 gives 2 (o4_20ma), 4 gives 1 (o0_20ma), and
     * anything else or a missing value gives 0 (o0_10v).
     */
    private int getanalogSignalPosition() {
        Float analogsignal = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

        if (analogsignal != null) {
            int analogsingnalPostion = analogsignal.intValue();
            switch (analogsingnalPostion) {
                case 5:
                    return 2;
                case 4:
                    return 1;
                default:
                    return 0;
            }
        }
        return 0;
    }

    //region FeedBack_Signal
    private int getfeedBackSensorSignalPosition() {
        // Index into feedBackSensorOptions from the 2049 electric config: 5 gives 4 (o4_20ma), 4
        // gives 3 (o0_20ma), 1 gives 2 (o0_10v), 8 gives 1 (ntc), and anything else or missing
        // gives 0 (pt1000).
        Float feedbackSignal = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
        if (feedbackSignal != null) {
            int feedbackSingnalPostion = feedbackSignal.intValue();
            switch (feedbackSingnalPostion) {
                case 5:
                    return 4;
                case 4:
                    return 3;
                case 1:
                    return 2;
                case 8:
                    return 1;
                default:
                    return 0;
            }
        }
        return 0;
    }
    //endregion

    private int getanalogSlectedMinValue() {
        // Lower end of the analog range, with the unit text stored in mesurement as a side effect:
        // 1 gives 0 with the volt unit, 4 gives 0 with mA, 5 gives 4 with mA; other values return
        // 0 and leave mesurement unchanged.
        Float analogsignal = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

        if (analogsignal != null) {
            int analogsingnalPostion = analogsignal.intValue();
            switch (analogsingnalPostion) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;
                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 0;
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 4;
                default:
                    return 0;
            }
        }
        return 0;
    }

    private int getanalogSlectedMaxValue() {
        // Upper end of the analog range: 1 gives 10 with the volt unit, 4 and 5 give 20 with mA,
        // and anything else gives 10 with mesurement unchanged. Paired with the min getter, config
        // 5 reads as 4 to 20 mA.
        Float analogsignal = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

        if (analogsignal != null) {
            int analogsingnalPostion = analogsignal.intValue();
            switch (analogsingnalPostion) {
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;
                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                default:
                    return 10;
            }
        }
        return 10;
    }

    /**
     * Index into Options1 and adobeBusType. Serial protocol 1 gives 1 (ModbusRTU) and 3 gives 2
     * (BacnetMS); an enabled Modbus TCP then sets 3, or else an enabled BACnet IP sets 4.
     * Everything else gives 0 (GENIbus).
     */
    private int getBusSlectedItemPosition() {
        Float serialInterfaceProtocol = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri());
        Float modbusTcp = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_MODBUS_TCP_ENABLE.getUri());
        Float bacnetIpModel = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_BACNET_IP_ENABLE.getUri());
        int configType = 0;

        if (serialInterfaceProtocol != null && serialInterfaceProtocol.intValue() != 0) {
            if (serialInterfaceProtocol.intValue() == 1 || serialInterfaceProtocol.intValue() == 3) {
                configType = serialInterfaceProtocol.intValue() == 1 ? 1 : 2;
            } else if (modbusTcp != null && modbusTcp.intValue() == 1)
                configType = 3;
            else if (bacnetIpModel != null && bacnetIpModel.intValue() == 1)
                configType = 4;
        }

        // These checks run whatever the serial protocol is, so an enabled IP protocol decides the
        // result, with Modbus TCP checked before BACnet IP.
        if (modbusTcp != null && modbusTcp.intValue() == 1)
            configType = 3;
        else if (bacnetIpModel != null && bacnetIpModel.intValue() == 1)
            configType = 4;
        return configType;
    }

    /**
     * Index into Options2 and adobeParityType: 1 odd, 2 even, and anything else or missing gives
     * no parity.
     */
    private int getBusSignalPosition() {
        Float parity = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY.getUri());
        if (parity != null) {
            int parityPostion = parity.intValue();
            switch (parityPostion) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Bus config code that selects the summary section: serial protocol 1 gives 1, protocol 3
     * gives 3, Modbus TCP enabled gives 2, BACnet IP enabled gives 4, otherwise 0. These codes
     * differ from the Options1 indexes: code 2 pairs with index 3 and code 3 with index 2. The
     * final IP checks override the serial result, so protocol 1 with Modbus TCP enabled gives 2.
     */
    private int getBusConfigValue() {
        Float serialInterfaceProtocol = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri());
        Float modbusTcp = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_MODBUS_TCP_ENABLE.getUri());
        Float bacnetIpModel = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_BACNET_IP_ENABLE.getUri());
        int configType = 0;

        if (serialInterfaceProtocol != null) {
            if (serialInterfaceProtocol.intValue() == 1 || serialInterfaceProtocol.intValue() == 3)
                configType = serialInterfaceProtocol.intValue() == 1 ? 1 : 3;
            else {
                if (modbusTcp != null && modbusTcp.intValue() == 1)
                    configType = 2;
                else if (bacnetIpModel != null && bacnetIpModel.intValue() == 1)
                    configType = 4;
            }
        }
        if (modbusTcp != null && modbusTcp.intValue() == 1)
            configType = 2;
        else if (bacnetIpModel != null && bacnetIpModel.intValue() == 1)
            configType = 4;
        return configType;
    }

    /**
     * Truncated scaled value of the AB port orientation measurement, or 0 when the measure is
     * missing.
     */
    private int getABPortOrientation() {
        LdmMeasure abPortOrientation = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
        return abPortOrientation != null ? (int) abPortOrientation.getScaledValue() : 0;
    }

    /**
     * Same empty-to-"-" rule that the rows apply when first built.
     */
    private void updateValueView(TextView tv, String value) {
        if (!TextUtils.isEmpty(value)) tv.setText(value);
        else tv.setText("-");
    }

    /**
     * getfeedBackSensorSignalPosition indexes this enum and the names form "ov." label keys, so
     * the constant order matters.
     */
    private enum feedBackSensorOptions {pt1000, ntc, o0_10v, o0_20ma, o4_20ma}

    /**
     * Indexed by getanalogSignalPosition; the names form "ov." label keys.
     */
    private enum Options {o0_10v, o0_20ma, o4_20ma}

    /**
     * Indexed by getBusSlectedItemPosition; the same index reads adobeBusType, so the two orders
     * must match.
     */
    private enum Options1 {GENIbus, ModbusRTU, BacnetMS, ModbusTcp, BacnetIp}

    /**
     * Indexed by getBusSignalPosition; whether the selected constant is no_parity also decides the
     * stop bits row.
     */
    private enum Options2 {no_parity, odd_parity, even_parity}

    @Override
    public App getAppKind() {
        return null;
    }

    /**
     * Adds the URIs this summary needs to the poll group, first those known to the setpoint logic
     * and then the fixed list; setpointLogic is created here when this runs before
     * showAsRootWidget.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup newUriGroup) {
        super.addUrisForRootWidget(newUriGroup);
        List<LdmUri> availableURI = new ArrayList<LdmUri>();
        availableURI.add(LdmUris.PRODUCT_NAME);
        availableURI.add(LdmUris.PRODUCT_NAME2);
        availableURI.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0);
        availableURI.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1);
        availableURI.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2);
        availableURI.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3);
        availableURI.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4);
        availableURI.add(LdmUris.MIXIT_SETPOINT_SOURCE);
        availableURI.add(LdmUris.MIXIT_APPLICATION_TYPE);
        availableURI.add(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        availableURI.add(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
        availableURI.add(LdmUris.MIXIT_IF_COOLING_COIL);
        availableURI.add(LdmUris.MIXIT_IF_FLOOR_HEATING);
        availableURI.add(LdmUris.MIXIT_IF_RADIATOR_HEATING);
        availableURI.add(LdmUris.MIXIT_IF_HEATING_COIL);
        availableURI.add(LdmUris.CONTROLMODE);
        availableURI.add(LdmUris.MIXIT_COOLING_CONTROL_MODE);
        availableURI.add(LdmUris.MIXIT_SUPPLY_FLOW_ESTIMATE);
        availableURI.add(LdmUris.MIXIT_THERMAL_POWER_FLOW);
        availableURI.add(LdmUris.MIXIT_RETURN_TEMP_ESTIMATE);
        availableURI.add(LdmUris.MIXIT_HEAD);
        availableURI.add(LdmUris.MIXIT_HEAD_DUTYPOINT);
        availableURI.add(LdmUris.MIXIT_FLOW_DUTYPOINT);
        availableURI.add(LdmUris.MIXIT_FLOW);
        availableURI.add(LdmUris.MIXIT_SPEED);
        availableURI.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
        availableURI.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
        availableURI.add(LdmUris.MIXIT_MODBUS_ENABLE);
        availableURI.add(LdmUris.MIXIT_BAUDRATE);
        availableURI.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);
        availableURI.add(LdmUris.MIXIT_MODBUS_UNITID);
        availableURI.add(LdmUris.MIXIT_SETPOINT_STOPBITS);
        availableURI.add(LdmUris.MIXIT_BACNET_MAX_MASTER);
        availableURI.add(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
        availableURI.add(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        availableURI.add(LdmUris.UNITADDRESS);
        availableURI.add(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
        availableURI.add(LdmUris.MIXIT_VALVE_LEFT_RIGHT_VARIANT);
        availableURI.add(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
        availableURI.add(LdmUris.MIXIT_MIN_2049);
        availableURI.add(LdmUris.MIXIT_MAX_2049);
        availableURI.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
        availableURI.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
        if (setpointLogic == null)
            setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
        setpointLogic.pollKnownUris(gc.getCurrentMeasurements(), newUriGroup);
        addUriList(newUriGroup, availableURI);
        availableURI.clear();
    }

    /**
     * Label key for the setpoint or sensor rows; a missing value or one other than exactly 0, 1, 2
     * or 3 falls back to "wn.sensor", so 1.5 also falls back.
     */
    private String getSetPointName() {
        Float setpointSourceValue = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri());

        if (setpointSourceValue == null)
            return "wn.sensor";
        else if (setpointSourceValue == 0.0f)
            return "wn.Setpoint";
        else if (setpointSourceValue == 1.0f)
            return "ov.analog_sensor";
        else if (setpointSourceValue == 2.0f)
            return "ov.setpoint_from_bus_connection";
        else if (setpointSourceValue == 3.0f)
            return "ov.outdoor_temp_sensor";
        else
            return "wn.sensor";
    }

    /**
     * Only "commissioning" goes to commissioningSummary; every other name is sent as
     * feedbackSensorSummary.
     */
    private void addTrackerPageName(String name, HashMap<String, String> contextData) {
        if (name.equals("commissioning"))
            Utils.addTracking("commissioningSummary", contextData);
        else
            Utils.addTracking("feedbackSensorSummary", contextData);
    }

    /**
     * Tracker counterpart of getSetPointName, using the same source values and the same "sensor"
     * fallback.
     */
    private String getSetPointNameForTracker() {
        Float setpointSourceValue = (Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri());

        if (setpointSourceValue == null)
            return "sensor";
        else if (setpointSourceValue == 0.0f)
            return "setpoint";
        else if (setpointSourceValue == 1.0f)
            return "analogSensor";
        else if (setpointSourceValue == 2.0f)
            return "setpointFromFieldbusConnection";
        else if (setpointSourceValue == 3.0f)
            return "outdoorTemperatureSensor";
        else
            return "sensor";
    }
}
