/*
 * Assist step that creates the circuit-type UI and routes to the following step by widget name.
 * The NextDisability received through setNextDisable is handed to each UI it creates, so that call
 * must come before getWidget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;

public class ApplicationHydraulics3Wrapper extends AssistWidgetAbstraction {

    private int val2;
    private NextDisability nextDisability;

    public ApplicationHydraulics3Wrapper(GuiContext guiContext, String widget_id, int dbId, float val2) {
        super(guiContext, widget_id, dbId);

        // The float argument is truncated toward zero, e.g. 2.9 becomes 2.
        this.val2 = (int) val2;
    }

    @Override
    public GuiWidget getWidget() {
        // Hands over the current nextDisability; the UI calls it on show, so setNextDisable must
        // already have run.
        return new ApplicationHydraulics3UI(gc, name, id, nextDisability);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetNumber() {
        // The page number comes from the shared static counter in AbstractMixitWidget, not a fixed
        // step.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public void setNextDisable(NextDisability styles) {
        nextDisability = styles;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // The delegate is only looked up to test whether a Mixit delegate exists; its contents are
        // not read.
        MixitGuiContextDelegate gcd = null;
        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) guiContextDelegate;
                break;
            }
        }

        if (gcd != null) {
            // "commissioning" leads to pump setup. "Initial_setup" or "Application and hydraulics"
            // lead to area selection. Any other name falls through to the summary step.
            if (name.equals("commissioning")) {
                return new MixitInitialSetupPumpSetupWrapper(gc, name, id);
            } else if (name.equals("Initial_setup") || name.equals("Application and hydraulics")) {
                return new ApplicationAreaSelectionWrapper(gc, name, id);
            }

        } else {
            // With no Mixit delegate the name is ignored and the summary step follows.
            return new ApplicationHydraulics4Wrapper(gc, name, id);
        }
        return new ApplicationHydraulics4Wrapper(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_circuit_type;
    }

    @Override
    public boolean isLastWidget() {
        return false;
    }
}
