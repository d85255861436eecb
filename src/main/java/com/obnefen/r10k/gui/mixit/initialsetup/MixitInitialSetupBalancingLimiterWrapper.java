/*
 * Assist-flow step that chooses which balancing-limiter widget to show from the application area
 * type, then always leads to the dynamic-upgrade step. It finds the shared MixitGuiContextDelegate
 * once, in the constructor. On each getWidget call it asks the Utils singleton for the area type
 * and looks up an existing widget in the GuiContext rather than creating one.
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
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class MixitInitialSetupBalancingLimiterWrapper extends AssistWidgetAbstraction {

    /**
     * Shadows the inherited name; the constructor overwrites the initializer with its argument, so
     * the argument is what getNextStep forwards.
     */
    private String name = "DYNAMIC upgrade";
    private NextDisability nextDisability;
    private MixitGuiContextDelegate gcd;

    public MixitInitialSetupBalancingLimiterWrapper(GuiContext agc, String name, int oid) {
        super(agc, name, oid);
        this.name = name;

        for (GuiContextDelegate delegate : agc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        int value = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);
        // Types 0 and 2 map to the heating widget and 1 to the cooling widget; any other value
        // returns null.
        switch (value) {
            case 0:
            case 2:
                return gc.findWidgetById(GuiContext.WIDGET_ID.BALANCING_LIMITERS_HEATING);

            case 1:
                return gc.findWidgetById(GuiContext.WIDGET_ID.BALANCING_LIMITERS_COOLING);
        }

        return null;
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 3;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.mixit_dynamic_upgrade;
    }

    @Override
    public void setNextDisable(NextDisability aIDisableNext) {
        this.nextDisability = aIDisableNext;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // The name travels on, so under "commissioning" the dynamic-upgrade step goes on to
        // monitoring.
        return new DynamicUpgradeWrapper(gc, name, id);
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }
}
