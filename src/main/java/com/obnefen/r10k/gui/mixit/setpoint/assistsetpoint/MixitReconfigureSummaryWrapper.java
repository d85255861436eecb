/*
 * Offers a reconfiguration summary as an assist step whose page number comes from
 * AbstractMixitWidget and whose next step is SetpointInputSetupWrapper named Setpoint_input_setup.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupWrapper;

public class MixitReconfigureSummaryWrapper extends AssistWidgetAbstraction {


    private NextDisability nextDisability;

    public MixitReconfigureSummaryWrapper(GuiContext gc, String name, int id) {
        super(gc,name,id);
    }

	@Override
	public GuiWidget getWidget() {
    	// A new MixitReconfigureSummary is built on every call, each taking whatever
    	// NextDisability is set at that time, so setNextDisable must come first.
    	return new MixitReconfigureSummary(gc,name,id,nextDisability);
	}

    @Override
	public int widgetNumber() {
    	return AbstractMixitWidget.getCurrentPageNumber();
	}


    @Override
    public void setNextDisable(NextDisability useNextDisable) {
        this.nextDisability = useNextDisable;
    }

    @Override
	public AssistWidgetAbstraction getNextStep() {
    	return new SetpointInputSetupWrapper(gc,"Setpoint_input_setup",id,false);
	}



	@Override
	public int totalNumberOfSteps() {
        	return 6;
	}

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    /**
     * Reports itself as the last widget of 6 steps while getNextStep still names a following step.
     */
    @Override
	public boolean isLastWidget() {
		return true;
	}

	
	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_choose_application;
	}


}
