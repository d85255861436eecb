/*
 * Shows a device's setpoint as a block of rows: the setpoint first, then the lines in keyList,
 * then the resulting setpoint. A SetpointLogic object built from the current device and
 * measurements supplies the setpoint and resulting values. It is created when the list view is
 * shown or when URIs are first gathered for polling, and every value notification is passed to it.
 * The middle rows fall back to MeasureWidget with their index shifted down by one.
 */
package com.obnefen.r10k.gui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.List;

/**
 * 
 * ResultingSetpointWidget shows the setpoint, the lines influencing it and
 * the resulting setpoint.
 * 
 */
public class ResultingSetpointWidget extends MeasureWidget {

	/**
	 * Created in showInListView or lazily in addUrisForListView; valueNotificationAsListItem
	 * relies on one of them having run.
	 */
	private SetpointLogic setpointLogic;
	GuiContext gc;

	public ResultingSetpointWidget(GuiContext gc, String key, int order) {
		super(gc, key, order);
		this.gc = gc;

		addRelevantLines();
	}

	/**
	 * Creates the setpoint logic and shows the measurement lines.
	 */
	@Override
	public void showInListView(ViewGroup widgetRoot) {
		setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());

		super.showInListView(widgetRoot);
		// With only the two lines added here, keyList has 2 entries, so 4 rows are shown.
		showMeasurementLines(keyList.size() + 2); // plus the setpoint and resulting setpoint lines.
	}

	private void addRelevantLines() {
		// Controlled from:
		keyList.add("Controlled from");
		uriList.add(new LdmUriImpl("/Operation/SourceToSetMode"));

		// External influence:
		keyList.add("External influence");
		uriList.add(new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint"));
	}

	/**
	 * This method is used for polling for the set value and resulting setpoint
	 * to get them loaded as fast as possible.
	 */
	@Override
	public void addUrisForListView(LdmValueGroup baseGroup) {
		super.addUrisForListView(baseGroup);
		// Creates the logic if polling setup happens before showInListView, so pollKnownUris has
		// an object to work on.
		if (setpointLogic == null) {
			setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
		}
		setpointLogic.pollKnownUris(gc.getCurrentMeasurements(), baseGroup);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues values) {
		super.valueNotificationAsListItem(values);
		setpointLogic.update(values);
	}

	/**
	 * To differentiate the lines.
	 */
	@Override
	protected void updateMeasureValueField(int index, LdmValues values, TextView textView) {
		// Set setpoint line
		if (index == 0) {
			setLabelText(index, "Setpoint");
			updateSetSetpoint(textView);
		}
		// Set resulting setpoint line
		else if (index == keyList.size() + 1) {
			setLabelText(index, "Resulting setpoint");
			
			updateResultingSetpoint(textView);
		}
		// All the rest.
		else {
			// Rows 1 to keyList.size() map to keyList and to the parent class's fields at index -
			// 1. With two lines, row 1 shows "Controlled from" using index 0, and row 2 shows
			// "External influence" using index 1.
			setLabelText(index, keyList.get(index - 1));
			super.updateMeasureValueField(index - 1, values, textView);
		}
	}

	private void setLabelText(int index, String widgetKey) {
		TextView labelText = getNameView(index);
		// The key goes through widgetName2Key and mapStringKeyToString to get a localized name,
		// which then gets a trailing colon and space.
		setFormattedText(labelText, mapStringKeyToString(labelText.getContext(), widgetName2Key(widgetKey)) + ": ");
	}

	private void updateSetSetpoint(TextView valueView) {
		updateTextWidget(valueView, setpointLogic.getDisplayMeasurement_cur_val());
	}

	private void updateResultingSetpoint(TextView valueView) {
		String oper_mode = null;
		// oper_mode stays null when the measure or its option value is missing.
		LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.OPERATINGMODE);
		if (ldmMeasure != null) {
			if (ldmMeasure.getLdmOptionValue() != null) {
				oper_mode = ldmMeasure.getLdmOptionValue().getName();
			}
		}
		// Only Normal mode with an existing setpointLogic shows a computed value. Hand, Min and
		// Max show fixed text. Any other mode name, Normal without logic, or null is passed
		// straight to DisplayMeasurement.
		if (oper_mode != null && oper_mode.equals("Normal") && setpointLogic != null) {
			updateTextWidget(valueView, setpointLogic.getActualValue(valueView.getContext()));
			return;
		}
		if (oper_mode != null && oper_mode.equals("Hand")) {
			updateTextWidget(valueView, new DisplayMeasurement("Manual"));
			return;
		}
		if (oper_mode != null && oper_mode.equals("Min")) {
			updateTextWidget(valueView, new DisplayMeasurement("Min."));
			return;
		}
		if (oper_mode != null && oper_mode.equals("Max")) {
			updateTextWidget(valueView, new DisplayMeasurement("Max."));
			return;
		}
		updateTextWidget(valueView, new DisplayMeasurement(oper_mode));
	}
}
