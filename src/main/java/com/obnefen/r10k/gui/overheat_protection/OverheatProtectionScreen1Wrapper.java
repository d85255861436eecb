/*
 * Wraps OverheatProtectionScreen1UI as step 1 of 2 in the assist flow and titles it by the
 * delegate's pump hint. It picks the next step from the option value Screen1UI stored in the
 * delegate's selected map. Value 1 leads to OverheatProtectionScreen2Wrapper, and any other value
 * or no stored value leads to OverheatProtectionSummaryWrapper.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUris;

public class OverheatProtectionScreen1Wrapper extends AssistWidgetAbstraction {

	private NextDisability INextDisable;

	public OverheatProtectionScreen1Wrapper(GuiContext gc, String name, int id) {
		super(gc,name,id);
		
	}

	@Override
	public GuiWidget getWidget() {
		// Each call builds a new UI and passes whatever setNextDisable stored; the UI uses it as
		// soon as it is shown, so setNextDisable must come first.
		return new OverheatProtectionScreen1UI(gc, name, id,INextDisable);
	}

	@Override
	public boolean isHeaderVisible() {		
		return true;
	}

	@Override
	public int widgetTitleResId(Resources res) {
		OverheatProtectionGuiContextDelegate gcd = (OverheatProtectionGuiContextDelegate) gc.getDelegate();
		if(gcd.getHint().equals("overheat1")) {
			return R.string.lclcd_motor_protection_select_identify_overheat_protection_pump_1;
		}else {
			return R.string.lclcd_motor_protection_select_identify_overheat_protection_pump_2;
		}
	}

	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public int totalNumberOfSteps() {
		return  2;
	}

	@Override
	public void setNextDisable(NextDisability alertDialog) {
		this.INextDisable = alertDialog;
		
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		OverheatProtectionGuiContextDelegate gcd = (OverheatProtectionGuiContextDelegate) gc.getDelegate();
		int op_value = 0;
		if(gcd.getHint().equals("overheat1")) {
			op_value = getselectedOption(gcd,LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri());
		}else {
			op_value = getselectedOption(gcd,LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri());
		}
        
        
        // Example: option value 1 goes to Screen2; 0 or 2 goes straight to the summary.
        if(op_value == 1) {
        	return  new OverheatProtectionScreen2Wrapper(gc, name, id);
        }else {
        	return  new OverheatProtectionSummaryWrapper(gc, name, id);
        }

	}
	
	/**
	 * Truncates the stored float to an int and returns 0 when the URI has no entry, so no
	 * selection leads to the summary.
	 */
	public int getselectedOption(OverheatProtectionGuiContextDelegate gcdd,String uri) {
		Float durationOption = gcdd.getSelectedMotorUriKeyValue().get(uri);
		if(durationOption != null) {
			return durationOption.intValue();
		}else {
			
			return 0;
		}		
	}

}
