/*
 * Wraps FeedbackSensorWiringWidget as one step of an assist flow: it creates the widget once,
 * passes on the NextDisability it was given, and picks the following step from the hint string. A
 * hint of exactly feeedbacksensor leads to FeedbackSensorSummaryWrapper with the same name; any
 * other hint leads to SetpointInputSetupWrapper under the name commissioning.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupWrapper;

public class FeedbackSensorWiringWrapper extends AssistWidgetAbstraction {


    private String hint;
    private NextDisability nextDisability;
    private GuiWidget widget;

    /**
     * hint must not be null, since getNextStep calls equals on it.
     */
    public FeedbackSensorWiringWrapper (GuiContext gc, String name, int id, String hint){
        super(gc,name,id);
        this.hint = hint;
    }


    @Override
	public GuiWidget getWidget() {
    	// The widget is made on the first call and takes the NextDisability held at that moment, so
    	// setNextDisable has to come before getWidget.
    	if (widget == null)
    		widget = new FeedbackSensorWiringWidget(gc,name,id,nextDisability);
    	return widget;
	}

    @Override
    public void setNextDisable(NextDisability nextDisability) {
        this.nextDisability = nextDisability;
    }

    @Override
	public AssistWidgetAbstraction getNextStep() {
    if (hint.equals("feeedbacksensor"))
            return new FeedbackSensorSummaryWrapper(gc,name,id);
        else
            return new SetpointInputSetupWrapper(gc,"commissioning",id,false);
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }


	/**
	 * Reports itself as step 3 of 3 with the header shown but the counter hidden, and isLastWidget
	 * stays false so a next step is still offered.
	 */
	@Override
	public int widgetNumber() {
		return 3;
	}

	@Override
	public int totalNumberOfSteps() {
		return 3;
	}

	@Override
	public boolean isLastWidget() {
		return false;
	}

	


	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_connect_analog_input_cable_to_mixit;
	}


    @Override
    public boolean isHeaderVisible() {
        return true;
    }
}
