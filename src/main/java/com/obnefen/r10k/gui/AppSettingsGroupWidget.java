/*
 * On gaining focus, opens an application settings screen chosen by the MIXIT application type
 * measure, but only when the current device supports that URI. For type 3, it enters
 * ApplicationSummeyWidget. When that widget's static isReturning flag is set, it clears the flag
 * and finishes itself instead of opening the summary again.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.gui.mixit.ApplicationSummeyWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationsHydraulicsWidget;
import com.obnefen.r10k.ldm.LdmUris;

public class AppSettingsGroupWidget extends GroupWidget {

	public AppSettingsGroupWidget(GuiContext gc, String widgetName, int menuKey) {
		super(gc, widgetName, menuKey);
	}
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();

		if (this.gc.isUriValidOnCurrentDevice(LdmUris.MIXIT_APPLICATION_TYPE)) {
			// The scaled value is cut to an int before it is compared.
			int applicationType = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE)
					.getScaledValue();
			if (applicationType == 3) {
				if (ApplicationSummeyWidget.isReturning) {
					ApplicationSummeyWidget.isReturning = false;
					gc.widgetFinished();
				} else {
					gc.enterGuiWidget(new ApplicationSummeyWidget(gc,
							"Application settings", 2101000000, false));
				}
			}
			// This reads the same measure again, but for type 3 only the check above runs.
			else if ((int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE)
					.getScaledValue() == 3) {
				if (ApplicationsHydraulicsWidget.isReturning) {
					ApplicationsHydraulicsWidget.isReturning = false;
					gc.widgetFinished();
				} else {
					gc.enterGuiWidget(new ApplicationsHydraulicsWidget(gc,
							"Application settings", 2101000000, false));
				}
			}
		}
	}

}
