/*
 * Shows a screen for setting one calendar event's start, end and action, and sends the result as
 * the value at an LDM URI. showAsRootWidget must run first: it records the Context, then setData
 * fills an OutOfHomeModel with start and end strings in the "MMM dd yyyy-HH.mm" pattern plus their
 * Unix seconds, taken from the stored event when editing or from today at 00:00 when adding. A
 * two-group expandable list shows Starts and Ends, each opening a DateAndTimePicker whose
 * selections go back into the model, and a radio group picks the action. addEventsToPump then
 * checks the interval against the other events in eventScheduleList and either writes the event or
 * hands a temperature-setback event to the MixitGuiContextDelegate, reporting problems in a
 * dialog.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.OutOfHomeModel;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.gui.mixit.schedulingsettings.MixitEventConstants;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.widget.DateAndTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventScheduleWidget extends GuiWidget {

	private List<String> groupData;
	private List<List<String>> childData;
	private Context context;
	private ExpandableListView expandableListView;
	/**
	 * Index of the group currently open in the list, or -1 when none; used to keep only one group
	 * expanded at a time.
	 */
	private int lastExpandedPosition = -1;
	private TextView tv1;
	private TextView tv2;
	private RadioButton radioButton;
	private RadioGroup radioGroup;
	private OutOfHomeModel outOfHomeModel;
	/**
	 * Set true when a stored time of 0 made the display fall back to the current clock, false
	 * otherwise.
	 */
	private boolean initialTimeDisplay = false;
	private final CalendarUtils calUtils = CalendarUtils.getInstance();
	/**
	 * Compared with MixitEventConstants' add and edit actions in setData to choose how the start
	 * and end values are loaded.
	 */
	private final int eventAction;
	private LdmUri ldmUri = null;
	private TextView tvEventAction;
	private int selectedAction;
	/**
	 * Action codes stored in field 1 of the event value; sendData writes the same numbers from the
	 * checked radio button.
	 */
	private static final int ACTION_MIXIT_OFF = 1, ACTION_NORMAL = 2, ACTION_TEMP_SETBACK = 3;
	/**
	 * Cleared when the temperature-setback radio is chosen, and by initializeRadioGroup when the
	 * application type is 3; set to true otherwise.
	 */
	protected boolean needToMoveNextPage = true;
	/**
	 * Existing events checked for overlap; each entry's URI lets the event being edited be
	 * skipped.
	 */
	private ArrayList<CalendarEventModel> eventScheduleList = new ArrayList<>();
	/**
	 * Shared formatter for the model's date strings. convertUnixTimeToDateStart switches its zone
	 * to UTC, and that change holds for every later format and parse through this field.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy-HH.mm");

	private MixitGuiContextDelegate gcd;

	/**
	 * A null ldmUri makes setData use today's midnight and makes sendData show the limit dialog
	 * instead of writing anything.
	 */
	public EventScheduleWidget(GuiContext gc, String name, int nameId, LdmUri ldmUri, ArrayList<CalendarEventModel> calendarEventModels, int eventAction) {
		super(gc, name, nameId);
		this.ldmUri = ldmUri;
		this.eventScheduleList = calendarEventModels;
		this.eventAction = eventAction;

		// Only the first matching delegate is kept; when none exists gcd stays null and sendData
		// writes temperature-setback events directly.
		for( GuiContextDelegate gcd : gc.getListDelegate() ) {
			if( gcd instanceof MixitGuiContextDelegate) {
				this.gcd = (MixitGuiContextDelegate)gcd;
				break;
			}
		}
	}

	@Override
	public App getAppKind()
	{
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		super.showAsRootWidget(parent);
		// context must be set before setData, because addDefaultDateValues reads the group labels
		// through it.
		context = parent.getContext();
		ViewGroup rootView = inflateViewGroup(R.layout.event_schedule_widget, parent);
		setData();
		// Forces the toggle on after setData read it from field 0, so the group rows are drawn in
		// full white whatever the stored status.
		outOfHomeModel.setToggleStatus(true);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableView);
		expandableListView.setGroupIndicator(null);
		ExpandableListAdapter adapter = new ExpandableListAdapter();
		expandableListView.setAdapter(adapter);
		initializeRadioGroup(parent);

		// Passing -1 sizes the list for the groups expanded right now; none are expanded on first
		// display, so only group rows and dividers count.
		setDateExpandableListViewHeight(expandableListView, -1);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView exp, View view, int groupPos, long arg3) {
				// Runs before the default handling, and returning false lets the list expand or
				// collapse the group afterwards; the height is computed ahead for the state the
				// group is about to take.
				setDateExpandableListViewHeight(exp, groupPos);
				return false;
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously open group so at most one picker is visible.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expandableListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});

	}

	private void initializeRadioGroup(ViewGroup parent) {

		radioGroup = (RadioGroup) parent.findViewById(R.id.event_radio);
		radioGroup.setVisibility(View.GONE);
		tvEventAction = (TextView) parent.findViewById(R.id.right_text_view);
		ImageView imageView = (ImageView) parent.findViewById(R.id.imageArrow);
		tvEventAction.setText(R.string.ecoschedule_mixit_off);

		// Application type 3 locks the action to off and disables the arrow that opens the radio
		// group.
		int apptype = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).getScaledValue();
		if( apptype == 3)
		{
			imageView.setClickable(false);
			imageView.setEnabled(false);
			needToMoveNextPage = false;
		}
		else
		{
			imageView.setClickable(true);
			imageView.setEnabled(true);
			needToMoveNextPage = true;
		}


		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( radioGroup.getVisibility() == View.VISIBLE){
					radioGroup.setVisibility(View.GONE);
				}else{
					radioGroup.setVisibility(View.VISIBLE);
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {


				// Resolves the checked id to its RadioButton, shows its label beside the arrow,
				// then hides the group again.
				int index = group.indexOfChild(group.findViewById(checkedId));
				radioButton = (RadioButton) group.getChildAt(index);
				String mode = (String) radioButton.getText();
				tvEventAction.setText(mode);
				group.setVisibility(View.GONE);

				// The choice is matched by label text, ignoring case, not by id; only the
				// temperature-setback label clears needToMoveNextPage.
				String tempSetback = gc.getContext().getResources().getString(R.string.temperature_setback);
				if( mode.equalsIgnoreCase(tempSetback) ) {
					needToMoveNextPage = false;
				}
				else
				{
					needToMoveNextPage = true;
				}
			}
		});

		// Without a URI and with another application type, selectedAction keeps its default 0 and
		// falls to the default case below.
		if( apptype == 3)
		{
			selectedAction = ACTION_MIXIT_OFF;
		}
		else if (ldmUri != null) {
			selectedAction = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 1, 0);
		}

		int checkedId;
		// Codes 1 and 2 map to the off and on buttons; any other value, including 0 and 3, selects
		// the night-setback button.
		switch (selectedAction) {
			case ACTION_MIXIT_OFF:
				checkedId = R.id.calendar_action_off_radio;
				break;
			case ACTION_NORMAL:
				checkedId = R.id.calendar_action_on_radio;
				break;
			default:
				checkedId = R.id.calendar_action_night_setback_radio;
		}
		// The change listener is registered above, so when this changes the checked button it also
		// sets the label text and needToMoveNextPage.
		radioGroup.check(checkedId);
	}

	/**
	 * Returns true only when the interval is valid, no other event overlaps it, and ldmUri is set
	 * so sendData has a slot to write. Each path that shows a dialog sets
	 * SetPointUtil.isEventSchedule to false; a ParseException only logs and returns false, leaving
	 * that flag unchanged.
	 */
	public boolean addEventsToPump() {

		Date startDate = convertStringToDate(outOfHomeModel.getStartDate());
		Date endDate = convertStringToDate(outOfHomeModel.getEndDate());
		// Both strings are parsed in the device zone, so the order check is consistent. Equal
		// start and end fail because compareTo must be negative, and a null from an unparsable
		// string also fails here.
		if (startDate != null && endDate != null && startDate.compareTo(endDate) < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy-HH.mm");
			// Parsing in UTC turns the wall-clock text into seconds as if it were UTC; the stored
			// events below go through the same formatter, so both sides are measured alike.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				long inTime = sdf.parse(outOfHomeModel.getStartDate()).getTime() / 1000;
				long outTime = sdf.parse(outOfHomeModel.getEndDate()).getTime() / 1000;
				outOfHomeModel.setStartDateUnix(inTime);
				outOfHomeModel.setEndDateUnix(outTime);

				SimpleDateFormat simpleDate = new SimpleDateFormat("MMM dd yyyy-HH.mm");

				int i = 0;
				for (i = 0; i < eventScheduleList.size(); i++) {
					LdmUri tempLdmUri = eventScheduleList.get(i).getUri();
					// Each stored event's dates are formatted in the device zone and reparsed in
					// UTC, giving the same wall-clock-as-UTC seconds as inTime and outTime.
					String startDateStr = simpleDate.format(eventScheduleList.get(i).getStartDate());
					String endDateStr = simpleDate.format(eventScheduleList.get(i).getEndDate());
					long startUnixTime = sdf.parse(startDateStr).getTime() / 1000;
					long endUnixTime = sdf.parse(endDateStr).getTime() / 1000;
					if (ldmUri != null) {
						// only compare against other events
						if ((ldmUri != null) && !ldmUri.getUri().equals(tempLdmUri.getUri())) {
							// Overlap if the new start falls inside the other event, the new end
							// falls inside it, or the new event covers it. Example: new 1000 to
							// 2000 against existing 1500 to 2500 meets the second test and breaks;
							// new 2500 to 3000 does not, since inTime < endUnixTime fails, so
							// back-to-back events are allowed.
							if ((inTime >= startUnixTime && inTime < endUnixTime) ||
									(outTime > startUnixTime && outTime <= endUnixTime) ||
									(inTime < startUnixTime && outTime > endUnixTime)) {
								break;
							}
						}
					}
				}
				// The loop ends early only on an overlap, so i equal to the size means none was
				// found; with a null ldmUri no comparison runs and this branch is always taken.
				if (i == eventScheduleList.size()) {
					sendData();
					// With no URI, sendData has only shown the limit dialog, so the result is
					// false.
					if (ldmUri == null) {
						SetPointUtil.isEventSchedule = false;
						return false;
					}
					SetPointUtil.isEventSchedule = true;
					return true;
				} else {
					showCalendarDialog("mixit.calendar.event.once.overlap.validation.description");
					SetPointUtil.isEventSchedule = false;
					return false;
				}
			} catch (ParseException e) {
				Log.e("GuiWidget","AddEventsToPump");
				}
		} else {
			showCalendarDialog("mixit.calendar.event.time.validation.description");
			SetPointUtil.isEventSchedule = false;
			return false;
		}
		return false;
	}


	/**
	 * Maps the checked button to an action code: night setback 3, on 2, off 1, and 0 if none is
	 * checked.
	 */
	private void sendData() {
		int activeMessage = 0;
		if (R.id.calendar_action_night_setback_radio == radioGroup.getCheckedRadioButtonId()) {
			activeMessage = 3;
		} else if (R.id.calendar_action_on_radio == radioGroup.getCheckedRadioButtonId()) {
			activeMessage = 2;
		} else if (R.id.calendar_action_off_radio == radioGroup.getCheckedRadioButtonId()) {
			activeMessage = 1;
		}
		if( ldmUri == null )
		{
			showCalendarDialog("mixit.calendar.event.overruled.limit.validation.description");
		}
		else {
			// A temperature-setback event is not written here when a delegate exists; its times,
			// URI and action are handed to gcd instead.
			if (activeMessage == 3 && gcd!=null) {
				gcd.setEventStartTime(outOfHomeModel.getStartDateUnix());
				gcd.setLdmUri(ldmUri);
				gcd.setEventEndTime(outOfHomeModel.getEndDateUnix());
				gcd.setEventActionMode(activeMessage);
			} else {
				LdmRequestSet requestSet = new LdmRequestSet();
				LdmValue calendarEvent = gc.getCurrentMeasurements().getValue(ldmUri);
				// Nothing is sent if the current value at the URI is not a GeniClass10ValueType.
				if (calendarEvent instanceof GeniClass10ValueType) {
					GeniClass10ValueType geniObject = ((GeniClass10ValueType) calendarEvent);
					// newGeni is the same object as geniObject, so the value returned by
					// getCurrentMeasurements is changed in place before it is sent.
					GeniClass10ValueType newGeni = (geniObject);
					// The written fields mirror the ones read elsewhere: field 0 is set to 1,
					// which setData reads as the toggle on; field 1 takes the action code; fields
					// 2 and 6 take the start and end Unix seconds.
					newGeni.updateDataValueToParent(0, 0, 1L, 1);
					newGeni.updateDataValueToParent(1, 0, activeMessage, 8);
					newGeni.updateDataValueToParent(2, 0, outOfHomeModel.getStartDateUnix(), 32);
					newGeni.updateDataValueToParent(6, 0, outOfHomeModel.getEndDateUnix(), 32);
					requestSet.setObject(ldmUri, newGeni);
					requestSet.setNoPiggyBackPoll(true);
					gc.sendRequestSet(requestSet, null);
				}
			}
		}
	}


	/**
	 * Shows a modal info dialog with a single OK button; errorLabel is a string key turned into a
	 * resource by mapStringKeyToResId, and because the dialog is not cancelable only OK closes it.
	 */
	private void showCalendarDialog(String errorLabel) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.mixit_error_event_dialog);
		TextView dialogDescription = (TextView) dialog.findViewById(R.id.r10k_dialog_description);
		TextView alertTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
		Button dialogYesButton = (Button) dialog.findViewById(R.id.motor_dialog_yes);
		alertTitle.setText(context.getResources().getString(R.string.general_info));
		dialogDescription.setText(mapStringKeyToResId(context.getResources(), errorLabel));
		dialogYesButton.setText(context.getResources().getString(R.string.general_ok));
		dialogYesButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void setData() {
		outOfHomeModel = new OutOfHomeModel();
		// Field 0 of the stored event is read as the enabled status, where 1 means on.
		int status = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 0, 0);
		outOfHomeModel.setToggleStatus(status == 1);

		// Without a URI, only the model's event Date values are set, both to today at 00:00.
		if (ldmUri == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			Date unsetDate = new Date(calendar.getTimeInMillis());
			outOfHomeModel.setEventStartDate(unsetDate);
			outOfHomeModel.setEventEndDate(unsetDate);
		} else if (eventAction == MixitEventConstants.INSTANCE.getADD_EVENT_ACTION()) {
			loadAddEventDateValues();
		} else if (eventAction == MixitEventConstants.INSTANCE.getEDIT_EVENT_ACTION()) {
			loadEditEventDateValues();
		}

		// Runs on every path, so the group labels exist before the adapter is attached.
		addDefaultDateValues();
	}

	private void loadAddEventDateValues() {
		// Start and end both begin as today at 00:00, so the time part reads 00.00; the Unix value
		// is parsed in whatever zone the shared formatter has at this point.
		String onOffTime = simpleDateFormat.format(new Date(getCalendar().getTimeInMillis()));
		setAddEventStartValue(onOffTime);
		setAddEventEndValue(onOffTime);
	}

	private void setAddEventStartValue(String onOffTime) {

		outOfHomeModel.setStartDateUnix(convertDateToUnixTime(onOffTime));
		outOfHomeModel.setStartDate(onOffTime);
	}

	private void setAddEventEndValue(String onOffTime) {

		outOfHomeModel.setEndDateUnix(convertDateToUnixTime(onOffTime));
		outOfHomeModel.setEndDate(onOffTime);
	}

	/**
	 * The start is loaded first because its converter sets the shared formatter to UTC, and the
	 * end converter formats in that zone without setting it.
	 */
	private void loadEditEventDateValues() {

		/* Set start date & time value */
		setEditEvtStartValue();
		/* Set end date & time value */
		setEditEvtEndValue();
	}

	private void setEditEvtStartValue() {

		// Field 2 holds the start time in Unix seconds; a 0 falls back to the current time in
		// convertUnixTimeToDateStart.
		int time = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), ldmUri, 2, 0);
		outOfHomeModel.setStartDateUnix(time);
		outOfHomeModel.setStartDate(convertUnixTimeToDateStart(time));
	}

	private void setEditEvtEndValue() {

		// Field 6 holds the end time in Unix seconds; a 0 falls back to 24 hours from now.
		int time = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), ldmUri, 6, 0);
		outOfHomeModel.setEndDateUnix(time);
		outOfHomeModel.setEndDate(convertUnixTimeToDateEnd(time));
	}

	private void addDefaultDateValues() {

		// Two group labels, Starts and Ends, and one child list; getChildrenCount returns the
		// outer list's size, so each group shows one child row holding the picker.
		groupData = new ArrayList<String>();
		groupData.add(context.getResources().getString(R.string.wn_Starts));
		groupData.add(context.getResources().getString(R.string.wn_Ends));


		childData = new ArrayList<List<String>>();

		List<String> child = new ArrayList<String>();
		child.add(context.getResources().getString(R.string.report_inspection));
		childData.add(child);

	}

	/**
	 * Returns now with hour and minute set to 0; seconds and milliseconds keep their current
	 * values, which the minute-precision pattern drops when formatting.
	 */
	private Calendar getCalendar() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		return calendar;
	}


	private String convertUnixTimeToDateStart(int unixTimesatrt) {

		String startDate;
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (unixTimesatrt != 0) {
			// Multiplying by 1000L makes the product a long, so seconds up to the int maximum
			// convert without int overflow.
			startDate = simpleDateFormat.format(unixTimesatrt * 1000L);
			initialTimeDisplay = false;
		} else {
			startDate = simpleDateFormat.format(System.currentTimeMillis());
			initialTimeDisplay = true;
		}
		return startDate;
	}

	private String convertUnixTimeToDateEnd(int unixTimeend) {

		String endDate;

		if (unixTimeend != 0) {
			endDate = simpleDateFormat.format(unixTimeend * 1000L);
			initialTimeDisplay = false;
		} else {
			// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int.
			endDate = simpleDateFormat.format(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
			initialTimeDisplay = true;
		}
		return endDate;
	}

	private Date convertStringToDate(String dateString) {
		//get string date to date format
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy-HH.mm");
		Date formattedDate = null;

		try {
			formattedDate = sdf.parse(dateString);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return formattedDate;
	}

	// convert string date to unix time format
	private long convertDateToUnixTime(String dateString) {
		// Returns 0 when parsing fails; otherwise seconds, parsed in the shared formatter's
		// current zone.
		long unixTime = 0L;

		try {
			Date formattedDate = simpleDateFormat.parse(dateString);
			unixTime = formattedDate.getTime() / 1000;
		} catch (Exception e) {
			Log.e("Exception Date", e.getMessage());
		}

		return unixTime;
	}

	/*
	 * **Function to format time in particular string format
	 */
	private String formatTime(String time) {
		// Minutes are shown as they are sent: "9.07" stays "9.07". The hour loses any leading zero.
		String[] timeSplit = time.split("\\.");
		int firstTimeSplit = Integer.parseInt(timeSplit[0]);
		return firstTimeSplit + "." + timeSplit[1];
	}

	/**
	 * Formats the time part the same way and writes to tv1 and tv2, which
	 * viewReference sets only when a group view is drawn expanded.
	 */
	private void setDateView(String date) {
		String min;
		// Expects the picker's "MMM dd yyyy-HH.mm" text: the part before '-' goes to tv1, and the
		// time after it goes to tv2 with the hour's leading zero dropped, so "08.30" shows as
		// "8.30".
		String[] dateSplit = date.split("-");
		String[] timeSplit = dateSplit[1].split("\\.");
		int firstTimeSplit = Integer.parseInt(timeSplit[0]);
		min = firstTimeSplit + "." + timeSplit[1];
		tv1.setText(dateSplit[0]);
		tv2.setText(min);
	}

	private void viewReference(TextView tv1, TextView tv2) {
		this.tv1 = tv1;
		this.tv2 = tv2;
	}

	private void setDateExpandableListViewHeight(ExpandableListView listView,
												 int group) {
		// Sums the group heights, plus child heights for every expanded group when group is -1, or
		// for group alone when it is collapsed now, since the click is about to expand it. Example
		// with two groups, clicking collapsed group 0: both group rows, group 0's one child, and
		// one divider.
		ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView.getExpandableListAdapter();
		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			View groupItem = listAdapter.getGroupView(i, false, null, listView);
			groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

			totalHeight += groupItem.getMeasuredHeight();

			if (((listView.isGroupExpanded(i)) && (group == -1))
					|| ((!listView.isGroupExpanded(i)) && (i == group))) {
				for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
					View listItem = listAdapter.getChildView(i, j, false, null,
							listView);
					listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

					totalHeight += listItem.getMeasuredHeight();

				}
			}
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
		// Totals under 10 px fall back to a fixed 200.
		if (height < 10)
			height = 200;
		layoutParams.height = height;
		listView.setLayoutParams(layoutParams);
		listView.requestLayout();
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup ldmUriGroup) {
		super.addUrisForRootWidget(ldmUriGroup);
		// Adds the event URI, whose fields setData and initializeRadioGroup read, to the values
		// requested for this screen; nothing is added when there is no URI.
		if (this.ldmUri != null) {
			ldmUriGroup.addChild(ldmUri);
		}
	}

	@Override
	public boolean isDynamicName() {
		return true;
	}


	/**
	 * Adapter over groupData and childData; setData must fill both before the adapter is attached.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {

			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Ignores groupPosition: childData holds one list, so every group has exactly one
			// child.
			return childData.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			String group = groupData.get(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.expandablelistview_event_group_datepicker, null);
			}

			final TextView tVStart = (TextView) convertView.findViewById(R.id.tVStart);
			final TextView tVDate = (TextView) convertView.findViewById(R.id.tVDate);
			final TextView tVTime = (TextView) convertView.findViewById(R.id.tVTime);

            // Rows are drawn in full white when the toggle is on and in translucent white when it
            // is off.
            if( outOfHomeModel.isToggleStatus() )
			{
				tVStart.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.white));
				tVDate.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.white));
				tVTime.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.white));
			}
			else
			{
				tVStart.setTextColor(Color.parseColor("#33ffffff"));
				tVDate.setTextColor(Color.parseColor("#33ffffff"));
				tVTime.setTextColor(Color.parseColor("#33ffffff"));
			}

			tVStart.setText(group);
			if (groupPosition == 0) {
				// The model string splits at its '-' into date and HH.mm time; a date that
				// calUtils finds equal to today is shown as "Today".
				String[] tempStartDate = outOfHomeModel.getStartDate().split("-");
				if (tempStartDate[0] != null && tempStartDate[1] != null) {
					String startDateStr = tempStartDate[0];
					String startTimeStr = tempStartDate[1];
					String startTime = formatTime(startTimeStr);
					tVTime.setText(startTime);
					if (calUtils.convertStringToDateEqual(startDateStr).equals(calUtils.convertStringToDateEqual(calUtils.getCurrentDateEquals()))) {
						tVDate.setText("Today");
					} else {
						tVDate.setText(startDateStr);
					}
				}
			} else if (groupPosition == 1) {
				String[] time = outOfHomeModel.getEndDate().split("-");
				if (time[0] != null && time[1] != null) {
					String endDate = time[0];
					String endTime = time[1];
					String endsTime = formatTime(endTime);
					tVTime.setText(endsTime);
					if (calUtils.convertStringToDateEqual(endDate).equals(calUtils.convertStringToDateEqual(calUtils.getCurrentDateEquals()))) {
						tVDate.setText("Today");
					} else {
						tVDate.setText(endDate);
					}
				}
			}
			// Only an expanded row's date and time views are kept, so the picker listener updates
			// the row that is open.
			if (isExpanded) {
				viewReference(tVDate, tVTime);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.expandablelistview_events_child_datepicker, null);
			}
			DateAndTimePicker dateAndTimePicker = (DateAndTimePicker) convertView.findViewById(R.id.single_day_picker);

			// Group 0 edits the start and any other group edits the end; each selection updates
			// the open row and both the string and Unix-second values in the model.
			setDateOnWheelView(dateAndTimePicker, groupPosition);

			dateAndTimePicker.setListener((String dateSelected, Date date) -> {
				setDateView(dateSelected);
				if (groupPosition == 0) {
					outOfHomeModel.setStartDate(dateSelected);
					outOfHomeModel.setStartDateUnix(convertDateToUnixTime(dateSelected));
				} else {
					outOfHomeModel.setEndDate(dateSelected);
					outOfHomeModel.setEndDateUnix(convertDateToUnixTime(dateSelected));
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private void setDateOnWheelView(DateAndTimePicker dateAndTimePicker, int groupPosition) {
			if (groupPosition == 0) {
				// convertStringToDate parses in the device zone and returns null for an unparsable
				// string.
				dateAndTimePicker.setDate(convertStringToDate(outOfHomeModel.getStartDate()));
			} else if (groupPosition == 1) {
				dateAndTimePicker.setDate(convertStringToDate(outOfHomeModel.getEndDate()));
			}
		}
	}
}
