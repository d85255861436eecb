/*
 * First of four pulse-input steps. It builds CIOPulseInputScreen1UI with the NextDisability and
 * header image resource stored by the setters, then chains to CIOPulseInputScreen2Wrapper with the
 * same name and id. Both setters must run before getWidget, since those fields start null.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIOPulseInputScreen1Wrapper extends AssistWidgetAbstraction {
	private NextDisability iNextDisable;
    private IWidgetImageResource iWidgetImageResource;
	
	public CIOPulseInputScreen1Wrapper(GuiContext gc, String id, int layoutId) {
		super(gc, id, layoutId);
	}

	@Override
	public GuiWidget getWidget(){
		// name and id come from the superclass; this constructor stores nothing of its own.
		return new CIOPulseInputScreen1UI(gc, name, id, iNextDisable, iWidgetImageResource);
	}
	
	@Override
	public void widgetHeaderResId(IWidgetImageResource iWidgetImageResource){
		this.iWidgetImageResource = iWidgetImageResource;
	}

	@Override
	public boolean isHeaderVisible() {
		return true;
	}

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.measurement_type_pulse_input;
    }

	@Override
	public int widgetNumber() {
		return 1;
	}
    
	@Override
	public int totalNumberOfSteps() {
		return 4;
	}
	
    @Override
    public void setNextDisable(NextDisability iNextDisable)  {
        this.iNextDisable = iNextDisable;
    }
    
    @Override
	  public AssistWidgetAbstraction getNextStep() {
    	// Passes name and id unchanged so the next step addresses the same item.
    	return new CIOPulseInputScreen2Wrapper(gc, name, id);
		}
}
