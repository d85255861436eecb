/*
 * Shows twelve months in a RecyclerView, starting with the current month, each item holding a
 * CalendarView and a month title. onBindViewHolder derives the month from the item position and
 * picks a minimum height from its number of week rows. It then passes the shared event dates and
 * one shared GridView list to the view. A day click refreshes the adapter of every GridView in
 * that list, then forwards the date to the widget through DayInterface.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class LeafAdapter extends RecyclerView.Adapter<LeafAdapter.MyViewHolder> {

    private final Set<Date> events;
    private final Context mContext;
    private final DayInterface listener;
	/**
	 * One list shared by every bound month; the click handler walks it.
	 */
	private final ArrayList<GridView> gridViews = new ArrayList<>();

    public LeafAdapter(Set<Date> events, Context mContext, MixitCalendarWidget mixitCalendarWidget)
    {
        this.events=events;
        this.mContext=mContext;
        listener = mixitCalendarWidget;
	    gridViews.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Calendar monthCalendar = Calendar.getInstance();
        // Keeps today's day of month, so only the month and year of this calendar are relied on
        // below.
        monthCalendar.add(Calendar.MONTH, position);

        Calendar cal = Calendar.getInstance();
        // Day 1 is set before adding months so the month start is not shifted by today's day;
        // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, position);
        int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;

        int minHeightDp = 320;
        int adjustedWeeks = getAdjustedWeeks(
            monthCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH),
            monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH),
            firstDayOfMonth
        );

        // Six rows keep 320 dp, five use 280 and four use 240; any other count also keeps 320. The
        // value is converted to pixels with the display density below.
        if (adjustedWeeks == 5) {
            minHeightDp = 280;
        } else if (adjustedWeeks == 4) {
            minHeightDp = 240;
        }

        holder.mCalendarView.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeightDp, mContext.getResources().getDisplayMetrics()));
    	holder.mCalendarView.updateCalendar(events, monthCalendar, gridViews);

        //Assignment of the calendar view on day click
        holder.mCalendarView.setEventHandler(date -> {
            if (gridViews != null) {
                for (int i = 0; i < gridViews.size(); i++) {
                    // Each GridView in the list must carry a CalendarView.CalendarAdapter,
                    // otherwise this cast throws.
                    CalendarView.CalendarAdapter calendarAdapter = (CalendarView.CalendarAdapter) gridViews.get(i).getAdapter();
                    calendarAdapter.notifyDataSetChanged();
                }
            }
            listener.openDay(date);
        });
        // Full month name in the default locale, followed by the year.
        holder.month.setText((new SimpleDateFormat("MMMM")).format(monthCalendar.getTime()) + " " + monthCalendar.get(Calendar.YEAR));
    }

    // Adjust the number of visible weeks depending on the number of days and which day the month starts
    private int getAdjustedWeeks(int maxWeeks, int daysInMonth, int firstDayOfMonth) {
        // When the default Calendar already reports six weeks for the reference month in
        // isCalendarCorrect, its week count is used unchanged.
        if (isCalendarCorrect()) {
            return maxWeeks;
        }

        // Example: a month starting on Saturday (6) with 31 days gives 6 rows, and one starting on
        // Friday (5) with 28 or more days gives 5.
        if ((firstDayOfMonth == 0 && daysInMonth >= 30) ||
            (firstDayOfMonth == 6 && daysInMonth == 31)) {
            return 6;
        } else if ((firstDayOfMonth == 6 && (daysInMonth >= 29 && daysInMonth <= 30)) ||
            (firstDayOfMonth == 5 && daysInMonth >= 28)) {
            return 5;
        }

        return maxWeeks;
    }

    private boolean isCalendarCorrect() {
        Calendar cal = Calendar.getInstance();
        // Sets a fixed reference month (Calendar months are zero-based) used to test how the
        // default Calendar counts weeks.
        cal.set(2018, 4, 4);
        return cal.getActualMaximum(Calendar.WEEK_OF_MONTH) == 6;
    }

    @Override
    public int getItemCount() {
        // Always twelve items: positions 0 to 11 are the current month plus that many months.
        return 12;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView month;
        public final CalendarView mCalendarView;

        public MyViewHolder(View view) {
            super(view);
            mCalendarView = view.findViewById(R.id.calendar_view);
            month = view.findViewById(R.id.month_text);
        }
    }

    //This is the callback when the user clicks on a date
    public interface DayInterface {
        void openDay(Date date);
    }
}
