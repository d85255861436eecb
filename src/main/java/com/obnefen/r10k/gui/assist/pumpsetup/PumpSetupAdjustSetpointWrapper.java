/*
 * Shows the setpoint editor as step 4 of 5 and then routes to the flow-limit, controller or
 * pump-name page. The control mode code is read from the shared logic once, at construction. The
 * editor is created lazily on the first getWidget call, which must come before onNextClicked.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.SetpointWidgetUtils;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

/**
 * Enter the pump setpoint.
 */
public class PumpSetupAdjustSetpointWrapper extends AssistWidgetAbstraction
{
	private final AssistedPumpSetupLogic aps;
	private final int controlMode;
    private EditorWidget selectedWidget;

	public PumpSetupAdjustSetpointWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic pumpSetupLogic)
	{
		super(gc, name, id);

		aps = pumpSetupLogic;
		// Captured once; a later change of mode in the logic does not reach this page.
		controlMode = aps.controlMode();
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#getWidget()
	 */
	@Override
	public GuiWidget getWidget()
	{
		if (selectedWidget == null) {
			selectedWidget = SetpointWidgetUtils.getSetpointWidgetForAssist(gc, controlMode);
		}
		return selectedWidget;
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#onNextClicked()
	 */
	@Override
	public boolean onNextClicked()
	{
		selectedWidget.handleOkClicked(); // let the editor decide to advance when ready.
		// Returns false, keeping the wizard on this page, for products the helper flags when the
		// duty point check holds and the application-wide sendCommandCheck flag is set.
		if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
			if (LdmUtils.checkDutyPointAsSetpoint(gc, controlMode) && R10KApplication.sendCommandCheck) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see com.obnefen.r10k.gui.assist.AssistWidgetAbstraction#getNextStep()
	 */
	@Override
	public AssistWidgetAbstraction getNextStep()
	{
		if (aps.startFlowLimitAfterSetpoint() && gc.findWidgetOrNullById(GuiContext.WIDGET_ID.FLOWLIMIT) != null) {
			return new PumpSetupExplainFlowlimitWrapper(gc, name, id, aps);
		}

		// The flow-limit test here means a flow-adapt device without a flow-limit widget skips the
		// controller page and goes straight to the pump name page.
		if (aps.startControllerSetupAfterSetpoint() && gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLLER) != null && !aps.startFlowLimitAfterSetpoint()) {
			return new PumpSetupExplainControllerWrapper(gc, name, id, aps);
		}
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
		return 4;
	}

	@Override
	public int widgetTitleResId(Resources r)
	{
		return R.string.assist_pumpsetup_title;
	}

}
