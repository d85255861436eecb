/*
 * Wraps the wheel widget so that entering it and showing its values depend on
 * LdmUtils.isAllowedModeForTempInfl. Outside the allowed mode, taps are ignored and the first row
 * shows a not-in-this-control-mode text with the enter arrow hidden.
 */
package com.obnefen.r10k.gui;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

public class TemperatureInfluenceWheelWidget extends WheelWidget {

	public TemperatureInfluenceWheelWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	protected void enterWidget() {
		// Checks the current measurements, not the values from the latest list notification.
		if (LdmUtils.isAllowedModeForTempInfl(gc.getCurrentMeasurements()))
			super.enterWidget();
	}
	
	@Override
	public void valueNotificationAsListItem(LdmValues values) {
		if (LdmUtils.isAllowedModeForTempInfl(values)) {
			super.valueNotificationAsListItem(values);
			showEnterArrow(true);
		} else {
			// Without rows there is nothing to label, so the arrow is left as it is.
			if (getNumberOfMeasurementLines() > 0) {
			    getValueView(0).setText(R.string.temperature_influence_not_in_this_controlmode);
			    showEnterArrow(false);
			}
		}
	}
	
	@Override
	protected void displayDisabledValue() {
		int numberOfMeasurementLines = getNumberOfMeasurementLines();
		// Writes the deactivated text into the existing rows without rebuilding them.
		for (int i = 0; i < numberOfMeasurementLines; i++)
			getValueView(i).setText(R.string.ov_Deactivated);
	}
	
	@Override
	protected boolean isEnterWidget() {
		return true;
	}

}
