/*
 * Wizard step that builds the cool-down screen and links it to the summary step. The two setters
 * store the keyboard-visibility and next-disability callbacks. getWidget passes them into a new
 * OverheatProtectionScreen2UI, so both must be set before getWidget is called.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;

public class OverheatProtectionScreen2Wrapper extends AssistWidgetAbstraction{

	private NextDisability INextDisable;
	private KeyboardVisibility IKeyborad;
	
	public OverheatProtectionScreen2Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public GuiWidget getWidget() {
	
		// A new UI is built on each call and holds whichever callbacks are set at that moment.
		return new OverheatProtectionScreen2UI(gc, name, id, IKeyborad, INextDisable);
	}
	
	@Override
	public void setKeyboardVisible(KeyboardVisibility IKeyboard) {
		this.IKeyborad = IKeyboard;
		
	}
	
	@Override
	public void setNextDisable(NextDisability INextDisable) {
		this.INextDisable = INextDisable;
		
	}
	
	@Override
	public int widgetNumber(){
		return 2;
		
	}
	
	@Override
	public int totalNumberOfSteps() {
		
		return 2;
	}
	
	@Override
	public boolean isHeaderVisible() {

		return true;
	}
	
	@Override
	public int widgetTitleResId(Resources rsrs) {
	
		// The title depends on the delegate hint, using the same "overheat1" test as the screen
		// itself.
		OverheatProtectionGuiContextDelegate gcd = (OverheatProtectionGuiContextDelegate)gc.getDelegate();
		if (gcd.getHint().equals("overheat1")) {
			return R.string.lclcd_motor_protection_select_amount_of_time_pump1_need_to_cool_down;
		}
		return R.string.lclcd_motor_protection_select_amount_of_time_pump2_need_to_cool_down;
	}
	
	@Override
	public boolean handlesNextButton() {
		
		return false;
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		return new OverheatProtectionSummaryWrapper(gc, name, id);
	}
}
