/*
 * Renders one day as a 24-hour timeline with event blocks laid over it, plus a Monday-to-Sunday
 * strip for picking another day of the same week. loadWeeklyEventRealData rebuilds uriEvent from
 * the four weekly scheduling records, and loadSingleEventRealData then appends one-off intervals
 * that overlap the selected day, so the two must run in that order. calculateHeightForView copies
 * uriEvent into displayEvent, inflates 25 hour rows and waits for a layout pass to learn each
 * row's measured height. updateView then uses those heights to size and place one block per event
 * and to label the free gaps between them. Value notifications reload the data but rebuild the
 * views only when an event's start or end changed.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Root widget for the day view; mContext, tDate, mTimeLayout and customView are set only by
 * showAsRootWidget, so the load and draw methods need it to have run first.
 */
public class DayEventWidget extends GuiWidget {

    private TextView tDate;
    /**
     * Formats hour and minute as two-digit fields joined by a dot, e.g. 8 and 5 give "08.05".
     */
    private static final String TIME_FORMAT = "%1$02d.%2$02d";
    /**
     * Shown as the end of a free gap or of an event that runs to midnight.
     */
    private static final String TOTAL_TIME = "24.00";
    private static final String UNIT_DEGREE_CELSIUS = "unit_degree_celsius";
    private static final String MIXIT_CALENDAR_EVENT_LIST_NORMAL = "mixit.calendar.event.list_Normal";
    /**
     * Events freshly read from the measurements for the selected date; the weekly load clears and
     * refills it on every reload.
     */
    private final ArrayList<CalendarEventModel> uriEvent = new ArrayList<>();
    /**
     * Snapshot of uriEvent taken when the views were last built; drawing reads it, and
     * valueNotificationAsRootWidget compares against it to decide whether a rebuild is needed.
     */
    private final ArrayList<CalendarEventModel> displayEvent = new ArrayList<>();
    private final CalendarUtils calUtils;
    private RelativeLayout customView;
    private Context mContext;
    private Date date;
    /**
     * Calendar DAY_OF_WEEK constants in display order, Monday (2) through Saturday (7) then Sunday
     * (1), so the strip always starts on Monday.
     */
    private final int[] week = {2, 3, 4, 5, 6, 7, 1};
    private ViewGroup mTimeLayout;

    public DayEventWidget(GuiContext gc, String name, int icon, Date date) {
        super(gc, name, icon);
        // Stays null until showAsRootWidget takes the context from the inflated layout.
        mContext = null;
        calUtils = CalendarUtils.getInstance();
        this.date = date;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        // Delegates to the shared CalendarUtils singleton, so an edit flagged there by another
        // calendar widget decides this result.
        return calUtils.isEdited();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup viewGroup) {
        super.showAsRootWidget(viewGroup);
        ViewGroup view = inflateViewGroup(R.layout.calendar_day_event_layout, viewGroup);
        // mContext must be set before populateWeek runs, because it builds its TextViews with this
        // context.
        mContext = view.getContext();

        LinearLayout mWeekRow = view.findViewById(R.id.week_row);
        populateWeek(mWeekRow);

        tDate = view.findViewById(R.id.date);

        TextView tWeek = view.findViewById(R.id.week);
        // The week number comes from a default-locale Calendar, so it follows that locale's
        // week-numbering rules.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        tWeek.setText(mapStringKeyToString(mContext, "ov.W")+" "+ calendar.get(Calendar.WEEK_OF_YEAR));

        LinearLayout settings = view.findViewById(R.id.footer_button_settings);
        settings.setOnClickListener(v -> {
            CalendarSettingsWidget calenderWidget = new CalendarSettingsWidget(gc, mContext.getString(R.string.mixit_calendar_setting_title), 10000);
            gc.enterGuiWidget(calenderWidget);
        });

        mTimeLayout = view.findViewById(R.id.time_linear_layout);

        // Overlay that holds the event blocks, each positioned by its top margin over the hour
        // rows.
        customView = view.findViewById(R.id.add_custome_view_layout);
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // The weekly load must come first: it clears uriEvent, and the single-event load only
        // appends to it.
        loadWeeklyEventRealData();
        loadSingleEventRealData();
        calculateHeightForView();

    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup uris) {
        super.addUrisForRootWidget(uris);
        uris.addChild(LdmUris.MIXIT_MAIN);

        // Subscribes intervals 1 to 20, using the same path pattern that loadSingleEventRealData
        // reads from.
        for (int i = 1; i <= 20; i++) {
            uris.addChild(new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i));

        }

        uris.addChild(LdmUris.MIXIT_SCHEDULING_1);
        uris.addChild(LdmUris.MIXIT_SCHEDULING_2);
        uris.addChild(LdmUris.MIXIT_SCHEDULING_3);
        uris.addChild(LdmUris.MIXIT_SCHEDULING_4);

    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        super.valueNotificationAsRootWidget(values, refreshKind);

