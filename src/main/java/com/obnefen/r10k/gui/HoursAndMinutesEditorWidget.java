package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a duration held in minutes, using an hour wheel (0–23) and a minute wheel (0–59), and
 * writes the total to the first URI.
 */
public class HoursAndMinutesEditorWidget extends EditorWidget {
	private WheelView hoursWheel;
	private WheelView minutesWheel;
	private int minutes_value = 0;
	private int hours_value = 0;
	private DecimalFormat df = new DecimalFormat();

	public HoursAndMinutesEditorWidget(GuiContext gc, String widgetName, int flags) {
		super(gc, widgetName, flags);
		// Two-digit integers with no decimals, so 7 formats as "07" and getHoursMinutesText gives
		// "02:05" for 125.
		df.setMaximumFractionDigits(0);
		df.setMinimumIntegerDigits(2);
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {

		// sets up the GUI
		Context context = parent.getContext();

		List<Integer> minuteList = new ArrayList<Integer>(60);
		for (int i = 0; i < 60; i++)
			minuteList.add(i);

		List<Integer> hourList = new ArrayList<Integer>(24);
		for (int i = 0; i < 24; i++)
			hourList.add(i);

		ViewGroup insertViewHere = inflateViewGroup(R.layout.hoursandminutes_widget, parent);

		super.showAsRootWidget(insertViewHere);

		ViewGroup hours_and_minutes_container = (ViewGroup) insertViewHere.findViewById(R.id.hours_and_minutes_wheel_container);

		hoursWheel = new WheelView();
		hoursWheel.setAdapter(new WheelView.IntegerWheelWidgetAdapter(context, hourList, 2));
		hoursWheel.inflateInto(hours_and_minutes_container, 120);

		minutesWheel = new WheelView();
		minutesWheel.setAdapter(new WheelView.IntegerWheelWidgetAdapter(context, minuteList, 2));
		minutesWheel.inflateInto(hours_and_minutes_container, 120);

		insertViewHere.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOkClicked();
			}
		});
		updateGui();
	}

	/*
	 * NAME
	 * getMinutes
	 * @param 
	 * @return entry
	 * 
	 * returns selected minutes
	 */
	private int getMinutes(){
		int idx = minutesWheel.getSelectedItemIndex();
		Integer entry = (Integer) minutesWheel.getAdapter().getEntry(idx);
		return entry;
	}
	
	/*
	 * NAME
	 * getHours
	 * @param 
	 * @return entry
	 * 
	 * returns selected hours
	 */
	private int getHours(){
		int idx = hoursWheel.getSelectedItemIndex();
		Integer entry = (Integer) hoursWheel.getAdapter().getEntry(idx);
		return entry;
	}
	
	/*
	 * NAME
	 * handleOkClicked
	 * @param 
	 * @return 
	 * 
	 * sends the selected time in minutes and finishes
	 */
	@Override
	public void handleOkClicked() {
		super.handleOkClicked();

		if (uriList.size() > 0) {

			LdmRequestSet requestSet = new LdmRequestSet();
			minutesWheel.setSelectedItem(getMinutes());
			hoursWheel.setSelectedItem(getHours());
			// Converts the wheels back to minutes: 2 h and 5 min give 5 + 60*2 = 125.
			int newValue = getMinutes() + 60 * getHours();
			// Only the first URI is written. With an empty uriList nothing is sent.
			LdmUri uri = uriList.get(0);
			minutesWheel.setSelectedItem(getMinutes());
			hoursWheel.setSelectedItem(getHours());
			requestSet.setScaled(uri, newValue);
			gc.sendRequestSetThenFinish(requestSet);
		}
	}

	/*
	 * NAME
	 * updateGui
	 * @param 
	 * @return 
	 * 
	 * calls updateValues and updates the minutesWheel and hoursWheel;
	 */
	private void updateGui() {
		updateValues();
		minutesWheel.setSelectedItem(minutes_value);
		hoursWheel.setSelectedItem(hours_value);
	}
	
	/*
	 * NAME
	 * getHoursMinutesText
	 * @param 
	 * @return String
	 * 
	 * calls updateValues and returns the value formatted as hh:mm
	 */
	public String getHoursMinutesText() {
		updateValues();
		return df.format(hours_value) + ":" + df.format(minutes_value);
	}

	/*
	 * NAME
	 * updateValues
	 * @param 
	 * @return 
	 * 
	 * if uriList is not empty, sets minutes_value and hours_value from the
	 * measure of the first uri, or to 0 if there is no measure.
	 */
	private void updateValues() {
		ensureParameterList();
		if (uriList.size() > 0) {
			LdmUri uri = uriList.get(0);
			LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
			if (measure != null) {
				// The scaled value is taken as whole minutes, so 125 splits into hours_value 2 and
				// minutes_value 5. When uriList is empty, the previous values are kept.
				int tmp = (int) measure.getScaledValue();
				minutes_value = tmp % 60;
				hours_value = tmp / 60;
			} else {
				minutes_value = 0;
				hours_value = 0;
			}
		}
	}
	
	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
		super.addUrisForRootWidget(valueGroup);
		// ASSIST_ALTERNATING is polled as well as the widget's own URIs.
		valueGroup.addChild(LdmUris.ASSIST_ALTERNATING);
}
}
