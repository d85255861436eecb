/*
 * Drives the pump-current delay step of the motor protection assist sequence. getWidget builds the
 * step's UI and passes it the keyboard and next-button callbacks that the two setters stored
 * earlier. The step reports itself as number 3 of 5. The delegate's hint decides both the title
 * and the following overheat protection step: "motor1" selects pump 1, and any other value selects
 * pump 2.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class MotorProtectionScreenPumpCurrentWrapper extends AssistWidgetAbstraction {

    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;

    public MotorProtectionScreenPumpCurrentWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }


    @Override
    public GuiWidget getWidget() {
        // The callback fields are read at this moment. setKeyboardVisible and setNextDisable
        // therefore have to run before getWidget, or the UI is built with null fields, since Java
        // fields start as null.
        return new MotorProtectionScreenPumpCurrentUI(gc, "lclcd_trip_class_p_delay", id, IKeyborad, INextDisable);
    }

    @Override
    public int widgetNumber() {
        return 3;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources r) {

            MotorProtectionGuiContextDelegate gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
            // Only an exact "motor1" match gives the pump 1 title; every other hint falls to pump
            // 2. A null hint would throw here.
            if (gcd.getHint().equals("motor1")) {
                return R.string.lclcd_trip_class_delay_pump1;
            } else {
                return R.string.lclcd_trip_class_delay_pump2;
            }


    }
    @Override
    public void setKeyboardVisible(KeyboardVisibility keyboardVisible)
    {
        IKeyborad = keyboardVisible;
    }
    @Override
    public void setNextDisable(NextDisability nextDisable) {
        INextDisable = nextDisable;
    }
    @Override
    public AssistWidgetAbstraction getNextStep() {
        MotorProtectionGuiContextDelegate gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
        // This is the same hint test as the title, so the title and the next step always name the
        // same pump.
        if (gcd.getHint().equals("motor1")) {
            return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p1", id);
        } else {
            return new MotorProtectionScreen4Wrapper(gc, "overheatProtection_p2", id);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

}