        // Reloads on every notification; the comparison below decides whether the views must be
        // rebuilt.
        loadWeeklyEventRealData();
        loadSingleEventRealData();

        // Pairs are compared by index, so the same events in a different order also count as a
        // change; a change in action type alone does not trigger a rebuild.
        if (displayEvent.size() == uriEvent.size()) {

            int i;

            for (i = 0; i < uriEvent.size(); i++) {
                CalendarEventModel saveEvent = displayEvent.get(i);
                CalendarEventModel newEvent = uriEvent.get(i);

                if (!saveEvent.getStartDate().equals(newEvent.getStartDate()) || !saveEvent.getEndDate().equals(newEvent.getEndDate())) {

                    break;
                }
            }

            // i reaches the list size only if every pair matched; otherwise the loop broke early
            // at a changed event.
            if (i != uriEvent.size()) {
                calculateHeightForView();
            }

        } else {
            // The count changed, e.g. a one-off event was enabled, or a failed updateView emptied
            // displayEvent.
            calculateHeightForView();
        }


    }

    private void calculateHeightForView() {
        // Both containers are emptied so repeated rebuilds do not stack extra rows or blocks.
        customView.removeAllViews();
        mTimeLayout.removeAllViews();

        displayEvent.clear();
        displayEvent.addAll(uriEvent);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());

        tDate.setText(sdf.format(calendar.getTime()));
        // Collects each row's measured height by row index; updateView runs once all 25 entries
        // are in.
        final Map<Integer, Integer> hashScreenSize = new HashMap<>();

        // Rows 0 to 24: 24 hour rows plus a final 24.00 row that closes the timeline; the block
        // loop in updateView stops before that last row.
        for (int i = 0; i < 25; i++) {
            final ViewGroup[] mView = {inflateViewGroup(R.layout.mixit_calendar_view_inflater, mTimeLayout)};
            final TextView mTextView = mView[0].findViewById(R.id.measure_title);

            if (i == 24) {
                RelativeLayout r = mView[0].findViewById(R.id.color_layout);
                r.setBackgroundResource(R.color.go_background);
            }

            int finalI = i;
            // Measured heights are known only after layout, so each row gets its own listener, and
            // each listener removes itself on its first call.
            mTimeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTimeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Guards against writing after the map is full, which would call updateView a
                    // second time.
                    if (hashScreenSize.size() != 25) {
                        hashScreenSize.put(finalI, mView[0].getMeasuredHeight());

                        if (hashScreenSize.size() == 25) {
                            try {
                                updateView(hashScreenSize);
                            } catch (Exception ex) {
                                // On any failure displayEvent is cleared, so the next value
                                // notification sees a size mismatch with uriEvent and rebuilds.
                                displayEvent.clear();
                            }

                        }
                    }
                }

            });

            // Hours are right-aligned to width two, e.g. 7 gives " 7.00" and 24 gives "24.00".
            mTextView.setText(String.format(Locale.getDefault(), "%2d.00", i));
        }

    }

    /**
     * Takes row index mapped to measured pixel height and draws a block for each displayEvent
     * entry, with a top margin and height summed from those row heights; it then writes free-time
     * labels into the rows where gaps begin. With no events, row 0 gets a whole-day free label
     * instead.
     */
    private void updateView(Map<Integer, Integer> map) {
        String time;
        Calendar selectDate = Calendar.getInstance();
        selectDate.setTime(date);
        Calendar endCal = Calendar.getInstance();
        // Only the day, month and year of the selected date are compared with the start and end
        // fields of each event.
        int startD = selectDate.get(Calendar.DATE);
        int startM = selectDate.get(Calendar.MONTH);
        int startY = selectDate.get(Calendar.YEAR);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        if (!displayEvent.isEmpty()) {
            for (int i = 0; i < displayEvent.size(); i++) {

                CalendarEventModel calendarEventModel = displayEvent.get(i);

                endCal.setTime(calendarEventModel.getStartDate());
                int newEventStartYear = endCal.get(Calendar.YEAR);
                int newEventStartMonth = endCal.get(Calendar.MONTH);
                int newEventStartDay = endCal.get(Calendar.DATE);
                int startH = endCal.get(Calendar.HOUR_OF_DAY);
                int startMin = endCal.get(Calendar.MINUTE);

                endCal.setTime(calendarEventModel.getEndDate());
                int newEventEndYear = endCal.get(Calendar.YEAR);
                int newEventEndMonth = endCal.get(Calendar.MONTH);
                int newEventEndDay = endCal.get(Calendar.DATE);
                int hrs = endCal.get(Calendar.HOUR_OF_DAY);
                int min = endCal.get(Calendar.MINUTE);

                // fullEvent means the block is still extending row by row; hidden means the
                // event's start has not been reached yet, so row heights go into the top margin.
                boolean fullEvent = false;
                boolean hidden = true;
                int height = 0;
                int topHeight = 0;

                // Runs over rows 0 to 23; the 24.00 row never becomes part of a block.
                for (int a = 0; a < mTimeLayout.getChildCount() - 1; a++) {
                    int height1 = map.get(a);

                    // Events that started before the selected day fill the view from the top
                    if (newEventStartDay < startD && startD <= newEventEndDay && startM == newEventStartMonth
                            && startY == newEventStartYear && !fullEvent) {

                        height += height1;
                        fullEvent = true;
                        hidden = false;


                    } else if (((newEventStartDay < startD && startM == newEventStartMonth
                            && newEventStartMonth < newEventEndMonth) || (newEventStartMonth < startM && startM == newEventEndMonth)
                    ) && startY == newEventStartYear && !fullEvent) {

                        // Started in an earlier month, or on an earlier day of a month that ends
                        // later; the block also fills from row 0.
                        height += height1;
                        fullEvent = true;
                        hidden = false;

                    } else if (((newEventStartDay < startD && startM == newEventStartMonth && startY == newEventStartYear)
                            || (newEventStartMonth < startM && startY == newEventStartYear)
                            || startY == newEventEndYear)
                            && newEventStartYear < newEventEndYear
                            && !fullEvent) {
                        // Crosses a year boundary; this applies only while the start year is
                        // earlier than the end year.
                        height += height1;
                        fullEvent = true;
                        hidden = false;


                    } else if (startD == newEventStartDay && startD <= newEventEndDay
                            && startM == newEventStartMonth
                            && startY == newEventStartYear
                            && !fullEvent) {
                        // Starts on the selected day: the block begins at the start-hour row, and
                        // a start at minute 0 takes the full row.
                        if (a == startH && startMin == 0) {
                            height += height1;
                            fullEvent = true;
                            hidden = false;

                        } else if (a == startH && startMin == 30) {
                            // A half-hour start adds half a row to the height and half to the top
                            // margin, e.g. 08:30 with 100 px rows gives a top margin of 800 + 50 =
                            // 850.
                            height += height1 / 2;
                            topHeight += height1 / 2;
                            fullEvent = true;
                            hidden = false;
                        }


                    } else if (startD == newEventStartDay && startM == newEventStartMonth
                            && newEventStartMonth < newEventEndMonth && startY == newEventStartYear && !fullEvent) {

                        // Same start handling for events that begin on the selected day and end in
                        // a later month.
                        if (a == startH && startMin == 0) {
                            height += height1;
                            fullEvent = true;
                            hidden = false;

                        } else if (a == startH && startMin == 30) {
                            height += height1 / 2;
                            topHeight += height1 / 2;
                            fullEvent = true;
                            hidden = false;
                        }


                    } else if (startD == newEventStartDay &&
                            startM == newEventStartMonth &&
                            (startY == newEventStartYear && newEventStartYear < newEventEndYear) &&
                            !fullEvent) {
                        // Same start handling for events that begin on the selected day and end in
                        // a later year.
                        if (a == startH && startMin == 0) {
                            height += height1;
                            fullEvent = true;
                            hidden = false;

                        } else if (a == startH && startMin == 30) {
                            height += height1 / 2;
                            topHeight += height1 / 2;
                            fullEvent = true;
                            hidden = false;
                        }

                    }

                    // End row: the selected day is the event's end day (day of month only), so the
                    // block stops here, and the extra start-row height added earlier is taken
                    // back.
                    if (a == hrs && min == 0 && startD == newEventEndDay) {
                        height -= height1;
                        fullEvent = false;
                        hidden = false;


                    } else if (a == hrs && min == 30 && startD == newEventEndDay) {
                        // A half-hour end removes only half a row, e.g. 08:00 to 09:30 with 100 px
                        // rows gives 200 at row 8, then 150 at row 9.
                        height -= height1 / 2;
                        fullEvent = false;
                        hidden = false;

                    }
                    // The start row is counted twice, by its branch and by this step. Trace 08:00
                    // to 10:00 with 100 px rows: row 8 gives 200, row 9 gives 300, and row 10
                    // subtracts 100, leaving exactly two rows.
                    if (fullEvent) {
                        height += height1;
                    }
                    if (hidden) {
                        topHeight += height1;
                    }

                    // The event is still running at row 23, so it ends on a later day: the
                    // double-counted row is dropped and 1 px added, e.g. 22:00 onward gives 300 -
                    // 100 + 1 = 201.
                    if (a == mTimeLayout.getChildCount() - 2 && fullEvent) {
                        height = height - height1 + 1;
                        fullEvent = false;
                        hidden = false;

                    }

                    // Stops once the block has ended; later rows do not affect it.
                    if (!fullEvent && !hidden) {

                        break;
                    }

                }

                // Text size follows block height relative to row 0: with 100 px rows, a positive
                // height up to 52 px gives 6, up to 151 px gives 9, and anything else gives 12.
                int text = 12;
                if (height > 0 && height - 2 <= map.get(0) / 2) {
                    text = 6;

                } else if (height > map.get(0) / 2 && height <= (map.get(0) + 1 + map.get(0) / 2)) {
                    text = 9;
                }


                final TextView timeTextView = new TextView(customView.getContext());
                // Full width and the computed height; the top margin places the block over the
                // hour rows inside customView.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                layoutParams.setMargins(0, topHeight, 0, 0);
                timeTextView.setLayoutParams(layoutParams);
                timeTextView.setPadding(20, 0, 40, 0);

                // One-off events are blue, weekly schedule entries gray.
                if (calendarEventModel.isSingleEvent()) {

                    timeTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mixit_calendar_blue_Color));

                } else {

                    timeTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mixit_calendar_gray_Color));
                }

                // The day of week is read at click time from the date selected then, and stored on
                // the model before the edit widget opens.
                timeTextView.setOnClickListener(v -> {
                    Calendar findDay = Calendar.getInstance();
                    findDay.setTime(date);

                    calendarEventModel.setDayIndex(findDay.get(Calendar.DAY_OF_WEEK));

                    gc.enterGuiWidget(new EditDeleteEventWidget(gc, name, 0, calendarEventModel));
                });

                timeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_list_item_arrow, 0);

                timeTextView.setTextSize(text);
                customView.addView(timeTextView);
                timeTextView.setLayoutParams(layoutParams);

                // Label form: start date and time, then end date and time, e.g. "... 08.00 - ...
                // 10.00".
                time = sdf.format(calendarEventModel.getStartDate()) + " ";
                time += String.format(Locale.getDefault(), TIME_FORMAT, startH, startMin);

                time += " - ";

                // An end at exactly midnight is shown as 24.00 on the previous day; two spaces
                // precede it because the date part already ends with one.
                if (hrs == 0 && min == 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendarEventModel.getEndDate());
                    cal.add(Calendar.DATE, -1);

                    time += sdf.format(cal.getTime()) + " ";
                    time += " " + TOTAL_TIME;
                } else {
                    time += sdf.format(calendarEventModel.getEndDate()) + " ";
                    time += String.format(Locale.getDefault(), TIME_FORMAT, hrs, min);
                }

                timeTextView.setText(getActionType(calendarEventModel.getActionType()) + " " + time);
            }

            // Gaps are computed on a copy that is sorted by start with nested events removed, so
            // displayEvent keeps every block.
            ArrayList<CalendarEventModel> noEvent = new ArrayList<>(displayEvent);
            compare(noEvent);

            for (int i = 0; i < noEvent.size(); i++) {

                CalendarEventModel calendarEventModel = noEvent.get(i);
                endCal.setTime(calendarEventModel.getStartDate());
                final int newEventStartYear = endCal.get(Calendar.YEAR);
                final int newEventStartMonth = endCal.get(Calendar.MONTH);
                final int newEventStartDay = endCal.get(Calendar.DATE);
                int startH = endCal.get(Calendar.HOUR_OF_DAY);
                int startMin = endCal.get(Calendar.MINUTE);

                endCal.setTime(calendarEventModel.getEndDate());
                final int newEventEndYear = endCal.get(Calendar.YEAR);
                final int newEventEndMonth = endCal.get(Calendar.MONTH);
                final int newEventEndDay = endCal.get(Calendar.DATE);
                int hrs = endCal.get(Calendar.HOUR_OF_DAY);
                int min = endCal.get(Calendar.MINUTE);

                // hidden stays true until the row of this event's end hour is reached.
                boolean hidden = true;
                int height = 0;
                NoEventData noEventData = new NoEventData();
                for (int a = 0; a < mTimeLayout.getChildCount(); a++) {

                    int height1 = map.get(a);

                    if (((startD == newEventStartDay && startM == newEventStartMonth && startY == newEventStartYear) &&
                            (startD <= newEventEndDay || startM < newEventEndMonth || startY < newEventEndYear))) {

                        if (a == startH) {
                            if (startMin == 30) {
                                height += height1 / 2;

                            }


                        }
                    }
                    // The gap after this event starts at its end hour, and only when it ends on
                    // the selected day at minute 0 or 30.
                    if (a == hrs && startD == newEventEndDay) {
                        if (min == 0 || min == 30) {

                            hidden = false;

                        }


                    }

                    if (hidden) {
                        height += height1;

                    }

                    // Before the first event: if it starts after 00:00 on the selected day, row 0
                    // gets a free label running from 00.00 to that start time.
                    if (a == 0 && i == 0) {
                        if (startD == newEventStartDay && startM == newEventStartMonth && startY == newEventStartYear
                                && (startH != 0 || startMin != 0)) {

                            CalendarEventModel calendarEventModel1 = noEvent.get(i);

                            Calendar endCal1 = Calendar.getInstance();
                            endCal1.setTime(calendarEventModel1.getStartDate());
                            int hrs1 = endCal1.get(Calendar.HOUR_OF_DAY);
                            int min1 = endCal1.get(Calendar.MINUTE);

                            endCal1.setTime(calendarEventModel1.getEndDate());

                            String end = String.format(Locale.getDefault(), TIME_FORMAT, hrs1, min1);

                            View view = mTimeLayout.getChildAt(a);
                            TextView mNoEventText = view.findViewById(R.id.no_event);
                            mNoEventText.setTextSize(9f);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNoEventText.getLayoutParams();
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            mNoEventText.setLayoutParams(params);

                            mNoEventText.setText(mapStringKeyToString(mContext, MIXIT_CALENDAR_EVENT_LIST_NORMAL) + " " + "00.00 - " + end);

                        }
                    }
                    int size = mTimeLayout.getChildCount();

                    if (!hidden) {
                        // The end row has been found: getNoEventText records it, with the next
                        // event's start or 24.00 as the end of the gap.
                        noEventData = getNoEventText(noEventData, mTimeLayout.getChildAt(a), hrs, min, i, noEvent);

                        break;
                    }

                }
                // A null group means the event did not end on the selected day at :00 or :30, so
                // no gap label is drawn after it.
                if (noEventData.getNoEventGroup() != null) {
                    TextView text = noEventData.getNoEventGroup().findViewById(R.id.no_event);
                    text.setTextSize(noEventData.getNoEventTextSize());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
                    params.addRule(noEventData.getRule());
                    text.setLayoutParams(params);
                    text.setText(mapStringKeyToString(mContext, MIXIT_CALENDAR_EVENT_LIST_NORMAL) + " " + noEventData.getNoEventStartTime() + " - " + noEventData.getNoEventEndTime());


                }

            }
            noEvent.clear();

        } else {
            // Without events the whole day is free, labelled in row 0 as 00.00 - 24.00.
            View view = mTimeLayout.getChildAt(0);
            TextView mNoEventText = view.findViewById(R.id.no_event);
            mNoEventText.setTextSize(9f);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mNoEventText.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            mNoEventText.setLayoutParams(param);

            mNoEventText.setText(mapStringKeyToString(mContext, MIXIT_CALENDAR_EVENT_LIST_NORMAL) + " " + "00.00 - " + TOTAL_TIME);

        }


    }

    /**
     * Sorts by start date ascending, then filter removes each event that ends before the event
     * sorted just ahead of it.
     */
    private void compare(ArrayList<CalendarEventModel> noEvent) {
        Collections.sort(noEvent, (o1, o2) -> {
            Date date1 = o1.getStartDate();
            Date date2 = o2.getStartDate();
            return date1.compareTo(date2);
        });
        filter(noEvent);
    }

    /**
     * Drops entry j when entry i ends after it, then restarts from the front by recursion; the
     * result has end dates that never decrease. E.g. 08-12, 09-10, 11-13 becomes 08-12, 11-13.
     * Equal end dates are both kept.
     */
    private void filter(ArrayList<CalendarEventModel> noEvent) {
        for (int i = 0; i < noEvent.size() - 1; i++) {
            Date date1 = noEvent.get(i).getEndDate();

            int j = i + 1;
            Date date2 = noEvent.get(j).getEndDate();

            if (date1.after(date2)) {
                noEvent.remove(noEvent.get(j));
                filter(noEvent);
                break;
            }

        }

    }

    /**
     * Reads the number of one-off intervals from byte 1 of MIXIT_MAIN and appends each enabled
     * interval that overlaps the selected day to uriEvent; it does not clear the list.
     */
    private void loadSingleEventRealData() {

        LdmValues values = gc.getCurrentMeasurements();
        int totalSingleEvent = LCLCDClass10Data.getUINT8(values, LdmUris.MIXIT_MAIN, 1, 0);

        for (int i = 1; i <= totalSingleEvent; i++) {
            LdmUri eventUri = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i);

            // Each interval record holds an enable flag at byte 0, the action type at byte 1, a
            // UINT32 start at byte 2 and a UINT32 end at byte 6.
            int enable = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), eventUri, 0, 0);

            if (enable == 1) {
                int actionType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), eventUri, 1, 0);
                long startUnix = CalendarUtils.removeOffset(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), eventUri, 2, 0));
                long endUnix = CalendarUtils.removeOffset(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), eventUri, 6, 0));

                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(date);
                // Day bounds in seconds, at 00:00:00 and 23:59:59 of the selected date;
                // milliseconds are not reset.
                currentCal.set(Calendar.HOUR_OF_DAY, 0);
                currentCal.set(Calendar.MINUTE, 0);
                currentCal.set(Calendar.SECOND, 0);

                long startTime = currentCal.getTimeInMillis() / 1000L;
                currentCal.set(Calendar.HOUR_OF_DAY, 23);
                currentCal.set(Calendar.MINUTE, 59);
                currentCal.set(Calendar.SECOND, 59);
                long endTime = currentCal.getTimeInMillis() / 1000L;

                Date startDate = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(startUnix));
                Date endDate = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(endUnix));

                // Overlap tests against the day: the interval spans the whole day, starts before
                // it and ends within it, starts within it, or lies inside it. startUnix and
                // endUnix are compared directly with these second-based bounds.
                if ((startTime > startUnix && endTime < endUnix) ||
                        (startTime > startUnix && endTime >= endUnix && startTime < endUnix) ||
                        (startTime <= startUnix && endTime > startUnix) ||
                        (startTime <= startUnix && endTime >= endUnix)) {

                    CalendarEventModel model = new CalendarEventModel();
                    model.setStartDate(startDate);
                    model.setEndDate(endDate);
                    model.setStartUnixTime(startUnix);
                    model.setEndUnixTime(endUnix);
                    model.setSingleEvent(true);
                    model.setActionType(actionType);
                    model.setUri(eventUri);
                    uriEvent.add(model);

                }

            }


        }

    }

    /**
     * Clears uriEvent, then builds one event for each enabled weekly schedule record of the
     * selected weekday.
     */
    private void loadWeeklyEventRealData() {
        uriEvent.clear();
        // Offset of the selected weekday's block inside a scheduling record
        final int PROFILE_DEFAULT_START = 0;
        // Each weekday block is 6 bytes, so Tuesday starts at 6 and Sunday at 36; Monday falls to
        // 0 through the default case.
        final int PROFILE_TUESDAY = 6;
        final int PROFILE_WEDNESDAY = 12;
        final int PROFILE_THURSDAY = 18;
        final int PROFILE_FRIDAY = 24;
        final int PROFILE_SATURDAY = 30;
        final int PROFILE_SUNDAY = 36;

        // Field positions within a weekday block, added to the block offset; e.g. Wednesday's
        // start hour is byte 12 + 2 = 14.
        final int ENABLE_FIETD = 0;
        final int ACTION_TYPE_FIETD = 1;
        final int START_TIME_HR_FIETD = 2;
        final int START_TIME_MIN_FIETD = 3;
        final int END_TIME_HR_FIETD = 4;
        final int END_TIME_MIN_FIETD = 5;

        final ArrayList<LdmUri> arrayList = new ArrayList<LdmUri>();
        arrayList.add(LdmUris.MIXIT_SCHEDULING_1);
        arrayList.add(LdmUris.MIXIT_SCHEDULING_2);
        arrayList.add(LdmUris.MIXIT_SCHEDULING_3);
        arrayList.add(LdmUris.MIXIT_SCHEDULING_4);

        // startCal begins on the selected date; hour and minute are overwritten for each start and
        // end.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);
        int index = startCal.get(Calendar.DAY_OF_WEEK);

        int SELECTED_DAY = PROFILE_DEFAULT_START;

        switch (index) {
            case Calendar.TUESDAY:
                SELECTED_DAY = PROFILE_TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                SELECTED_DAY = PROFILE_WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                SELECTED_DAY = PROFILE_THURSDAY;
                break;
            case Calendar.FRIDAY:
                SELECTED_DAY = PROFILE_FRIDAY;
                break;
            case Calendar.SATURDAY:
                SELECTED_DAY = PROFILE_SATURDAY;
                break;

            case Calendar.SUNDAY:
                SELECTED_DAY = PROFILE_SUNDAY;
                break;
            default:
                SELECTED_DAY = PROFILE_DEFAULT_START;
                break;

        }

        for (int j = 0; j < arrayList.size(); j++) {
            boolean enableSchedule = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + ENABLE_FIETD, 0) == 1;


            if (enableSchedule) {
                int actionType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + ACTION_TYPE_FIETD, 0);

                int hrsFrom = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + START_TIME_HR_FIETD, 0);
                int minFrom = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + START_TIME_MIN_FIETD, 0);
                int hrsTo = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + END_TIME_HR_FIETD, 0);
                int minTo = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), arrayList.get(j), SELECTED_DAY + END_TIME_MIN_FIETD, 0);

                startCal.set(Calendar.HOUR_OF_DAY, hrsFrom);
                startCal.set(Calendar.MINUTE, minFrom);

                Date startTime = new Date(startCal.getTimeInMillis());

                startCal.set(Calendar.HOUR_OF_DAY, hrsTo);
                startCal.set(Calendar.MINUTE, minTo);
                Date endTime = new Date(startCal.getTimeInMillis());

                CalendarEventModel eventModel = new CalendarEventModel();

                eventModel.setEndHrs(hrsTo);

                // An end of 00:00 means midnight at the end of the day, so the end moves one day
                // forward and the end hour is stored as 24.
                if (hrsTo == 0 && minTo == 0) {
                    startCal.add(Calendar.DATE, 1);

                    endTime = new Date(startCal.getTimeInMillis());
                    eventModel.setEndHrs(24);
                }
                eventModel.setEndMin(minTo);
                eventModel.setStartDate(startTime);
                eventModel.setEndDate(endTime);
                eventModel.setStartHour(hrsFrom);
                eventModel.setStartMin(minFrom);

                // These Unix times come from the millisecond time passed through CalendarUtils'
                // string conversion and back.
                long startUnix = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(startTime.getTime())).getTime();
                long endUnix = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(endTime.getTime())).getTime();
                eventModel.setStartUnixTime(startUnix);
                eventModel.setEndUnixTime(endUnix);
                eventModel.setSingleEvent(false);
                eventModel.setActionType(actionType);
                eventModel.setUri(arrayList.get(j));

                uriEvent.add(eventModel);

            }
        }
    }

    /**
     * Marks the row where a gap begins, but only if no row was chosen yet: a :30 end aligns the
     * label to the row bottom at size 6, and a :00 end centers it at size 9. If a row was already
     * chosen, the start and end texts are overwritten with empty strings.
     */
    private NoEventData getNoEventText(NoEventData noEventData, View view, int hrs, int min, int i, ArrayList<CalendarEventModel> noEvent) {
        String start = "";
        String end = "";

        if (noEventData.getNoEventGroup() == null) {
            if (min == 30) {

                noEventData.setNoEventGroup(view);
                noEventData.setRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                noEventData.setNoEventTextSize(6);

                start = String.format(Locale.getDefault(), TIME_FORMAT, hrs, min);
                end = getNoEventEndTime(i, noEvent);
            } else if (min == 0) {

                noEventData.setNoEventGroup(view);
                noEventData.setRule(RelativeLayout.CENTER_VERTICAL);
                noEventData.setNoEventTextSize(9);

                start = String.format(Locale.getDefault(), TIME_FORMAT, hrs, min);
                end = getNoEventEndTime(i, noEvent);
            }
        }

        noEventData.setNoEventStartTime(start);
        noEventData.setNoEventEndTime(end);

        return noEventData;
    }

    /**
     * Gives the end of the gap: the next event's start time in the sorted, filtered list, or 24.00
     * after the last event.
     */
    private String getNoEventEndTime(int i, ArrayList<CalendarEventModel> noEvent) {

        if (i == noEvent.size() - 1) {
            return TOTAL_TIME;
        } else {
            CalendarEventModel calendarEventModel3 = noEvent.get(i + 1);

            Calendar endCal3 = Calendar.getInstance();
            endCal3.setTime(calendarEventModel3.getStartDate());
            int hrs3 = endCal3.get(Calendar.HOUR_OF_DAY);
            int min3 = endCal3.get(Calendar.MINUTE);

            endCal3.setTime(calendarEventModel3.getEndDate());
            return String.format(Locale.getDefault(), TIME_FORMAT, hrs3, min3);
        }

    }

    /**
     * Builds seven day cells, Monday to Sunday, for the week of the selected date and highlights
     * the cell whose day of month matches it.
     */
    private void populateWeek(final LinearLayout mWeekRow) {
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTime(date);

        // In a locale whose week starts on a day other than Monday, setting Monday from a Sunday
        // would land in the following week; stepping back 7 days keeps the selected Sunday as the
        // last cell.
        if ((currentDay.get(Calendar.DAY_OF_WEEK) == 1) && isCalendarNotCorrect()) {
            currentDay.add(Calendar.DATE, -7);
        }
        for (int i = 0; i < week.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            currentDay.set(Calendar.DAY_OF_WEEK, week[i]);

            // In such a locale, setting SUNDAY goes back to the first day of the week, so 7 days
            // are added to put Sunday after Saturday.
            if (i == 6 && isCalendarNotCorrect()) {

                currentDay.add(Calendar.DATE, 7);

            }

            TextView textView = new TextView(mContext);
            // This local Date shadows the field; each click handler captures its own cell's date.
            Date date = currentDay.getTime();
            DateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            String dayname = dateFormat.format(date);

            textView.setLines(2);
            textView.setLayoutParams(params);
            // Date.getDate() gives the day of month, so a cell reads like "14" above "MON".
            textView.setText(date.getDate() + "\n" + dayname.toUpperCase());
            textView.setGravity(Gravity.CENTER);
            GradientDrawable shape = new GradientDrawable();

            // Only the day of month is compared, which tells the days apart within one week row.
            if (this.date.getDate() == currentDay.get(Calendar.DATE)) {
                shape.setColor(ContextCompat.getColor(mContext, R.color.calendar_today));
            } else {
                shape.setColor(ContextCompat.getColor(mContext, R.color.calendar_greyed_out));
            }
            shape.setCornerRadius(2);
            shape.setStroke(2, Color.BLACK);
            textView.setBackground(shape);

            mWeekRow.addView(textView);

            int finalI = i;
            textView.setOnClickListener(v -> {

                // Switches the selected date, reloads the data and recolors the strip, then
                // rebuilds the timeline.
                DayEventWidget.this.date = date;

                changeWeekDate(mWeekRow, finalI);
                calculateHeightForView();

            });

        }

    }

    /**
     * Reloads events for the new date in the required order, then highlights only the clicked
     * cell.
     */
    private void changeWeekDate(LinearLayout mWeekRow, int selected) {
        loadWeeklyEventRealData();
        loadSingleEventRealData();

        for (int k = 0; k < week.length; k++) {
            TextView textView = (TextView) mWeekRow.getChildAt(k);
            GradientDrawable shape2 = new GradientDrawable();
            if (k == selected) {
                shape2.setColor(ContextCompat.getColor(mContext, R.color.calendar_today));
            } else {
                shape2.setColor(ContextCompat.getColor(mContext, R.color.calendar_greyed_out));
            }
            shape2.setCornerRadius(2);
            shape2.setStroke(2, Color.BLACK);
            textView.setBackground(shape2);

        }

    }

    /**
     * Builds the block title from the action type: 1 and 3 show a fixed 0 degrees, while 2 shows
     * the setpoint float at offset 4 negated and truncated to an int, e.g. 5.7 gives -5. Any other
     * value gives an empty string.
     */
    private String getActionType(int actionType) {
        StringBuilder sb = new StringBuilder();

        switch (actionType) {
            case 1:
                sb.append(mapStringKeyToString(mContext, "mixit.calendar.event.normal.title"));
                sb.append("(0").append(mapStringKeyToString(mContext, UNIT_DEGREE_CELSIUS)).append(")");
                break;

            case 2:
                sb.append(mapStringKeyToString(mContext, "mixit.calendar.event.Nightsetback.title"));
                float value = LCLCDClass10Data.getFloat(gc.getCurrentMeasurements(), LdmUris.MIXIT_TEMPERATURE_SETPOINT, 4, 0);
                value = -value;
                sb.append("(").append((int) value).append(mapStringKeyToString(mContext, UNIT_DEGREE_CELSIUS)).append(")");
                break;

            case 3:
                sb.append(mapStringKeyToString(mContext, "mixit.calendar.event.standby.title"));
                sb.append("(0").append(mapStringKeyToString(mContext, UNIT_DEGREE_CELSIUS)).append(")");
                break;
        }
        return sb.toString();

    }

    /**
     * The result depends only on the default locale's first day of the week.
     * It is the same for every selected date.
     */
    protected boolean isCalendarNotCorrect() {
        Calendar calIsCorrect = Calendar.getInstance();
        return calIsCorrect.getFirstDayOfWeek() != Calendar.MONDAY;
    }

    /**
     * Carries where and how the free-time label after one event is drawn; a null group means no
     * label is drawn.
     */
    private class NoEventData {

        private String noEventStartTime;
        private String noEventEndTime;
        private int rule;
        private int noEventTextSize;
        private View noEventGroup;

        /**
         * Defaults are a centered label at size 6, empty times and no row.
         */
        NoEventData() {
            this.noEventStartTime = "";
            this.noEventEndTime = "";
            this.rule = RelativeLayout.CENTER_VERTICAL;
            this.noEventTextSize = 6;
            this.noEventGroup = null;
        }

        public String getNoEventStartTime() {
            return noEventStartTime;
        }

        public void setNoEventStartTime(String noEventStartTime) {
            this.noEventStartTime = noEventStartTime;
        }

        public String getNoEventEndTime() {
            return noEventEndTime;
        }

        public void setNoEventEndTime(String noEventEndTime) {
            this.noEventEndTime = noEventEndTime;
        }

        public int getRule() {
            return rule;
        }

        public void setRule(int rule) {
            this.rule = rule;
        }

        public int getNoEventTextSize() {
            return noEventTextSize;
        }

        public void setNoEventTextSize(int noEventTextSize) {
            this.noEventTextSize = noEventTextSize;
        }

        public View getNoEventGroup() {
            return noEventGroup;
        }

        public void setNoEventGroup(View noEventGroup) {
            this.noEventGroup = noEventGroup;
        }

    }

}
