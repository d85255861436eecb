/*
 * Wraps the setpoint-input-type step of the assist flow. It builds the selection UI with the
 * NextDisability and the first-time flag. When Next is pressed, it has the UI write control modes,
 * then picks the next wrapper from the setpoint source the UI stored in the Mixit delegate's map.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.LocalFixedSetpointWrpper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.List;

public class SetpointInputSetupWrapper extends AssistWidgetAbstraction {

	private NextDisability nextDisability;
	/**
	 * Assigned only in getWidget, so getNextStep relies on getWidget having run first.
	 */
	SetpointInputSetupUI widget;
	private MixitGuiContextDelegate mixitGuiContextDelegate;
	private boolean mFirstTime;

	public SetpointInputSetupWrapper(GuiContext _gc, String _name, int _id,
			boolean status) {
		super(_gc, _name, _id);
		mFirstTime = status;
		List<GuiContextDelegate> list = gc.getListDelegate();
		for (GuiContextDelegate guiContextDelegate : list) {
			if (guiContextDelegate instanceof MixitGuiContextDelegate) {
				mixitGuiContextDelegate = (MixitGuiContextDelegate) guiContextDelegate;
				break;
			}
		}
	}

	@Override
	public GuiWidget getWidget() {
		// nextDisability must already have been set through setNextDisable, or the UI gets null.
		widget = new SetpointInputSetupUI(gc, name, id, nextDisability, mFirstTime);
		return widget;
	}

	@Override
	public void setNextDisable(NextDisability n) {
		this.nextDisability = n;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// Control modes are written before the next step is chosen.
		widget.setControlModeValues();
		// The source key must already hold a value, either pre-checked or picked in the UI, before
		// it is unboxed; a stored 2.0f becomes 2 and leads to SetpointBusConnection1Wrapper.
		int val = (int) ((float) (mixitGuiContextDelegate.getUriKeyValue()
				.get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri())));
		if (val == 0) {
			return new LocalFixedSetpointWrpper(gc, name, id, false);
		} else if (val == 1) {
			return new SetpointAnalogInput1Wrapper(gc, name, id);
		} else if (val == 2) {
			return new SetpointBusConnection1Wrapper(gc, name, id);
		} else if (val == 3) {
			return new SetpointOutdoorTemperature1Wrapper(gc, name, id, "outtempSensor");
		} else {
			// Any source value other than 0 to 3 gives no next step.
			return null;
		}

	}

	@Override
	public int widgetNumber() {
		return 0;
	}

	@Override
	public int widgetTitleResId(Resources ctx) {
		return R.string.title_setpoint_input_setup_type;
	}

	@Override
	public boolean isHeaderVisible() {
		// The header is hidden here; the UI sets its own header_title text instead.
		return false;
	}

	@Override
	public int totalNumberOfSteps() {
		return 0;
	}
}
