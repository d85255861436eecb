/*
 * Second of four pulse-input steps. It builds CIOPulseInputScreen2UI with the NextDisability set
 * through setNextDisable and chains to CIOPulseInputScreen3Wrapper with the inherited name and id.
 * setNextDisable must run before getWidget, because the field starts null and the screen calls it
 * on show.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOPulseInputScreen2Wrapper extends AssistWidgetAbstraction {
	private NextDisability INextDisable;
	
	public CIOPulseInputScreen2Wrapper(GuiContext gc, String id, int layoutId) {
		super(gc, id, layoutId);
	}

	@Override
	public GuiWidget getWidget(){
		return new CIOPulseInputScreen2UI(gc, name, id, INextDisable);
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

    @Override
    public int widgetTitleResId(Resources resources) {
    	 return R.string.measurement_unit_pulse_input;
    }

	@Override
	public int widgetNumber() {
		// Together with totalNumberOfSteps this places the screen at step 2 of 4, after step 1
		// from CIOPulseInputScreen1Wrapper.
		return 2;
	}
    
	@Override
	public int totalNumberOfSteps() {
		return 4;
	}
	
    @Override
    public void setNextDisable(NextDisability INextDisable)  {
        this.INextDisable = INextDisable;
    }
    
    @Override
	  public AssistWidgetAbstraction getNextStep() {
    	return new CIOPulseInputScreen3Wrapper(gc, name, id);
		}
}
