/*
 * Shows the weekdays on which a weekly calendar event is set, along with its start, end and
 * action. On send it clears those days in the event's stored value. The week is stored as seven
 * 6-byte blocks, from Monday at offset 0 to Sunday at 36; each block holds a flag byte, then start
 * hour, start minute, end hour and end minute at +2 to +5. buildUi scans one given day or all
 * seven, records the offset of each block whose times match the model, and sets the time strings
 * shown under the day rows. The send button zeroes every recorded block and closes the widget
 * after the reply.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

import java.util.ArrayList;

public class WeeklyEventDeleteWidget extends GuiWidget {

    /**
     * Day names indexed from Monday 0 to Sunday 6, matching weekDay in buildUi.
     */
    private final Integer[] weekResource = new Integer[]{R.string.mixit_calendar_event_repeat_Monday, R.string.mixit_calendar_event_repeat_Tuesday, R.string.mixit_calendar_event_repeat_Wednesday, R.string.mixit_calendar_event_repeat_Thursday, R.string.mixit_calendar_event_repeat_Friday, R.string.mixit_calendar_event_repeat_Saturday, R.string.mixit_calendar_event_repeat_Sunday};
    /**
     * Block offsets of the days that hold this event. buildUi fills the list and the send button
     * clears those blocks.
     */
    private final ArrayList<Integer> offsetList = new ArrayList<>();
    private final CalendarEventModel calendarEventModel;
    private Context context;
    private boolean isDayClickedAvailable = false;
    private final LdmUri uri;
    /**
     * Shown unchanged when no day matches; otherwise buildUi replaces it with the last matching
     * day's time.
     */
    private String startTimeString="00.0";
    private String endTimeString="00.0";
    private int dayIndex;
    private final CalendarUtils calUtils = CalendarUtils.getInstance();
    public WeeklyEventDeleteWidget(GuiContext gc, String name, int id, CalendarEventModel calendarEventModel) {
        super(gc, name, id);
        this.calendarEventModel = calendarEventModel;
        uri = calendarEventModel.getUri();
    }

    /**
     * Limits the view and the clearing to one day. dayIndex uses buildUi's numbering, where 1 is
     * Sunday and 7 is Saturday.
     */
    public WeeklyEventDeleteWidget(GuiContext gc, String name, int id, CalendarEventModel calendarEventModel, Integer dayIndex) {
        super(gc, name, id);
        this.calendarEventModel = calendarEventModel;
        uri = calendarEventModel.getUri();
        this.dayIndex = dayIndex;
        isDayClickedAvailable = true;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        //update action bar title
        gc.updateActionBarTitle(getName());
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup mixit = inflateViewGroup(R.layout.mixit_event, rootLayout);
        Button sendButton = mixit.findViewById(R.id.general_send_button);
        ViewFlipper viewFlipper = mixit.findViewById(R.id.mixit_view_group);
        ViewGroup scrollView = makeScrollView(viewFlipper);
        // context must be set before buildUi runs, because buildUi uses it to colour the rows.
        context = scrollView.getContext();
        ViewGroup eventContainer = inflateViewGroup(R.layout.mixit_calendar_week_container, scrollView);
        Integer currentIndex = 0;
        LinearLayout layout = eventContainer.findViewById(R.id.week_container);
        // set view for current week clicked day or all the day of week .
        if (isDayClickedAvailable) {
            buildUi(dayIndex, layout);
        } else {
            // currentIndex = i % 7 + 1 gives 2,3,4,5,6,7,1, so the rows run from Monday to Sunday.
            for (int i = 1; i <= weekResource.length; i++) {
                currentIndex = i % 7 + 1;
                buildUi(currentIndex, layout);
            }
        }
        //set start time for current event.
        ViewGroup startLayout = inflateViewGroup(R.layout.standard_row, layout);
        TextView startTxt = startLayout.findViewById(R.id.left_text_view);
        startTxt.setText(R.string.mixit_calendar_event_Start);
        TextView startTimeTextView = startLayout.findViewById(R.id.right_text_view);
        startTimeTextView.setVisibility(View.VISIBLE);
        startTimeTextView.setText(startTimeString);
        //set end time for current event.
        ViewGroup endLayout = inflateViewGroup(R.layout.standard_row, layout);
        TextView endTxt = endLayout.findViewById(R.id.left_text_view);
        endTxt.setText(R.string.mixit_calendar_event_End);
        TextView endTimeTextView = endLayout.findViewById(R.id.right_text_view);
        endTimeTextView.setVisibility(View.VISIBLE);
        endTimeTextView.setText(endTimeString);
        //set action type for current event.
        ViewGroup eventTypeLayout = inflateViewGroup(R.layout.standard_divider, layout);
        eventTypeLayout = inflateViewGroup(R.layout.standard_row, layout);
        TextView eventAction = eventTypeLayout.findViewById(R.id.left_text_view);
        // Only action 3 is labelled off; every other code is labelled night setback.
        if (calendarEventModel.getActionType() == 3) {
            eventAction.setText(R.string.mixit_calendar_event_off);
        } else {
            eventAction.setText(R.string.mixit_calendar_event_list_Nightsetback);
        }

        sendButton.setOnClickListener(v -> {
            LdmRequestSet requestSet = new LdmRequestSet();
            GeniClass10ValueType valueClass10 = (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(uri);
            // If no value is stored at uri, the click sends nothing.
            if (valueClass10 != null) {
                // For each recorded block, the 1-bit flag at the block offset is cleared and the
                // four time bytes at +2 to +5 are set to zero.
                for (int i = 0; i < offsetList.size(); i++) {
                    int cindex = offsetList.get(i);
                    valueClass10.updateDataValueToParent(1, 0, 1L, 8);
                    valueClass10.updateDataValueToParent(cindex, 0, 0L, 1);
                    valueClass10.updateDataValueToParent(cindex + 2, 0, 0L, 8);
                    valueClass10.updateDataValueToParent(cindex + 3, 0, 0L, 8);
                    valueClass10.updateDataValueToParent(cindex + 4, 0, 0L, 8);
                    valueClass10.updateDataValueToParent(cindex + 5, 0, 0L, 8);
                }
                requestSet.setObject(uri, valueClass10);
                requestSet.setNoPiggyBackPoll(true);
                GuiContext.RequestSetStatusAdapter req = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void geniReply(GeniTelegram message, GeniTelegram reply,
                                          LdmValues values, boolean crcOK) {
                        // Any reply marks the calendar edited and closes the widget, whatever the
                        // value of crcOK.
                        calUtils.setEdited(true);

                        gc.widgetFinished();
                    }
                };
                gc.sendRequestSet(requestSet, req);
            }
        });
    }

    // build a row for the given day of week if it holds the current event.
    private void buildUi(int index, LinearLayout layout) {
        ViewGroup eventLayout;
        int weekDay = 0;
        int dayType1;
        // Maps 1 (Sunday) through 7 (Saturday) to the block offset, at 6 bytes per day from Monday
        // at 0, and to the weekResource index. Any value outside 1 to 7 is treated as Monday.
        switch (index) {
            case 1: //Sunday
                weekDay = 6;
                index = 36;
                break;
            case 3: //Tuesday
                weekDay = 1;
                index = 6;
                break;
            case 4: //Wednesday
                weekDay = 2;
                index = 12;
                break;
            case 5: //Thursday
                weekDay = 3;
                index = 18;
                break;
            case 6: //Friday
                weekDay = 4;
                index = 24;
                break;
            case 7: //Saturday
                index = 30;
                weekDay = 5;
                break;
            case 2: //Monday
            default:
                index = 0;
                weekDay = 0;
                break;
        }
        // The block's flag byte: only days whose flag is 1 are checked further.
        dayType1 = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, index, 0);
        if (dayType1 == 1) {
            int startHour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, index + 2, 0);
            int startMinute = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, index + 3, 0);
            int endHours = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, index + 4, 0);
            int endMinute = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, index + 5, 0);
            // A day belongs to this event only when all four stored times equal the model's and
            // are not all zero. For example, Tuesday storing 6, 30, 22, 0 matches an event from
            // 6:30 to 22:00 and records offset 6.
            if ((startHour != 0 || startMinute != 0 || endHours != 0 || endMinute != 0) && startHour == calendarEventModel.getStartHour() && startMinute == calendarEventModel.getStartMin() && endHours == calendarEventModel.getEndHrs() && endMinute == calendarEventModel.getEndMin()) {
                offsetList.add(index);
                // The hour is left unpadded while the minute is padded to two digits, e.g. hour 7
                // and minute 5 give "7.05".
                String startZeroMin = "";
                String endZeroMin = "";
                if (startMinute == 0) {
                    startZeroMin = "00";
                } else {
                    startZeroMin = (startMinute < 10 ? "0" : "") + startMinute;
                }
                if (endMinute == 0) {
                    endZeroMin = "00";
                } else {
                    endZeroMin = (endMinute < 10 ? "0" : "") + endMinute;
                }
                startTimeString = startHour + "." + startZeroMin;
                endTimeString = endHours + "." + endZeroMin;
                eventLayout = inflateViewGroup(R.layout.standard_row, layout);
                LinearLayout checkBoxLayout = eventLayout.findViewById(R.id.calendar_clear_weekly_event_check_box_layout);
                checkBoxLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.calendar_greyed_out_dark));
                TextView textViewTitle = eventLayout.findViewById(R.id.left_text_view);
                textViewTitle.setText(weekResource[weekDay]);
            }
        }
    }

}
