/*
 * Shows the controller editor found in the GUI context as one page of the assisted pump setup and
 * always continues to the pump name page, passing on the shared logic.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

/**
 * This page wraps the Controller-editor.
 */
public class PumpSetupControllerWrapper extends AssistWidgetAbstraction
{
	private EditorWidget editor;
	private final AssistedPumpSetupLogic aps;

    public PumpSetupControllerWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic mode) {
        super(gc, name, id);
        this.aps = mode;
    }

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#getWidget()
	 */
	@Override
	public GuiWidget getWidget()
	{
		if (editor == null) {
			// Looked up once and cached; the cast assumes the CONTROLLER widget is an
			// EditorWidget, and getWidget must be called before onNextClicked uses it.
			editor = (EditorWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLLER);
		}
		return editor;
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#onNextClicked()
	 */
	@Override
	public boolean onNextClicked()
	{
        editor.handleOkClicked(); // Let the editor decide to advance when ready.
		// Never blocks the wizard, unlike the setpoint page, which can stay put.
		return true;
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#getNextStep()
	 */
	@Override
	public AssistWidgetAbstraction getNextStep()
	{
		return new PumpSetupPumpNameWrapper(gc, name, id, aps);
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#isHeaderVisible()
	 */
	@Override
	public boolean isHeaderVisible()
	{
		return false;
	}

	@Override
	public int totalNumberOfSteps() {
		return 5;
	}

	@Override
	public int widgetNumber() {
		// Reports the same position, 4 of 5, as the setpoint page.
		return 4;
	}

	@Override
	public int widgetTitleResId(Resources r)
	{
		return R.string.wn_Controller;
	}
}
