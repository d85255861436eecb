/*
 * Assist-flow step for the AB flow screen of the initial setup. It wraps
 * MixitIntialSetupABFlowWidget and keeps the instance it creates, so the next-step logic can push
 * the AB port value from the shared MixitGuiContextDelegate into it. The name "Application and
 * hydraulics" switches on first-widget mode: five steps instead of fourteen, visible navigation,
 * and ApplicationHydraulics2Wrapper as the next step. Under any other name the chain ends here.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationHydraulics2Wrapper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;

public class MixitInitialSetupABFlowWrapper extends AssistWidgetAbstraction {
    private NextDisability nextDisability;
    private MixitIntialSetupABFlowWidget mixitIntialSetupABFlowWidget;
    private MixitGuiContextDelegate mixitGuiContextDelegate;

    public MixitInitialSetupABFlowWrapper(GuiContext agc, String name, int oid) {
        super(agc, name, oid);
        // Keeps the first MixitGuiContextDelegate in the context's list; getNextStep needs it
        // under the "Application and hydraulics" name.
        for (GuiContextDelegate delegate : agc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                mixitGuiContextDelegate = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        // Kept in a field because getNextStep calls into this instance, so getWidget must run
        // before getNextStep.
        mixitIntialSetupABFlowWidget = new MixitIntialSetupABFlowWidget(gc, name, id, nextDisability);
        return mixitIntialSetupABFlowWidget;
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.mixit_intialsetup_abflow_header;
    }

    @Override
    public int totalNumberOfSteps() {
        return name.equals("Application and hydraulics") ? 5 : 14;
    }

    @Override
    public void setNextDisable(NextDisability aIDisableNext) {
        this.nextDisability = aIDisableNext;
    }

    @Override
    public boolean isFirstWidget() {
        return name.equals("Application and hydraulics");
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        if (name.equals("Application and hydraulics")) {
            // The AB port value is handed to the widget before the flow moves on to the second
            // hydraulics step.
            mixitIntialSetupABFlowWidget.updateValueInClass10(mixitGuiContextDelegate.getAbPort());
            return new ApplicationHydraulics2Wrapper(gc, name, id);
        }
        return null;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean isNavigationVisible() {
        return name.equals("Application and hydraulics");
    }
}
