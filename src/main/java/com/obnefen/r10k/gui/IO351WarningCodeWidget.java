/*
 * Shows the full list of warnings only when at least one URI currently reads "Active". Otherwise
 * it shows a single line with the value view hidden. addUrisForListView polls every URI so that
 * this check has data to read.
 */
package com.obnefen.r10k.gui;

import android.view.View;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

/**
 * Handles active and non-active warnings. If no warning is active the widget will just show warningcode_000 instead of the list of warnings.
 *
 */
public class IO351WarningCodeWidget extends MeasureWidget {

	public IO351WarningCodeWidget(GuiContext gc, String widgetName, int flags) {
		super(gc, widgetName, flags);
	}
	
	@Override
	public void valueNotificationAsListItem(LdmValues lastMeasuremetns) {
		if (activeAlarms()) {
			super.valueNotificationAsListItem(lastMeasuremetns);
		} else {
			super.showMeasurementLines(1);
			super.getValueView(0).setVisibility(View.GONE);
			super.getNameView(0).setText(R.string.warningcode_000);
		}	
	}

	/**
	 * Reads gc's current measurements rather than the values passed to the notification. The first
	 * URI holding "Active" ends the search.
	 */
	private boolean activeAlarms() {
		for (LdmUri uri : uriList) {
			if (LdmUtils.hasValue(gc.getCurrentMeasurements(), uri, "Active")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		valueGroup.addChildren(uriList.toArray(new LdmUri[uriList.size()]));
	}
}
