/*
 * Step 2 of 5 of the assistant, for the trip class. It builds a MotorProtectionScreen2UI, picks
 * its title by pump hint and branches on the stored trip curve value. A value of 0, or none
 * stored, leads to the pump current step; any other value leads to the overheat protection step
 * named for the pump.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;
import android.text.TextUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Map;

public class MotorProtectionScreen2Wrapper extends AssistWidgetAbstraction {

    private NextDisability INextDisable;

    public MotorProtectionScreen2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // Gives the widget a fixed title string instead of the wrapper's name.
        return new MotorProtectionScreen2UI(gc, "Trip_class_delay", id, INextDisable);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        MotorProtectionGuiContextDelegate gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());
        if (gcd.getHint().equals("motor1")) {
            return R.string.lclcd_motor_protection_select_iec_trip_class_for_motor_protection_1;
        } else {
            return R.string.lclcd_motor_protection_select_iec_trip_class_for_motor_protection_2;
        }
    }

    @Override
    public void setNextDisable(NextDisability nextDisability) {
        INextDisable = nextDisability;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        MotorProtectionGuiContextDelegate gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());
        int selectedOption;
        if (gcd.getHint().equals("motor1")) {
            selectedOption = getselectedOption(gcd, LdmUris.LCLCD_MOTOR_PROTECTION1_TRIPCURVE.getUri());
        } else {
            selectedOption = getselectedOption(gcd, LdmUris.LCLCD_MOTOR_PROTECTION2_TRIPCURVE.getUri());
        }

        // A stored 0.0 or a missing entry gives 0 and the pump current screen; a stored 2.0 gives
        // 2 and the overheat screen.
        if (selectedOption == 0) {
            return new MotorProtectionScreenPumpCurrentWrapper(gc, name, id);
        } else {
            if (gcd.getHint().equals("motor1")) {
                return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p1", id);
            } else {
                return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p2", id);
            }
        }
    }

    /**
     * Scans the map for key and returns its value truncated to int; a value of -1, or a missing
     * key, gives 0.
     */
    public int getselectedOption(MotorProtectionGuiContextDelegate gcd, String key) {
        for (Map.Entry<String, Float> entry : gcd.getMotorUriKeyValue().entrySet()) {
            if (entry.getKey().toString().equals(key) && !TextUtils.isEmpty(entry.getKey())
                    && entry.getValue().floatValue() != -1.0f) {
                return entry.getValue().intValue();
            }
        }
        return 0;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

}
