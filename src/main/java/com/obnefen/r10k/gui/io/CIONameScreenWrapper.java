/*
 * Describes the name-entry step of the assistant. It builds CIONameScreenUI, picks its step number
 * and total step count from substrings of the id string, and chains to SummaryWrapper.
 * setNextDisable must run before getWidget, otherwise the screen receives a null NextDisability.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIONameScreenWrapper extends AssistWidgetAbstraction {
	private NextDisability INextDisable;
	private String name;
	
	public CIONameScreenWrapper(GuiContext gc, String id, int layoutId) {
		super(gc, id, layoutId);
		// The constructor's id string is kept as name; getWidget passes the inherited id field in
		// the layout-id position.
		this.name = id;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
       return R.string.name_system;
	}
	@Override
	public GuiWidget getWidget(){
		return new CIONameScreenUI(gc, name, id, INextDisable);
	}
	
	@Override
	public int widgetNumber() {
		// Checks run top-down and the first match wins, so "ADI" and "DIO" are tested before "DI",
		// which both contain; for example "ADI 1" gives 5, not 3.
		if(name.contains("ADI")){
			return 5;
		}else if(name.contains("CIO")){
			return 3;
		}else if(name.contains("DIO")){
			return 3;
		}else if(name.contains("DI")){
			return 3;
		}else if(name.contains("DO")){
			return 3;
		}else if(name.contains("Relay output")){
			return 2;
		}else
			return 2;
	}
	@Override
	public int totalNumberOfSteps() {
		// Same order as widgetNumber; "DIO 2" is step 3 of 5, while a plain "DI 2" gives 3 of 3
		// and an unmatched name 2 of 2.
		if(name.contains("ADI")){
			return 5;
		}else if(name.contains("CIO")){
			return 5;
		}else if(name.contains("DIO")){
			return 5;
		}else if(name.contains("DI")){
			return 3;
		}else if(name.contains("DO")){
			return 3;
		}else if(name.contains("Relay output")){
			return 2;
		}else
			return 2;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}

    @Override
    public void setNextDisable(NextDisability INextDisable)  {
        this.INextDisable = INextDisable;
    }
    
    @Override
	  public AssistWidgetAbstraction getNextStep() {
    	return new SummaryWrapper(gc, name, id);
		}
}
