/*
 * A three-wheel 12-hour time picker. getView inflates the layout, fills the hour (01–12), minute
 * (00–59) and AM/PM wheels, pads each with three blank rows at both ends, and scrolls them to the
 * stored time. getTime reads the selected indexes back into a Calendar by formatting a text time
 * and parsing it. setTime and scrollToTime map a Calendar onto wheel indexes. The wheel fields are
 * set only by getView, so it must run before setTime, getTime or setSnapTo.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * A view allowing the user to select time in 12 hour format.
 *
 * @see #inflateInto(ViewGroup, GuiContext)
 */
public class R10kTimePicker12Format {
    /**
     * Parses the selected time.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
    /**
     * Ordered to match both the AM/PM wheel rows and Calendar.AM (0) and Calendar.PM (1), so one
     * wheel index serves as a Calendar value and as an array index.
     */
    private final String[] amPmArray = {"AM", "PM"};
    /**
     * The time selected.
     */
    private Calendar time;
    /**
     * View of the hours.
     */
    private WheelScrollView hour;

    /**
     * View of the minutes.
     */
    private WheelScrollView minute;
    private WheelScrollView amPm;

    /**
     * @param initial_time The initial time displayed. Only the hour, minute values are used.
     */
    public R10kTimePicker12Format(Calendar initial_time) {
        this.time = initial_time;
    }


    /**
     * Resets snap layouts with new heights.
     */
    public void setSnapTo() {
        hour.setSnapTo();
        minute.setSnapTo();
        amPm.setSnapTo();
    }

    /**
     * @param date The date of which to set the time.
     * @return The updated date with hour, minute values assigned.
     * @note The hour, minute and AM/PM fields of 'date' are updated and the same object returned.
     */
    public Calendar getTime(Calendar date) {
        int h = hour.getSelectedItemIndex();
        int m = minute.getSelectedItemIndex();
        int am = amPm.getSelectedItemIndex();
        // Hour index 0 is the row labelled 01, hence h + 1. Example: indexes 11, 5 and 0 give
        // "12:5 AM", which parses as 12:05 AM, that is HOUR 0 with AM_PM AM.
        String selectedHour = h + 1 + ":" + m + " " + amPmArray[am];

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Objects.requireNonNull(df.parse(selectedHour)));
            // Only HOUR, MINUTE and AM_PM are copied; the date part of the parsed Calendar is
            // ignored. If parsing fails, the error is logged and date is returned unchanged.
            date.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
            date.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            date.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
        } catch (ParseException e) {
            Log.e("Error", e.getMessage());
        }
        return date;
    }

    public void setTime(Calendar time) {
        this.time = time;
        scrollToTime();
    }

    /**
     * Scrolls the widgets to the initial time.
     */
    private void scrollToTime() {
        // Calendar.HOUR runs 0–11, with 0 meaning twelve o'clock, while wheel row 0 is 01. So one
        // is subtracted, and 0 wraps to row 11, labelled 12. Example: 3:00 PM gives HOUR 3, which
        // maps to row 2 (03), and AM_PM 1 (PM).
        int h = time.get(Calendar.HOUR) - 1;
        if (h == -1) {
            h = 11;
        }

        hour.scrollToItem(h);
        minute.scrollToItem(time.get(Calendar.MINUTE));
        amPm.scrollToItem(time.get(Calendar.AM_PM));

        hour.setSelectedItem(h);
        minute.setSelectedItem(time.get(Calendar.MINUTE));
        amPm.setSelectedItem(time.get(Calendar.AM_PM));
    }

    private void addThreeEmptyEntries(ViewGroup group) {
        makeEntry(group, "");
        makeEntry(group, "");
        makeEntry(group, "");
    }

    /**
     * Inflates the contained view in {@code root_layout}.
     */
    public void inflateInto(ViewGroup root_layout, GuiContext gc) {
        root_layout.addView(getView(root_layout.getContext(), gc));
    }

    public View getView(Context context, GuiContext gc) {

        // Inflated without a parent; the caller attaches the returned view, as inflateInto does.
        FrameLayout root_view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.time_picker_12_format, null);

        this.hour = (WheelScrollView) root_view.findViewById(R.id.time_picker_scrollview_1);
        this.minute = (WheelScrollView) root_view.findViewById(R.id.time_picker_scrollview_2);
        this.amPm = (WheelScrollView) root_view.findViewById(R.id.time_picker_scrollview_3);

        LinearLayout hourFrame = (LinearLayout) hour
                .findViewById(R.id.time_picker_frame_1);
        addThreeEmptyEntries(hourFrame);
        for (int i = 1; i <= 12; i++)
            if (i < 10)
                makeEntry(hourFrame, "0" + i, Gravity.RIGHT);
            else
                makeEntry(hourFrame, i + "", Gravity.RIGHT);
        addThreeEmptyEntries(hourFrame);

        LinearLayout minuteFrame = (LinearLayout) minute
                .findViewById(R.id.time_picker_frame_2);
        addThreeEmptyEntries(minuteFrame);
        for (int i = 0; i < 60; i++)
            if (i < 10)
                makeEntry(minuteFrame, "0" + i, Gravity.RIGHT);
            else
                makeEntry(minuteFrame, i + "", Gravity.RIGHT);
        addThreeEmptyEntries(minuteFrame);

        LinearLayout amPmFrame = (LinearLayout) amPm
                .findViewById(R.id.time_picker_frame_3);
        addThreeEmptyEntries(amPmFrame);
        makeEntry(amPmFrame, "AM", Gravity.RIGHT);
        makeEntry(amPmFrame, "PM", Gravity.RIGHT);
        addThreeEmptyEntries(amPmFrame);

        // The same offset and row height go to all three wheels before setSnapTo. Snapping is
        // therefore computed from these values before scrollToTime positions the wheels.
        hour.setOffset(-13);
        minute.setOffset(-13);
        amPm.setOffset(-13);

        hour.setElmHeight(37);
        minute.setElmHeight(37);
        amPm.setElmHeight(37);

        setSnapTo();
        scrollToTime();

        return root_view;
    }

    private View makeEntry(ViewGroup parent, String s) {
        return makeEntry(parent, s, Gravity.CENTER);
    }

    private View makeEntry(ViewGroup parent, String s, int gravity) {
        View root = GuiWidget.inflateView(R.layout.wheel_textview, parent);
        TextView text = (TextView) root.findViewById(R.id.wheel_item_text);
        text.setGravity(gravity);
        text.setText(s);
        setCheckmark(root, false);
        return text;
    }

    private void setCheckmark(View root, boolean show) {
        root.findViewById(R.id.wheel_item_checkmark).setVisibility(
                show ? View.VISIBLE : View.GONE);
    }
}
