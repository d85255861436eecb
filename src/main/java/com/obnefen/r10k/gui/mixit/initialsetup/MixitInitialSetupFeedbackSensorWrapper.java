/*
 * Wraps MixitInitialSetupFeedbackSensorUI as a setup step and picks the following step from the
 * option that UI holds. The UI is created once, on the first getWidget call, and reused, so its
 * selection survives later calls. getWidget must run before getNextStep, which reads from that UI.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.FeedbackSensorWiringWrapper;

public class MixitInitialSetupFeedbackSensorWrapper extends AssistWidgetAbstraction {
	
	private MixitInitialSetupFeedbackSensorUI initialSetupFeedbackSensorUI = null;
	private NextDisability nextDisability;
	private String hint;

	
	public MixitInitialSetupFeedbackSensorWrapper(GuiContext gc, String name, int id, String mHint) {
		super(gc, name, id);
		hint = mHint;
	}

	@Override
	public GuiWidget getWidget() {
		if (initialSetupFeedbackSensorUI == null) {
			// The cached UI keeps the NextDisability that was current when it was first created.
			initialSetupFeedbackSensorUI = new MixitInitialSetupFeedbackSensorUI(gc, name, id, nextDisability);
		}
		return initialSetupFeedbackSensorUI;
	}

	@Override
	public void setNextDisable(NextDisability nextDisability) {
		this.nextDisability = nextDisability;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		int selectedItem = initialSetupFeedbackSensorUI.getOptionSelection();
		// Positions 0 and 1 (pt1000, ntc) go straight to wiring. Positions 2 to 4, and -1 when
		// nothing is selected, go to the setpoint step first.
		if(selectedItem == 0 || selectedItem == 1){
			return new FeedbackSensorWiringWrapper(gc, "Feedbacksensor", id, hint);
		}else{
			return new MixitInitialSetupFeedbackSensorSetpointWrapper(gc, "Feedbacksensor", id, hint);
		}
	}
	
	@Override
	public int widgetNumber() {
		return 1;
	}
	
	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_air_temperature_sensor_coil;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public boolean isStepCounterVisible() {
		return false;
	}
	
	@Override
	public int totalNumberOfSteps() {
		return 3;
	}
}
