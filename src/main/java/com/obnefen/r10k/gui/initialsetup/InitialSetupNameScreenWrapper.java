/*
 * Assist-flow wrapper that creates the system-name screen and leads on to the final send screen,
 * reusing the same name and id. It takes its step number from the shared counter in
 * AbstractInitialSetupWidget. Its step total is 8 when the current measurements identify an SP
 * controller and 10 otherwise.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupNameScreenWrapper extends AssistWidgetAbstraction {

	public InitialSetupNameScreenWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		return new InitialSetupNameScreenUI(gc, name, id);
	}

	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}

	@Override
	public int totalNumberOfSteps() {

		boolean isSPController = LdmUtils.isSPController(gc.getCurrentMeasurements());
		if(isSPController ) {
			return 8;
		}
		return 10;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {

		return new InitialSetupScreen10Wrapper(gc,name, id);

	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.name_system;
	}

}
