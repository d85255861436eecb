/*
 * Builds the dashboard screen for a pit with up to four pumps and keeps it current.
 * showAsRootWidget inflates the layout, wires the click handlers and creates a SEGPitController
 * for the pit area. valueNotificationAsRootWidget then redraws the alarm text, expressive icon,
 * readouts, controlled-from line and stop button on each value update. The controller and
 * rootLayout fields are only assigned in showAsRootWidget, so the help map, notification and URI
 * registration methods rely on it having run first. calculateCurrentalarmState is static and is
 * also used by the pit controller to get each pump's alarm state.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.ExpressiveIconContainer.AlarmState;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class SEGAutoAdaptDashboardWidget extends DashboardWidget {

    private TextView unit_type;
    private TextView alarm_log;
    private TextView controlledFrom;
    private TextView stopText;
    private View stopFrame;

    private ViewGroup expr_icon;

    private ViewGroup list;

    private SEGPitController controller;
    private ViewGroup rootLayout;

    /**
     * Pit-level alarm and warning codes; a non-zero scaled value means active. Both are registered
     * in addUrisForRootWidget so they appear in notifications.
     */
    private static final LdmUri pitAlarmCode = new LdmUriImpl("/ciuxx2/pit_alarm_code");
    private static final LdmUri pitWarningCode = new LdmUriImpl("/ciuxx2/pit_warn_code");

    public SEGAutoAdaptDashboardWidget(GuiContext gc, String title, int idInt) {
        super(gc, title, idInt);
    }

    @Override
    public void showAsRootWidget(final ViewGroup layoutParent) {
        super.showAsRootWidget(layoutParent);
        // Kept in a field because getShowAsRootHelpMap looks its views up from it.
        rootLayout = inflateViewGroup(R.layout.segautoadapt_dashboard, layoutParent);

        unit_type = rootLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);

        alarm_log = rootLayout.findViewById(R.id.dashboard_alarm_log);

        unit_type = rootLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);

        rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION));
            }
        });

        // The alarm-log view only gets a click handler when that widget exists in this context;
        // otherwise tapping it does nothing.
        GuiWidget alarmLogWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
        if (alarmLogWidget != null) {
            rootLayout.findViewById(R.id.dashboard_soldarel_eye).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gc.enterGuiWidget(alarmLogWidget);
                }
            });
        }


        ImageView imageView = rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage);
        imageView.setImageResource(PumpUtil.getPictureId((gc.getCurrentMeasurements()), gc.getSwitchDevicePreference()));

        ViewGroup pit_content = rootLayout.findViewById(R.id.seg_autoadapt_pit_content);
        controller = new SEGPitController(gc, pit_content);

        expr_icon = rootLayout.findViewById(R.id.dashboard_expressive_icon);
        expressiveIconContainer.init(expr_icon);
        // No pump running data is read here, so the running flag passed is simply "not in alarm".
        // The third argument is false here and true in value notifications.
        AlarmState currentAlarmState = calculateCurrentalarmState(gc, pitAlarmCode, pitWarningCode);
        expressiveIconContainer.updateStartStop(currentAlarmState, currentAlarmState != AlarmState.ALARM, false);
        expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

        // Posted with no delay, so the controller updates from the view's message queue rather
        // than inside this call. This gives the views a chance to be laid out, and the single-pit
        // drawing scales by the content height, which is zero before layout.
        pit_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.update();
            }
        }, 0);

        addReadOuts(rootLayout);

        list = rootLayout.findViewById(R.id.dashboard_list);
        inflateIntoDashboardList(list);

        controlledFrom = rootLayout.findViewById(R.id.dashboard_controlled_from_text);

        stopFrame = rootLayout.findViewById(R.id.dashboard_stop_frame);
        stopFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is tracked first; then a one-command request set with CMD_STOP is sent
                // with no callback.
                gc.track(trackStop(view.getContext()));

                LdmRequestSet requestSet = new LdmRequestSet();
                requestSet.sendCommand(LdmUris.CMD_STOP);
                gc.sendRequestSet(requestSet, null);
            }
        });

        stopText = rootLayout.findViewById(R.id.dashboard_stop_text);
        // The upper-casing is applied once, at setup, to whatever text the layout supplies.
        stopText.setText(stopText.getText().toString().toUpperCase());
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        HelpOverlayContents map = new HelpOverlayContents();

        map.put(rootLayout.findViewById(R.id.pumphomescreen_expressive_help_frame),
                R.string.helptitle_dashboard_expressive,
                R.string.help_dashboard_expressive);
        map.put(rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage),
                R.string.helptitle_dashboard_pumptype,
                R.string.help_dashboard_pumptype);
        map.put(rootLayout.findViewById(R.id.dashboard_alarm_log),
                R.string.helptitle_dashboard_alarms,
                R.string.help_dashboard_alarms);
        map.put(rootLayout.findViewById(R.id.pumphomescreen_numberframe_left),
                R.string.helptitle_dashboard_readouts,
                R.string.help_dashboard_readouts);
        map.put(rootLayout.findViewById(R.id.pumphomescreen_numberframe_right),
                R.string.helptitle_dashboard_readouts,
                R.string.help_dashboard_readouts);
        map.put(rootLayout.findViewById(R.id.dashboard_stop_frame),
                R.string.helptitle_dashboard_stop,
                R.string.help_dashboard_stop);

        // The controller appends its own entries last; which ones depends on its current mode and
        // visibility.
        controller.addToShowAsRootHelpMap(map);

        return map;
    }


    /**
     * An alarm takes precedence over a warning. Once the alarm code is non-zero, the warning is
     * not read, and a missing measure counts as inactive. For example, alarm 0 and warning 5 gives
     * WARNING, while alarm 3 and warning 5 gives ALARM. It reads gc's current measurements, not
     * any notification values.
     */
    public static AlarmState calculateCurrentalarmState(
            GuiContext gc,
            LdmUri currentAlarmUri,
            LdmUri currentWarningUri) {
        AlarmState ret = AlarmState.OK;

        LdmMeasure alarmMeasure = gc.getCurrentMeasurements().getMeasure(currentAlarmUri);
        if (alarmMeasure != null && alarmMeasure.getScaledValue() != 0) {
            ret = AlarmState.ALARM;
        } else {
            LdmMeasure warningMeasure = gc.getCurrentMeasurements().getMeasure(currentWarningUri);
            if (warningMeasure != null && warningMeasure.getScaledValue() != 0) {
                ret = AlarmState.WARNING;
            }
        }
        return ret;
    }


    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        // The dashboard list is re-inflated only on a manual refresh.
        if (RefreshKind.MANUAL.equals(refreshKind)) {
            inflateIntoDashboardList(list);
        }

        AlarmState currentAlarmState = calculateCurrentalarmState(gc, pitAlarmCode, pitWarningCode);
        // This counts only pumps reported as PumpPresent; see SEGPitController.isAnyPumpRunning.
        boolean anyPumpIsRunning = controller.isAnyPumpRunning(values);
        expressiveIconContainer.updateStartStop(currentAlarmState, anyPumpIsRunning, true);
        controller.update();

        updateTextWidget(LdmUris.UNIT_TYPE, unit_type, values);

        Context context = alarm_log.getContext();
        LdmMeasure alarmMeasure = values.getMeasure(pitAlarmCode);
        LdmMeasure warningMeasure = values.getMeasure(pitWarningCode);

        // Uses the same alarm-before-warning order as calculateCurrentalarmState, but reads the
        // notification values passed in.
        if (alarmMeasure != null && alarmMeasure.getScaledValue() != 0) {
            setFormattedText(alarm_log, getAlarmCodeText(values, context, pitAlarmCode, true, true));
        } else if (warningMeasure != null && warningMeasure.getScaledValue() != 0) {
            setFormattedText(alarm_log, getAlarmCodeText(values, context, pitWarningCode, false, true));
        } else {
            setFormattedText(alarm_log, context.getString(R.string.dashboard_nowarningoralarm));
        }

        updateNumberFields(values);

        // A null result hides the controlled-from line. A measure without an option value shows
        // "-" after the label.
        LdmMeasure currentMeasure = values.getMeasureOrNoData(LdmUris.SOURCETOSETMODE);
        final String controlledFromText = context.getString(R.string.dashboard_controlledfrom);
        if (currentMeasure != null) {
            controlledFrom.setVisibility(View.VISIBLE);
            LdmOptionValue controlledFrom_optionValue = currentMeasure.getLdmOptionValue();
            if (controlledFrom_optionValue != null) {
                String bm = mapOptionValueToString(context, controlledFrom_optionValue);
                setFormattedText(controlledFrom, controlledFromText + ": " + bm);
            } else {
                setFormattedText(controlledFrom, controlledFromText + ": -");
            }
        } else {
            controlledFrom.setVisibility(View.GONE);
        }

        // The stop button is white and clickable only when an operating mode option exists and its
        // name is not "Stop". A missing mode greys out and disables the button.
        LdmMeasure pumpMode = values.getMeasure(LdmUris.OPERATINGMODE);
        if (pumpMode != null && pumpMode.getLdmOptionValue() != null
                && !("Stop".equals(pumpMode.getLdmOptionValue().getName()))) {
            stopText.setTextColor(ContextCompat.getColor(stopText.getContext(), R.color.textWhite));
            stopFrame.setClickable(true);
        } else {
            stopText.setTextColor(ContextCompat.getColor(stopText.getContext(), R.color.go_merge_grey_text));
            stopFrame.setClickable(false);
        }

    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup rootWidgetHandler) {
        // Registers the base URIs, then the pit codes, then the controller's URIs; the controller
        // must already exist.
        super.addUrisForRootWidget(rootWidgetHandler);

        rootWidgetHandler.addChild(pitAlarmCode);
        rootWidgetHandler.addChild(pitWarningCode);

        controller.addUrisForRootWidget(rootWidgetHandler);
    }
}
