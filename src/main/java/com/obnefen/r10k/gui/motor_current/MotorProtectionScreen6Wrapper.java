/*
 * Describes the cool-down step of the motor-protection assistant: it builds the cool-down UI,
 * gives a pump-specific title and decides whether the summary step can follow. The host hands in
 * keyboard, Next and enabled callbacks through setters. The first two are passed into the UI when
 * getWidget runs, so they need to be set before that call, because the UI calls them while
 * building its views.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.security.EnabledDisabled;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class MotorProtectionScreen6Wrapper extends AssistWidgetAbstraction {
    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;
    private EnabledDisabled IEnabled;

    public MotorProtectionScreen6Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public GuiWidget getWidget() {
        // The UI keeps the callback references held at this moment; setting them later does not
        // reach a widget already built.
        return new MotorProtectionScreen6UI(gc, name, id, IKeyborad, INextDisable);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        // The hint "motor1" selects the pump 1 title; any other hint selects the pump 2 title.
        MotorProtectionGuiContextDelegate _gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());
        if (_gcd.getHint().equals("motor1")) {
            return R.string.lclcd_motor_protection_select_amount_of_time_pump1_need_to_cool_down;
        } else {

            return R.string.lclcd_motor_protection_select_amount_of_time_pump2_need_to_cool_down;
        }

    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public void setKeyboardVisible(KeyboardVisibility visible) {
        IKeyborad = visible;
    }

    @Override
    public void setNextDisable(NextDisability disability) {
        INextDisable = disability;
    }

    @Override
    public void setEnabledDisabled(EnabledDisabled IEnabled) {
        this.IEnabled = IEnabled;
    }

    /**
     * Moves to the summary only when the pump's readback state is 4 or 6, and enables through
     * IEnabled in that case. Any other readback disables and returns null. A missing readback
     * returns null without touching the enabled state. The entered cool-down value is not looked
     * at here.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {


        LdmMeasure readback;
        MotorProtectionGuiContextDelegate _gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());
        if (_gcd.getHint().equals("motor1")) {
            readback = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_READBACK_STATE);
        } else {

            readback = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_READBACK_STATE);
        }
        int button_status;
        if (readback != null) {

            button_status = (int) readback.getScaledValue();
            if (button_status == 4 || button_status == 6) {

                IEnabled.setEnabledDisabled(true);
                return new MotorProtectionSummaryWrapper(gc, name, id);
            } else {
                IEnabled.setEnabledDisabled(false);
            }

        }
        return null;

    }
}
