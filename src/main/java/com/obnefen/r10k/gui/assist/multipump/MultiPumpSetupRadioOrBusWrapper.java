/*
 * Wraps the radio-or-bus choice step of the multi-pump assist. It builds the selection widget
 * lazily and reports itself as step 3 of 5. On Next it writes the chosen channel into the shared
 * setup model and picks the step that follows.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.Objects;

public class MultiPumpSetupRadioOrBusWrapper extends AssistWidgetAbstraction {

	private MultiPumpSetupRadioOrBus multiPumpSetupRadioOrBus;
	/**
	 * Handed to the selection widget when it is first created; the three-argument constructor
	 * passes false.
	 */
	private final boolean isMgeMultistageSetup;

	public MultiPumpSetupRadioOrBusWrapper(GuiContext gc, String name, int id, boolean isMgeMultistageSetup) {
		super(gc, name, id);
		this.isMgeMultistageSetup = isMgeMultistageSetup;
	}

	public MultiPumpSetupRadioOrBusWrapper(GuiContext gc, String name, int id) {
		this(gc, name, id, false);
	}

	@Override
	public int widgetNumber() {
		return 3;
	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
	}

	@Override
	public GuiWidget getWidget() {
		// The widget is created only once, so the user's selection survives repeated calls, and
		// getNextStep reads this same instance.
		if (multiPumpSetupRadioOrBus == null) {
			multiPumpSetupRadioOrBus = new MultiPumpSetupRadioOrBus(gc, "", id, isMgeMultistageSetup);
		}
		return multiPumpSetupRadioOrBus;
	}

	@Override
	public int widgetTitleResId(Resources resources) {
		return R.string.assist_multipumpsetup_select_radio_or_bus_title;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
			// Bus is recorded only when the connected device is a saver and bus is selected, and
			// that path leads to pump selection. Every other case stores the radio flag and goes
			// on to slave selection.
			if (LdmUtils.isSaver(gc.getCurrentMeasurements()) && multiPumpSetupRadioOrBus.isSelectedChannelBus()) {
				MultiPumpSetupWidget.getModel(gc).setChannelIsBus(multiPumpSetupRadioOrBus.isSelectedChannelBus());
				return new MultiPumpSelectionWrapper(gc, name, id);
			} else {
				Objects.requireNonNull(MultiPumpSetupWidget.getModel(gc))
						.setChannelIsRadio(multiPumpSetupRadioOrBus.isSelectedChannelRadio());
				return new ChooseSlaveWrapper(gc, name, id);
		}
	}
}
