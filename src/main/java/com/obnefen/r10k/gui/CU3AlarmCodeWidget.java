/*
 * Turns an integer alarm or warning code into a list of its set bits, each paired with a string
 * resource, and shows them as rows of a list item. makeAlarmList reads the measure at a URI from a
 * value snapshot, tests bits 0 to 10 and returns one entry per set bit, lowest bit first. An
 * instance takes that URI from a "uri" attribute or parameter and registers it for list-view
 * updates. On each value notification it renders the entries, or a single empty-log line when none
 * are set. CU3HomeScreenTopWidget also calls the static method.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class CU3AlarmCodeWidget extends MeasureWidget
{
	/**
	 * Entry i is the text for bit i (value 1 << i). The array's length of 11 sets how many low
	 * bits makeAlarmList tests, so higher bits of the code are ignored.
	 */
	private static Integer[] alarmTexts = { R.string.cu3_alarm_warning_code_bit_0, R.string.cu3_alarm_warning_code_bit_1, R.string.cu3_alarm_warning_code_bit_2,
			R.string.cu3_alarm_warning_code_bit_3, R.string.cu3_alarm_warning_code_bit_4,
			R.string.cu3_alarm_warning_code_bit_5, R.string.cu3_alarm_warning_code_bit_6 , 
			R.string.cu3_alarm_warning_code_bit_7, R.string.cu3_alarm_warning_code_bit_8 ,
			R.string.cu3_alarm_warning_code_bit_9, R.string.cu3_alarm_warning_code_bit_10
	};
	
	/**
	 * Holds one set bit: its value (displayCode) and the string resource that describes it.
	 */
	public static class ErrorDisplay
	{
		public ErrorDisplay(int dc, int ds)
		{
			displayCode = dc;
			displayStringId = ds;
		}

		public final int displayCode;
		public final int displayStringId;
	}

	/**
	 * Never returns null. A missing measure gives an immutable empty list. Example: a scaled value
	 * of 5 (binary 101) yields (1, bit_0 text) then (4, bit_2 text).
	 */
	public static List<ErrorDisplay> makeAlarmList(LdmUri uri, LdmValues measurements)
	{
		List<ErrorDisplay> result = null;
		LdmMeasure measure = measurements.getMeasure(uri);
		if (measure != null)
		{
			result = new ArrayList<ErrorDisplay>();
			// The cast truncates toward zero, so a scaled value of 5.9 is read as code 5.
			int code = (int) measure.getScaledValue();
			for (int iii = 0; iii < alarmTexts.length; iii++)
			{
				int b = 1 << iii;
				if ((code & b) != 0)
					result.add(new ErrorDisplay(b, alarmTexts[iii]));
			}
		}
		else
		{
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Null until extractAttributes or addParam supplies a URI.
	 */
	private LdmUri codeUri;

	public CU3AlarmCodeWidget(GuiContext parent, String name, int id)
	{
		super(parent, name, id);
	}


	@Override
	public void addUrisForListView(LdmValueGroup urls)
	{
		urls.addChild(codeUri);
	}

	@Override
	public void addParam(String key, String param)
	{
		// The key is ignored, so every parameter, whatever its name, replaces codeUri.
		codeUri = new LdmUriImpl(param);
	}

	@Override
	public void extractAttributes(Attributes attrs)
	{
		String uri = attrs.getValue("uri");
		// A missing "uri" attribute leaves codeUri as it was.
		if (uri != null)
			addParam("uri", uri);
		super.extractAttributes(attrs);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements)
	{
		List<ErrorDisplay> lst = makeAlarmList(codeUri, measurements);
		final int count = lst.size();
		if (count > 0)
		{
			// Views are set back to VISIBLE here because the empty case below hides value view 0.
			super.showMeasurementLines(count);
			for (int i = 0; i < count; i++)
			{
				ErrorDisplay ecd = lst.get(i);
				TextView name = super.getNameView(i);
				name.setVisibility(View.VISIBLE);
				// The name column shows the bit value, not its index: bit 2 appears as "(4) ".
				name.setText("(" + ecd.displayCode + ") ");
				TextView val = super.getValueView(i);
				val.setVisibility(View.VISIBLE);
				val.setText(ecd.displayStringId);
			}
		}
		else
		{
			// With no set bits or no measure, a single row shows the empty-log text in its name
			// column and hides its value column.
			super.showMeasurementLines(1);
			super.getValueView(0).setVisibility(View.GONE);
			super.getNameView(0).setText(R.string.alarm_empty_log);
		}
	}

}
