/*
 * Final screen of the assisted pump setup, showing the result and offering done or undo.
 * showAsRootWidget inflates the summary layout and fills it from current measurements and the
 * setpoint logic: control mode, setpoint, optional PI controller values, duty-point Q and H, and
 * the pump name. Done may send command 1 to the setpoint calculator and closes the assist. Undo
 * replays the session undo snapshot held by AssistedPumpSetupLogic and then sends command 0. Both
 * paths clear the static undo flag in PumpSetupWidget before popping the delegate and finishing.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class PumpSetupSummary extends AssistStep {

    /**
     * Indices into GeniUnitTable, used by getConValue to look up the unit handed to the
     * conversion.
     */
    private static final int UNIT_INDEX_Q = 23;
    private static final int UNIT_INDEX_H = 25;
    private final AssistedPumpSetupLogic aps;
    /**
     * Read from the logic once at construction and reused by every duty-point check in this screen
     * and its button handlers.
     */
    private final int controlMode;

    public PumpSetupSummary(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
        super(gc, name, id);
        this.aps = aps;
        this.controlMode = aps.controlMode();

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup vg = inflateViewGroup(R.layout.assist_pumpsetup_done, rootLayout);

        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        GeniDevice device = (GeniDevice) gc.getCurrentDevice();

        SetpointLogic setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), currentMeasurements);
        // In flow adapt mode, the setpoint row is retitled with the flow limit string.
        if (setpointLogic.isFlowAdaptMode()) {
            updateText((TextView) vg.findViewById(R.id.setpoint_title_text), R.string.wn_FLOWLIMIT);
        }
        updateTextWidget((TextView) vg.findViewById(R.id.assist_controlmode_text), setpointLogic.getControlMode().getDisplayMeasurement());
        final TextView setpointText = (TextView) vg.findViewById(R.id.assist_setpoint_text);
        updateTextWidget(setpointText, setpointLogic.getDisplayMeasurement_cur_val());
        // Redwolf devices in auto adapt mode hide the setpoint row; the duty-point branch below
        // can make it visible again.
        if (LdmUtils.isRedwolfDevice(device) && LdmUtils.isAutoAdaptMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE))) {
            ((TextView) vg.findViewById(R.id.setpoint_title_text)).setVisibility(View.GONE);
            setpointText.setVisibility(View.GONE);
        }

        // PI controller values appear only when the assist continues into controller setup, a
        // controller widget exists and flow-limit setup does not follow. The stub is inflated only
        // inside that branch.
        boolean controllerActivated = aps.startControllerSetupAfterSetpoint() && gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLLER) != null;
        if (controllerActivated && !aps.startFlowLimitAfterSetpoint()) {
        ViewStub stub = (ViewStub) vg.findViewById(R.id.assist_controller_stub);
        View child = stub.inflate();
        updateTextwithMeasuredValue(currentMeasurements, (TextView) child.findViewById(R.id.assist_controller_text_k_p_value), new LdmUriImpl("/PI_controller/k_p"));
        updateTextwithMeasuredValue(currentMeasurements, (TextView) child.findViewById(R.id.assist_controller_text_t_i_value), new LdmUriImpl("/PI_controller/t_i"));
        }

        TextView texttitle = (TextView) vg.findViewById(R.id.txt_dutypoint);
        final TextView qText = (TextView) vg.findViewById(R.id.txt_q_dutypoint);
        final TextView hText = (TextView) vg.findViewById(R.id.txt_h_dutypoint);
        // The duty-point rows need both the logic's flag and the device check; otherwise all three
        // views are hidden.
        if (aps.isDutyPointasSetPoint() && LdmUtils.checkDutyPointAsSetpoint(gc, controlMode)) {
            GeniClass10ValueType47 geniClass10ValueType47 = (GeniClass10ValueType47) gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT);

            if (geniClass10ValueType47 instanceof GeniClass10ValueType47) {
                texttitle.setVisibility(View.VISIBLE);
                qText.setVisibility(View.VISIBLE);
                hText.setVisibility(View.VISIBLE);
                // This only starts a poll. The Q and H texts are filled in when it is delivered,
                // so until then they keep their layout text.
                getStatusofSetSetpoint(qText, hText);

                GeniClass10ValueType47 c10value = (GeniClass10ValueType47) gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATOROUTPUT);
                if (c10value instanceof GeniClass10ValueType47) {
                    ((TextView) vg.findViewById(R.id.setpoint_title_text)).setVisibility(View.VISIBLE);
                    setpointText.setVisibility(View.VISIBLE);
                    // The calculator output value replaces the setpoint text, converted with the
                    // UNIT_INDEX_H unit and shown as value then unit.
                    DisplayMeasurement display = getConValue(c10value.getQ_duty_point_user(), UNIT_INDEX_H);
                    setpointText.setText(display.displayValue() + " " + display.displayUnit());

                }
            }
        } else {
            texttitle.setVisibility(View.GONE);
            qText.setVisibility(View.GONE);
            hText.setVisibility(View.GONE);
        }
        updateTextwithMeasuredValue(currentMeasurements, (TextView) vg.findViewById(R.id.assist_pumpname_text), LdmUris.USER_STRING_1);

        Button doneButton = (Button) vg.findViewById(R.id.assist_done_button);
        // Sends command 1 only in duty-point mode. It then clears the undo flag that
        // PumpSetupWidget.overrideWidgetFinished checks, before popping the delegate and
        // finishing.
        doneButton.setOnClickListener(v -> {
            if (aps.isDutyPointasSetPoint() && LdmUtils.checkDutyPointAsSetpoint(gc, controlMode)) {
                sendValues(1);
            }
            trackEvent("Assisted pump setup");
            PumpSetupWidget.setUndo(false);
            gc.popDelegate();
            gc.widgetFinished();
        });

        // Built once when the screen is shown, from the snapshot taken when the assist started; it
        // may be null.
        final LdmRequestSet set = gc.makeSessionUndoRequest(aps.getUndoSnapshot());
        final Button button2b = (Button) vg.findViewById(R.id.assist_undo_button);
        button2b.setOnClickListener(v -> {
            // Three cases. A write request is sent, and the assist finishes only after delivery,
            // also sending command 0 in duty-point mode. With no write request but duty-point
            // mode, command 0 is sent and the assist finishes at once. Otherwise the button is
            // disabled and the summary stays open.
            if (set != null && set.isWriteRequest()) {
                PumpSetupWidget.setUndo(false);
                GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void delivered() {
                        if (aps.isDutyPointasSetPoint() && LdmUtils.checkDutyPointAsSetpoint(gc, controlMode)) {
                            sendValues(0);
                        }
                        gc.popDelegate();
                        gc.widgetFinished();
                    }
                };
                gc.sendRequestSet(set, o);
            } else if (aps.isDutyPointasSetPoint() && LdmUtils.checkDutyPointAsSetpoint(gc, controlMode)) {
                PumpSetupWidget.setUndo(false);
                if (aps.isDutyPointasSetPoint() && LdmUtils.checkDutyPointAsSetpoint(gc, controlMode)) {
                    sendValues(0);
                    gc.popDelegate();
                    gc.widgetFinished();
                }
            } else {
                button2b.setEnabled(false);
            }
        });
        TrackerUtils.getTrackerInstance().trackPageWithParam("pumpsSetupSummaryShown", "pumpsSetupSummaryWidgetNavigate");

    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_pumpsetup_summary_title;
    }

    /**
     * getMeasureOrNoData may yield null; in that case updateText is called with resource id 0.
     */
    void updateTextwithMeasuredValue(LdmValues measures, TextView ctv, LdmUri uri) {
        LdmMeasure measure = (measures.getMeasureOrNoData(uri));
        if (measure != null) {
            updateTextWidget(ctv, measure.getDisplayMeasurement());
        } else {
            updateText(ctv, 0);
        }
    }

    /**
     * Writes the given value to the setpoint calculator command: done passes 1 and undo passes 0.
     * Piggyback polling is turned off, and any reply, whether or not everything was okay, clears
     * the application's send-command check.
     */
    public void sendValues(int value) {
        GeniClass10ValueType47 geniClass10ValueType47 = new GeniClass10ValueType47((GeniDevice) gc.getCurrentDevice(), LdmUris.DUTYPOINT_COMMANDFORSETPOINTCALCULATOR, value);
        LdmRequestSet set = new LdmRequestSet();
        set.setObject(geniClass10ValueType47.getModelNode(), geniClass10ValueType47);
        set.setNoPiggyBackPoll(true);

        GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                R10KApplication.setSendCommandCheck(false);
            }
        };
        gc.sendRequestSet(set, o);
    }

    /**
     * Polls only the setpoint calculator input. On delivery the value is read back from current
     * measurements, and a null value leaves both texts unchanged.
     */
    private void getStatusofSetSetpoint(final TextView qText, final TextView hText) {

        LdmValueGroupImpl ugSystemPool = new LdmValueGroupImpl();
        ugSystemPool.addChild(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT);

        LdmRequestSet set = new LdmRequestSet();

        set.setPollGroup(ugSystemPool);
        set.setNoPiggyBackPoll(true);

        GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {

                LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT);
                if (value != null) {
                    GeniClass10ValueType47 c10value = (GeniClass10ValueType47) value;
                    DisplayMeasurement display = getConValue(c10value.getQ_duty_point_user(), UNIT_INDEX_Q);
                    qText.setText("Q = " + display.displayValue() + " " + display.displayUnit());

                    DisplayMeasurement hdisplay = getConValue(c10value.getH_duty_point_user(), UNIT_INDEX_H);
                    hText.setText("H = " + hdisplay.displayValue() + " " + hdisplay.displayUnit());
                }
            }
        };
        gc.sendRequestSet(set, o);
    }

    /**
     * Converts a duty-point value into the device's preferred unit. It starts from the unit found
     * at the given GeniUnitTable index and uses the current unit family measure.
     */
    private DisplayMeasurement getConValue(double q_duty_point_user, int userValue) {
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        DisplayMeasurement disValue = UnitConversion.makeDisplayMeasurementUsingPreferredUnit(gc.getCurrentDevice(),
                GeniUnitTable.getLdmMeasureUnit(userValue), q_duty_point_user,
                1, measure);
        return disValue;
    }

}
