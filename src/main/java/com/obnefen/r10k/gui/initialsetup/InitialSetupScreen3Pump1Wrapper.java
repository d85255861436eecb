/*
 * Describes the wizard step for pump 1's mains connection. It supplies the page widget, title,
 * header flag, page number and a fixed total of ten steps. It then picks the next step: when a
 * pump 2 installed measure is present and nonzero, the wizard goes to the pump 2 connection step,
 * otherwise straight to the application type step.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class InitialSetupScreen3Pump1Wrapper extends AssistWidgetAbstraction {

	public InitialSetupScreen3Pump1Wrapper(GuiContext gc, String fullyQualifiedWidgetName, int widgetId) {
		super(gc, fullyQualifiedWidgetName, widgetId);
	}
	@Override
	public GuiWidget getWidget() {
		return new InitialSetupScreen3Pump1UI(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	private IMotorProtection IMotorProtection;

	@Override
	public void motorProtection(IMotorProtection mIMotorProtection) {
		// Stores the motor protection callback handed over by the wizard.
		IMotorProtection = mIMotorProtection;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		boolean is2ndPumpPresent = false;

		LdmMeasure measure2 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_INSTALLED);

		// A missing measure counts as no second pump; any nonzero scaled value, e.g. 1.0, counts
		// as installed.
		if (measure2 != null && measure2.getScaledValue() != 0) {
			is2ndPumpPresent = true;
		}

		return (is2ndPumpPresent ? new InitialSetupScreen3Pump2Wrapper(gc, name, id) : new InitialSetupScreen4Wrapper(gc, name, id));
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_pump1_main_connection;
	}

	@Override
	public int totalNumberOfSteps() {
		return 10;

	}

}
