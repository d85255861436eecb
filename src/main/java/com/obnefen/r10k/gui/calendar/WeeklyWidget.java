/*
 * Builds a screen for adding one weekly repeating event to a schedule held in four scheduling
 * slots per weekday. On show, it reads the current measurements to count and collect the existing
 * enabled events for each day. It then builds one checkbox per weekday, start and end time pickers
 * and an on/off radio group. Picker and checkbox changes keep the picked times, the selected days
 * and a per-day overlap hint up to date. The send button checks the input, writes the event into
 * the first free slot of each selected day, sends the request set and closes the widget on a
 * successful reply. Days are numbered 1 to 7 in selectedDays, eventOverlapList, dayWiseEvents and
 * weeklyEventList, and getOffset maps each number to the start of that day's block of six fields.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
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

public class WeeklyWidget extends GuiWidget implements CompoundButton.OnCheckedChangeListener {


	/**
	 * Read only when requests are built: if the off radio button is checked the action written is
	 * 3, otherwise 2.
	 */
	private RadioGroup rg;
	private static final String TIME_FORMAT = "HH.mm";
	private final Integer[] weekResource = {R.string.mixit_calendar_event_repeat_Monday, R.string.mixit_calendar_event_repeat_Tuesday,
			R.string.mixit_calendar_event_repeat_Wednesday, R.string.mixit_calendar_event_repeat_Thursday,
			R.string.mixit_calendar_event_repeat_Friday, R.string.mixit_calendar_event_repeat_Saturday, R.string.mixit_calendar_event_repeat_Sunday};
	/**
	 * Refilled on every load; this order is also the order in which addWeeklyRequests looks for a
	 * free slot.
	 */
	private final List<LdmUri> weekLdmUris = new ArrayList<LdmUri>();
	/**
	 * Holds existing enabled events that have non-zero times, each tagged with its day number;
	 * only the overlap check reads it.
	 */
	private final List<ScheduleCircularModel> weeklyEventList = new ArrayList<>();
	/**
	 * Number of ticked days, kept by onCheckedChanged; while it is zero, sendTimeToPump refuses to
	 * send.
	 */
	private int selectedDateCount = 0;
	/**
	 * Enabled-slot count per day number, keyed by the day number as a string "1" to "7"; a count
	 * above 3 means all four slots are taken.
	 */
	private final Map<String, Integer> dayWiseEvents = new HashMap<>();
	private final Map<Integer, Boolean> selectedDays = new HashMap<>();
	/**
	 * Overlap hint view per day number; sendTimeToPump blocks sending while any of them is
	 * visible.
	 */
	private final Map<Integer, TextView> eventOverlapList = new HashMap<>();
	private final Calendar startNewEvent = Calendar.getInstance();
	private final Calendar endNewEvent = Calendar.getInstance();
	private final CalendarUtils calUtils = CalendarUtils.getInstance();
	private Context mContext;
	private TextView startTime, endTime;

	/**
	 * Both calendars start at today 00:00 and are equal, so the send button shows the time dialog
	 * until a picker moves one of them.
	 */
	public WeeklyWidget(GuiContext gc, String starterText, int backgroundImageResId) {
		super(gc, starterText, backgroundImageResId);

		// set time to 00:00
		startNewEvent.set(Calendar.HOUR_OF_DAY, 0);
		startNewEvent.set(Calendar.MINUTE, 0);
		startNewEvent.set(Calendar.SECOND, 0);
		startNewEvent.set(Calendar.MILLISECOND, 0);

		endNewEvent.set(Calendar.HOUR_OF_DAY, 0);
		endNewEvent.set(Calendar.MINUTE, 0);
		endNewEvent.set(Calendar.SECOND, 0);
		endNewEvent.set(Calendar.MILLISECOND, 0);

		// Pre-filling days 1 to 7 with false means later lookups never return null before a box is
		// ticked.
		for(int i = 1; i <= 7; i++) {
			selectedDays.put(i, false);
		}
	}


	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBarTitle(getName());
	}

	@Override
	public void showAsRootWidget(ViewGroup mainView) {
		super.showAsRootWidget(mainView);

		mContext = mainView.getContext();
		// This must run before the checkbox loop below, which unboxes dayWiseEvents for every tag
		// and needs all seven keys present.
		loadAllWeeklyEvents();
		//main view of calendar event
		//event
		ViewGroup eventViewGroup = inflateViewGroup(R.layout.mixit_event, mainView);

		Button btnSend = (Button) eventViewGroup.findViewById(R.id.general_send_button);
		btnSend.setOnClickListener(v -> {
					// Equal or reversed calendars show the time dialog here, so sendTimeToPump is
					// reached only when the start is strictly before the end.
					if(startNewEvent.getTime().before(endNewEvent.getTime())) {
						sendTimeToPump();

					} else {
						R10kDialog dialog = gc.createDialog();
						dialog.setYesButtonText(mapStringKeyToResId(mContext.getResources(), "general.ok"));
						dialog.setTitle(mapStringKeyToResId(mContext.getResources(), "general.info"));
						dialog.setText(mapStringKeyToResId(mContext.getResources(), "mixit.calendar.event.time.validation.description"));
						dialog.show();
					}
				}
		);
		//weekly data view
		ViewGroup weeklyData = inflateViewGroup(R.layout.mixit_weekly, makeScrollView((ViewFlipper)eventViewGroup.findViewById(R.id.mixit_view_group)));

		LinearLayout mainContainer = (LinearLayout) weeklyData.findViewById(R.id.day_layout);
		int count = 1;
		for(int i = 1; i<=weekResource.length ;i++) {
			ViewGroup vg = inflateViewGroup(R.layout.standard_checkbox, mainContainer);
			final TextView checkBoxLocalizedTitleText = (TextView) vg.findViewById(R.id.check_box_title);
			final CheckBox checkBox = (CheckBox) vg.findViewById(R.id.calendar_clear_weekly_event_check_box);
			TextView checkHint = (TextView) vg.findViewById(R.id.check_box_hint);
			TextView eventOverlapHint = (TextView) vg.findViewById(R.id.event_overlap_hint);

			checkBoxLocalizedTitleText.setText(weekResource[i-1]);

			// The first six labels get tags 2 to 7 and the seventh gets 1, since count stays 1.
			// With labels Monday to Sunday this makes Sunday 1 and Monday 2, as in
			// Calendar.DAY_OF_WEEK.
			if(i == 7) {
				eventOverlapList.put(count, eventOverlapHint);
				checkBox.setTag(count);
			} else {
				eventOverlapList.put(i+1, eventOverlapHint);
				checkBox.setTag(i+1);
			}

			checkBox.setOnCheckedChangeListener(this);

			// A day with all four slots enabled has no free slot, so its box is replaced by the
			// hint and that day cannot be selected.
			if(dayWiseEvents.get(String.valueOf(checkBox.getTag())) > 3) {
				checkBox.setVisibility(View.GONE);
				checkHint.setVisibility(View.VISIBLE);
			}
		}

		final SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
		final ViewFlipper mixitCalendarStartViewGroup = (ViewFlipper)weeklyData.findViewById(R.id.mixit_view_start);
		final ViewFlipper mixitCalendarEndViewGroup = (ViewFlipper)weeklyData.findViewById(R.id.mixit_view_end);

		//START VIEWGROUP
		ViewGroup startVG = inflateViewGroup(R.layout.mixit_calendar_event, mixitCalendarStartViewGroup);
		//END VIEWGROUP
		ViewGroup endVG = inflateViewGroup(R.layout.mixit_calendar_event, mixitCalendarEndViewGroup);
		((TextView) endVG.findViewById(R.id.date_time_arrow_text)).setText(mapStringKeyToString(mContext, "mixit.calendar.event_End"));

		//initialize and handle the date picker
		final View datePickerViewEnd = endVG.findViewById(R.id.child_datepicker1);
		final ImageView dateTimeArrowEnd = (ImageView) endVG.findViewById(R.id.date_time_arrow);
		final TextView tvDateEnd = (TextView) endVG.findViewById(R.id.tv_date);
		endTime = (TextView)endVG.findViewById(R.id.tv_time);
		tvDateEnd.setVisibility(View.GONE);

		final DateAndTimePicker datePickerEnd = (DateAndTimePicker) endVG.findViewById(R.id.single_day_picker);
		datePickerEnd.setSkipTimeMiniutePickerWeeklyEvent(30);

		// When calUtils.checkForTomorrow holds for the value, the text reads 24.00, which
		// timeIsValid parses as hour 24 so it sorts after any start. After every pick, the hints
		// of all ticked days are recomputed.
		datePickerEnd.setListener((name, value) -> {
			endNewEvent.setTime(value);
			if(calUtils.checkForTomorrow(value)) {
				endTime.setText("24.00");
			} else {
				endTime.setText(sdf.format(value));
			}
			checkForNoTimeOverLap();
		});

		//initialize and handle the date picker for start
		((TextView) startVG.findViewById(R.id.date_time_arrow_text)).setText(mapStringKeyToString(mContext, "mixit.calendar.event_Start"));

		final View datePickerViewStart = startVG.findViewById(R.id.child_datepicker1);
		final ImageView dateTimeArrowStart = (ImageView) startVG.findViewById(R.id.date_time_arrow);
		final TextView tvDateStart = (TextView) startVG.findViewById(R.id.tv_date);
		startTime = (TextView)startVG.findViewById(R.id.tv_time);

		tvDateStart.setVisibility(View.GONE);
		final DateAndTimePicker datePickerStart = (DateAndTimePicker) startVG.findViewById(R.id.single_day_picker);
		datePickerStart.setSkipTimeMiniutePickerWeeklyEvent(30);


		// Same handling as the end picker, but for the start time.
		datePickerStart.setListener((name, value) -> {
			startNewEvent.setTime(value);
			if(calUtils.checkForTomorrow(value)) {
				startTime.setText("24.00");
			} else {
				startTime.setText(sdf.format(value));
			}
			checkForNoTimeOverLap();
		});


		//initialize the radio
		rg = (RadioGroup) weeklyData.findViewById(R.id.event_radio);
		View textView = weeklyData.findViewById(R.id.calendar_action_on_radio);
		textView.setVisibility(View.GONE);



		// Each header tap toggles its own picker and collapses the other one, so at most one
		// picker is open.
		startVG.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> {
			onStartVGDatePickerClick(datePickerViewStart, datePickerViewEnd, dateTimeArrowStart, dateTimeArrowEnd);
		});

		endVG.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> {
			onEndVGDatePickerClick(datePickerViewStart, datePickerViewEnd, dateTimeArrowStart, dateTimeArrowEnd);
		});
	}

	/**
	 * Collapses the end picker if it is open, then toggles the start picker; the arrow icon gets 1
	 * when collapsing and 0 when expanding.
	 */
	private void onStartVGDatePickerClick(final View datePickerViewStart, final View datePickerViewEnd, final ImageView dateTimeArrowStart, final ImageView dateTimeArrowEnd) {
		Animation animation;
		if(datePickerViewEnd.getVisibility() == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_collapse_from_top_anim);
			calUtils.onSlide(datePickerViewEnd, animation, View.GONE);
			calUtils.animateGroupIcon(dateTimeArrowEnd, 1);
		}

		if(datePickerViewStart.getVisibility() == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_collapse_from_top_anim);
			calUtils.onSlide(datePickerViewStart, animation, View.GONE);
			calUtils.animateGroupIcon(dateTimeArrowStart, 1);
		} else {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_expand_from_top_anim);
			calUtils.onSlide(datePickerViewStart, animation, View.VISIBLE);
			calUtils.animateGroupIcon(dateTimeArrowStart, 0);
		}
	}

	private void onEndVGDatePickerClick(final View datePickerViewStart, final View datePickerViewEnd, final ImageView dateTimeArrowStart, final ImageView dateTimeArrowEnd) {
		Animation animation;
		if(datePickerViewStart.getVisibility() == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_collapse_from_top_anim);
			calUtils.onSlide(datePickerViewStart, animation, View.GONE);
			calUtils.animateGroupIcon(dateTimeArrowStart, 1);
		}

		if(datePickerViewEnd.getVisibility() == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_collapse_from_top_anim);
			calUtils.onSlide(datePickerViewEnd, animation, View.GONE);
			calUtils.animateGroupIcon(dateTimeArrowEnd, 1);
		} else {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.viewflipper_in_expand_from_top_anim);
			calUtils.onSlide(datePickerViewEnd, animation, View.VISIBLE);
			calUtils.animateGroupIcon(dateTimeArrowEnd, 0);
		}
	}


	/**
	 * For each day number, reads field 0 at that day's offset in all four slots and counts a slot
	 * only when that field is exactly 1. For example, day 2 (offset 0) with slots 1 and 3 enabled
	 * gets count 2.
	 */
	private void loadAllWeeklyEvents() {

		weekLdmUris.clear();
		weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_1);
		weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_2);
		weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_3);
		weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_4);

		weeklyEventList.clear();

		int i = 1, day = 0;
		for(; i <= 7; i++) {

			day = getOffset(i);
			int count = 0;
			for(int j = 0; j < weekLdmUris.size(); j++) {
				LdmUri value = weekLdmUris.get(j);
				int weekNoValue = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day, 0);
				if(weekNoValue == 1) {
					count++;
					addWeeklyEvent(value, i, day, weekNoValue);
				}
			}

			dayWiseEvents.put(String.valueOf(i), count);
		}
	}

	/**
	 * Reads the four time fields at offsets day+2 to day+5. A slot whose times are all zero is
	 * left out of the list but still counts in dayWiseEvents. For example, 8, 5, 17, 30 gives the
	 * label "8.05 - 17.30"; hours are not padded.
	 */
	private void addWeeklyEvent(LdmUri value, int weekNo, int day, int weekNoValue) {
		StringBuilder time = null;
		StringBuilder min;

		int startHour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day + 2, 0);
		int startMin = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day + 3, 0);
		int endHour = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day + 4, 0);
		int endMin = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day + 5, 0);

		if(startHour != 0 || startMin != 0 || endHour != 0 || endMin != 0) {

			min = new StringBuilder((startMin < 10) ? "0" + startMin : String.valueOf(startMin));
			time = new StringBuilder(startHour + ".").append(min);
			time.append(" - ");
			min = new StringBuilder((endMin < 10) ? "0" + endMin : String.valueOf(endMin));
			time.append(endHour).append(".").append(min);

			weeklyEventList.add(new ScheduleCircularModel(weekNo, weekNoValue, startHour, startMin, endHour, endMin, time.toString()));
		}
	}

	/**
	 * The checks run in a fixed order: no day ticked gives the repeat message, then a bad time
	 * order gives the time message, then any visible hint gives the overlap message. Only one
	 * dialog is shown.
	 */
	private void sendTimeToPump() {

		String errorMessage = null;

		if(selectedDateCount != 0) {
			if(timeIsValid()) {
				if(!isEventOverlapping()) {
					prepareWeeklyRequestAndSend();
				} else {
					errorMessage = "mixit.calendar.event.once.overlap.validation.description";
				}
			} else {
				errorMessage = "mixit.calendar.event.time.validation.description";
			}
		} else {
			errorMessage = "mixit.calendar.event.repeat.validation.description";
		}

		if(errorMessage != null) {
			//show error message dialog
			R10kDialog dialog = gc.createDialog();
			dialog.setYesButtonText(mapStringKeyToResId(mContext.getResources(), "general.ok"));
			dialog.setTitle(mapStringKeyToResId(mContext.getResources(), "general.info"));
			dialog.setText(mapStringKeyToResId(mContext.getResources(), errorMessage));
			dialog.show();
		}
	}

	private boolean isEventOverlapping() {
		for(Map.Entry<Integer, TextView> entry : eventOverlapList.entrySet()) {
			if(entry.getValue().getVisibility() == View.VISIBLE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks day numbers 1 to 7 and fills a slot for each ticked day into one request set, which is
	 * sent once.
	 */
	private void prepareWeeklyRequestAndSend() {

		int day = 0;
		boolean status;
		LdmRequestSet requests = new LdmRequestSet();

		LdmValues values = gc.getCurrentMeasurements();

		for(int i = 1; i <= 7; i++) {

			status = Boolean.TRUE.equals(selectedDays.get(i));

			if(status) {
				day = getOffset(i);
				addWeeklyRequests(requests, values, day);
			}
		}

		// Runs on any reply. The calendar is marked edited and the widget closes only when the
		// reply reports success.
		GuiContext.RequestSetStatusAdapter al = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void geniReply(GeniTelegram originalRequest, GeniTelegram reply, LdmValues repliedValues, boolean success) {
				if(success) {
					calUtils.setEdited(true);
					gc.widgetFinished();
				}
			}
		};

		requests.setNoPiggyBackPoll(true);
		gc.sendRequestSet(requests, al);
	}

	/**
	 * Uses the first slot whose field 0 is 0; if all four are in use, nothing is added for that
	 * day. Several days may pick the same slot URI, and each one writes its own six fields into
	 * that slot's value object and sets it again for the URI.
	 */
	private void addWeeklyRequests(LdmRequestSet requests, LdmValues values, int day) {

		for(int j = 0; j < weekLdmUris.size(); j++) {
			LdmUri value = weekLdmUris.get(j);

			int weekNoValue = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), value, day, 0);
			if(weekNoValue != 0) {
				continue;
			}

			int action = rg.getCheckedRadioButtonId() == R.id.calendar_action_off_radio ? 3 : 2;

			GeniClass10ValueType geniValue = (GeniClass10ValueType) values.getValue(value);

			// The six fields per day are enabled, action, start hour, start minute, end hour and
			// end minute; only hour and minute are taken from the picked calendars.
			geniValue.updateDataValueToParent(day, 0, 1L, 1); //enabled
			geniValue.updateDataValueToParent(day + 1, 0, action, 8); //action
			geniValue.updateDataValueToParent(day + 2, 0, startNewEvent.get(Calendar.HOUR_OF_DAY), 8); //start hours
			geniValue.updateDataValueToParent(day + 3, 0, startNewEvent.get(Calendar.MINUTE), 8); //start minutes
			geniValue.updateDataValueToParent(day + 4, 0, endNewEvent.get(Calendar.HOUR_OF_DAY), 8); //end hours
			geniValue.updateDataValueToParent(day + 5, 0, endNewEvent.get(Calendar.MINUTE), 8); //end minutes

			requests.setObject(value, geniValue);
			break;
		}
	}

	/**
	 * Each day is a block of six fields: day 2 starts at 0, day 3 at 6, and so on up to day 7 at
	 * 30, and day 1 comes last at 36. Any value outside 1 to 7 also gives 0.
	 */
	private int getOffset(int week) {

		int day = 0;
		switch(week) {
			case 1:
				day = 36;
				break;

			case 3:
				day = 6;
				break;

			case 4:
				day = 12;
				break;

			case 5:
				day = 18;
				break;

			case 6:
				day = 24;
				break;

			case 7:
				day = 30;
				break;

			default:
				day = 0;
				break;
		}

		return day;
	}

	/**
	 * Parses the "HH.mm" texts, taking the hour from the first two characters and the minutes from
	 * index 3 on. Equal times fail. For example, 08.30 to 08.00 fails, and 23.30 to 24.00 passes.
	 */
	private boolean timeIsValid() {
		int startHour, endHour, startMin, endMin;

		startHour = Integer.parseInt(startTime.getText().toString().substring(0, 2));

		startMin = Integer.parseInt(startTime.getText().toString().substring(3));

		endHour = Integer.parseInt(endTime.getText().toString().substring(0, 2));

		endMin = Integer.parseInt(endTime.getText().toString().substring(3));

		if(startHour == endHour) {
			return startMin <= endMin && startMin != endMin;

		} else {
			return startHour < endHour;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The tag is always a day number from 1 to 7, set in showAsRootWidget.
		int pos = (Integer) buttonView.getTag();

		selectedDays.put(pos, isChecked);

		if(isChecked) {

			checkForNoTimeOverLap(pos);
			// The count stays correct because the listener fires only when the checked state
			// actually changes.
			selectedDateCount++;
		} else {
			if(eventOverlapList.get(pos).getVisibility() == View.VISIBLE) {
				eventOverlapList.get(pos).setVisibility(View.GONE);
			}

			selectedDateCount--;
		}
	}

	/**
	 * Shows the day's overlap hint when an existing event on that day starts inside [picked start,
	 * picked end), ends inside (picked start, picked end], or covers the whole picked range. Picked 08.00 to 10.00 overlaps 09.00
	 * to 11.00 but not 10.00 to 12.00, so events may touch. This only ever shows the hint;
	 * clearing it is left to the caller.
	 */
	private void checkForNoTimeOverLap(int _dayNo) {

		int startHoursPicked = startNewEvent.get(Calendar.HOUR_OF_DAY);
		int startMinutePicked = startNewEvent.get(Calendar.MINUTE);
		int endHoursPicked = endNewEvent.get(Calendar.HOUR_OF_DAY);
		int endMinutePicked = endNewEvent.get(Calendar.MINUTE);


		Calendar pickedStart = Calendar.getInstance();
		pickedStart.set(Calendar.SECOND, 0);
		pickedStart.set(Calendar.MILLISECOND, 0);
		Calendar pickedEnd = (Calendar) pickedStart.clone();

		Calendar checkedStart = (Calendar) pickedStart.clone();
		Calendar checkedEnd = (Calendar) pickedStart.clone();

		// All four calendars keep today's date, except that an end shown as 24.00 (stored as
		// 00.00) moves to the next day; otherwise only hour and minute differ between them.
		pickedStart.set(Calendar.HOUR_OF_DAY, startHoursPicked);
		pickedStart.set(Calendar.MINUTE, startMinutePicked);
		pickedEnd.set(Calendar.HOUR_OF_DAY, endHoursPicked);
		pickedEnd.set(Calendar.MINUTE, endMinutePicked);
		if(calUtils.checkForTomorrow(endNewEvent.getTime())) {
			pickedEnd.add(Calendar.DAY_OF_MONTH, 1);
		}

		boolean isInBetween = false;

		for(ScheduleCircularModel model : weeklyEventList) {

			if(model.getDay() == _dayNo) {

				int startHours = model.getStartHour();
				int startMinute = model.getStartMin();
				int endHours = model.getEndHour();
				int endMinute = model.getEndMin();

				// The two calendars are reused for each model. checkedEnd is copied from
				// checkedStart so that both share a date before the end time is set.
				checkedStart.set(Calendar.HOUR_OF_DAY, startHours);
				checkedStart.set(Calendar.MINUTE, startMinute);
				checkedEnd.setTimeInMillis(checkedStart.getTimeInMillis());
				checkedEnd.set(Calendar.HOUR_OF_DAY, endHours);
				checkedEnd.set(Calendar.MINUTE, endMinute);
				// A stored end of 00.00 marks an event ending at midnight. For example, a stored
				// 22.00 to 00.00 event ends the next day, so a picked 23.00 to 24.00 overlaps it.
				if(endHours == 0 && endMinute == 0) {
					checkedEnd.add(Calendar.DAY_OF_MONTH, 1);
				}

				if((pickedStart.getTimeInMillis() <= checkedStart.getTimeInMillis() && checkedStart.getTimeInMillis() < pickedEnd
						.getTimeInMillis()) || (pickedStart.getTimeInMillis() < checkedEnd.getTimeInMillis() && checkedEnd.getTimeInMillis() <= pickedEnd
						.getTimeInMillis()) || (checkedStart.getTimeInMillis() <= pickedStart.getTimeInMillis() && pickedEnd
						.getTimeInMillis() <= checkedEnd.getTimeInMillis())) {
					isInBetween = true;
				}
			}

			// Once set, the flag stays true, so the loop shows the hint and stops at the first
			// overlapping event for that day.
			if(isInBetween) {
				eventOverlapList.get(_dayNo).setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Clears every hint first, then rechecks only the ticked days; the picker listeners call this
	 * so that stale hints from an earlier time disappear.
	 */
	private void checkForNoTimeOverLap() {

		for(Map.Entry<Integer, TextView> entry : eventOverlapList.entrySet()) {
			entry.getValue().setVisibility(View.GONE);
		}

		for(int day = 1; day <= 7; day++) {
			boolean status = Boolean.TRUE.equals(selectedDays.get(day));
			if(status) {
				checkForNoTimeOverLap(day);
			}
		}
	}
}
