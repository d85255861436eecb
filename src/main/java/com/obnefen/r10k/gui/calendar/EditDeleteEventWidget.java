/*
 * Shows edit and delete options for one calendar event, plus edit-all and delete-all options when
 * the event belongs to a weekly schedule. A click builds a localized title from string keys and
 * enters a single-event or weekly edit or delete screen. Deleting a one-time event instead asks
 * for confirmation and writes the event's URI. Success sets the edited flag on the shared
 * CalendarUtils singleton and finishes this widget, and skipWidgetOnReturn returns that flag.
 * showAsRootWidget must run before onGainingFocus or onClick, since both read rootLayout.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

public class EditDeleteEventWidget extends GuiWidget implements View.OnClickListener {


    /**
     * String key shared by the weekly delete title and both multiple-event titles.
     */
    private static final String MIXIT_CALENDAR_EVENT_SCHEDULE_WEEK = "mixit.calendar.event.schedule_Week";
    /**
     * Set by showAsRootWidget; onGainingFocus, onClick and getActionType take their Context from
     * it.
     */
    private ViewGroup rootLayout;
    private final CalendarEventModel model;
    /**
     * The same singleton CalendarView uses for the selected date, so the edited flag set here is
     * shared state.
     */
    private final CalendarUtils calUtils = CalendarUtils.getInstance();

    public EditDeleteEventWidget(GuiContext gc, String name, int id, CalendarEventModel model) {
        super(gc, name, id);
        this.model = model;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        // True after setEdited(true), which the successful delete reply in this class performs.
        return calUtils.isEdited();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        // Needs rootLayout, so showAsRootWidget must have run first.
        gc.updateActionBarTitle(getActionType(rootLayout.getContext()));
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        this.rootLayout = inflateViewGroup(R.layout.calendar_event_edit_delete_layout, rootLayout);
        RelativeLayout editEventDetailsLayout = this.rootLayout.findViewById(R.id.edit_event_calendar_layout);
        RelativeLayout deleteEventDetailsLayout = this.rootLayout.findViewById(R.id.delete_event_calendar_layout);

        // Every option row shares this widget as listener; onClick tells them apart by view id.
        editEventDetailsLayout.setOnClickListener(this);
        deleteEventDetailsLayout.setOnClickListener(this);

        // A one-time event has no series, so the section titles and multiple-event rows are hidden
        // and get no listener.
        if (model.isSingleEvent()) {
            this.rootLayout.findViewById(R.id.calendar_action_edit_title).setVisibility(View.GONE);
            this.rootLayout.findViewById(R.id.calendar_action_delete_title).setVisibility(View.GONE);
            this.rootLayout.findViewById(R.id.edit_multiple_event_calendar_layout).setVisibility(View.GONE);
            this.rootLayout.findViewById(R.id.delete_multiple_event_calendar_layout).setVisibility(View.GONE);
        } else {
            RelativeLayout editMultipleEventDetailsLayout = this.rootLayout.findViewById(R.id.edit_multiple_event_calendar_layout);
            RelativeLayout deleteMultipleEventDetailsLayout = this.rootLayout.findViewById(R.id.delete_multiple_event_calendar_layout);
            editMultipleEventDetailsLayout.setOnClickListener(this);
            deleteMultipleEventDetailsLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        // Titles read "<action> (<kind>)", built from two localized string keys.
        StringBuilder labelTitle = new StringBuilder();
        switch (view.getId()) {
            case R.id.edit_event_calendar_layout:
                // One-time events open the single-event editor on the event's URI; weekly events
                // open the weekly editor with this occurrence's day index.
                if (this.model.isSingleEvent()) {
                    labelTitle.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.edit_single")).append(" (").append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.once.title")).append(")");
                    gc.enterGuiWidget(new SingleEventWidget(gc, labelTitle.toString(), id + 1, model.getUri()));
                } else {
                    labelTitle.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.edit_single")).append(" (").append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.weekly.title")).append(")");
                    gc.enterGuiWidget(new WeeklyEventEditWidget(gc, labelTitle.toString(), 0, model, model.getDayIndex()));
                }
                break;

            case R.id.edit_multiple_event_calendar_layout:
                labelTitle.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.edit_multiple")).append(" (").append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), MIXIT_CALENDAR_EVENT_SCHEDULE_WEEK)).append(")");
                // Same weekly editor without a day index, titled for the whole weekly schedule.
                gc.enterGuiWidget(new WeeklyEventEditWidget(gc, labelTitle.toString(), 0, model));
                break;

            case R.id.delete_event_calendar_layout:

                // One-time events are deleted here after confirmation; weekly events go to the
                // weekly delete screen with their day index.
                if (this.model.isSingleEvent()) {
                    deleteSingleEventHandler();
                } else {
                    labelTitle.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.btn_Delete")).append(" (").append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), MIXIT_CALENDAR_EVENT_SCHEDULE_WEEK)).append(")");
                    gc.enterGuiWidget(new WeeklyEventDeleteWidget(gc, labelTitle.toString(), 0, model, model.getDayIndex()));
                }

                break;

            case R.id.delete_multiple_event_calendar_layout:
                labelTitle.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.delete_multiple")).append(" (").append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), MIXIT_CALENDAR_EVENT_SCHEDULE_WEEK)).append(")");
                // Weekly delete screen without a day index, titled for deleting across the
                // schedule.
                gc.enterGuiWidget(new WeeklyEventDeleteWidget(gc, labelTitle.toString(), 0, model));
                break;

            default:
                break;
        }

    }

    private void deleteSingleEventHandler() {

        R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.mixit_calendar_eventdeleted_alert_description);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setTitle(R.string.mixit_calendar_eventdeleted_alert_title);

        dialog.setYesListener(() -> {

            // Repeats the check made before the dialog opened; nothing is sent for other events.
            if (model.isSingleEvent()) {

                LdmRequestSet requestSet = new LdmRequestSet();
                LdmUri calendarUri = model.getUri();
                // The write reuses the currently measured value object for this URI and overwrites
                // the fields listed below.
                LdmValue ldmValue = gc.getCurrentMeasurements().getValue(calendarUri);
                if (ldmValue instanceof GeniClass10ValueType) {
                    GeniClass10ValueType valueType = (GeniClass10ValueType) ldmValue;

                    // first table entry object type and data type are set and valid is set to 0
                    valueType.updateDataValueToParent(0, 0, 0, 8);
                    valueType.updateDataValueToParent(1, 0, 1, 8);
                    valueType.updateDataValueToParent(2, 0, 0, 32);
                    valueType.updateDataValueToParent(6, 0, 0, 32);
                    requestSet.setObject(calendarUri, valueType);
                    requestSet.setNoPiggyBackPoll(true);
                }

                // A successful reply marks the calendar edited and closes this screen. If the
                // measurement is not a GeniClass10ValueType, the request set
                // goes out with no object.
                GuiContext.RequestSetStatusAdapter status = new GuiContext.RequestSetStatusAdapter() {

                    @Override
                    public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                        if (everythingOkay) {
                            calUtils.setEdited(true);
                            gc.widgetFinished();
                        }
                    }

                };
                // Only geniReply is overridden, so other outcomes take the adapter's defaults and
                // leave this screen open.
                gc.sendRequestSet(requestSet, status);

            }
        });

        // Nothing is sent until the Yes listener runs.
        dialog.show();
    }

    private String getActionType(Context context) {
        StringBuilder title = new StringBuilder();

        // 1 = normal, 2 = night setback, 3 = standby
        switch (model.getActionType()) {
            case 1:
                title.append(GuiWidget.mapStringKeyToString(context, "mixit.calendar.event.normal.title"));
                break;
            case 2:
                title.append(GuiWidget.mapStringKeyToString(context, "mixit.calendar.event.Nightsetback.title"));
                break;
            case 3:
                title.append(GuiWidget.mapStringKeyToString(context, "mixit.calendar.event.standby.title"));
                break;
        }

        // Suffix follows the same "<name> (<kind>)" shape as the click titles.
        if (model.isSingleEvent()) {
            title.append(" (");
            title.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.once.title"));
            title.append(")");
        } else {
            title.append(" (");
            title.append(GuiWidget.mapStringKeyToString(rootLayout.getContext(), "mixit.calendar.event.weekly.title"));
            title.append(")");
        }

        return title.toString();
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(ldmValueGroup);
        // Adds this event's URI to the base widget's URIs; the delete handler later reads the
        // value for this URI from the current measurements.
        ldmValueGroup.addChild(model.getUri());
    }
}
