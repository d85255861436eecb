/*
 * Acts as a router, not as a screen of its own: when shown, it reads the group's type measure and
 * moves on to the screen that fits. A missing measure leads to the control screen. A value of 0
 * picks a setup screen based on the group's short name. Any other value leads to the
 * reconfiguration screen. getShortName returns the localized title for the group. It depends on
 * the Context saved in showAsRootWidget, so the widget must be shown before getShortName is
 * called.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * GUI representation of all input or output choices for the CIO module in a Soldarel product.
 */
public class CIOWidget extends AbstractCIOWidget implements IOEnumValues {
	private final int id;
	/**
	 * Only the first constructor sets this. With the second it stays 0, and a CIO group then gets
	 * the CIO title.
	 */
	private int familyType;
	private String fullName;
	/**
	 * Saved in showAsRootWidget and used by getShortName to look up strings.
	 */
	private Context c;

	public CIOWidget(GuiContext gc, int type, String name, String sortName, int id, IOUtils.Groups group) {
		super(gc, name, sortName, id, group);
		this.id = id;
		this.familyType = type;
		this.fullName = name;
	}
	
	public CIOWidget(GuiContext gc, String name, String sortName, int id, IOUtils.Groups group) {
		super(gc, name, sortName, id, group);
		this.id = id;
		this.fullName = name;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		c = rootLayout.getContext();
		gc.updateActionBar();
		LdmUriImpl familyUri = new LdmUriImpl(group.getTypeUri());
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(familyUri);
		// With no type measure, it goes to the control screen and skips the switch below.
		if( measure == null){
			startNext(new CIOControlScreenWrapper(gc, group.getParentUnitFamily(), name, id));
			return;
		}
		// The value is cut to an int. Only 0 selects by short name, and every other value
		// reconfigures.
		int optionId = (int) measure.getScaledValue();
		switch (optionId) {
		case 0:
			switch (group.getShortName()) {
			case IOEnumValues.SHORT_NAME_AI: // analog input
				startNext(new CIOAnalogInputScreen1Wrapper(gc, name, id, group.getParentUnitFamily()));
				break;
			case IOEnumValues.SHORT_NAME_DI: // digital input
				startNext(new CIODigitalInputScreen1WrapperSP(gc, group.getParentUnitFamily(), name, id));
				break;
			case IOEnumValues.SHORT_NAME_DO: // digital output
				startNext(new CIODigitalOutputScreen1Wrapper(gc, name, id));
				break;
			// The CIO, DIO and unknown short names all lead to the same control screen.
			case IOEnumValues.SHORT_NAME_CIO: // analog/digital input
				startNext(new CIOControlScreenWrapper(gc, group.getParentUnitFamily(), name, id));
				break;
			case IOEnumValues.SHORT_NAME_DIO: // digital input/output
				startNext(new CIOControlScreenWrapper(gc, group.getParentUnitFamily(), name, id));
				break;
			case IOEnumValues.SHORT_NAME_RELAY: // relay output
				startNext(new RelayScreenWrapper(gc, name, id));
				break;
			default:
				startNext(new CIOControlScreenWrapper(gc, group.getParentUnitFamily(), name, id));
				break;
			}
			break;
		default:
			// Passes the full name given at construction along to the reconfiguration step.
			startNext(new ReconfigWrapper(gc, group.getParentUnitFamily(), name, id, fullName));
			break;
		}
	}
	
	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}
	public String getShortName() {
		switch (group.getShortName()) {
		case IOEnumValues.SHORT_NAME_AI:
			return mapStringKeyToString(c, "AI.title");	
		case IOEnumValues.SHORT_NAME_DI:
			return mapStringKeyToString(c, "DI.title");
		case IOEnumValues.SHORT_NAME_DO:
			return mapStringKeyToString(c, "DO.title");
		case IOEnumValues.SHORT_NAME_CIO:
			// For a CIO group, this family type selects the ADI title instead of the CIO title.
			if (familyType == 0x32)
				return mapStringKeyToString(c, "ADI.title");
			else
				return mapStringKeyToString(c, "CIO.title");
		case IOEnumValues.SHORT_NAME_DIO:
			return mapStringKeyToString(c, "DIO.title");
		case IOEnumValues.SHORT_NAME_RELAY:
			return mapStringKeyToString(c, "Relay_output.title");
		// An unknown short name gives an empty title.
		default:
			return "";
		}
	}
}
