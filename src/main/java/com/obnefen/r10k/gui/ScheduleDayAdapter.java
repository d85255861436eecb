/*
 * Shows the schedule's days as a row of circles, each labelled with the first three letters of its
 * string resource and coloured on or off. The colour depends on whether the day is in a selection
 * list that all rows share. Tapping a circle toggles that day in the list and recolours it. It
 * then passes the whole list to tempface.getDayList and the position to the listener. The
 * selection starts with the preset day and is also reported on every bind.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDayAdapter extends RecyclerView.Adapter<ScheduleDayAdapter.MyViewHolder> {

    /**
     * Holds string resource ids. The preset day only matches a row when it is the same resource
     * id.
     */
    private List<Integer> dayList = null;
    /**
     * Given in sp and converted to pixels on each bind.
     */
    private static final float DEFAULT_TIME_TEXT_SIZE = 13;
    private final Context context;
    private OnItemClickListener listener = null;
    private int day = 0;
    private final SetScheduleWidget.GetDayData tempface;
    private List<Integer> selectedDayList;

    public ScheduleDayAdapter(Context context, List<Integer> daysList, int day, OnItemClickListener listener, SetScheduleWidget.GetDayData tempface) {
        this.dayList = daysList;
        this.listener = listener;
        this.context = context;
        this.day = day;
        this.tempface = tempface;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_item_day, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // This field is created on the first bind and kept, so the click handlers of all rows share
        // one list. It starts with only the preset day.
        if (selectedDayList == null) {
            selectedDayList = new ArrayList<>();
            selectedDayList.add(this.day);
        }
        // The label is cut to three characters, so "Monday" becomes "Mon"; shorter strings are
        // shown whole.
        String day = context.getResources().getString(dayList.get(position));

        try {

            if (day.length() >= 3) {
                holder.customCircleView.setCircleText(day.substring(0, 3));
            } else {
                holder.customCircleView.setCircleText(day);
            }

        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        holder.customCircleView.setCircleTextColor(Color.WHITE);

        float textSizeUnitsToApply = DEFAULT_TIME_TEXT_SIZE;
        int textSizeUnitToConvertFrom = TypedValue.COMPLEX_UNIT_SP;
        // SP units scale with the user's font setting; at a scale of 2, 13 sp becomes 26 px.
        float textSizeUnitsInPx = TypedValue.applyDimension(textSizeUnitToConvertFrom, textSizeUnitsToApply, context.getResources().getDisplayMetrics());
        holder.customCircleView.setCircleTextSize(textSizeUnitsInPx);

        // contains uses equals on the Integer, so this compares values, not references.
        if (selectedDayList.contains(dayList.get(position))) {
            holder.customCircleView.setCircleColor(ContextCompat.getColor(context, R.color.schedule_on));
        } else {
            holder.customCircleView.setCircleColor(ContextCompat.getColor(context, R.color.schedule_off));

        }

        // The handler uses the position captured at this bind.
        holder.customCircleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int dayName = dayList.get(position);
                if (selectedDayList.contains(dayName)) {
                    // The index is looked up first because remove(int) on a List of Integer
                    // removes by index, not by value.
                    int indexPosition = selectedDayList.indexOf(dayName);
                    holder.customCircleView.setCircleColor(ContextCompat.getColor(context, R.color.schedule_off));
                    selectedDayList.remove(indexPosition);
                } else {

                    holder.customCircleView.setCircleColor(ContextCompat.getColor(context, R.color.schedule_on));
                    selectedDayList.add(dayName);
                }

                // The shared list itself is passed, so the receiver sees later toggles too.
                tempface.getDayList(selectedDayList);
                listener.onItemClick(position);


            }

        });

        // Reporting on every bind means the callback also fires during scrolling and rebinding,
        // not only on taps.
        tempface.getDayList(selectedDayList);

    }


    @Override
    public int getItemCount() {


        return dayList.size();
    }

    /**
     * Caches the CircleViewDay found under the day id in each row layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public final CircleViewDay customCircleView;

        public MyViewHolder(View view) {
            super(view);
            customCircleView = (CircleViewDay) view.findViewById(R.id.day);

        }
    }

    /**
     * Receives the tapped row's position after the selection has already changed.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }


}
