/*
 * Assist step wrapper for the valve-type information screen. It passes the NextDisability set
 * through setNextDisable to the UI and always continues to ApplicationHydraulics2Wrapper with the
 * same name and id.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;

public class ApplicationHydraulicsSelectWrapper extends AssistWidgetAbstraction {

    private NextDisability nextDisability;

    public ApplicationHydraulicsSelectWrapper(GuiContext guiContext, String widget_id, int dbId) {
        super(guiContext, widget_id, dbId);
    }

    @Override
    public GuiWidget getWidget() {
        // setNextDisable must run first, because the UI calls nextDisability when shown.
        return new ApplicationHydraulicsSelectUI(gc, name, id, nextDisability);
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetNumber() {
        // Page number read from the shared static counter in AbstractMixitWidget.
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
        // Unconditional: the next step does not depend on name or on any stored value.
        return new ApplicationHydraulics2Wrapper(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_valve_type;
    }
}
