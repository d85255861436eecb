/*
 * Assist-flow step that wraps DynamicUpgrade. It builds a new DynamicUpgrade on each getWidget
 * call and hides the header, navigation and step counter. It chains to the monitoring step only in
 * the commissioning flow.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class DynamicUpgradeWrapper extends AssistWidgetAbstraction {
    /**
     * Set through setNextDisable and handed to each widget that getWidget creates; it must be set
     * first, or the widget receives null.
     */
    private NextDisability iNextDisable;

    public DynamicUpgradeWrapper(GuiContext agc, String name, int oid) {
        super(agc, name, oid);
    }

    @Override
    public GuiWidget getWidget() {
        return new DynamicUpgrade(gc, name, id, iNextDisable);
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.mixit_dynamic_upgrade;
    }

    @Override
    public void setNextDisable(NextDisability aIDisableNext) {
        iNextDisable = aIDisableNext;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Only the name "commissioning" continues to the monitoring wrapper; any other name
        // returns null, which ends the chain at this step.
        if ("commissioning".equals(name)) {
            return new MixitInitialSetupMonitoringWrapper(gc, name, id);
        }
        return null;
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }
}
