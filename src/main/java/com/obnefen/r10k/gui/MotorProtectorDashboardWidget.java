/*
 * Builds and refreshes a motor protector dashboard: a three-by-three grid of per-phase current,
 * voltage and cosphi, plus power, product info, alarm text, expressive icons, a "controlled from"
 * label and a stop button. addParam fills the URI fields from configuration name/value pairs, and
 * addUrisForRootWidget and the update methods read them, so it has to run before those.
 * showAsRootWidget inflates the layout, binds the views and fills them once from the GuiContext's
 * current measurements. valueNotificationAsRootWidget then redraws on each value set. The is1Phase
 * flag, read from the IS_1PHASE measurement, picks which URIs and column headings the same nine
 * cells show.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard widget for the 'MP204 home screen'
 */
public class MotorProtectorDashboardWidget extends DashboardWidget {

    /**
     * Shows the product type and unit number as one line, rewritten only when both measures arrive
     * in a notification.
     */
    private TextView unit_type;
    private TextView controlledFrom;
    private TextView alarm_log;
    
    /**
     * Frame of the stop button; its clickability is switched on or off by the operating mode on
     * every notification.
     */
    private View stopView;
    private TextView stopText;

    /// Items unique for MP204
    private TextView c_l1;
    private TextView c_l2;
    private TextView c_l3;

    /**
     * The nine grid cells are three rows (current, voltage, cosphi) by three columns; one-phase
     * mode heads the columns N, L, A and blanks the first two cosphi cells.
     */
    private TextView v_l1;
    private TextView v_l2;
    private TextView v_l3;

    private TextView cp_l1;
    private TextView cp_l2;
    private TextView cp_l3;

    private TextView tvPower;

    /**
     * Dashboard list container, inflated in showAsRootWidget and inflated again on each MANUAL
     * refresh.
     */
    private ViewGroup list;

    /**
     * Set from the "running.uri" and "running.state" params; the motor counts as running when this
     * URI's measurement has the value running_state.
     */
    private LdmUri running_uri;
    private String running_state;
    
    /**
     * Set from the "is_1phase" param; whether its measurement is true decides which URI set fills
     * the grid.
     */
    private LdmUriImpl IS_1PHASE;

    private LdmUriImpl _3PH_VOLTAGE_L1;
    private LdmUriImpl _3PH_VOLTAGE_L2;
    private LdmUriImpl _3PH_VOLTAGE_L3;

    private LdmUriImpl _3PH_CURRENT_L1;
    private LdmUriImpl _3PH_CURRENT_L2;
    private LdmUriImpl _3PH_CURRENT_L3;

    /**
     * These three may deliver an angle in degrees rather than a factor, so they are shown with the
     * angle conversion enabled.
     */
    private LdmUriImpl _3PH_COSPHI_L1;
    private LdmUriImpl _3PH_COSPHI_L2;
    private LdmUriImpl _3PH_COSPHI_L3;

    private LdmUriImpl POWER;

    /**
     * In one-phase mode these fill the N, L and A columns of the voltage row.
     */
    private LdmUriImpl _1PH_VOLTAGE_L1;
    private LdmUriImpl _1PH_VOLTAGE_L2;
    private LdmUriImpl _1PH_VOLTAGE_L3;

    private LdmUriImpl _1PH_CURRENT_L1;
    private LdmUriImpl _1PH_CURRENT_L2;
    private LdmUriImpl _1PH_CURRENT_L3;

    /**
     * The only one-phase cosphi; it is shown in the third column alone.
     */
    private LdmUriImpl _1PH_COSPHI;

    private TextView label1_left;
    private TextView label2_left;
    private TextView label3_left;
    private TextView label1_right;
    private TextView label2_right;
    private TextView label3_right;

    /// How are we configured? One or three phase?
    private boolean is1Phase;

    /**
     * Each URI in this list is requested with the widget's own URIs; the list starts empty and
     * nothing in this class adds to it.
     */
    protected final List<LdmUri> uriList = new ArrayList<LdmUri>();

    /**
     * Create an instance
     */
    public MotorProtectorDashboardWidget(final GuiContext gc, String widgetName, int widgetId) {
        // No views are bound here; every view field stays null until showAsRootWidget runs.
        super(gc, widgetName, widgetId);
    }

