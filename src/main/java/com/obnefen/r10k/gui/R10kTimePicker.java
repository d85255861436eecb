package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;

import java.util.Calendar;

/**
 * A view allowing the user to select time.
 * 
 * @see #inflateInto(ViewGroup, GuiContext)
 */
public class R10kTimePicker {
private boolean isHalfHourFormat;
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

	/**
	 * @param initial_time The initial time displayed. Only the hour, minute values are used.
	 */
	public R10kTimePicker(Calendar initial_time, boolean isHalfHourlyFormatEnabled) {
		this.time = initial_time;
		this.isHalfHourFormat = isHalfHourlyFormatEnabled;
	}

	/**
	 * Resets snap layouts with new heights.
	 */
	public void setSnapTo() {
		hour.setSnapTo();
		minute.setSnapTo();
	}

	/**
	 * @param date The date of which to set the time.
	 * @return The updated date with hour, minute values assigned.
	 * @note The hour and minute fields of 'date' are updated and the same object returned.
	 */
	public Calendar getTime(Calendar date) {
		// The selected index is used directly as hour of day and minute. This matches the 0..23
		// and 0..59 wheels; in half-hour mode the minute index is scaled to 0 or 30.
		int h = hour.getSelectedItemIndex();
		int m = minute.getSelectedItemIndex();
		if (isHalfHourFormat)
			m = m * 30;
		date.set(Calendar.HOUR_OF_DAY, h);
		date.set(Calendar.MINUTE, m);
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

		// Selecting and scrolling are separate calls, and both are needed for the wheel to show
		// and report the time.
		int m = isHalfHourFormat ? time.get(Calendar.MINUTE) / 30 : time.get(Calendar.MINUTE);
		hour.setSelectedItem(time.get(Calendar.HOUR_OF_DAY));
		minute.setSelectedItem(m);

		hour.scrollToItem(time.get(Calendar.HOUR_OF_DAY));
		minute.scrollToItem(m);
	}

	/**
	 * Each wheel gets three blank rows before and three after its real entries.
	 */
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
		TrackerUtils.getTrackerInstance().trackEvent("timeDisplayed");

		// Inflated without a parent. inflateInto() or the caller attaches the view.
		FrameLayout root_view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.time_picker,null);

		this.hour = (WheelScrollView) root_view.findViewById(R.id.time_picker_scrollview_1);
		this.minute = (WheelScrollView) root_view.findViewById(R.id.time_picker_scrollview_2);

		LinearLayout hourFrame = (LinearLayout) hour
				.findViewById(R.id.time_picker_frame_1);
		addThreeEmptyEntries(hourFrame);
		// Hours are zero-padded "00".."23" and aligned END, while the blank rows are centred.
		for (int i = 0; i < 24; i++)
			if (i < 10)
				makeEntry(hourFrame, "0" + i, Gravity.END);
			else
				makeEntry(hourFrame, i + "", Gravity.END);
		addThreeEmptyEntries(hourFrame);

		LinearLayout minuteFrame = (LinearLayout) minute
				.findViewById(R.id.time_picker_frame_2);
		addThreeEmptyEntries(minuteFrame);
		// Half-hour mode offers only the two entries "00" and "30".
		if(isHalfHourFormat){
			makeEntry(minuteFrame,"00", Gravity.END);
			makeEntry(minuteFrame,"30", Gravity.END);
		} else {
			for (int i = 0; i < 60; i++)
				if (i < 10)
					makeEntry(minuteFrame, "0" + i, Gravity.END);
				else
					makeEntry(minuteFrame, i + "", Gravity.END);
		}

		addThreeEmptyEntries(minuteFrame);

		// Offset and element height must be set before setSnapTo(), which rebuilds snapping from
		// these heights. scrollToTime() then runs last.
		hour.setOffset(-13);
		minute.setOffset(-13);

		hour.setElmHeight(37);
		minute.setElmHeight(37);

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
		// Returns the TextView, not the inflated row.
		return text;
	}

	private void setCheckmark(View root, boolean show) {
		root.findViewById(R.id.wheel_item_checkmark).setVisibility(
				show ? View.VISIBLE : View.GONE);
	}
}
