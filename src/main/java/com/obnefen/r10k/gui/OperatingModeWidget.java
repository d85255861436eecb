package com.obnefen.r10k.gui;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

public class OperatingModeWidget extends ModeSelectWidget
{
	/**
	 * The three brutto arrays are index-aligned, so entry i of each describes the same mode. The
	 * user-defined mode reuses the stop icon.
	 */
	private static final String[] mode_optionstrings_brutto =
	{
			"Stop",
			"Min",
			"Normal",
			"Max",
			"Hand",
			"OperatingModeUserDef", };
	private static final int[] mode_res_brutto =
	{
			R.drawable.operatingmode_button_stop,
			R.drawable.operatingmode_button_minimum,
			R.drawable.operatingmode_button_normal,
			R.drawable.operatingmode_button_maximum,
			R.drawable.operatingmode_button_hand,
			R.drawable.operatingmode_button_stop};
	private static final LdmUri[] mode_cmd_brutto =
	{
			LdmUris.CMD_STOP,
			LdmUris.CMD_MIN,
			LdmUris.CMD_START,
			LdmUris.CMD_MAX,
			LdmUris.CMD_HAND,
			LdmUris.CMD_USER_DEF,};

	/**
	 * Matches the option name exactly and returns null for names not in the list.
	 */
	public static LdmUri operatingModeToCommand(LdmMeasure model)
	{
		String mode_str = model.getLdmOptionValue().getName();
		for (int i = 0; i < mode_optionstrings_brutto.length; i++)
		{
			if (mode_optionstrings_brutto[i].equals(mode_str))
			{
				return mode_cmd_brutto[i];
			}
		}
		return null;
	}

	public OperatingModeWidget(GuiContext gc0, String tag, int tabId)
	{
		super(gc0, tag, tabId);
	}

	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup vg)
	{
		super.addUrisRequiredForDisplay(vg);
		vg.addChild(LdmUris.OPERATINGMODE);
	}

	@Override
	public void addUrisForListView(LdmValueGroup set)
	{
		super.addUrisForListView(set);
		set.addChildren(mode_cmd_brutto);
	}

	@Override
	protected void initModeValues()
	{
		filterBruttoList(LdmUris.OPERATINGMODE, mode_cmd_brutto, mode_optionstrings_brutto, mode_res_brutto, false);
	}

	/**
	 * This method filters the resource int that is used for showing the icon for
	 * each mode. The call {initModeValues()} supplies the default
	 * resources. If there is special requirements for adjusting resources these
	 * can be supplied here by this override.
	 * @param resource the default resource
	 * @return the resource to show
	 */
	@Override
	protected int resourceFilter(int resource)
	{
		// Normal mode shows the icon of the selected control mode.
		if (resource == R.drawable.operatingmode_button_normal)
		{
			ModeSelectWidget cw = (ModeSelectWidget)gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
			// If no control mode widget is shown, a temporary one is built so the Normal icon
			// still resolves to the selected control mode.
			if (cw == null) cw = new ControlModeWidget(gc, "n/a", 0);

			return cw.getSelectedResourceId();
		}
		return resource;
	}

	/**
	 * Called when the 'set' button is pressed.
	 * @return returns a ldmrequestset if it was allowed to perform the call, otherwise null.
	 */
	@Override
	protected LdmRequestSet handleSetClicked(int selectedListIndex)
	{
		// The index refers to the filtered mode_cmd list set up by initModeValues, not to the
		// brutto arrays.
		LdmUri cmd = mode_cmd[selectedListIndex];
		if (blockedByRemote(cmd)) return null;

		LdmRequestSet ldmRequestSet = new LdmRequestSet();
		ldmRequestSet.sendCommand(cmd);
		return ldmRequestSet;
	}

	/**
	 * STOP and MAX are never blocked; other commands are blocked when the pump is bus controlled.
	 * @param cmd the command to send.
	 * @return true if the command must not be sent.
	 */
	private boolean blockedByRemote(LdmUri cmd)
	{
		if (cmd.equals(LdmUris.CMD_STOP) || cmd.equals(LdmUris.CMD_MAX))
		{
			return false;
		}
		return blockIfBusControlled(getContext());
	}
}
