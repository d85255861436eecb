/*
 * Supplies the sensor-type step of the initial setup assist: a header title, the step counter and
 * a UI built with the next-button disabler that the assist hands in through setNextDisable.
 * getNextStep reads the chosen sensor type from the delegate's shared URI map. It then branches to
 * the digital path or the analog level step, or goes straight to analog screen 7 after writing a
 * sensor id back into the same map.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupScreen5Wrapper extends AssistWidgetAbstraction {
	
	private NextDisability INextDisable;
	
	public InitialSetupScreen5Wrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public int widgetTitleResId(Resources r) {
		return R.string.lclcd_sensor_type_title;
	}
	
	@Override
	public GuiWidget getWidget() {
		return new InitialSetupScreen5UI(gc, name, id, INextDisable);
	}
	
	@Override
	public boolean isHeaderVisible() {
		return true;
	}
	
	@Override
	public int totalNumberOfSteps() {
		// SP controllers run 8 steps in total, other controllers 10.
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			return 8;
		} else {
			return 10;
		}
	}
	
	@Override
	public int widgetNumber() {
		return AbstractInitialSetupWidget.CurrentPageNumber;
	}
	
	@Override
	public void setNextDisable(NextDisability ND) {
		INextDisable = ND;
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		InitialSetupGuiContextDelegate initialSetupGuiContextDelegate = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);
		// The sensor type entry must already be in the map; a missing key gives null, and unboxing
		// it throws.
		int value = (int) initialSetupGuiContextDelegate.getUriKeyValue()
				.get(LdmUris.LCLCD_SENSOR_TYPE.getUri()).floatValue();
		if (value == 0) {
			// With a single measured level the level choice is skipped and the configured CIO
			// picks the sensor id instead: "CIO 1" stores 0, "CIO 2" stores 1, and any other value
			// returns no next step.
			if (GuiWidget.getAvailableMeasuredLevels() > 1) {
				return new InitialSetupAnalogScreen6Wrapper(gc, name, id);
			} else {
				
				// One UI instance is built just to read its CIO setting.
				GuiWidget widget = getWidget();
				if (widget.isCIOConfigured() != null && widget.isCIOConfigured().equals("CIO 1")) {
					initialSetupGuiContextDelegate.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_ID.getUri(), 0f);
					return new InitialSetupAnalogScreen7Wrapper(gc, name, id);
				} else if (widget.isCIOConfigured() != null && widget.isCIOConfigured().equals("CIO 2")) {
					initialSetupGuiContextDelegate.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_ID.getUri(), 1f);
					return new InitialSetupAnalogScreen7Wrapper(gc, name, id);
				} else {
					// allow only if configured one is selected
					return null;
				}
				
			}
		} else {
			return new InitialSetupDigitalScreen6Wrapper(gc, name, id);
		}
		
	}
	
}
