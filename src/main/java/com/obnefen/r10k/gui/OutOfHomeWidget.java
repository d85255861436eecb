/*
 * Lets the user set an out-of-home period on the remote device, with a switch and two expandable
 * rows, start and end, each opening a date-and-time picker. setData reads the flag and the start
 * and end seconds from the GEP40_OUT_OF_HOME measurement into an OutOfHomeModel, and every view
 * then reads and writes that model. A picker change updates the model and the open row's text
 * views, and checkDateCondition then shows or hides Save. Save writes the flag and both times back
 * into the same value and sends it, while switching off sends the cleared flag at once. Dates
 * travel as strings in simpleDateFormat's pattern and are parsed back with that same formatter.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.widget.DateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OutOfHomeWidget extends GuiWidget {

	private Button btnSave;

	private Context context;

	private List<String> groupData;
	private List<List<String>> childData;

	private ExpandableListView expandableListView;

	/**
	 * -1 means no row has been expanded yet.
	 */
	private int lastExpandedPosition = -1;

	/**
	 * Shared by formatting and parsing; the convertUnixTimeToDate methods set it to UTC before any
	 * parse runs, so every later parse reads strings as UTC. The '-' in the pattern separates date
	 * from time and the '.' separates hours from minutes, which the split calls below rely on.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy-HH.mm");

	private OutOfHomeModel outOfHomeModel;

	private ToggleButton toggle;

	/**
	 * Set by the convertUnixTimeToDate methods when the stored seconds were zero and a default was
	 * filled in; formatTime then rounds up to the whole hour instead of the next quarter. setData
	 * converts start and then end, so the end's value decides the flag.
	 */
	private boolean initialTimeDisplay = false;

	private CalendarUtils calUtils;

	/**
	 * The date and time views of the most recently drawn expanded row, stored by viewReference and
	 * rewritten by setDateView when the picker changes.
	 */
	private TextView tv1;
	private TextView tv2;

	public OutOfHomeWidget(GuiContext gc, String id, int buttonId) {
		super(gc, id, buttonId);
		calUtils = CalendarUtils.getInstance();
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		context = rootLayout.getContext();

		inflateViewGroup(R.layout.out_of_home_date_picker, rootLayout);

		btnSave = (Button) rootLayout.findViewById(R.id.bt_save);

		toggle = (ToggleButton) rootLayout.findViewById(R.id.out_of_home_switch);

		// Must run after context is set, because it reads string resources, and before the toggle
		// and the adapter read outOfHomeModel.
		setData();

		if (outOfHomeModel.isToggleStatus()) {
			buttonEnable();
			toggle.setChecked(true);
		} else {
			buttonDisable();
			toggle.setChecked(false);
		}

		expandableListView = (ExpandableListView) rootLayout.findViewById(R.id.expandableListView1);

		// Remove default expandable group indicator.
		expandableListView.setGroupIndicator(null);

		final ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter();

		expandableListView.setAdapter(expandableListAdapter);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Intercept click-event if list is disabled
				return !outOfHomeModel.isToggleStatus();
			}

		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously open row so that at most one picker is shown at a time.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expandableListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});

		// Read once here; both listeners below change and send this same object.
		final LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_OUT_OF_HOME);

		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turning on only redraws the rows in full color and shows Save; nothing is sent
				// until Save is pressed.
				if (toggle.isChecked()) {
					outOfHomeModel.setToggleStatus(true);
					expandableListAdapter.notifyDataSetChanged();
					buttonEnable();
				} else {
					outOfHomeModel.setToggleStatus(false);
					expandableListAdapter.notifyDataSetChanged();
					expandableListView.collapseGroup(lastExpandedPosition);
					buttonDisable();

					if (value instanceof GeniClass10ValueType) {

						GeniClass10ValueType ldmValue = (GeniClass10ValueType) value;

						// Switching off is sent right away, and only index 0, the flag that
						// setData reads with getUINT8, is rewritten here.
						ldmValue.updateDataValueToParent(0, 0, 0L, 1);
						LdmRequestSet mutationSet = new LdmRequestSet();
						mutationSet.setObject(LdmUris.GEP40_OUT_OF_HOME, ldmValue);
						mutationSet.setNoPiggyBackPoll(true);
						gc.sendRequestSet(mutationSet, null);
					}
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both model strings are parsed back with simpleDateFormat; a failed parse gives
				// null.
				Date startDate = convertStringToDate(outOfHomeModel.getStartDate());
				Date endDate = convertStringToDate(outOfHomeModel.getEndDate());

				// Only a strictly later end is saved; an earlier end opens a dialog, and an equal
				// or unparseable end does nothing.
				if (endDate != null && endDate.after(startDate)) {

					if (value instanceof GeniClass10ValueType) {

						GeniClass10ValueType ldmValue = (GeniClass10ValueType) value;

						// Index 0 is the flag that setData reads with getUINT8, and indices 2 and
						// 6 are the offsets it reads the start and end seconds from with
						// getUINT32.
						ldmValue.updateDataValueToParent(0, 0, (long) (outOfHomeModel.isToggleStatus() ? 1 : 0), 1);
						ldmValue.updateDataValueToParent(1, 0, 1L, 8);
						ldmValue.updateDataValueToParent(2, 0, outOfHomeModel.getStartDateUnix(), 32);
						ldmValue.updateDataValueToParent(6, 0, outOfHomeModel.getEndDateUnix(), 32);

						LdmRequestSet mutationSet = new LdmRequestSet();
						mutationSet.setObject(LdmUris.GEP40_OUT_OF_HOME, ldmValue);
						mutationSet.setNoPiggyBackPoll(true);
						gc.sendRequestSet(mutationSet, null);
					}

				} else if (endDate != null && endDate.before(startDate)) {

					final R10kDialog dialog = gc.createDialog();
					dialog.setYesButtonText(R.string.general_ok);
					dialog.setTitle("Out of home cannot be saved");
					dialog.setText("The end date must be after the start date.");
					dialog.show();
				}
			}
		});

	}

	@Override
	public boolean isDynamicName() {
		return true;
	}

	/**
	 * Feeds the two rows, Starts and Ends, from groupData; childData holds one entry, so each row
	 * has exactly one child, the picker.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

			final String name = groupData.get(groupPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.expandablelistview_group_datepicker, null);

			}

			TextView name_tv = (TextView) convertView.findViewById(R.id.tVStart);
			TextView date_tv = (TextView) convertView.findViewById(R.id.tVDate);
			TextView time_tv = (TextView) convertView.findViewById(R.id.tVTime);

			// Full white while the switch is on; when it is off the text is drawn with reduced
			// alpha so the rows look disabled.
			if (outOfHomeModel.isToggleStatus()) {

				name_tv.setTextColor(Color.parseColor("#ffffff"));
				date_tv.setTextColor(Color.parseColor("#ffffff"));
				time_tv.setTextColor(Color.parseColor("#ffffff"));

			} else {
				name_tv.setTextColor(Color.parseColor("#33ffffff"));
				date_tv.setTextColor(Color.parseColor("#33ffffff"));
				time_tv.setTextColor(Color.parseColor("#33ffffff"));

			}

			name_tv.setText(name);

			if (groupPosition == 0) {

				// Splits off the time part at the pattern's '-', so a stored 14.07 gives str[1] =
				// "14.07", which formatTime shows as 14.15.
				String[] str = outOfHomeModel.getStartDate().split("-");

				if (str[0] != null && str[1] != null) {

					time_tv.setText(formatTime(str[1]));

					// Shows the word Today instead of the date when calUtils maps the date part
					// and the current date to equal values.
					if (!calUtils.convertStringToDateEqual(str[0]).equals(calUtils.convertStringToDateEqual(calUtils.getCurrentDateEquals()))) {
						date_tv.setText(str[0]);
					} else {
						String a = "Today";
						date_tv.setText(a);
					}
				}

			} else if (groupPosition == 1) {

				String[] str = outOfHomeModel.getEndDate().split("-");

				if (str[0] != null && str[1] != null) {

					time_tv.setText(formatTime(str[1]));

					if (!calUtils.convertStringToDateEqual(str[0]).equals(calUtils.convertStringToDateEqual(calUtils.getCurrentDateEquals()))) {
						date_tv.setText(str[0]);
					} else {
						String a = "Today";
						date_tv.setText(a);
					}
				}
			}

			// Runs on every redraw while the toggle is on so that Save visibility follows the stored dates.
			if (outOfHomeModel.isToggleStatus()) {
				checkDateCondition();
			}

			// Only the open row's views are remembered, so setDateView writes into the row whose
			// picker fired.
			if (isExpanded) {
				viewReference(date_tv, time_tv);
			}

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.expandablelistview_child_datepicker, null);
			}

			DateAndTimePicker picker = (DateAndTimePicker) convertView.findViewById(R.id.single_day_picker);

			// Restrict the picker to future dates.
			picker.setMustBeOnFuture(true);

			picker.setListener(new DateAndTimePicker.Listener() {
				@Override
				public void onDateChanged(String selectedDate, Date date) {

					// Updates the visible row first, then stores the string and its seconds in the
					// model; group 0 is the start and any other group is the end.
					setDateView(selectedDate);

					if (groupPosition == 0) {

						outOfHomeModel.setStartDate(selectedDate);
						outOfHomeModel.setStartDateUnix(convertDateToUnixTime(selectedDate));

					} else {

						outOfHomeModel.setEndDate(selectedDate);
						outOfHomeModel.setEndDateUnix(convertDateToUnixTime(selectedDate));

					}

					// Re-evaluated on every pick so that Save appears or hides at once.
					checkDateCondition();
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Hides Save when both dates lie before the current date, or when the end is not after the
	 * start, and shows it otherwise. Example: start 10.00 and end 09.00 on the same future day
	 * hides it. If either model string fails to parse, visibility is left as it was.
	 */
	private void checkDateCondition() {

		Date convertedStartDate = convertStringToDate(outOfHomeModel.getStartDate());
		Date convertedEndDate = convertStringToDate(outOfHomeModel.getEndDate());
		Date current = convertStringToDate(calUtils.getCurrentDate());

		if (convertedStartDate != null && convertedEndDate != null) {
			if (convertedStartDate.before(current) && convertedEndDate.before(current)) {
				buttonDisable();
			} else {
				if (convertedEndDate.before(convertedStartDate)) {
					buttonDisable();
				} else if (convertedEndDate.equals(convertedStartDate)) {
					buttonDisable();
				} else {
					buttonEnable();
				}
			}
		}

	}

	// Convert Unix time to date+time and setting default values for initial
	// time picker section.
	private void setData() {

		outOfHomeModel = new OutOfHomeModel();

		// The switch counts as on only when the stored byte is exactly 1.
		if (LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 0, 0) == 1) {
			outOfHomeModel.setToggleStatus(true);
		} else {
			outOfHomeModel.setToggleStatus(false);
		}

		// Zero seconds means no time is stored, and the converter then fills in a default.
		int startDateUnix = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 2, 0);
		outOfHomeModel.setStartDateUnix(startDateUnix);
		outOfHomeModel.setStartDate(convertUnixTimeToDateStart(startDateUnix));

		int endDateUnix = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 6, 0);
		outOfHomeModel.setEndDateUnix(endDateUnix);
		outOfHomeModel.setEndDate(convertUnixTimeToDateEnd(endDateUnix));

		groupData = new ArrayList<String>();
		groupData.add(context.getResources().getString(R.string.wn_Starts));
		groupData.add(context.getResources().getString(R.string.wn_Ends));

		// A single child list, so getChildrenCount returns 1 for every row.
		childData = new ArrayList<List<String>>();

		List<String> reportChild = new ArrayList<String>();
		reportChild.add(context.getResources().getString(R.string.report_inspection));
		childData.add(reportChild);

	}

	/**
	 * Formats the stored seconds in UTC; zero falls back to the current time and marks the display
	 * as initial. Multiplying by 1000L widens to long before the multiply, so large second counts
	 * do not overflow int.
	 */
	private String convertUnixTimeToDateStart(int unix) {

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		String time;

		if (unix != 0) {
			time = simpleDateFormat.format(unix * 1000L);
			initialTimeDisplay = false;
		} else {
			time = simpleDateFormat.format(System.currentTimeMillis());
			initialTimeDisplay = true;
		}

		return time;
	}

	/**
	 * Same as the start converter, but the zero default is one day (86 400 000 ms) after now, so a
	 * fresh period ends after it starts.
	 */
	private String convertUnixTimeToDateEnd(int unix) {

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		String time;

		if (unix != 0) {
			time = simpleDateFormat.format(unix * 1000L);
			initialTimeDisplay = false;
		} else {
			time = simpleDateFormat.format(System.currentTimeMillis() + 86400000L);
			initialTimeDisplay = true;
		}

		return time;
	}

	/**
	 * Returns null on any parse failure, and the callers then skip their checks.
	 */
	private Date convertStringToDate(String date) {

		Date convertedDate = null;
		try {
			convertedDate = simpleDateFormat.parse(date);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}

		return convertedDate;
	}

	/**
	 * Parses a string in the pattern and turns milliseconds into whole seconds; on failure it
	 * returns 0, the same value setData treats as no stored time.
	 */
	private long convertDateToUnixTime(String date) {

		long unixTime = 0;

		try {
			unixTime = (simpleDateFormat.parse(date).getTime() / 1000);
		} catch (Exception e) {
			Log.e("Exception Date", e.getMessage());
		}

		return unixTime;
	}

	/**
	 * Rounds an "HH.mm" time up to a display slot: normally to the next quarter hour (14.07 →
	 * 14.15, 14.50 → 15.00, 14.00 stays), but for an initial default to the next whole hour (14.07
	 * → 15.00). Hours come from parseInt, so "09" prints as 9.
	 */
	private String formatTime(String time) {

		String time15 = null;
		String[] toSplit = time.split("\\.");
		int min = Integer.parseInt(toSplit[1]);
		int hours = Integer.parseInt(toSplit[0]);

		if (initialTimeDisplay) {
			if ((min > 0) && (min < 60)) {
				time15 = (hours + 1) + ".00";
			} else if (min == 0) {
				time15 = hours + ".00";
			}
		} else {
			if ((min > 0) && (min <= 15)) {
				time15 = hours + ".15";
			} else if ((min > 15) && (min <= 30)) {
				time15 = hours + ".30";
			} else if ((min > 30) && (min <= 45)) {
				time15 = hours + ".45";
			} else if ((min > 45) && (min < 60)) {
				time15 = (hours + 1) + ".00";
			} else if (min == 0) {
				time15 = hours + ".00";
			}
		}

		return time15;
	}

	/**
	 * Writes the picked value into the remembered row's views, using the same quarter-hour
	 * rounding as formatTime but without the whole-hour initial case.
	 */
	private void setDateView(String s) {
		String[] tempArray = s.split("-");
		String time15 = null;
		String[] toSplit = tempArray[1].split("\\.");
		int min = Integer.parseInt(toSplit[1]);
		int hours = Integer.parseInt(toSplit[0]);

		if ((min > 0) && (min <= 15)) {
			time15 = hours + ".15";
		} else if ((min > 15) && (min <= 30)) {
			time15 = hours + ".30";
		} else if ((min > 30) && (min <= 45)) {
			time15 = hours + ".45";
		} else if ((min > 45) && (min < 60)) {
			time15 = (hours + 1) + ".00";
		} else if (min == 0) {
			time15 = hours + ".00";
		}

		tv1.setText(tempArray[0]);
		tv2.setText(time15);
	}

	private void viewReference(TextView tv1, TextView tv2) {
		this.tv1 = tv1;
		this.tv2 = tv2;
	}

	/**
	 * GONE removes Save from the layout instead of only hiding it, so the space it used closes up.
	 */
	private void buttonEnable() {
		btnSave.setVisibility(View.VISIBLE);
	}

	private void buttonDisable() {
		btnSave.setVisibility(View.GONE);
	}
}