    @Override
    public void showAsRootWidget(ViewGroup layout) {
        super.showAsRootWidget(layout);

        // Everything below is looked up in this inflated group, except the "controlled from" label
        // and stop text, which are searched in the whole layout.
        ViewGroup dashboardViewGroup = inflateViewGroup(R.layout.mp204_pumphome_topwidget, layout);

        this.label1_left = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_left_label1);
        this.label2_left = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_left_label2);
        this.label3_left = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_left_label3);
        this.label1_right = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_right_label1);
        this.label2_right = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_right_label2);
        this.label3_right = (TextView) dashboardViewGroup.findViewById(R.id.mp204_dashboard_right_label3);

        // The icon container must be bound here before any notification calls updateStartStop or
        // setCenterState on it.
        this.expressiveIconContainer.init(dashboardViewGroup);

        /// Get the "controlled from" text field.
        this.controlledFrom = (TextView) layout.findViewById(R.id.dashboard_controlled_from_text);

        this.alarm_log = (TextView) dashboardViewGroup.findViewById(R.id.dashboard_alarm_log);

        // Tapping the product info frame opens the product information widget.
        this.unit_type = (TextView) dashboardViewGroup.findViewById(R.id.pumphomescreen_productinfo_unittype);
        View productInfo = (View) dashboardViewGroup.findViewById(R.id.pumphomescreen_productinfo_frame);
        productInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION));
            }
        });
        ImageView productImage = (ImageView) dashboardViewGroup.findViewById(R.id.pumphomescreen_productinfo_smallimage);
        // The small picture depends on both the current measurements and the switch device
        // preference.
        productImage.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));

        /// Get reference to the alarms-and-warnings widget
        final GuiWidget alarmsAndWarnings = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
        // The eye only gets a click handler when an alarms-and-warnings widget exists; otherwise
        // tapping it does nothing.
        if (alarmsAndWarnings != null) {
            View eyeReset = dashboardViewGroup.findViewById(R.id.dashboard_soldarel_eye);
            eyeReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gc.enterGuiWidget(alarmsAndWarnings);
                }
            });
        }

        // Setup stop button
        stopView = dashboardViewGroup.findViewById(R.id.dashboard_stop_frame);
        // Each tap builds a fresh request set holding only the stop command; the button stops
        // reacting once a notification finds the mode is Stop or unknown.
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LdmRequestSet requestSet = new LdmRequestSet();
                requestSet.sendCommand(LdmUris.CMD_STOP);
                gc.sendRequestSet(requestSet, null);
            }
        });
        stopText = (TextView) layout.findViewById(R.id.dashboard_stop_text);
        // Upper-cases whatever label text the layout supplied.
        stopText.setText(stopText.getText().toString().toUpperCase()); // Show the label in upper case

        c_l1 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_current_l1);
        c_l2 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_current_l2);
        c_l3 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_current_l3);

        v_l1 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_voltage_l1);
        v_l2 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_voltage_l2);
        v_l3 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_voltage_l3);

        cp_l1 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_cosphi_l1);
        cp_l2 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_cosphi_l2);
        cp_l3 = (TextView) dashboardViewGroup.findViewById(R.id.mp204_cosphi_l3);

        tvPower = (TextView) dashboardViewGroup.findViewById(R.id.mp204_power);


        // Get a reference to the current measurements
        LdmValues map = gc.getCurrentMeasurements();
        // The initial mode comes from the GuiContext snapshot; afterwards it is only re-read on a
        // MANUAL refresh.
        is1Phase = LdmUtils.isTrue(map, IS_1PHASE);
        if(is1Phase)
            updateViews_1phase(map);
        else
            updateViews_3phase(map);

        // Kept so getShowAsRootHelpMap can find its five views; that method relies on
        // showAsRootWidget having run first.
        helpListLayout = dashboardViewGroup;
        list = (ViewGroup) dashboardViewGroup.findViewById(R.id.dashboard_list);
        inflateIntoDashboardList(list);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        // Pairs five dashboard views with a help title and a help body string each.
        HelpOverlayContents helpEntries = new HelpOverlayContents();
        /// Add expressive icon help
        helpEntries.put(helpListLayout.findViewById(R.id.pumphomescreen_expressive_help_frame)
                , R.string.helptitle_dashboard_expressive
                , R.string.help_dashboard_expressive);
        /// Pump type picture
        helpEntries.put(helpListLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage),
                R.string.helptitle_dashboard_pumptype,
                R.string.help_dashboard_pumptype);
        /// Alarm log
        helpEntries.put(helpListLayout.findViewById(R.id.dashboard_alarm_log),
                R.string.helptitle_dashboard_alarms ,
                R.string.help_dashboard_alarms);
        /// 3 columns measuring data for the MP204 1Phase/3Phase
        helpEntries.put(helpListLayout.findViewById(R.id.mp204_dashboard_matrix_data),
                R.string.helptitle_dashboard_mp204_phase_info_matrix,
                R.string.help_dashboard_mp204_phase_info_matrix);
        /// Add stop button
        helpEntries.put(helpListLayout.findViewById(R.id.dashboard_stop_frame),
                R.string.helptitle_dashboard_stop,
                R.string.help_dashboard_stop);
        return helpEntries;
    }

    private void updateViews_1phase(LdmValues current) {
        // One-phase headings: both label columns read N, L, A instead of L1, L2, L3.
        label1_left.setText("N");
        label1_right.setText("N");
        label2_left.setText("L");
        label2_right.setText("L");
        label3_left.setText("A");
        label3_right.setText("A");

        // set the current
        updateValue(_1PH_CURRENT_L1, c_l1, current);
        updateValue(_1PH_CURRENT_L2, c_l2, current);
        updateValue(_1PH_CURRENT_L3, c_l3, current);

        // set the voltage
        updateValue(_1PH_VOLTAGE_L1, v_l1, current);
        updateValue(_1PH_VOLTAGE_L2, v_l2, current);
        updateValue(_1PH_VOLTAGE_L3, v_l3, current);

        // set the cosphi
        cp_l1.setText("");
        // Blanking the first two cosphi cells clears any values left over from three-phase mode.
        cp_l2.setText("");
        updateValue(_1PH_COSPHI, cp_l3, current);

        /// set the power
        updateTextWidget(POWER, tvPower, current);
    }

    /**
     * Fills the grid from the three-phase URIs and then restores the L1, L2, L3 headings that
     * one-phase mode replaces.
     */
    private void updateViews_3phase(LdmValues current) {
        // Update the current flow measurement
        updateValue(_3PH_CURRENT_L1, c_l1, current);
        updateValue(_3PH_CURRENT_L2, c_l2, current);
        updateValue(_3PH_CURRENT_L3, c_l3, current);

        // Update the voltage measurement
        updateValue(_3PH_VOLTAGE_L1, v_l1, current);
        updateValue(_3PH_VOLTAGE_L2, v_l2, current);
        updateValue(_3PH_VOLTAGE_L3, v_l3, current);

        // Update the Cosphi measurement (which is an angle, that is not directly presented to the user)
        updateValue(_3PH_COSPHI_L1, cp_l1, current, true);
        updateValue(_3PH_COSPHI_L2, cp_l2, current, true);
        updateValue(_3PH_COSPHI_L3, cp_l3, current, true);

        /// set the power
        updateTextWidget(POWER, tvPower, current);

        // Update table headings
        label1_left.setText("L1");
        label1_right.setText("L1");
        label2_left.setText("L2");
        label2_right.setText("L2");
        label3_left.setText("L3");
        label3_right.setText("L3");
    }

    private void updateValue(LdmUriImpl ldmUri, TextView view, LdmValues current) {
      // Same as the four-argument form, with no angle conversion.
      updateValue(ldmUri, view, current, false);
    }

    /**
     * Helper to update a measurement view
     *
     * @param ldmUri
     *          The URI for the data to show in the view
     * @param destView
     *          The destination view
     * @param current
     *          The current measurement map
     * @param checkIfAngleIsDegrees
     *        If a the cosphi shall be calculated from its current angle in degrees
     */
    private void updateValue(LdmUriImpl ldmUri, TextView destView, LdmValues current, boolean checkIfAngleIsDegrees)
    {
        // With no measure or no display measurement the cell is set to the empty string, clearing
        // any earlier value.
        LdmMeasure measure = current.getMeasure(ldmUri);
        String valueWithUnit = "";
        if (measure != null && measure.getDisplayMeasurement() != null)
        {
            DisplayMeasurement value = measure.getDisplayMeasurement();

            /// Values in degrees are an angle, must be converted to a cosphi:
            if (checkIfAngleIsDegrees) {
                final String unitString = value.getShortUnitOrNull();
                if (unitString != null)
                    if ("o".equals(unitString)) {
                        value = new DisplayMeasurement(value.getShortUnitOrNull(), Math.cos(value.scaledValue * Math.PI /180), 2);
                    }
            }

            // Any other unit, or a null unit, is shown exactly as delivered.
            valueWithUnit = value.displayValue();
        }
        destView.setText(valueWithUnit);
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshType) {
        // Only a MANUAL refresh re-inflates the list and re-reads the phase mode; other refresh
        // kinds keep the mode from before.
        if (RefreshKind.MANUAL.equals(refreshType)) {
            inflateIntoDashboardList(list);
            is1Phase = LdmUtils.isTrue(values, IS_1PHASE);
        }

        // Taking the context from unit_type requires showAsRootWidget to have bound the views
        // first.
        Context context = unit_type.getContext();

        // Update product info view
        LdmMeasure unitType = values.getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure unitAddress = values.getMeasure(LdmUris.UNITADDRESS);
        // Both unit type and address must be present; otherwise the previous product line stays as
        // it was.
        if (unitType != null && unitAddress != null) {
        final LdmOptionValue unitTypeValue = unitType.getLdmOptionValue();
        final String unittype = mapOptionValueToString(context, unitTypeValue);
        final String number = mapStringKeyToString(context, widgetName2Key("Number"));

        DisplayMeasurement unitAddressValue = unitAddress.getDisplayMeasurement();
        // For example, a type mapped to "Pump" and an address of 5 give "Pump. Number: 5", with
        // "Number" localised through the widget's string key.
        String dashboardInfo = unittype + ". " + number + ": " + unitAddressValue.displayValue();
        setFormattedText(unit_type, dashboardInfo);
        }

        /// Do update of text fields
        if(is1Phase) {
            updateViews_1phase(values);
        } else {
            updateViews_3phase(values);
        }

        // Update Alarm Log text label
        ExpressiveIconContainer.AlarmState alarmState = calculateCurrentalarmState(values);
        if (alarm_log != null) {
          switch (alarmState) {
          case ALARM: {
            // Both text helpers are protected so a subclass can supply other alarm or warning
            // text.
            final String alarmText = getAlarmText(values, context, LdmUris.ALARM_CODE);
            setFormattedText(alarm_log, alarmText);

            break;
          }

          case WARNING: {
            final String warningText = getWarningText(values, context, LdmUris.WARNING_CODE);
            setFormattedText(alarm_log, warningText);
            break;
          }

          // Any state other than ALARM or WARNING shows the "no warning or alarm" string.
          default: {
            setFormattedText(alarm_log, context.getString(R.string.dashboard_nowarningoralarm));
            break;
          }
          }
        }

        // Update encircled play icon, encircled pause icon, and eye icon
        boolean isRunning = LdmUtils.hasValue(values, running_uri, running_state);
        expressiveIconContainer.updateStartStop(alarmState, isRunning, true);
        expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

        // Update the "controlled from" label
        LdmMeasure measure = values.getMeasureOrNoData(LdmUris.SOURCETOSETMODE);
        // A null measure hides the label; a measure without an option value shows "-" after the
        // label.
        final String label = context.getString(R.string.dashboard_controlledfrom);
        if (measure != null) {
            LdmOptionValue optionValue = measure.getLdmOptionValue();
            if (optionValue != null) {
                final String mapOptionValueToString = mapOptionValueToString(context, optionValue);
              setFormattedText(controlledFrom,  label + ": " + mapOptionValueToString);
            } else {
              setFormattedText(controlledFrom,  label + ": -");
            }
        } else {
          controlledFrom.setVisibility(View.GONE);
        }

        //enabled/disable the Stop button based on Operating mode
        LdmMeasure operatingModeMeasure = values.getMeasure(LdmUris.OPERATINGMODE);
        // The stop button is greyed and unclickable when the operating mode is missing, has no
        // option value, or is named "Stop"; in any other case it is white and clickable.
        if (operatingModeMeasure == null || operatingModeMeasure.getLdmOptionValue() == null
                || "Stop".equals(operatingModeMeasure.getLdmOptionValue().getName())){
            stopText.setTextColor(ContextCompat.getColor(stopText.getContext(), R.color.go_merge_grey_text));
            stopView.setClickable(false);
        } else {
            stopText.setTextColor(ContextCompat.getColor(stopText.getContext(), R.color.textWhite));
            stopView.setClickable(true);
        }

    }

    protected String getAlarmText(LdmValues values, Context context, LdmUri uri) {
      // The uri argument is ignored; the text always comes from ALARM_CODE.
      return GuiWidget.getAlarmCodeText(values, context, LdmUris.ALARM_CODE, true, true);
    }

    protected String getWarningText(LdmValues values, Context context, LdmUri uri) {
      // Returns the same fixed string whatever the values hold; the code is not read.
      return context.getString(R.string.dashboard_warning_present);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        // Starts from the URIs the base class requests for its list view.
        super.addUrisForListView(group);

        // For Alarm Log label and indicative icons (play/pause/eye):
        group.addChild(LdmUris.ALARM_CODE);
        group.addChild(LdmUris.ALARM_LOG1);
        group.addChild(LdmUris.ALARM_LOG1_TIME);
        group.addChild(LdmUris.POWERONTIMECOUNTER);

        /// MP 204 3 phase add
        group.addChild(_3PH_COSPHI_L1);
        group.addChild(_3PH_COSPHI_L2);
        group.addChild(_3PH_COSPHI_L3);
        group.addChild(_3PH_CURRENT_L1);
        group.addChild(_3PH_CURRENT_L2);
        group.addChild(_3PH_CURRENT_L3);
        group.addChild(_3PH_VOLTAGE_L1);
        group.addChild(_3PH_VOLTAGE_L2);
        group.addChild(_3PH_VOLTAGE_L3);
        group.addChild(POWER);

        group.addChild(_1PH_VOLTAGE_L1);
        group.addChild(_1PH_VOLTAGE_L2);
        group.addChild(_1PH_VOLTAGE_L3);

        group.addChild(_1PH_CURRENT_L1);
        group.addChild(_1PH_CURRENT_L2);
        group.addChild(_1PH_CURRENT_L3);
        group.addChild(_1PH_COSPHI);

        /// For indicative eye in expressive icons:
        for(LdmUri uri : uriList)
            group.addChild(uri);
        // The running URI is requested so the start/stop icons can be decided.
        group.addChild(running_uri);
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup group) {
        // Adds nothing beyond what the base class requests.
        super.addUrisRequiredForDisplay(group);
    }

    @Override
    public void addParam(String name, String value) {
        // Each recognised name wraps its value in a new LdmUriImpl, except running.state, which is
        // kept as a raw string; unknown names are ignored, and a repeated name overwrites the
        // earlier value.
        if ("running.uri".equals(name)) {
            running_uri = new LdmUriImpl(value);
        } else if ("running.state".equals(name)) {
            running_state = value;
        } else if("is_1phase".equals(name)) {
            IS_1PHASE = new LdmUriImpl(value);
        } else if("3ph_voltage_l1".equals(name)) {
            _3PH_VOLTAGE_L1 = new LdmUriImpl(value);
        } else if("3ph_voltage_l2".equals(name)) {
            _3PH_VOLTAGE_L2 = new LdmUriImpl(value);
        } else if("3ph_voltage_l3".equals(name)) {
            _3PH_VOLTAGE_L3 = new LdmUriImpl(value);
        } else if("3ph_current_l1".equals(name)) {
            _3PH_CURRENT_L1 = new LdmUriImpl(value);
        } else if("3ph_current_l2".equals(name)) {
            _3PH_CURRENT_L2 = new LdmUriImpl(value);
        } else if("3ph_current_l3".equals(name)) {
            _3PH_CURRENT_L3 = new LdmUriImpl(value);
        } else if("3ph_cosphi_l1".equals(name)) {
             _3PH_COSPHI_L1 = new LdmUriImpl(value);
        } else if("3ph_cosphi_l2".equals(name)) {
             _3PH_COSPHI_L2 = new LdmUriImpl(value);
        } else if("3ph_cosphi_l3".equals(name)) {
            _3PH_COSPHI_L3 = new LdmUriImpl(value);
        } else if("1ph_voltage_l1".equals(name)) {
            _1PH_VOLTAGE_L1 = new LdmUriImpl(value);
        } else if("1ph_voltage_l2".equals(name)) {
            _1PH_VOLTAGE_L2 = new LdmUriImpl(value);
        } else if("1ph_voltage_l3".equals(name)) {
            _1PH_VOLTAGE_L3 = new LdmUriImpl(value);
        } else if("1ph_current_l1".equals(name)) {
            _1PH_CURRENT_L1 = new LdmUriImpl(value);
        } else if("1ph_current_l2".equals(name)) {
            _1PH_CURRENT_L2 = new LdmUriImpl(value);
        } else if("1ph_current_l3".equals(name)) {
            _1PH_CURRENT_L3 = new LdmUriImpl(value);
        } else if("1ph_cosphi".equals(name)) {
            _1PH_COSPHI = new LdmUriImpl(value);
        } else if("motor_power".equals(name)) {
            POWER = new LdmUriImpl(value);
        }
    }
}
