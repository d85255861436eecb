/*
 * Wizard step for the second pump's mains connection. It creates the pump 2 page, gives its title,
 * header flag and page number, and always leads on to the application type step.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen3Pump2Wrapper extends AssistWidgetAbstraction {
	private IMotorProtection IMotorProtection;

	public InitialSetupScreen3Pump2Wrapper(GuiContext gc, String fullyQualifiedWidgetName, int widgetId) {
		super(gc, fullyQualifiedWidgetName, widgetId);

	}

	@Override
	public GuiWidget getWidget() {
		return new InitialSetupScreen3Pump2UI(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public void motorProtection(IMotorProtection mIMotorProtection) {
		// Keeps the motor protection callback supplied by the wizard.
		IMotorProtection = mIMotorProtection;

	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_pump2_main_connection;
	}

	@Override
	public int totalNumberOfSteps() {
		return 10;

	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupScreen4Wrapper(gc, name, id);
	}

}
