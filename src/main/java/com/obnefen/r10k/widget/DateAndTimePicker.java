package com.obnefen.r10k.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wheel picker for a day, an hour and a minute, side by side. Every change of a wheel is reported
 * to the Listener, with the picked moment as a Date and as text ("MMM dd yyyy-HH.mm"), and to the
 * ItemListener with the shown day, hour and minute.
 * <p>
 * With setSkipTimeMiniutePicker the minute wheel moves in the given step and the hour wheel also
 * offers 24, the midnight that ends the shown day (the Date is then 00.00 of the next day).
 * setSkipTimeMiniutePickerWeeklyEvent does the same for a time of day only: the day wheel is hidden.
 */
public class DateAndTimePicker extends LinearLayout {

	public interface Listener {
		void onDateChanged(String displayed, Date date);
	}

	public interface ItemListener {
		void onCurrentItem(Date date, int hour, int minute);
	}

	/** Format of the text handed to the Listener. */
	private static final String DISPLAY_FORMAT = "MMM dd yyyy-HH.mm";
	private static final String DAY_FORMAT = "EEE dd MMM yyyy";
	/** Number of days the day wheel offers, from its first day. */
	private static final int DAYS_SHOWN = 366;

	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	/** Midnight of the first day on the day wheel. */
	private final Calendar firstDay = Calendar.getInstance();
	private int minuteStep = 1;
	private boolean hour24Allowed;
	private boolean mustBeOnFuture;
	private Listener listener;
	private ItemListener itemListener;

	public DateAndTimePicker(Context context) {
		this(context, null);
	}

	public DateAndTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		dayPicker = addWheel(context, 2f);
		hourPicker = addWheel(context, 1f);
		minutePicker = addWheel(context, 1f);

		toMidnight(firstDay);
		fillDays();
		fillHours();
		fillMinutes();

		// Starts at 00.00 today, the moment a new event's labels show, so that any hour picked changes them.
		showDate(firstDay.getTime());

		NumberPicker.OnValueChangeListener changeListener = (picker, oldVal, newVal) -> onWheelChanged();
		dayPicker.setOnValueChangedListener(changeListener);
		hourPicker.setOnValueChangedListener(changeListener);
		minutePicker.setOnValueChangedListener(changeListener);
	}

	private NumberPicker addWheel(Context context, float weight) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return picker;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * When true, no moment before now can be picked: the day wheel starts today and an earlier
	 * time is moved to now.
	 */
	public void setMustBeOnFuture(boolean mustBeOnFuture) {
		this.mustBeOnFuture = mustBeOnFuture;
		if (mustBeOnFuture) {
			Date shown = getDate();
			Calendar today = Calendar.getInstance();
			toMidnight(today);
			firstDay.setTimeInMillis(today.getTimeInMillis());
			fillDays();
			showDate(shown);
			keepOnFuture();
		}
	}

	/**
	 * Minute wheel in steps of the given number of minutes; the hour wheel offers 24 as the end of
	 * the day.
	 */
	public void setSkipTimeMiniutePicker(int step) {
		Date shown = getDate();
		minuteStep = Math.max(1, step);
		hour24Allowed = true;
		fillHours();
		fillMinutes();
		showDate(shown);
	}

	/**
	 * As setSkipTimeMiniutePicker, for a weekly event: only the time of day is picked.
	 */
	public void setSkipTimeMiniutePickerWeeklyEvent(int step) {
		setSkipTimeMiniutePicker(step);
		dayPicker.setVisibility(GONE);
	}

	/**
	 * Shows the given moment on the wheels. The listeners are not called.
	 */
	public void setDate(Date date) {
		if (date == null) {
			return;
		}
		showDate(date);
	}

	/**
	 * Selects hour 24, the midnight at the end of the shown day.
	 */
	public void setHourTo24() {
		if (!hour24Allowed) {
			hour24Allowed = true;
			fillHours();
		}
		hourPicker.setValue(24);
		minutePicker.setValue(0);
		minutePicker.setEnabled(false);
	}

	/**
	 * The picked moment. Hour 24 gives 00.00 of the day after the shown one.
	 */
	public Date getDate() {
		Calendar calendar = getShownDay();
		calendar.add(Calendar.MINUTE, hourPicker.getValue() * 60 + getMinute());
		return calendar.getTime();
	}

	private int getMinute() {
		return minutePicker.getValue() * minuteStep;
	}

	private Calendar getShownDay() {
		Calendar calendar = (Calendar) firstDay.clone();
		calendar.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
		return calendar;
	}

	private void onWheelChanged() {
		// Hour 24 is the end of the day, so its only minute is 0.
		if (hourPicker.getValue() == 24) {
			minutePicker.setValue(0);
			minutePicker.setEnabled(false);
		} else {
			minutePicker.setEnabled(true);
		}
		keepOnFuture();

		Date date = getDate();
		if (listener != null) {
			listener.onDateChanged(new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date), date);
		}
		if (itemListener != null) {
			Calendar shownDay = getShownDay();
			if (hourPicker.getValue() < 24) {
				shownDay.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
				shownDay.set(Calendar.MINUTE, getMinute());
			}
			itemListener.onCurrentItem(shownDay.getTime(), hourPicker.getValue(), getMinute());
		}
	}

	private void keepOnFuture() {
		if (mustBeOnFuture && getDate().before(new Date())) {
			Calendar now = Calendar.getInstance();
			// Rounds up to the next minute step, e.g. 14.07 with a 30 minute step gives 14.30.
			int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			minutes = ((minutes + minuteStep - 1) / minuteStep) * minuteStep;
			toMidnight(now);
			now.add(Calendar.MINUTE, minutes);
			showDate(now.getTime());
		}
	}

	private void showDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		toMidnight(calendar);

		int dayIndex = daysBetween(firstDay, calendar);
		if (dayIndex < 0 || dayIndex >= DAYS_SHOWN) {
			// A day outside the wheel moves the wheel so that it starts on that day.
			if (!(mustBeOnFuture && dayIndex < 0)) {
				firstDay.setTimeInMillis(calendar.getTimeInMillis());
				fillDays();
			}
			dayIndex = Math.max(0, daysBetween(firstDay, calendar));
		}
		dayPicker.setValue(Math.min(dayIndex, DAYS_SHOWN - 1));
		hourPicker.setValue(hour);
		minutePicker.setValue(Math.min(minute / minuteStep, minutePicker.getMaxValue()));
		minutePicker.setEnabled(true);
	}

	private void fillDays() {
		SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
		String[] labels = new String[DAYS_SHOWN];
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < DAYS_SHOWN; i++) {
			labels[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		setValues(dayPicker, labels);
	}

	private void fillHours() {
		int count = hour24Allowed ? 25 : 24;
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.format(Locale.getDefault(), "%02d", i);
		}
		setValues(hourPicker, labels);
	}

	private void fillMinutes() {
		int count = 60 / minuteStep + (60 % minuteStep == 0 ? 0 : 1);
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.format(Locale.getDefault(), "%02d", i * minuteStep);
		}
		setValues(minutePicker, labels);
	}

	private static void setValues(NumberPicker picker, String[] labels) {
		// The displayed values are cleared first, as NumberPicker checks them against the range.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(labels.length - 1);
		picker.setDisplayedValues(labels);
		picker.setWrapSelectorWheel(false);
	}

	private static void toMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private static int daysBetween(Calendar from, Calendar to) {
		// Rounded, so a daylight saving change between the two days does not shift the count.
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
	}
}
