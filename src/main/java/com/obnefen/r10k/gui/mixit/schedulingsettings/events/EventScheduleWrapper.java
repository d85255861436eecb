/*
 * Wraps one EventScheduleWidget as the first step of a two-step assist flow with a hidden header
 * and the events title. It builds the widget from the given URI, list and action. getNextStep
 * reads the static SetPointUtil.isEventSchedule flag and the widget's needToMoveNextPage flag to
 * choose between an EcoPeriodWrapper for the same URI and ending the flow.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.ldm.LdmUri;

import java.util.ArrayList;

public class EventScheduleWrapper extends AssistWidgetAbstraction {
    private final LdmUri ldmUri;
    private final EventScheduleWidget widget;

    public EventScheduleWrapper(GuiContext geniContext, String name, int windowId, LdmUri ldmUri, ArrayList<CalendarEventModel> eventScheduleList, int eventAction) {
        super(geniContext, name, windowId);
        this.ldmUri = ldmUri;
        widget =new EventScheduleWidget(geniContext, name, windowId, ldmUri, eventScheduleList, eventAction);

    }

    @Override
    public GuiWidget getWidget() {
        return widget;
    }

    @Override
    public int widgetNumber() {
        // The page number is static on AbstractMixitWidget, so it is shared by every wrapper
        // instead of stored per step.
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 2;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_events;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isFirstWidget() {
        return true;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // The eco-period step follows only when the schedule flag is set and the widget has not
        // asked to move on.
        if (SetPointUtil.isEventSchedule && !widget.needToMoveNextPage) {
            return new EcoPeriodWrapper(gc, name, id, ldmUri);
        }
        // When the widget has asked to move on, the flow is reported finished and null is
        // returned, so no further step exists.
        if (widget.needToMoveNextPage) {
            gc.widgetFinished();
        }
        return null;
    }
}
