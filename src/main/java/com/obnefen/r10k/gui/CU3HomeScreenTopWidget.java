/*
 * Extends the motor-protector dashboard header so that CU3 alarm and warning bit codes take
 * precedence over the parent's alarm and warning handling. Two extra URIs come from the
 * "alarm_code" and "warning_code" parameters and are added to the values the root widget requests.
 * Each text and flag method decodes the relevant code with CU3AlarmCodeWidget.makeAlarmList. Only
 * the text methods fall back to the parent, and only when no bit is set.
 */
package com.obnefen.r10k.gui;

import android.content.Context;

import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.List;

public class CU3HomeScreenTopWidget extends MotorProtectorDashboardWidget
{
	
	private LdmUri alarm_code_uri;
	private LdmUri warning_code_uri;
	
	public CU3HomeScreenTopWidget(GuiContext parent, String name, int id)
	{
		super(parent, name, id);
	}
	
	@Override
	public void addParam(String lhs, String rhs)
	{
		// Keys are matched case-insensitively. Any other key goes to the parent unchanged.
		if("alarm_code".equalsIgnoreCase(lhs)) alarm_code_uri = new LdmUriImpl(rhs);
		else if("warning_code".equalsIgnoreCase(lhs)) warning_code_uri = new LdmUriImpl(rhs);
		else super.addParam(lhs, rhs);
	}
	
	@Override
	public void addUrisForRootWidget(LdmValueGroup urls)
	{
		super.addUrisForRootWidget(urls);
		// Requesting both code URIs alongside the parent's lets the markers passed to the methods
		// below contain these codes.
		urls.addChild(alarm_code_uri);
		urls.addChild(warning_code_uri);
	}

	@Override
	protected String getWarningText(LdmValues markers, Context ctx, LdmUri warning_log_uri)
	{
		List<CU3AlarmCodeWidget.ErrorDisplay> warnings = CU3AlarmCodeWidget.makeAlarmList(warning_code_uri, markers);
		if(warnings != null && warnings.size() > 0)
		{
			// Only the lowest set bit is shown, because makeAlarmList lists bits in ascending
			// order. Example: a code of 6 gives "(2) " followed by the bit_1 text.
			return "("+warnings.get(0).displayCode+") " + ctx.getString(warnings.get(0).displayStringId);
		}
		else return super.getWarningText(markers, ctx, warning_log_uri);
	}

	@Override
	protected String getAlarmText(LdmValues markers, Context ctx, LdmUri alarm_log_uri)
	{
		List<CU3AlarmCodeWidget.ErrorDisplay> alarms = CU3AlarmCodeWidget.makeAlarmList(alarm_code_uri, markers);
		if(alarms != null && alarms.size() > 0)
		{
			// Same rule as for warnings. A code of 9 shows "(1) " with the bit_0 text.
			return "("+alarms.get(0).displayCode+") " + ctx.getString(alarms.get(0).displayStringId);
		}
		else return super.getAlarmText(markers, ctx, alarm_log_uri);
	}
	
	
	@Override
	protected boolean hasWarning(LdmValues markers)
	{
		List<CU3AlarmCodeWidget.ErrorDisplay> warnings = CU3AlarmCodeWidget.makeAlarmList(warning_code_uri, markers);
		// True when any of bits 0 to 10 is set in the warning code. Unlike getWarningText, this
		// does not consult the parent.
		return warnings != null && warnings.size() > 0;
	}
	
	@Override
	protected boolean hasAlarm(LdmValues markers)
	{
		List<CU3AlarmCodeWidget.ErrorDisplay> alarms = CU3AlarmCodeWidget.makeAlarmList(alarm_code_uri, markers);
		// True when any of bits 0 to 10 is set in the alarm code. The parent is not consulted.
		return alarms != null && alarms.size() > 0;
	}
}
