/*
 * Step 1 of 5 of the assistant, for the nominal pump current. It builds a MotorProtectionScreen1UI
 * with the keyboard and next-step callbacks stored by its setters, picks its title by pump hint
 * and always leads to the trip class step.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class MotorProtectionScreen1Wrapper extends AssistWidgetAbstraction {

    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;

    public MotorProtectionScreen1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // Builds a new widget on each call, passing whatever callbacks the setters have stored so
        // far, or null if none.
        return new MotorProtectionScreen1UI(gc, name, id, IKeyborad, INextDisable);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        MotorProtectionGuiContextDelegate gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());
        if (gcd.getHint().equals("motor1")) {
            return R.string.lclcd_motor_protection_pump1_nominal_description;
        } else {
            return R.string.lclcd_motor_protection_pump2_nominal_description;
        }
    }

    @Override
    public void setKeyboardVisible(KeyboardVisibility keyboardVisibility) {
        IKeyborad = keyboardVisibility;
    }

    @Override
    public void setNextDisable(NextDisability nextDisability) {
        INextDisable = nextDisability;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Keeps the same name and id for the next step.
        return new MotorProtectionScreen2Wrapper(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public boolean isFirstWidget() {
        return true;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }
}
