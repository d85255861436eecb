/*
 * Wraps the upgrade widget as an assist step that returns no next step. It shows the header, hides
 * the step counter and reports itself as step 1 of 2.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class MixitInitialSetupUpgradeMixitWrapper extends AssistWidgetAbstraction {

    public MixitInitialSetupUpgradeMixitWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // Builds a new widget on every call, so no widget state carries over between calls.
        return new MixitInitialSetupUpgradeMixitWidget(gc, name, id);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 2;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }
    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.wn_mixit_upgrade_mixit;
    }
}
