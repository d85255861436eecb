/*
 * Final wizard page that hosts a ConfirmBusSelectionPumpWidget. It claims the next button, hides
 * it and marks itself as the last step, so the flow ends through the widget's own confirm button.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ConfirmBusSelectionPumpWrapper extends AssistWidgetAbstraction {

	
	private final ConfirmBusSelectionPumpWidget confirmBusSelectionPumpWidget;

	public ConfirmBusSelectionPumpWrapper(final GuiContext gc, final String name, final int id) {
		super(gc, name, id);
		
		 // The inner widget gets an empty name but shares this wrapper's id.
		 this.confirmBusSelectionPumpWidget = new ConfirmBusSelectionPumpWidget(gc, "", id);
		
	}

    @Override
    public GuiWidget getWidget() {
		return confirmBusSelectionPumpWidget;
    }

    @Override
    public boolean handlesNextButton() {
    	return true;
    }

    @Override
    public boolean isLastWidget() {
    	return true;
    }

    @Override
    public boolean isNextButtonVisible() {
    	return false;
    }

    @Override
    public int widgetTitleResId(final Resources res) {
        return R.string.assist_multipumpsetup_confirm_title;
    }

	
}
