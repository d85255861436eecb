/*
 * Renders one month as a grid of day cells with a parallel column of week numbers, and reports
 * presses on days of that month to a registered handler. updateCalendar does the work: it finds
 * the weekday of the 1st and works out how many weeks the month spans. That count is cached per
 * month and corrected when the platform calendar fails a reference check. It then steps back to
 * the Monday that opens the first row and fills weeks × 7 dates. CalendarAdapter styles each cell
 * from the displayed month, the event set, today and the selected date held by the CalendarUtils
 * singleton, which the click handler updates before notifying the handler.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldarel.go.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CalendarView extends LinearLayout {

    // how many days to show, defaults to six weeks, 42 days
    private int daysCount = 42;

    // current displayed month
    private Calendar currentDate = Calendar.getInstance();

    // event handling
    private EventHandler eventHandler = null;

    // Actual year and month to save total weeks in month
    private final HashMap<String, Integer> weeksInMonths = new HashMap<>();

    // internal components
    private GridView grid;

    // week number column
    private GridView weekGrid;

    public CalendarView(Context context) {
        super(context);
        initControl(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context) {
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // that follow can find both grids; the grids must be found before the click handler is
        // set.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_leaf, this);
        assignUiElements();
        assignClickHandlers();
    }

    /**
     * Assign UI elements
     */
    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        grid = findViewById(R.id.calendar_grid);
        weekGrid = findViewById(R.id.week_grid);
    }

    private void assignClickHandlers() {
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // CalendarAdapter disables cells outside the displayed month, so presses on them are
            // ignored.
            if (((TextView) grid.getChildAt(position).findViewById(R.id.date)).isEnabled()) {
                Date selectedItem = (Date) parent.getItemAtPosition(position);
                // The selection is stored before the handler runs, so a redraw it causes
                // highlights the new day; setEventHandler must have been called before a day in
                // the month is pressed.
                CalendarUtils.getInstance().setSelectedDate(selectedItem);
                eventHandler.onDayPress(selectedItem);
            }
        });
    }

    /**
     * Rebuilds both grids for the month of mCalendar; events marks days with a dot, and grid is
     * appended to gridViewList on each call.
     */
    public void updateCalendar(Set<Date> events, Calendar mCalendar, List<GridView> gridViewList) {
        currentDate = mCalendar;
        List<Date> cells = new ArrayList<>();
        Set<Integer> weeksTotal = new HashSet<>();

        // Calculate total weeks in the displayed month
        Calendar calendar = (Calendar) currentDate.clone();
        // Works on a clone set to the 1st, so currentDate keeps the caller's original day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // 0 for Sunday through 6 for Saturday, since DAY_OF_WEEK runs 1 to 7.
        int firstDayOfTheMonth = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;

        int getFirstWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        // Rows start on Monday, so a month opening on Sunday puts the 1st in the last column of a
        // row whose other days belong to the previous month; when the reference check fails, that
        // row is labelled one week lower.
        if (getFirstWeek > 1 && firstDayOfTheMonth == 0 && !isCalendarCorrect()) {
            getFirstWeek = getFirstWeek - 1;
        }

        weeksTotal.add(getFirstWeek);

        Long long_calendar = calendar.getTimeInMillis();

        // Month key format MMyyyy e.g. 112018
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMyyyy", Locale.getDefault());

        String actualYearMonth = (simpleFormatter.format(long_calendar));

        // Example: a 30-day month starting on Sunday gives firstDayOfTheMonth 0, and if the
        // reference check fails getAdjustedWeeks returns 6 for its key.
        if (!weeksInMonths.containsKey(actualYearMonth)) {
            int adjustedWeeks = getAdjustedWeeks(calendar.getActualMaximum(Calendar.WEEK_OF_MONTH), calendar.getActualMaximum(Calendar.DATE), firstDayOfTheMonth);
            weeksInMonths.put(actualYearMonth, adjustedWeeks);
        }

        int dynamic_weeks = weeksInMonths.get(actualYearMonth);

        // Example: 5 weeks gives 35 cells, 6 weeks gives 42.
        if (daysCount != dynamic_weeks * 7) {
            daysCount = dynamic_weeks * 7;
        }

        // Steps back so the loop's first +1 lands on a Monday: a Wednesday 1st (3) goes back 3
        // days to Sunday, so the first cell is the Monday before; a Sunday 1st (0) goes back 7, so
        // the first cell is six days before it.
        calendar.add(Calendar.DAY_OF_MONTH, -(firstDayOfTheMonth == 0 ? 7 : firstDayOfTheMonth));

        // fill cells
        // total count means total days shown in cells,
        // e.g. a month of 5 weeks shows 35 days
        while (cells.size() < daysCount) {
            // Advancing before adding is what turns the Sunday start into a Monday.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            cells.add(calendar.getTime());
        }

        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells, events));
        // One label per row, counting up from the first week number.
        weekGrid.setAdapter(new WeekAdapter(getContext(), getWeekArray(weeksTotal, dynamic_weeks)));
        gridViewList.add(grid);
    }

    /**
     * Returns true when the platform calendar reports 6 weeks for May 2018.
     */
    private boolean isCalendarCorrect() {
        // Built with the default locale, whose first day of week and minimal days decide how many
        // weeks the reference month spans, so the result follows device settings.
        Calendar calendar = Calendar.getInstance();

        calendar.set(2018, 4, 4);

        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) == 6;

    }

    /**
     * Corrects the number of weeks in a month when the platform calendar does not report
     * 6 weeks for May 2018.
     * <p>
     * monthBeginningCell is the day of week of the 1st of the month (0 = Sunday, 6 = Saturday).
     * daysInMonth is the number of days in the month.
     */
    private int getAdjustedWeeks(int maximumWeeks, int daysInMonth, int monthBeginningCell) {

        if (!isCalendarCorrect()) {

            // Counts rows of a Monday-first grid: a Sunday 1st fills one cell of row one and
            // leaves 29 or 30 days for five more rows; a Saturday 1st with 31 days leaves 29 days
            // after two cells, again six rows in all.
            if ((monthBeginningCell == 0 && daysInMonth >= 30) || (monthBeginningCell == 6 && daysInMonth == 31)) {
                maximumWeeks = 6;
            } else if ((monthBeginningCell == 6 && (daysInMonth >= 29 && daysInMonth <= 30)) || (monthBeginningCell == 5 && daysInMonth >= 28)) {
                maximumWeeks = 5;
            }
        }

        return maximumWeeks;
    }

    private List<Integer> getWeekArray(Set<Integer> weeks, int total) {
        List<Integer> weekArray = new ArrayList<>();
        Integer getFirstWeek;

        // updateCalendar passes a set holding one week number, and the inner loop uses up total on
        // it: {44} with total 5 yields 44, 45, 46, 47, 48.
        for (Integer actualWeek : weeks) {
            // consecutive week numbers starting from the first week of the month
            while (total > 0) {
                getFirstWeek = actualWeek;
                actualWeek = actualWeek + 1;
                weekArray.add(getFirstWeek);
                total--;
            }
        }
        return weekArray;
    }

    private class WeekAdapter extends ArrayAdapter<Integer> {

        private final LayoutInflater inflater;

        public WeekAdapter(Context context, List<Integer> weeks) {
            super(context, R.layout.control_calendar_week, weeks);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                // Recycled views are reused, so color and text are set every time to show the
                // current item.
                view = inflater.inflate(R.layout.control_calendar_week, parent, false);
            }

            TextView weekNumber = view.findViewById(R.id.week);
            weekNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_greyed_out_normal));

            weekNumber.setText(String.valueOf(getItem(position)));

            return view;
        }
    }

    public class CalendarAdapter extends ArrayAdapter<Date> {
        // days with events
        private final Set<Date> eventDays;

        // for view inflation
        private final LayoutInflater inflater;

        public CalendarAdapter(Context context, List<Date> days, Set<Date> eventDays) {
            super(context, R.layout.control_calendar_day, days);
            this.eventDays = eventDays;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // day in question
            Date date = getItem(position);
            // These Date getters read fields in the default time zone; the year keeps its getter
            // offset but is only compared with other getter results.
            int day = date.getDate();
            int month = date.getMonth();
            int year = date.getYear();

            // today
            Date today = new Date();

            // inflate item if it does not exist yet
            if (view == null) {
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }

            // day month year
            TextView date_text = view.findViewById(R.id.date);
            // Views are recycled, so enabled state, typeface, color, background and the event
            // marker are reset before this date is styled.
            date_text.setEnabled(true);
            date_text.setTypeface(null, Typeface.NORMAL);
            date_text.setTextColor(Color.WHITE);

            // currently displayed month
            Calendar calendar = Calendar.getInstance();
            // Only the month and year of this copy are used, to tell in-month cells from padding
            // cells.
            calendar.setTimeInMillis(currentDate.getTimeInMillis());
            Date mCurrentDate = new Date(calendar.getTimeInMillis());
            view.setBackgroundResource(0);
            view.findViewById(R.id.date_event).setVisibility(View.INVISIBLE);
            // has event
            if (eventDays != null) {
                for (Date eventDate : eventDays) {

                    // Marks the day only when it lies in the displayed month, so padding days
                    // never show a dot; the loop stops at the first match.
                    if (eventDate.getDate() == day && eventDate.getMonth() == month && eventDate.getYear() == year && (mCurrentDate.getMonth() == month)) {
                        // mark this day for event
                        View view1 = view.findViewById(R.id.date_event);
                        view1.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            //checking the selectedDate & highlighting SelectedDate with initialDate same
            Date selectedDate = CalendarUtils.getInstance().getSelectedDate();
            date_text.setText(String.valueOf(date.getDate()));
            // Padding days are greyed and disabled, which also makes the grid's click listener
            // ignore them; a selected padding day gets a semi-transparent highlight instead.
            if (month != mCurrentDate.getMonth() || year != mCurrentDate.getYear()) {
                date_text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_greyed_out_dark));
                date_text.setEnabled(false);
                if (selectedDate != null) {
                    if (day == selectedDate.getDate() && month == selectedDate.getMonth() && year == selectedDate.getYear()) {
                        date_text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_today_semi_transperent));
                    }
                }
            }

            if (date_text.isEnabled()) {
                // For in-month days the selected date wins, then today, grey when a selection
                // exists elsewhere, then a plain border.
                if (selectedDate != null && day == selectedDate.getDate() && month == selectedDate.getMonth() && year == selectedDate.getYear() && (mCurrentDate.getMonth() == selectedDate.getMonth())) {
                    date_text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_today));
                } else if (day == today.getDate() && month == today.getMonth() && year == today.getYear() && (mCurrentDate.getMonth() == today.getMonth())) {
                    if (selectedDate != null) {
                        date_text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ro_cool_grey));
                    } else {
                        date_text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_today));
                    }
                } else {
                    date_text.setBackgroundResource(R.drawable.border);
                }
            }
            return view;
        }
    }

    /**
     * Assign event handler to be passed needed events
     */
    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * For handling event per day
     */
    public interface EventHandler {
        void onDayPress(Date date);
    }
}
