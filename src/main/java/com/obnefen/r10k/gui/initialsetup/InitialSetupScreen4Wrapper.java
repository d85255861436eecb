/*
 * Wizard step for the application type page. The wizard must call setNextDisable before getWidget,
 * because the field is null until then and the page uses the callback as soon as it is shown. The
 * step count is 8 when the measurements identify an SP controller and 10 otherwise. The next step
 * is always the sensor setup page.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupScreen4Wrapper extends AssistWidgetAbstraction {
	private NextDisability INextDisable;

	public InitialSetupScreen4Wrapper(GuiContext gc, String fullyQualifiedWidgetName, int widgetId) {
		super(gc, fullyQualifiedWidgetName, widgetId);
	}

	@Override
	public GuiWidget getWidget() {
		// Hands over whatever callback is stored at this moment; later setNextDisable calls do not
		// reach a page already created.
		return new InitialSetupScreen4UI(gc, name, id, this.INextDisable);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			return 8;
		} else {
			return 10;
		}

	}

	@Override
	public void setNextDisable(NextDisability mInextDisable) {
		this.INextDisable = mInextDisable;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new InitialSetupScreen5Wrapper(gc, name, id);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.lclcd_application_type_title;
	}

}
