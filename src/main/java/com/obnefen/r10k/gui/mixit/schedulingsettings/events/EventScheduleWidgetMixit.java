/*
 * Root screen of the event scheduling assist flow. When shown, it starts an EventScheduleWrapper
 * step and passes on its slot URI, the event list and the add or edit action code unchanged. The
 * list is held by reference, so it is the same ArrayList the caller passed in. deleteEvents
 * rewrites the slot at ldmUri with reset values, sends it to the device, and closes this widget
 * once the request set is delivered.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.view.ViewGroup;

import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;

public class EventScheduleWidgetMixit extends AbstractMixitWidget {
    private final LdmUri ldmUri;
    private final int id;
    private ArrayList<CalendarEventModel> eventScheduleList = new ArrayList<>();
    /**
     * Action code, either add or edit as chosen by the caller; it is only forwarded to the first
     * assist step.
     */
    public final int eventAction;

    public EventScheduleWidgetMixit(GuiContext geniContext, String name, int windowId, LdmUri ldmUri, ArrayList<CalendarEventModel> eventScheduleList, int eventAction) {
        super(geniContext, name, windowId);
        this.id = windowId;
        this.ldmUri = ldmUri;
        this.eventScheduleList = eventScheduleList;
        this.eventAction = eventAction;
    }



    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);


        // The wrapper builds the actual EventScheduleWidget, so that page is what
        // getCurrentAssistWidget() returns while the first step is shown.
        startNext(new EventScheduleWrapper(gc, name, id, ldmUri, eventScheduleList, eventAction));
    }

    public void deleteEvents() {
        // Deleting only happens while the EventScheduleWidget page is the current step; from any
        // other step the call does nothing.
        if (getCurrentAssistWidget().getWidget() instanceof EventScheduleWidget ) {
            LdmRequestSet set = new LdmRequestSet();

            LdmValue val = gc.getCurrentMeasurements().getValue(ldmUri);

            // Only a class-10 value can be rewritten field by field; the request set is sent
            // afterwards whether or not it was filled here.
            if (val instanceof GeniClass10ValueType) {
                GeniClass10ValueType gc10ValToSend = (GeniClass10ValueType) val;
                // Reset the event slot: mode, action, start time and end time
                gc10ValToSend.updateDataValueToParent(0, 0, 0L, 8);
                // Offsets and bit widths sit back to back: an 8-bit field at 0, an 8-bit field at
                // 1, a 32-bit field at 2 spanning to 5, and a 32-bit field at 6. The second field
                // is set to 1 while the others are zeroed.
                gc10ValToSend.updateDataValueToParent(1, 0, 1L, 8);
                gc10ValToSend.updateDataValueToParent(2, 0, 0L, 32);
                gc10ValToSend.updateDataValueToParent(6, 0, 0L, 32);


                set.setObject(ldmUri, gc10ValToSend);
                set.setNoPiggyBackPoll(true);
            }

            // The reply callback is left empty, so only delivery of the request set drives the UI,
            // by finishing this widget.
            GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues valuesToakeEffekt, boolean noErrorHappened) {
                }

                @Override
                public void delivered() {
                    gc.finishWidget();
                }
            };

            gc.sendRequestSet(set, statusAdapter);


        }

    }


    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
        // The default bar is cleared and returned, so this screen shows no action bar items.
        defaultActionBar.clear();
        return defaultActionBar;
    }

}
