/*
 * Edits one weekly event stored in a scheduling record: it shows the weekdays whose stored times
 * match the given event, lets the user change the event's start time, end time and action, and
 * writes the change back to each of those weekdays. showAsRootWidget drives the flow. It first
 * loads the events of the other scheduling records, then builds a row per matching day through
 * buildUi, which fills offsetList and eventOverlapList, and then wires up the pickers and the send
 * button. Each picker change updates startNewEvent or endNewEvent and reruns the overlap check,
 * which shows or hides the per-day hints. Sending is refused when the start is not before the end
 * or when any hint is showing; otherwise six bytes are written for each listed day and sent as one
 * request set.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.ScheduleCircularModel;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.widget.DateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeeklyEventEditWidget extends GuiWidget {
    /**
     * 24-hour time with a dot separator. It matches the "24.00" text used for a midnight end and
     * the "%02d.%02d" text the item listeners write.
     */
    private static final String TIME_FORMAT = "HH.mm";
    private Context context;
    /**
     * Indexed Monday-first (0 = Monday … 6 = Sunday), matching the index that buildUi picks for
     * each Calendar day constant.
     */
    private final Integer[] weekResource = {
            R.string.mixit_calendar_event_repeat_Monday,
            R.string.mixit_calendar_event_repeat_Tuesday,
            R.string.mixit_calendar_event_repeat_Wednesday,
            R.string.mixit_calendar_event_repeat_Thursday,
            R.string.mixit_calendar_event_repeat_Friday,
            R.string.mixit_calendar_event_repeat_Saturday,
            R.string.mixit_calendar_event_repeat_Sunday
    };
    /**
     * Byte offsets (0, 6, …, 36) of the day records that belong to the edited event. buildUi fills
     * it, the send handler writes to each entry, and the first entry locates the action byte shown
     * on screen.
     */
    private final ArrayList<Integer> offsetList = new ArrayList<>();
    /**
     * Set only by the five-argument constructor. When true, only the day in dayIndex is built
     * instead of the whole week.
     */
    private boolean isDayClickedAvailable = false;
    /**
     * Holds a Calendar day constant (SUNDAY = 1 … SATURDAY = 7), because it is passed straight to
     * buildUi.
     */
    private int dayIndex;
    private final List<LdmUri> weekLdmUris = new ArrayList<>();
    /**
     * Events of the other scheduling records, one entry per active weekday. The overlap check
     * compares the edited times against these.
     */
    private final List<ScheduleCircularModel> weeklyEventList = new ArrayList<>();
    /**
     * Keyed by Calendar day constant, holding each built day row's overlap hint. Its keys are the
     * only weekdays the overlap check visits.
     */
    private final Map<Integer, TextView> eventOverlapList = new HashMap<>();
    private final CalendarEventModel model;
    /**
     * Only the hour and minute of startNewEvent and endNewEvent matter after setup; buildUi
     * overwrites them with the stored times and the pickers replace them.
     */
    private final Calendar startNewEvent = Calendar.getInstance();
    private final Calendar endNewEvent = Calendar.getInstance();
    private final CalendarUtils calUtils = CalendarUtils.getInstance();

    public WeeklyEventEditWidget(GuiContext gc, String name, int position, CalendarEventModel model) {
        super(gc, name, position);
        this.model = model;
    }

    public WeeklyEventEditWidget(GuiContext gc, String name, int position, CalendarEventModel model, int dayIndex) {
        super(gc, name, position);
        this.model = model;
        this.dayIndex = dayIndex;
        this.isDayClickedAvailable = true;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(getName());
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup group) {
        super.showAsRootWidget(group);
        // Must run before the pickers are wired, so that weeklyEventList is complete when the
        // first overlap check fires.
        this.loadAllWeeklyEvents(this.model.getUri());
        ViewGroup vgroup = inflateViewGroup(R.layout.mixit_event, group);
        Button sendButton = vgroup.findViewById(R.id.general_send_button);
        vgroup = makeScrollView((ViewFlipper) vgroup.findViewById(R.id.mixit_view_group));
        // Must be set before buildUi runs, because buildUi uses context to look up the row
        // background colour.
        this.context = vgroup.getContext();
        // These copy the model dates first; buildUi then replaces only the hour and minute, so the
        // date part still comes from the model.
        this.startNewEvent.setTime(model.getStartDate());
        this.endNewEvent.setTime(model.getEndDate());
        vgroup = inflateViewGroup(R.layout.mixit_weekly, vgroup);
        LinearLayout linearLayout = vgroup.findViewById(R.id.day_layout);
        if (this.isDayClickedAvailable) {
            buildUi(dayIndex, linearLayout);
        } else {
            // Monday first, Sunday last (Calendar day constants)
            for (int iterator = 1; iterator <= weekResource.length; iterator++) {
                // For example, iterator 1 gives 2 (MONDAY), 6 gives 7 (SATURDAY) and 7 gives 1
                // (SUNDAY), so Sunday comes last.
                int dayOfWeek = (iterator % 7) + 1;
                buildUi(dayOfWeek, linearLayout);
            }
        }
        ViewFlipper vf_start = vgroup.findViewById(R.id.mixit_view_start);
        ViewFlipper vf_end = vgroup.findViewById(R.id.mixit_view_end);
        ViewGroup vgroup_start = inflateViewGroup(R.layout.mixit_calendar_event, vf_start);
        ViewGroup vgroup_end = inflateViewGroup(R.layout.mixit_calendar_event, vf_end);
        SimpleDateFormat simpleTimeFor = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        TextView tv_end = vgroup_end.findViewById(R.id.date_time_arrow_text);
        tv_end.setText(mapStringKeyToString(context, "mixit.calendar.event_End"));
        View dp_end = vgroup_end.findViewById(R.id.child_datepicker1);
        ImageView image_end = vgroup_end.findViewById(R.id.date_time_arrow);
        TextView tv_date_end = vgroup_end.findViewById(R.id.tv_date);
        TextView tv_time_end = vgroup_end.findViewById(R.id.tv_time);
        tv_date_end.setVisibility(View.GONE);
        DateAndTimePicker datePicker_end = vgroup_end.findViewById(R.id.single_day_picker);
        datePicker_end.setSkipTimeMiniutePickerWeeklyEvent(30);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(model.getEndDate());
        int hour = endTime.get(Calendar.HOUR_OF_DAY);
        int minute = endTime.get(Calendar.MINUTE);
        // An end at midnight is shown as 24.00 of the previous day
        if (hour == 0 && minute == 0) {
            // Going back one day keeps the picker on the same calendar day as the start, while
            // setHourTo24 lets it show hour 24.
            endTime.add(Calendar.DAY_OF_MONTH, -1);
            tv_time_end.setText("24.00");
            datePicker_end.setDate(endTime.getTime());
            datePicker_end.setHourTo24();
        } else {
            tv_time_end.setText(simpleTimeFor.format(model.getEndDate()));
            datePicker_end.setDate(model.getEndDate());
        }

        // A confirmed date replaces the edited end and immediately re-evaluates the overlap hints
        // for every built day.
        datePicker_end.setListener((picker, date) -> {
            endNewEvent.setTime(date);
            checkForNoTimeOverLap();
        });

        // Fires while the wheels move and only updates the displayed time; endNewEvent changes
        // only through the listener above.
        datePicker_end.setItemListener((picker, hours, mins) ->
                tv_time_end.setText(String.format(Locale.getDefault(), "%1$02d.%2$02d", hours, mins)));

        TextView tv_start = vgroup_start.findViewById(R.id.date_time_arrow_text);
        tv_start.setText(mapStringKeyToString(context, "mixit.calendar.event_Start"));
        View dp_start = vgroup_start.findViewById(R.id.child_datepicker1);
        ImageView image_start = vgroup_start.findViewById(R.id.date_time_arrow);
        TextView tv_date_start = vgroup_start.findViewById(R.id.tv_date);
        TextView tv_time_start = vgroup_start.findViewById(R.id.tv_time);
        tv_date_start.setVisibility(View.GONE);
        DateAndTimePicker datePicker_start = vgroup_start.findViewById(R.id.single_day_picker);
        datePicker_start.setSkipTimeMiniutePickerWeeklyEvent(30);
        String startTime = simpleTimeFor.format(startNewEvent.getTime());
        tv_time_start.setText(startTime);
        datePicker_start.setDate(model.getStartDate());
        datePicker_start.setListener((picker, date) -> {
            startNewEvent.setTime(date);
            checkForNoTimeOverLap();
        });
        datePicker_start.setItemListener((picker, hours, mins) ->
                tv_time_start.setText(String.format(Locale.getDefault(), "%1$02d.%2$02d", hours, mins)));
        RadioGroup rb_action = vgroup.findViewById(R.id.event_radio);
        View rb_layout_action_on = vgroup.findViewById(R.id.calendar_action_on_radio);
        // Hides the "on" action choice, so only the other choices in rb_action can be picked here.
        rb_layout_action_on.setVisibility(View.GONE);
        // The two headers act as an accordion: opening one panel first collapses the other one if
        // it is open.
        vgroup_start.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> onStartVGDatePickerClick(dp_start, dp_end, image_start, image_end));
        vgroup_end.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> onEndVGDatePickerClick(dp_start, dp_end, image_start, image_end));
        sendButton.setOnClickListener(v -> onSendButtonClick(rb_action.getCheckedRadioButtonId()));
        // Action byte 3 means "off", anything else is night setback
        hour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(),
                model.getUri(), offsetList.isEmpty() ? 1 : offsetList.get(0) + 1, 0);
        // Any stored value other than 3 selects night setback. For example, a stored 2 checks the
        // night-setback radio.
        rb_action.check(hour != 3 ? R.id.calendar_action_night_setback_radio : R.id.calendar_action_off_radio);
    }

    /**
     * Collapses the end panel if it is open, then toggles the start panel. The icon argument is 1
     * when collapsing and 0 when expanding.
     */
    private void onStartVGDatePickerClick(View dp_start, View dp_end, ImageView image_start, ImageView image_end) {
        if (dp_end.getVisibility() == View.VISIBLE) {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(dp_end, slide, View.GONE);
            calUtils.animateGroupIcon(image_end, 1);
        }
        if (dp_start.getVisibility() == View.VISIBLE) {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(dp_start, slide, View.GONE);
            calUtils.animateGroupIcon(image_start, 1);
        } else {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_expand_from_top_anim);
            calUtils.onSlide(dp_start, slide, View.VISIBLE);
            calUtils.animateGroupIcon(image_start, 0);
        }
    }

    /**
     * Mirror of onStartVGDatePickerClick: it collapses the start panel if open, then toggles the
     * end panel.
     */
    private void onEndVGDatePickerClick(View dp_start, View dp_end, ImageView image_start, ImageView image_end) {
        if (dp_start.getVisibility() == View.VISIBLE) {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(dp_start, slide, View.GONE);
            calUtils.animateGroupIcon(image_start, 1);
        }
        if (dp_end.getVisibility() == View.VISIBLE) {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(dp_end, slide, View.GONE);
            calUtils.animateGroupIcon(image_end, 1);
        } else {
            Animation slide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_expand_from_top_anim);
            calUtils.onSlide(dp_end, slide, View.VISIBLE);
            calUtils.animateGroupIcon(image_end, 0);
        }
    }

    /**
     * Compares full dates, so equal times count as invalid. For example, a start of 10.00 with an
     * end of 08.00 on the same date opens the info dialog. If an overlap hint is visible, nothing
     * is sent and no dialog appears.
     */
    private void onSendButtonClick(int selected_rid) {
        if (startNewEvent.getTime().before(endNewEvent.getTime())) {
            if (!isEventOverlapping()) {
                final LdmRequestSet rs = new LdmRequestSet();
                GeniClass10ValueType ldmValue = (GeniClass10ValueType) gc
                        .getCurrentMeasurements().getValue(model.getUri());
                // Off is stored as action 3; every other selection is stored as 2.
                int type = selected_rid == R.id.calendar_action_off_radio ? 3 : 2;
                // When the current measurements hold no value for the URI, nothing is written or
                // sent.
                if (ldmValue != null) {
                    for (int i = 0; i < offsetList.size(); i++) {
                        // Writes the record at this offset: status 1 at +0, the action at +1,
                        // start hour and minute at +2/+3, and end hour and minute at +4/+5. This
                        // is the same layout that buildUi and addWeeklyRequests read.
                        int iOffsetValue = offsetList.get(i);
                        ldmValue.updateDataValueToParent(iOffsetValue, 0, 1L, 1);
                        ldmValue.updateDataValueToParent(iOffsetValue + 1, 0, type, 8);
                        ldmValue.updateDataValueToParent(iOffsetValue + 2, 0, startNewEvent.get(Calendar.HOUR_OF_DAY), 8);
                        ldmValue.updateDataValueToParent(iOffsetValue + 3, 0, startNewEvent.get(Calendar.MINUTE), 8);
                        ldmValue.updateDataValueToParent(iOffsetValue + 4, 0, endNewEvent.get(Calendar.HOUR_OF_DAY), 8);
                        ldmValue.updateDataValueToParent(iOffsetValue + 5, 0, endNewEvent.get(Calendar.MINUTE), 8);
                    }
                    // All days are written into the one ldmValue, so a single request carries the
                    // whole week.
                    rs.setObject(model.getUri(), ldmValue);
                    rs.setNoPiggyBackPoll(true);
                    gc.sendRequestSet(rs, new GuiContext.RequestSetStatusAdapter() {
                        // This runs on every reply, success or not. Only a successful reply
                        // marks the calendar edited and closes the widget.
                        @Override
                        public void geniReply(GeniTelegram request,
                                              GeniTelegram reply, LdmValues parsedData,
                                              boolean success) {
                            if (success) {
                                calUtils.setEdited(true);
                                gc.widgetFinished();
                            }
                        }
                    });
                }
            }
        } else {
            R10kDialog dialog = gc.createDialog();
            dialog.setYesButtonText(mapStringKeyToResId(context.getResources(), "general.ok"));
            dialog.setTitle(mapStringKeyToResId(context.getResources(), "general.info"));
            dialog.setText(mapStringKeyToResId(context.getResources(), "mixit.calendar.event.time.validation.description"));
            dialog.show();
        }
    }

    /**
     * Reads the visibility left by the last checkForNoTimeOverLap() run rather than recomputing
     * anything, so it reflects the most recent picker change.
     */
    private boolean isEventOverlapping() {
        for (Map.Entry<Integer, TextView> entry : eventOverlapList.entrySet()) {
            if (entry.getValue().getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the Calendar day to its record offset and its weekResource index. A day constant
     * outside SUNDAY…SATURDAY leaves both at 0, which is Monday.
     */
    private void buildUi(int day, LinearLayout linearLayout) {
        int offset = 0;
        int hours = 0;
        int minute = 0;
        int event = 0;
        int index = 0;
        switch (day) {
            case Calendar.SUNDAY:
                offset = 36;
                index = 6;
                break;
            case Calendar.MONDAY:
                offset = 0;
                index = 0;
                break;
            case Calendar.TUESDAY:
                offset = 6;
                index = 1;
                break;
            case Calendar.WEDNESDAY:
                offset = 12;
                index = 2;
                break;
            case Calendar.THURSDAY:
                offset = 18;
                index = 3;
                break;
            case Calendar.FRIDAY:
                offset = 24;
                index = 4;
                break;
            case Calendar.SATURDAY:
                offset = 30;
                index = 5;
                break;
        }
        int status = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), offset, 0);
        // Only status 1 is treated as an active entry. All four times being zero also counts as
        // empty, and no row is added in either case.
        if (status == 1) {
            int hour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), offset + 2, 0);
            minute = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), offset + 3, 0);
            hours = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), offset + 4, 0);
            event = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), offset + 5, 0);
            if (hour != 0 || minute != 0 || hours != 0 || event != 0) {
                // Only days whose stored times match the edited event belong to it
                if (hour != model.getStartHour() ||
                        minute != model.getStartMin() ||
                        hours != model.getEndHrs() ||
                        event != model.getEndMin()) {
                    // A day whose times differ from the model belongs to another event, so it gets
                    // no row and is not written on send.
                    return;
                }
                LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), model.getUri(), 1, 0);
                // Every matched day has the same times as the model, so setting startNewEvent and
                // endNewEvent once per day leaves the same values each time.
                offsetList.add(offset);
                startNewEvent.set(Calendar.HOUR_OF_DAY, hour);
                startNewEvent.set(Calendar.MINUTE, minute);
                endNewEvent.set(Calendar.HOUR_OF_DAY, hours);
                endNewEvent.set(Calendar.MINUTE, event);
                final ViewGroup li = inflateViewGroup(R.layout.standard_checkbox, linearLayout);
                LinearLayout mLayout = li.findViewById(R.id.calendar_clear_weekly_event_check_box_layout);
                mLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.calendar_greyed_out_dark));
                TextView tv_check_text = li.findViewById(R.id.check_box_title);
                tv_check_text.setText(weekResource[index]);
                CheckBox checkBox = li.findViewById(R.id.calendar_clear_weekly_event_check_box);
                // The checkbox is hidden, so the row only names the day and hosts the overlap
                // hint.
                checkBox.setVisibility(View.GONE);
                TextView eventText_overlap = li.findViewById(R.id.event_overlap_hint);
                // The hint is registered under the day constant; only registered days are checked
                // for overlap.
                eventOverlapList.put(day, eventText_overlap);
            }
        }
    }

    /**
     * Hides every hint, then shows the hint for each day that overlaps. A hint that was visible
     * for the old times therefore clears when the times no longer clash.
     */
    private void checkForNoTimeOverLap() {
        for (Map.Entry<Integer, TextView> entry : eventOverlapList.entrySet()) {
            TextView eventText = entry.getValue();
            eventText.setVisibility(View.GONE);
        }
        for (Map.Entry<Integer, TextView> entry : eventOverlapList.entrySet()) {
            if (checkForNoTimeOverLap(entry.getKey())) {
                TextView eventText = entry.getValue();
                eventText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true if any event of another schedule on this weekday overlaps the edited times.
     * Both sides are set on today's date (an end at midnight on the next day), so only hour and
     * minute are compared.
     */
    private boolean checkForNoTimeOverLap(final int weekday) {
        int startHour = startNewEvent.get(Calendar.HOUR_OF_DAY);
        int startMin = startNewEvent.get(Calendar.MINUTE);
        int endHour = endNewEvent.get(Calendar.HOUR_OF_DAY);
        int endMin = endNewEvent.get(Calendar.MINUTE);

        Calendar startCurrent = Calendar.getInstance();
        startCurrent.set(Calendar.SECOND, 0);
        startCurrent.set(Calendar.MILLISECOND, 0);
        // The clones are taken after seconds and milliseconds are zeroed, so all four calendars
        // share one date and zero seconds, and equal clock times give equal millisecond values.
        Calendar endCurrent = (Calendar) startCurrent.clone();

        Calendar startExternal = (Calendar) startCurrent.clone();
        Calendar endExternal = (Calendar) startCurrent.clone();

        startCurrent.set(Calendar.HOUR_OF_DAY, startHour);
        startCurrent.set(Calendar.MINUTE, startMin);
        endCurrent.set(Calendar.HOUR_OF_DAY, endHour);
        endCurrent.set(Calendar.MINUTE, endMin);
        if (endHour == 0 && endMin == 0) {
            // Midnight as an end means the end of the day. For example, an edited 22.00–00.00
            // becomes 22.00 today until 00.00 tomorrow.
            endCurrent.add(Calendar.DAY_OF_MONTH, 1);
        }
        boolean isOverLap = false;

        for (ScheduleCircularModel modelExternal : weeklyEventList) {
            if (modelExternal.getDay() == weekday) {
                startExternal.set(Calendar.HOUR_OF_DAY, modelExternal.getStartHour());
                startExternal.set(Calendar.MINUTE, modelExternal.getStartMin());
                // endExternal starts from startExternal, so it is on the same date unless the
                // midnight case below moves it forward.
                endExternal.setTimeInMillis(startExternal.getTimeInMillis());
                endExternal.set(Calendar.HOUR_OF_DAY, modelExternal.getEndHour());
                endExternal.set(Calendar.MINUTE, modelExternal.getEndMin());
                if (modelExternal.getEndHour() == 0 && modelExternal.getEndMin() == 0) {
                    endExternal.add(Calendar.DAY_OF_MONTH, 1);
                }
                // An existing event overlaps if its start lies in [start, end), its end lies in
                // (start, end], or it contains [start, end]. For an edited 08.00–10.00, an existing 10.00–12.00 gives 10.00 <
                // 10.00 false and 12.00 <= 10.00 false, so back-to-back events are allowed.
                boolean isStartOverlap = startCurrent.getTimeInMillis() <= startExternal.getTimeInMillis() &&
                        startExternal.getTimeInMillis() < endCurrent.getTimeInMillis();

                boolean isEndOverLap = startCurrent.getTimeInMillis() < endExternal.getTimeInMillis() &&
                        endExternal.getTimeInMillis() <= endCurrent.getTimeInMillis();

                boolean isContained = startExternal.getTimeInMillis() <= startCurrent.getTimeInMillis() &&
                        endCurrent.getTimeInMillis() <= endExternal.getTimeInMillis();
                // For example, an edited 22.00–00.00 against an existing 23.00–01.00: 22.00 <=
                // 23.00 < 24.00 makes isStartOverlap true.
                if (isStartOverlap || isEndOverLap || isContained) {
                    isOverLap = true;
                }
            }
            // Stops at the first clashing event, because one is enough to show the day's hint.
            if (isOverLap) {
                eventOverlapList.get(weekday).setVisibility(View.VISIBLE);
                break;
            }
        }
        return isOverLap;
    }

    /**
     * Clears both lists first, so calling it again rebuilds them rather than adding duplicates.
     */
    private void loadAllWeeklyEvents(final LdmUri uri) {
        weekLdmUris.clear();
        weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_1);
        weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_2);
        weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_3);
        weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_4);
        weeklyEventList.clear();
        int offset;
        // Covers Calendar days 1 (SUNDAY) to 7 (SATURDAY), and reads each day's record from each
        // scheduling record.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            offset = getOffset(day);
            for (int index = 0; index < weekLdmUris.size(); index++) {
                LdmUri ldmUri = weekLdmUris.get(index);
                // Skip the schedule currently being edited
                if (uri == null || !uri.getUri().equals(ldmUri.getUri())) {
                    addWeeklyRequests(ldmUri, day, offset);
                }
            }
        }
    }

    private void addWeeklyRequests(final LdmUri ldmUri, int day, int offset) {
        int status = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, offset, 0);
        // Uses the same rules as buildUi: only status 1 with at least one non-zero time counts as
        // an event.
        if (status == 1) {
            int startHour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, offset + 2, 0);
            int startMin = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, offset + 3, 0);
            int endHour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, offset + 4, 0);
            int endMin = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, offset + 5, 0);

            if (startHour != 0 || startMin != 0 || endHour != 0 || endMin != 0) {
                // For example, 8, 30, 17, 5 gives "8.30 - 17.05". Minutes are padded to two digits.
                String time = startHour + "." + (startMin < 10 ? "0" : "") + startMin + " - "
                        + endHour + "." + (endMin < 10 ? "0" : "") + endMin;
                // The Calendar day constant is stored, so getDay() can be compared directly with
                // the eventOverlapList keys.
                weeklyEventList.add(new ScheduleCircularModel(day, status, startHour, startMin, endHour, endMin, time));
            }
        }
    }

    // Each weekday occupies a 6-byte record, starting with Monday at 0
    private int getOffset(int day) {
        // For example, WEDNESDAY gives 12 (bytes 12–17) and SUNDAY gives 36 (bytes 36–41). Any
        // other value falls back to 0, which is Monday's record.
        int offset;
        switch (day) {
            case Calendar.SUNDAY:
                offset = 36;
                break;
            case Calendar.MONDAY:
                offset = 0;
                break;
            case Calendar.TUESDAY:
                offset = 6;
                break;
            case Calendar.WEDNESDAY:
                offset = 12;
                break;
            case Calendar.THURSDAY:
                offset = 18;
                break;
            case Calendar.FRIDAY:
                offset = 24;
                break;
            case Calendar.SATURDAY:
                offset = 30;
                break;
            default:
                offset = 0;
        }
        return offset;
    }
}
