/*
 * Describes a setup step that builds a new MixitInitialSetupFeedbackSensorSetpointUI on every
 * getWidget call. The UI gets whatever keyboard-visibility and NextDisability objects were set
 * beforehand, so setKeyboardVisible and setNextDisable must be called first for the UI to receive
 * them. Its next step is always a FeedbackSensorWiringWrapper with the same id and hint.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.FeedbackSensorWiringWrapper;

public class MixitInitialSetupFeedbackSensorSetpointWrapper extends AssistWidgetAbstraction {
	private String hint;
	private KeyboardVisibility IKeyborad;
	private NextDisability nextDisability;
	
	public MixitInitialSetupFeedbackSensorSetpointWrapper(GuiContext gc, String name, int id, String mHint) {
		super(gc, name, id);
		hint = mHint;
	}

	@Override
	public GuiWidget getWidget() {
		return new MixitInitialSetupFeedbackSensorSetpointUI(gc, name, id, IKeyborad, nextDisability);
	}

	@Override
	public void setKeyboardVisible(KeyboardVisibility keyboardVisibility) {
		IKeyborad = keyboardVisibility;
	}

	@Override
	public void setNextDisable(NextDisability nextDisability) {
		this.nextDisability = nextDisability;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The constructor's hint is passed on unchanged, but the name is fixed to "Feedbacksensor"
		// instead of this step's own name.
		return new FeedbackSensorWiringWrapper(gc, "Feedbacksensor", id, hint);
	}
	
	@Override
	public int widgetNumber() {
		// Reports itself as step 2 of the 3 given by totalNumberOfSteps, though the step counter
		// is hidden.
		return 2;
	}
	
	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.title_define_sensor_range_analog_input;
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
